/*
 * Handles legacy Google Cloud Messaging intents on a worker thread after GcmBroadcastReceiver
 * starts it with a wake lock. onHandleIntent sorts each intent by message type: send-error and
 * deleted-message events post a text notification showing the raw extras. Ordinary messages read
 * title, image_url, detail, url and main_id from the extras and pass the same update-link version
 * check. The five-argument sendNotification then prunes old Realm rows, stores the new one and
 * posts it. completeWakefulIntent runs after the type branches, including for intents without
 * extras.
 */
package in.syvolix.app.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.activities.AddaActivity;
import in.syvolix.app.activities.MainActivity;
import in.syvolix.app.activities.RoutingActivity;
import in.syvolix.app.models.Notification;
import in.syvolix.app.realmDb.dbModels.NotificationDb;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class GcmIntentService extends IntentService {
    String TAG = "GCMIntentService";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final int NOTIFICATION_ID = 1;
    String course, title, detail, imageURL;
    int id;
    Realm realm;
    String currentTab, notification_url;
    int main_id;
    int individual_notification_id;

    /**
     * IntentService needs a worker-thread name; it handles intents one at a time on that thread,
     * so onHandleIntent calls never overlap.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Intents with no extras or an unrecognised type go straight to releasing the wake lock. For
     * normal messages a missing url makes matches throw, and the catch posts the fixed "Practise
     * Now" notification.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        Log.d("Syvolix", "in gcm intent message " + messageType);
        Log.d("Syvolix", "in gcm intent message bundle " + extras);

        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
        /*
         * Filter messages based on message type. Since it is likely that GCM
         * will be extended in the future with new message types, just ignore
         * any message types you're not interested in, or that you don't
         * recognize.
         */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                try {
                    title = intent.getStringExtra("title");
                    imageURL = intent.getStringExtra("image_url");
                    detail = intent.getStringExtra("detail");
                    notification_url = intent.getStringExtra("url");
                    String main_id_s = intent.getStringExtra("main_id");
                    // A missing main_id makes trim() throw and a non-numeric one fails parsing;
                    // both leave main_id at 0.
                    try {
                        main_id = Integer.parseInt(main_id_s.trim());
                    }catch(Exception e){
                        main_id=0;
                    }
                    // update links are shown only when the installed version is older
                    if (notification_url.matches("https://portal.example/update/.*")) {

                        // The version is the last path segment, e.g. ".../update/3.1" gives "3.1";
                        // here both versions stay strings and go straight to
                        // Helper.compareVersions with no float parsing.
                        String url =notification_url;
                        String[] segments = url.split("/");
                        String v = segments [segments.length-1];

                        try {
                            String latest_version = v;


                            String appPackage = getPackageName();
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(appPackage, 0);
                            String installed_v= packageInfo.versionName;

                            // Only a negative comparison posts and broadcasts; for any other
                            // result this message produces nothing.
                            if (Helper.compareVersions(installed_v, latest_version) < 0){
                                // a newer version exists, so announce the update
                                sendNotification(title, imageURL, detail, notification_url, main_id);
                                Intent intent1 = new Intent("Syvolix");
                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                            }

                        }catch (PackageManager.NameNotFoundException e){

                        }


                    } else{
                        // Non-update links are posted with no version check, and the broadcast
                        // follows after sendNotification has stored the row synchronously.
                        sendNotification(title, imageURL, detail, notification_url, main_id);
                        Intent intent1 = new Intent("Syvolix");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                    }
                } catch (Exception e) {
                    System.out.println(e);
                    sendNotification("Practise Now", "", "Give exam", "", 0);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    public static Bitmap getBitmapFromURL(String src) {
        return Helper.urlToBitmap(src);
    }

    /**
     * Runs the same sequence as the messaging service's version: open Realm, drop rows pushed more
     * than 15 days ago, insert a row keyed by a random UUID, build and post. Here main_id is not
     * written to the row, nothing is sent to the server, and the model receives 0 as its last
     * argument.
     */
    private void sendNotification(String title, String img_url, String msg, String url, int main_id) {
        String id = UUID.randomUUID().toString();
        Date date = new Date();
        String pub_date = new SimpleDateFormat("MMM").format(date)
                + " " + new SimpleDateFormat("dd").format(date)
                + " " + new SimpleDateFormat("hh:mm a").format(date);
        // When Realm has not been initialised in this process, it is set up with the syvolix.realm
        // file at schema version 0 and no migration, then opened again.
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {
            Realm.init(this);
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                    .name("syvolix.realm")
                    .schemaVersion(0)
                    .allowWritesOnUiThread(true).allowQueriesOnUiThread(true)
                    .build());
            realm = Realm.getDefaultInstance();
        }

        //delete items older than 15 days
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // e.g. a message arriving at 09:00 deletes rows whose push_date is before 09:00 fifteen
        // days earlier.
        cal.add(Calendar.DATE, -15);
        Date old = cal.getTime();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<NotificationDb> dbs = realm
                        .where(NotificationDb.class)
                        .lessThan("push_date",old).findAll();
                if (!dbs.isEmpty()){
                    dbs.deleteAllFromRealm();
                }
            }
        });


        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The UUID becomes the primary key, so every call inserts a new row rather than
                // updating one.
                NotificationDb notificationDb = realm
                        .createObject(NotificationDb.class, id);
                notificationDb.setTitle(title);
                notificationDb.setImageURL(img_url);
                notificationDb.setDetails(msg);
                notificationDb.setReadStatus(false);
                notificationDb.setPub_date(pub_date);
                notificationDb.setPush_date(date);
                notificationDb.setNoti_url(url);
            }
        });


        // Only the initial content intent; the RoutingActivity intent set further down replaces
        // it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        Bitmap image = getBitmapFromURL(img_url);
        Bitmap logo = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.mipmap.ic_launcher);
        // For /addapost/ links the large icon comes from the portal host joined with img_url,
        // falling back to the launcher icon when the download gives null.
        if (url.contains("/addapost/")){
            image = getBitmapFromURL(img_url);
            logo = getBitmapFromURL("https://portal.example" + img_url);
            if (logo == null)
                logo = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.mipmap.ic_launcher);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(R.drawable.notification_logo)
                .setLargeIcon(logo)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker("Syvolix")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
        }
        // A picture gives the big-picture layout; otherwise expandable text keeps msg fully
        // readable.
        if (image != null) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(image);
            style.setBigContentTitle(title);
            style.setSummaryText(msg);
            builder.setStyle(style);
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(msg);
            builder.setStyle(bigTextStyle);
        }

        // super_id is both the request code and the notification id, so a later message with the
        // same super_id replaces this notification and refreshes its intent extras.
        Notification n = new Notification(id, title, img_url, msg, false, pub_date
                , url,main_id,0);
        Intent intent1 = new Intent(this, RoutingActivity.class);
        intent1.putExtra("not_url", n.noti_url);
        intent1.putExtra("from_note", true);
        intent1.putExtra("read_status", false);
        // not_id equals the primary key of the row inserted above.
        intent1.putExtra("not_id", n.id);
        intent1.putExtra("super_id", n.super_id);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, n.super_id, intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        // Nothing after this point reads Realm, so it is closed before posting.
        if (realm != null) {
            realm.close();
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(n.super_id, builder.build());


    }

    /**
     * Used for send-error and deleted-message events. Every call uses NOTIFICATION_ID, so each
     * replaces the previous one, and taps open AddaActivity because that intent overwrites the
     * MainActivity one.
     */
    private void sendNotification(String msg) {

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, 0);
        final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
        Bitmap image = getBitmapFromURL("https://images.example/notification.jpg");
        android.app.Notification.Builder builder = new android.app.Notification.Builder(getApplicationContext());

        builder.setAutoCancel(true)
                .setContentTitle(msg)
                .setSmallIcon(R.drawable.notification_logo)
                .setContentIntent(resultPendingIntent)
                .setWhen(0)
                .setTicker("ticker Test")
                .setStyle(new android.app.Notification.BigPictureStyle()
                        .bigPicture(image));
        Intent resultIntent1 = new Intent(this, AddaActivity.class);

        PendingIntent resultPendingIntent1 =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent1,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent1);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());


    }
}
