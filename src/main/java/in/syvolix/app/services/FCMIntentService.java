/*
 * Turns Firebase Cloud Messaging callbacks into backend token updates and into stored, displayed
 * notifications. onMessageReceived reads url, title, detail, image_url, main_id and
 * notification_send_id from the data map. It holds update links back unless a newer version is
 * announced, then passes the fields to the six-argument sendNotification. That method prunes and
 * writes the Realm NotificationDb table, reports the ids to the server, and builds and posts the
 * notification. A local "Syvolix" broadcast follows each stored message, and an empty payload or
 * any thrown exception falls back to a fixed "Practise Now" notification. The sharedPreferences
 * field is assigned only in onNewToken, and both backend calls and their callbacks read it.
 */
package in.syvolix.app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.activities.AddaActivity;
import in.syvolix.app.activities.MainActivity;
import in.syvolix.app.activities.RoutingActivity;
import in.syvolix.app.models.Notification;
import in.syvolix.app.realmDb.dbModels.NotificationDb;
import in.syvolix.app.requests.FcmUpdateRequestVO;
import in.syvolix.app.requests.GCMRequestVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.responses.notificationStatusResponseVO;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FCMIntentService extends FirebaseMessagingService {

    String TAG = "FCMIntentService";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final int NOTIFICATION_ID = 1;
    /**
     * Channel used on Android O and later; both sendNotification methods create it before every
     * post, and creating a channel whose id already exists is allowed, so repeated posts are fine.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    String course, title, detail, imageURL;
    int id;
    Realm realm;
    String fcm_id;
    public static final String NOTIFICATION_CHANNEL_NAME = "Default";
    String currentTab, notification_url;

    /**
     * Copies of the last data message's values, overwritten on every message; the posting path
     * takes its values from parameters rather than from these fields.
     */
    int main_id;
    int individual_notification_id;
    SharedPreferences sharedPreferences;

    /**
     * Passed as the mode to getSharedPreferences; 0 has the same value as Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;


    /**
     * Called with each new registration token. A stored fcm_id of "None" (the default when the key
     * is absent) means no token was ever accepted by the backend, so the token is registered
     * fresh; otherwise the stored token and the new one are sent for replacement. The preference
     * is written only in the success callbacks, so a failed call leaves the old value and the next
     * refresh takes the same path again.
     */
    @Override
    public void onNewToken(String token) {
        // Assigned before either backend call because both read sharedPreferences, including later
        // inside their asynchronous callbacks.
        sharedPreferences = getApplicationContext().getSharedPreferences("UserDetails", PRIVATE_MODE);
        fcm_id = sharedPreferences.getString("fcm_id", "None");

        if (fcm_id.equals("None"))
            sendRegistrationIdToBackend(token);
        else {
            UpdateFcmTokenBackend(fcm_id, token);
        }

        Log.d(TAG, "Refreshed token");
    }

    /**
     * Only data messages are processed; an empty data map posts the fixed "Practise Now"
     * notification. A missing url makes matches throw, and the outer catch turns that into the
     * same fallback notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {

                Map<String, String> params = remoteMessage.getData();

                final String notification_url = params.get("url");
                String title = (String) params.get("title");

                String detail = (String) params.get("detail");
                String imageUrl = (String) params.get("image_url");
                String main_id_s = (String) params.get("main_id");
                String noti_send_id = (String) params.get("notification_send_id");

                // trim() on a null value throws NullPointerException, so an absent key lands in
                // this catch just as a non-numeric one does; e.g. " 42 " parses to 42, while "abc"
                // or a missing key gives 0.
                int mainId=0;
                try {
                    mainId = Integer.parseInt(main_id_s.trim());
                }catch(Exception e){
                    mainId=0;
                }

                int noti_send=0;
                try {
                    noti_send = Integer.parseInt(noti_send_id.trim());
                }catch(Exception e){
                    noti_send=0;
                }


                this.main_id=mainId;
                this.individual_notification_id=noti_send;
                this.notification_url=notification_url;
                this.imageURL=imageUrl;
                this.detail=detail;
                this.title=title;

                // update links are shown only when the installed version is older
                if (notification_url.matches("https://portal.example/update/.*")) {

                    // The version is the last path segment: ".../update/2.5" splits to a last
                    // element "2.5". A trailing slash yields "update" instead, because split drops
                    // trailing empty strings.
                    String url = notification_url;
                    String[] segments = url.split("/");
                    String v = segments[segments.length - 1];

                    try {
                        // Both this value and the installed versionName must parse as floats; a
                        // NumberFormatException is not caught by the inner catch, so it reaches
                        // the outer catch, which posts the fallback notification instead of the
                        // update.
                        float latest_version = Float.parseFloat(v);


                        String appPackage = getPackageName();
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(appPackage, 0);
                        float installed_v = Float.parseFloat(packageInfo.versionName);

                        // The decision itself compares the original version strings with
                        // Helper.compareVersions; only a negative result posts and broadcasts, and
                        // any other result leaves this message with no notification at all.
                        if (Helper.compareVersions(packageInfo.versionName, v) < 0) {
                            // a newer version exists, so announce the update
                            sendNotification(title, imageUrl, detail, notification_url, mainId,noti_send);
                            Intent intent1 = new Intent("Syvolix");
                            // This is sent only after the row is stored, so receivers of "Syvolix"
                            // find the new entry when they reload.
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        // Reached when getPackageInfo cannot find this app's own package; the
                        // generic notification is shown in place of the update.
                        sendNotification("Practise Now", "", "Give exam", "", 0,0);
                    }


                } else {


                    // Non-update links are always stored and posted, with no version check.
                    sendNotification(title, imageUrl, detail, notification_url, mainId,noti_send);

                    Intent intent1 = new Intent("Syvolix");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);

                }

            } catch (Exception e) {
                // Catches anything thrown while reading the payload or posting, including a
                // failure inside sendNotification itself, and calls sendNotification again with
                // the fixed text.
                Log.e(TAG, "Exception: " + e.getMessage());
                sendNotification("Practise Now", "", "Give exam", "", 0,0);
            }
        } else {

            Log.e(TAG, "Data Payload: Failed");
            sendNotification("Practise Now", "", "Give exam", "", 0,0);

        }

    }


    /**
     * Delegates to Helper.urlToBitmap; callers treat a null result as no image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        return Helper.urlToBitmap(src);
    }

    /**
     * Stores, reports and shows one notification in a fixed order: open Realm, delete rows older
     * than 15 days, insert the new row under a random UUID key, start the status call, build the
     * notification, close Realm, then post. Both transactions are synchronous, so the row exists
     * before the caller sends its "Syvolix" broadcast.
     */
    private void sendNotification(String title, String img_url, String msg, String url, int main_id, int noti_id) {
        String id = UUID.randomUUID().toString();
        Date date = new Date();
        // pub_date is display text built from the abbreviated month, the two-digit day and 12-hour
        // time with an AM/PM marker, in the default locale; push_date keeps the Date itself for
        // the age query below.
        String pub_date = new SimpleDateFormat("MMM").format(date)
                + " " + new SimpleDateFormat("dd").format(date)
                + " " + new SimpleDateFormat("hh:mm a").format(date);
        // getDefaultInstance throws when Realm has not been initialised in this process; the catch
        // then initialises Realm with the syvolix.realm file at schema version 1 and opens it
        // again.
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {
            Realm.init(this);
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                    .name("syvolix.realm")
                    .schemaVersion(1)
                    .migration(new RealmMigration() {
                        @Override
                        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {


                            RealmSchema schema = realm.getSchema();


                            // A file at version 0 lacks the two id columns the insert below sets,
                            // so they are added as String fields; a file already at version 1
                            // needs no change.
                            if (oldVersion == 0) {

                                schema.get("NotificationDb")
                                        .addField("main_id", String.class);

                                schema.get("NotificationDb")
                                        .addField("individual_notification_id", String.class);


                            }


                        }
                    }).allowWritesOnUiThread(true).allowQueriesOnUiThread(true)
                    .build());
            realm = Realm.getDefaultInstance();
        }

        //delete items older than 15 days
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // The cutoff is now minus 15 calendar days; e.g. a message arriving at 12:00 deletes every
        // row whose push_date is before 12:00 fifteen days earlier.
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
                // createObject with a value sets the primary key, and the random UUID makes every
                // row distinct; both ids are stored as strings, so a failed parse is kept as "0".
                NotificationDb notificationDb = realm
                        .createObject(NotificationDb.class, id);
                notificationDb.setTitle(title);
                notificationDb.setImageURL(img_url);
                notificationDb.setDetails(msg);
                notificationDb.setReadStatus(false);
                notificationDb.setPub_date(pub_date);
                notificationDb.setPush_date(date);
                notificationDb.setNoti_url(url);
                notificationDb.setMain_id(String.valueOf(main_id));
                notificationDb.setindividual_notification_id(String.valueOf(noti_id));

            }
        });


        // Sends both ids as strings, with false, to the notificationstatus endpoint. The call is
        // asynchronous and both callbacks are empty, so its outcome never affects the stored row
        // or the notification.
        notificationStatusResponseVO notificationVO=new notificationStatusResponseVO(String.valueOf(main_id),false,String.valueOf(noti_id));
        Call<notificationStatusResponseVO> call=SyvolixService.getAPI().notificationstatus(notificationVO);
        call.enqueue(new Callback<notificationStatusResponseVO>() {
            @Override
            public void onResponse(Call<notificationStatusResponseVO> call, Response<notificationStatusResponseVO> response) {



            }

            @Override
            public void onFailure(Call<notificationStatusResponseVO> call, Throwable t) {

            }
        });


        // Only the initial content intent; the RoutingActivity intent set further down replaces it
        // before the notification is built.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        Bitmap image = getBitmapFromURL(img_url);
        Bitmap logo = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.mipmap.ic_launcher);
        // For links containing /addapost/, the large icon is fetched from the portal host joined
        // with img_url, so img_url is expected to be a path there; if that download gives null,
        // the launcher icon is kept.
        if (url.contains("/addapost/")){
            image = getBitmapFromURL(img_url);
            logo = getBitmapFromURL("https://portal.example" + img_url);
            if (logo == null)
                logo = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.mipmap.ic_launcher);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

        // PRIORITY_HIGH applies only below Android O; from O on, the channel's IMPORTANCE_DEFAULT
        // decides how the notification interrupts.
        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(R.drawable.notification_logo)
                .setLargeIcon(logo)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker("Syvolix")
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
        }
        // With a downloaded image, the expanded view shows the picture with msg as its summary.
        // Without one it falls back to expandable text, so an empty or unreachable image_url still
        // gives a readable notification.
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

        // The model's super_id is both the PendingIntent request code and the notification id. A
        // repeated super_id therefore replaces the earlier notification and, through
        // FLAG_UPDATE_CURRENT, the extras of its intent.
        Notification n = new Notification(id, title, img_url, msg, false, pub_date
                , url,main_id,noti_id);
        Intent intent1 = new Intent(this, RoutingActivity.class);
        intent1.putExtra("not_url", n.noti_url);
        intent1.putExtra("from_note", true);
        intent1.putExtra("read_status", false);
        // not_id is the same UUID used as the primary key of the row inserted above.
        intent1.putExtra("not_id", n.id);
        intent1.putExtra("super_id", n.super_id);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, n.super_id, intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);
        // Nothing after this point reads Realm, so the instance is closed before the post.
        if (realm != null) {
            realm.close();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // NotificationChannel exists only from Android O, so older devices post without a channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        notificationManager.notify(n.super_id, builder.build());


    }

    /**
     * Posts a title-only notification with a big picture taken from a fixed image URL, and stores
     * and reports nothing. It always uses NOTIFICATION_ID, so each call replaces the previous one,
     * and taps open AddaActivity because that intent overwrites the MainActivity one.
     */
    private void sendNotification(String msg) {

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_IMMUTABLE);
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
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        builder.setContentIntent(resultPendingIntent1);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());


    }

    /**
     * Registers a token the backend has never accepted, sending it with the stored email (an empty
     * string if none). The token is saved as fcm_id only when the response is HTTP-successful and
     * its body reports success, which moves later refreshes to UpdateFcmTokenBackend. Requires
     * sharedPreferences to be assigned already, as onNewToken does first.
     */
    public void sendRegistrationIdToBackend(final String id) {
        GCMRequestVO newGCM = new GCMRequestVO(id, sharedPreferences.getString("email", ""));
        Call call = SyvolixService.getAPI().anongfmkey(newGCM);
        call.enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                if (response.isSuccessful()) {
                    BaseResponseVO resp = response.body();
                    if (resp.success) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("fcm_id", id);
                        editor.commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
            }
        });

    }

    /**
     * Asks the backend to replace old_fcm with new_fcm. On a successful response whose body
     * reports success, new_fcm becomes the stored fcm_id, so the next refresh sends it as the old
     * token. On failure the old value stays and the next refresh sends it again.
     */
    public void UpdateFcmTokenBackend(final String old_fcm, final String new_fcm) {
        FcmUpdateRequestVO newGCM = new FcmUpdateRequestVO(old_fcm, new_fcm);
        Call call = SyvolixService.getAPI().updateFireToken(newGCM);
        call.enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                if (response.isSuccessful()) {
                    BaseResponseVO resp = response.body();
                    if (resp.success) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("fcm_id", new_fcm);
                        editor.commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
            }
        });

    }
}
