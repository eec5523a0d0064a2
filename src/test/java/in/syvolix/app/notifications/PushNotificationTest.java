/*
 * Drives the app's push handling under Robolectric. FCM messages built from key/value pairs go
 * straight into FCMIntentService. GCM-style intents are broadcast so the manifest's receiver hands
 * them to GcmIntentService, which the test then runs itself. AppStart supplies a local server and
 * the signed-in state. settle() follows each asynchronous step, so Realm rows, posted
 * notifications and the server's recorded requests are read only after the app has finished.
 * Notifications are found by the id taken from main_id, and what a tap launches is read from the
 * notification's content PendingIntent.
 */
package in.syvolix.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import in.syvolix.app.AppStart;
import in.syvolix.app.activities.AddaActivity;
import in.syvolix.app.activities.BlogPostActivity;
import in.syvolix.app.activities.RoutingActivity;
import in.syvolix.app.realmDb.dbModels.NotificationDb;
import in.syvolix.app.services.FCMIntentService;
import in.syvolix.app.services.GcmBroadcastReceiver;
import in.syvolix.app.services.GcmIntentService;
import in.syvolix.app.services.SyvolixFirebaseInstanceIDService;
import io.realm.Realm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages (FCM and the older GCM path) and push-token registration, delivered as the host delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records every notification the app posts, keyed by id. JUnit builds a new instance for each
     * test, so each test starts with an empty record.
     */
    private final ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Arguments alternate key and value; an odd count would index past the end on the last key.
     */
    private static RemoteMessage message(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2)
            data.putString(pairs[i], pairs[i + 1]);
        return new RemoteMessage(data);
    }

    /**
     * Returns null when no stored notification has that title, which the tests use to show a
     * message was dropped. When several rows match, the first is returned.
     */
    private static NotificationDb row(String title) {
        return Realm.getDefaultInstance().where(NotificationDb.class).equalTo("title", title).findFirst();
    }

    /**
     * The shadow exposes the Intent wrapped inside the PendingIntent, which is what a tap on the
     * notification would launch.
     */
    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Points image_url at AppStart's local server, so the big-picture download works without the
     * network.
     */
    private String picture(AppStart start) {
        return "http://127.0.0.1:" + start.server().getPort() + "/images/teal.png";
    }

    @Test
    public void fcmMessageIsStoredShownWithItsPictureReportedUnreadAndItsTapOpensTheNamedScreen() throws Exception {
        // try-with-resources closes AppStart and its server even when an assert fails.
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("cat");
            FCMIntentService fcm = Robolectric.buildService(FCMIntentService.class).create().get();
            // main_id 12 becomes the notification id looked up below, and notification_send_id 34
            // is stored and reported as the individual id.
            fcm.onMessageReceived(message("title", "New post", "detail", "Percentages in ten minutes", "url",
                    "https://learnsite.example/blog/cat-in-100-days", "image_url", picture(start), "main_id", "12", "notification_send_id", "34"));
            // Waits for the background save, the image download and the status report before
            // anything is read.
            start.settle();

            NotificationDb stored = row("New post");
            assertEquals("https://learnsite.example/blog/cat-in-100-days", stored.getNoti_url());
            assertEquals("12", stored.getMain_id());
            assertEquals("34", stored.getindividual_notification_id());
            assertFalse(stored.isReadStatus());

            Notification n = shown.getNotification(12);
            assertEquals("New post", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Percentages in ten minutes", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
            assertEquals(FCMIntentService.NOTIFICATION_CHANNEL_ID, n.getChannelId());

            // The read-status report the app sent carries main_id, the unread flag and the send
            // id. user 1 is the account that signIn("cat") set up.
            JsonObject status = start.server().state("notification_status").get(0).getAsJsonObject();
            assertEquals("12", status.get("notificationId").getAsString());
            assertFalse(status.get("notificationStatus").getAsBoolean());
            assertEquals("34", status.get("individualNotificationId").getAsString());
            assertEquals(1, status.get("user").getAsInt());

            // The tap first goes to RoutingActivity. For a blog URL it opens BlogPostActivity with
            // the URL's last path segment as link_slug and the stored row's id as _id.
            Intent tap = tap(n);
            assertEquals(RoutingActivity.class.getName(), tap.getComponent().getClassName());
            Activity opened = start.open(tap);
            assertEquals(BlogPostActivity.class, opened.getClass());
            assertEquals("cat-in-100-days", opened.getIntent().getStringExtra("link_slug"));
            assertEquals(stored.getId(), opened.getIntent().getStringExtra("_id"));
        }
    }

    @Test
    public void updateNoticeOnlyWhenNewerThanInstalledAndAnUnreadableMessageGivesThePracticeNotice() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            FCMIntentService fcm = Robolectric.buildService(FCMIntentService.class).create().get();
            // Only detail tells these apart. Per the asserts, the app treats 2.7 as newer than the
            // installed version and 2.5 as not, so 2.5 is neither stored nor shown.
            fcm.onMessageReceived(message("title", "Old update", "detail", "2.5", "url", "https://portal.example/update/2.5", "main_id", "3"));
            fcm.onMessageReceived(message("title", "New update", "detail", "2.7", "url", "https://portal.example/update/2.7", "main_id", "4"));
            start.settle();
            assertNull(row("Old update"));
            assertNull(shown.getNotification(3));
            assertEquals("New update", shown.getNotification(4).extras.getString(Notification.EXTRA_TITLE));
            // With no image_url, no picture is attached.
            assertNull(shown.getNotification(4).extras.get(Notification.EXTRA_PICTURE));

            // a bad main_id counts as 0; a message without a link, or without data, becomes the practice notice
            fcm.onMessageReceived(message("title", "Odd id", "url", "https://learnsite.example/blog/", "main_id", "x"));
            // The unparseable main_id "x" falls back to notification id 0.
            assertEquals("Odd id", shown.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
            // Without a url no row is stored, and the practice notice replaces "Odd id" at the
            // same id 0.
            fcm.onMessageReceived(message("title", "No link"));
            assertNull(row("No link"));
            assertEquals("Practise Now", shown.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            fcm.onMessageReceived(new RemoteMessage(new Bundle()));
            assertEquals("Practise Now", shown.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
            // Lets pending background work finish before AppStart closes.
            start.settle();
        }
    }

    @Test
    public void newTokenIsRegisteredAnonymouslyThenSwappedForTheSignedInUserAndKeptWhenRefused() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            // The last token the app accepted is kept under fcm_id in these preferences.
            SharedPreferences details = app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
            FCMIntentService fcm = Robolectric.buildService(FCMIntentService.class).create().get();
            // Before sign-in the token is registered under user 0 on the server.
            fcm.onNewToken("token-1");
            start.settle();
            assertTrue(start.server().fcmKeys(0).contains("token-1"));
            assertEquals("token-1", details.getString("fcm_id", null));

            start.signIn("cat");
            // After signing in, the new token is registered for user 1.
            fcm.onNewToken("token-2");
            start.settle();
            assertTrue(start.server().fcmKeys(1).contains("token-2"));
            assertEquals("token-2", details.getString("fcm_id", null));

            // A blank token is refused, so the stored token-2 stays.
            fcm.onNewToken(" ");
            start.settle();
            assertEquals("token-2", details.getString("fcm_id", null));

            // The older instance-ID service path updates the same preference.
            new SyvolixFirebaseInstanceIDService().sendRegistrationIdToBackend("token-3");
            start.settle();
            assertEquals("token-3", details.getString("fcm_id", null));
        }
    }

    /**
     * GcmIntentService posts from its own worker thread, so this polls up to 200 times at 25 ms
     * each, about five seconds. It returns null if the notification never appears.
     */
    private Notification await(int id) throws InterruptedException {
        for (int i = 0; i < 200 && shown.getNotification(id) == null; i++)
            Thread.sleep(25);
        return shown.getNotification(id);
    }

    /** Broadcasts a received push as the host does; returns the intent the app's receiver hands to GcmIntentService. */
    private Intent deliver(Intent received) {
        // sendBroadcast only queues the receiver; idling the main looper runs its onReceive.
        app.sendBroadcast(received);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records startService calls, so the queue is drained, other services are
        // skipped, and the first intent aimed at GcmIntentService is returned.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if (started.getComponent() != null && started.getComponent().getClassName().equals(GcmIntentService.class.getName()))
                return started;
        throw new AssertionError("GcmIntentService was not started");
    }

    @Test
    public void gcmReceiverHandsEachMessageTypeToTheServiceThatShowsIt() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            // The action plus the app's package as category match the push broadcast the receiver
            // is declared for.
            Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                    .putExtra("title", "Daily target").putExtra("detail", "Ten questions").putExtra("main_id", "21")
                    .putExtra("url", "https://learnsite.example/cat-daily-target/").putExtra("image_url", picture(start));
            // Proves the manifest registers GcmBroadcastReceiver for this intent, so deliver
            // exercises the real routing.
            assertTrue(app.getPackageManager().queryBroadcastReceivers(received, 0).stream()
                    .anyMatch(r -> r.activityInfo.name.equals(GcmBroadcastReceiver.class.getName())));

            // The service is built with the intent the receiver produced, and its command is run
            // by hand with start id 1.
            Robolectric.buildService(GcmIntentService.class, deliver(received)).create().startCommand(0, 1);
            Notification n = await(21);
            assertEquals("Daily target", n.extras.getString(Notification.EXTRA_TITLE));
            assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
            // The message's url travels in the tap intent as not_url.
            assertEquals("https://learnsite.example/cat-daily-target/", tap(n).getStringExtra("not_url"));
            assertEquals(RoutingActivity.class.getName(), tap(n).getComponent().getClassName());
            assertEquals("Ten questions", row("Daily target").getDetails());
            // A second message with its own id and url is delivered. The check after it shows that
            // the first notification's PendingIntent still carries its own url rather than the
            // newer one.
            Robolectric.buildService(GcmIntentService.class, deliver(new Intent(received).putExtra("main_id", "22")
                    .putExtra("url", "https://learnsite.example/blog/cat-in-100-days"))).create().startCommand(0, 2);
            await(22);
            assertEquals("https://learnsite.example/cat-daily-target/", tap(n).getStringExtra("not_url")); // the first keeps its own tap

            // A deleted_messages type posts a fixed notice under NOTIFICATION_ID whose tap opens
            // AddaActivity instead of RoutingActivity.
            Robolectric.buildService(GcmIntentService.class, deliver(new Intent(received).putExtra("message_type", "deleted_messages")))
                    .create().startCommand(0, 3);
            n = await(GcmIntentService.NOTIFICATION_ID);
            assertTrue(n.extras.getString(Notification.EXTRA_TITLE).startsWith("Deleted messages on server"));
            assertEquals(AddaActivity.class.getName(), tap(n).getComponent().getClassName());
        }
    }
}
