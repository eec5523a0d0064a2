/*
 * Static helpers used across the app: number and byte-size formatting, picture sampling and share
 * intents, Realm lookups and a cleanup of saved videos older than three months, date parsing, and
 * fire-and-forget tracking calls to the backend API. The scheduler methods (Raterscheduler, its
 * three siblings and clearFirstLevel) each count whole days since a stored or given date and
 * compare the count with a threshold kept in the default SharedPreferences. Each of them first
 * calls firefetch, which sets a Firebase Remote Config default for one key and starts fetchdata.
 * fetchdata's listeners later copy that key's value into the same preferences, so the threshold is
 * always read from that store. The static keystoreManager is replaced on each getEncrypt call.
 */
package in.syvolix.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import in.syvolix.app.Download.KeystoreManager;
import in.syvolix.app.Download.KeystoreManagerException;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.models.CRScores;
import in.syvolix.app.models.Puzzle;
import in.syvolix.app.realmDb.dbModels.Video;
import in.syvolix.app.realmDb.dbModels.Video_save_db;
import in.syvolix.app.requests.TrackRequestVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.services.SyvolixService;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Helper {


    private static SessionManager sessionManager;


    static KeyStore keyStore;
    /**
     * Holds the KeystoreManager built by the most recent getEncrypt call; each call overwrites it.
     */
    static KeystoreManager keystoreManager;

    //round function
    public static double round(double value, int places) {
        // Any places value other than 1, 2 or 3, including 0 and anything above 3, falls through
        // and rounds to four decimals.
        double ff = 10000.0;
        switch (places) {
            case 1:
                ff = 10.0;
                break;
            case 2:
                ff = 100.0;
                break;
            case 3:
                ff = 1000.0;
                break;
        }
        // Scales, rounds half up to a long, then divides back. For example, round(3.14159, 2)
        // gives 314.159, which rounds to 314, so the result is 3.14.
        return Math.round(value * ff) / ff;
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only existence matters here: the lookup either returns package info or throws
            // NameNotFoundException, and that exception is the sole way false is produced.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads only a picked picture's size, then sets the options to decode it halved for as long as
     * it still covers the screen's longer side, as the picture is only shown and sent. A camera
     * photo decoded at full size can take more memory than the app has.
     */
    public static void sampleToScreen(Context context, Uri picture, BitmapFactory.Options options) {
        // The first pass only fills outWidth and outHeight and allocates no pixels. A failed open
        // is printed and the sizing below still runs on whatever those fields hold.
        options.inJustDecodeBounds = true;
        try (InputStream bounds = context.getContentResolver().openInputStream(picture)) {
            BitmapFactory.decodeStream(bounds, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The screen's longer side is the target, so portrait and landscape pictures are treated
        // alike.
        int screen = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        // inSampleSize doubles while half the picture still reaches the screen size. For a
        // 4000x3000 photo on a 1920 screen, 4000/2 = 2000 ≥ 1920 gives 2, and 4000/4 = 1000 stops
        // the loop, so the picture decodes at 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= screen) {
            options.inSampleSize *= 2;
        }
        // This is reset so that the caller's next decode with these options returns real pixels
        // instead of bounds only.
        options.inJustDecodeBounds = false;
    }

    public static Bitmap urlToBitmap(String link) {
        URL url = null;
        HttpURLConnection connection = null;
        try {
            // Any IOException, whether from a malformed URL, the connection or the read, yields
            // null. decodeStream itself may also return null when the data is not an image.
            url = new URL(link);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Compares dotted version strings part by part as integers; missing parts count as 0.
     * A non-numeric part throws NumberFormatException.
     */
    public static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        // Runs over the longer of the two part lists. For example, "1.2" against "1.10" compares 2
        // with 10 and returns -1, while "2.0" against "2" pads the missing part with 0 and returns
        // 0.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    public static Activity getActivity(Context context) {
        // Unwraps nested ContextWrappers, such as themed wrappers, until an Activity appears in
        // the chain.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // This is reached when the chain ends in a context that is not a wrapper, for example an
        // application context, whose base is not an Activity.
        return null;
    }

    public static class RootUtil {

        public static boolean isDeviceRooted() {
            // Either signal is enough to return true. The build-tag check runs first, and the file
            // probes are skipped when it already matches.
            return checkRootMethod1() || checkRootMethod2();
        }

        private static boolean checkRootMethod1() {
            String buildTags = android.os.Build.TAGS;
            // A null TAGS value counts as not matching instead of throwing.
            return buildTags != null && buildTags.contains("test-keys");
        }

        private static boolean checkRootMethod2() {
            String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                    "/system/bin/failsafe/su", "/data/local/su"};
            for (String path : paths) {
                // Stops at the first listed path that exists on the device.
                if (new File(path).exists()) return true;
            }
            return false;
        }
    }

    public static void shareImage(Bitmap bitmap, Puzzle puzzle, Context context) {
        Resources resources = context.getResources();
        String text = resources.getString(R.string.sharing_text);
        // Writes the bitmap into the shared image store first, because the share intent carries a
        // content URI, not the bitmap itself. A null path means the insert failed, and nothing is
        // shared.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "App_puzzle", null);
        if (path == null) {
            return;
        }
        Uri uri = Uri.parse(path);
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the passed context is not an
        // Activity.
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(android.content.Intent.EXTRA_TEXT, text);
        share.setType("image/png");
        context.startActivity(share);

    }

    public static void inviteClassroom(int id, Context context, String classroomUrl, String classRoomName) {
        Resources resources = context.getResources();
        // The message is the first resource string, the quoted classroom name, the join link and
        // then the second resource string.
        String text = resources.getString(R.string.classroom_invite1) + " \"" + classRoomName + "\". Click the link to join: " + classroomUrl + " . " + resources.getString(R.string.classroom_invite2);
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(android.content.Intent.EXTRA_TEXT, text);
        share.setType("text/plain");
        // createChooser makes the user pick a target app each time instead of using a saved
        // default.
        context.startActivity(Intent.createChooser(share, "Invite friends to classroom"));
    }


    public static void shareBlog(String blogUrl, String blogTitle, Context context) {
        // Only the title and URL are inserted into a fixed English template. None of this text
        // comes from resources.
        String text = "Hi read this excellent blog on  \"" + blogTitle + "\".Click on the link to read: " + blogUrl;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(android.content.Intent.EXTRA_TEXT, text);
        share.setType("text/plain");
        context.startActivity(Intent.createChooser(share, "Share the blog"));
    }

    public static void shareLink(String specialpagelink, Context context) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(android.content.Intent.EXTRA_TEXT, specialpagelink);
        share.setType("text/plain");
        context.startActivity(Intent.createChooser(share, "Share the link"));
    }


    //check Internet accesibility
    public static boolean isInternet() {
        Runtime runtime = Runtime.getRuntime();
        boolean INTERNET = false;
        try {

            // Sends a single ping and treats exit code 0 as reachable. Any other exit code, or an
            // exec or interrupt failure, gives false.
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            // waitFor blocks the calling thread until the ping process ends.
            int exitValue = ipProcess.waitFor();
            Log.w("Exitvalue", exitValue + "");
            if (exitValue == 0)
                INTERNET = true;
            else
                INTERNET = false;

        } catch (IOException e) {
            INTERNET = false;
        } catch (InterruptedException e) {
            INTERNET = false;
        }
        return INTERNET;
    }

    //Symmetric key generator
    public static byte[] generateKey() throws NoSuchAlgorithmException {

        final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        // A 128-bit AES key, so getEncoded returns 16 bytes.
        keyGen.init(128);
        SecretKey aesKey = keyGen.generateKey();
        byte[] rawKey = aesKey.getEncoded();
        Log.w("raw size", rawKey.length + "");
        return rawKey;
    }

    //Prints each byte on its own line
    public static void printByteArray(byte[] array) {
        for (byte a : array) {
            System.out.println(Byte.toString(a));
        }
    }

    public static byte[] getEncrypt(Context context, byte[] rawKey, String output) throws KeystoreManagerException {

        try {
            // A fresh KeystoreManager is built for each call with the given output argument. On
            // failure only the message is carried over into a new exception, and the original
            // stack trace is dropped.
            keystoreManager = new KeystoreManager(context, output);
        } catch (KeystoreManagerException e) {
            throw new KeystoreManagerException(e.getMessage());
        }
        return keystoreManager.encryptBytes(rawKey);
    }

    public static boolean isVideoInDb(int videoId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmQuery<Video_save_db> videoQuery = realm.where(Video_save_db.class);
            videoQuery.equalTo("concept_id", videoId);
            RealmResults<Video_save_db> videoResult = videoQuery.findAll();
            // The size is read before the finally block closes the Realm, because Realm results
            // can't be used after their instance is closed.
            return videoResult.size() != 0;
        } finally {
            realm.close();
        }
    }



    public static boolean isDownloadInDb(String mediaId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // The signed-in user's id comes from SessionManager under the "userid" key. A row only
            // matches when both its user id and its mediaId are equal, so another user's copy of
            // the same media doesn't count.
            HashMap<String, String> user = new SessionManager(FacebookSdk.getApplicationContext()).getUserDetails();
            RealmQuery<Video> videoQuery = realm.where(Video.class);
            videoQuery.equalTo("user_id", user.get("userid")).equalTo("mediaId", mediaId);
            return videoQuery.findAll().size() > 0;
        } finally {
            realm.close();
        }
    }

    public static String formatBytes(long bytes) {
        // Thresholds are 1024, 1024² and 1024³, so units are binary. For example, 1536 gives "1.50
        // kB" and 5,000,000 gives "4.77 MB". String.format uses the default locale, so the decimal
        // separator can be a comma.
        if (bytes < 1024) return String.format("%d B", bytes);
        else if (bytes < 1048576) return String.format("%.2f kB", bytes / 1024f);
        else if (bytes < 1073741824) return String.format("%.2f MB", bytes / 1024f / 1024);
        else return String.format("%.2f GB", bytes / 1024f / 1024 / 1024);
    }

    public static String formatSpeed(float bytes) {
        // Same binary thresholds as formatBytes, but the input is a float rate and even the byte
        // case keeps two decimals.
        if (bytes < 1024) return String.format("%.2f B/s", bytes);
        else if (bytes < 1048576) return String.format("%.2f kB/s", bytes / 1024);
        else if (bytes < 1073741824) return String.format("%.2f MB/s", bytes / 1024 / 1024);
        else return String.format("%.2f GB/s", bytes / 1024 / 1024 / 1024);
    }


    //removes saved videos older than three months together with their files
    public static void deleteOld() {

        final Realm realm = Realm.getDefaultInstance();
        Calendar calender = Calendar.getInstance();
        calender.setTime(new Date());
        // The cutoff is three calendar months before the current moment, so month lengths are
        // handled by Calendar.
        calender.add(Calendar.MONTH, -3);
        final Date old = calender.getTime();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery<Video_save_db> query = realm.where(Video_save_db.class);
                // lessThan is strict, so a video saved exactly at the cutoff instant is kept.
                RealmResults<Video_save_db> deleteVideo = query.lessThan("entry_date", old).findAll();
                Log.w("go delete", "Yes");
                if (!deleteVideo.isEmpty()) {
                    Log.w("delete", deleteVideo.size() + "");
                    for (Video_save_db video : deleteVideo) {
                        File vidPath = new File(video.getVideoPath());
                        // File deletion results are only logged. A file that fails to delete, or a
                        // path that doesn't exist, doesn't stop the database row from being
                        // removed.
                        Log.w("Video delete=", vidPath.delete()+"");
                        File imgPath = new File(video.getImagePath());
                        Log.w("Image delete=", imgPath.delete()+"");
                    }
                    // Rows go only after the loop has read their paths, since the managed objects
                    // become invalid once deleted.
                    deleteVideo.deleteAllFromRealm();
                }
            }
        });
        // executeTransaction runs synchronously on this thread, so closing right after it is done
        // only after the deletes have been committed.
        realm.close();
    }


    //class room date formatter
    public static String classRoomHelper(Date date){
        // Produces a 12-hour time followed by a two-digit day and the full month name. For
        // example, 3:05 PM on 15 March gives "03:05 PM on 15th March".
        String d = new SimpleDateFormat("dd").format(date);
        String m = new SimpleDateFormat("MMMM").format(date);
        String h = new SimpleDateFormat("hh:mm a").format(date);
        return(h+" on "+d+"th "+m);

    }
    public static long dateSub(String Date){
        Date nw;
        Date old;
        long num=0;
        DateFormat dateFormat=new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        nw = calendar.getTime();
        try {
            // An unparsable or null input falls back to now, which makes the result 0 days.
            old=dateFormat.parse(Date);
        }catch(Exception e) {
            old=nw;
        }
        long diff=nw.getTime()-old.getTime();
        try {
            // The conversion keeps whole days and truncates toward zero. For example, 36 hours ago
            // gives 1, and a time 12 hours in the future gives 0. toDays on a day count returns it
            // unchanged.
            long mlseconds = TimeUnit.DAYS.convert(diff,TimeUnit.MILLISECONDS);
            num = TimeUnit.DAYS.toDays(mlseconds);
        } catch (Exception e) {

        }
        return(num);
    }


    public static long dayDiffSSC(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Date nw;
        Date old;
        DateFormat dateFormat=new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        nw = calendar.getTime();
        // With no stored "DISPLAYDATE_SSC", the default is now formatted to whole seconds, so the
        // result is 0.
        String oldString = mSharedPreferences.getString("DISPLAYDATE_SSC", dateFormat.format(nw));
        try {
            old = dateFormat.parse(oldString);
        }catch(Exception e) {
            old=nw;
        }
        long diff = nw.getTime() - old.getTime();
        long num=0;
        try {
            long mlseconds = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            num = TimeUnit.DAYS.toDays(mlseconds);
        }catch (Exception e){
        }
        return(num);
    }

    public static long dayDiff(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Date nw;
        Date old;
        DateFormat dateFormat=new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        nw = calendar.getTime();
        // Same calculation as dayDiffSSC, but against the "DISPLAYDATE" key. A missing value again
        // yields 0 days.
        String oldString = mSharedPreferences.getString("DISPLAYDATE", dateFormat.format(nw));
        try {
            old = dateFormat.parse(oldString);
        }catch(Exception e) {
            old=nw;
        }
        long diff = nw.getTime() - old.getTime();
        long num=0;
        try {
            long mlseconds = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            num = TimeUnit.DAYS.toDays(mlseconds);
        }catch (Exception e){
        }
        return(num);
    }

    public static boolean nonRaterscheduler(Context context) {
        long difference=dayDiff(context);
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // firefetch only starts an asynchronous fetch, so the threshold read next may still be the
        // value stored by an earlier fetch, or the fallback of 4 if nothing has been stored yet.
        firefetch(2,mSharedPreferences);
        long timeThreshold=mSharedPreferences.getLong("non_rater_time",4);
        return(difference>=timeThreshold);
    }

    public static boolean nonRaterschedulerSSC(Context context) {
        long difference=dayDiffSSC(context);
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        firefetch(3,mSharedPreferences);
        // The fallback of 1 day is used until a fetch listener has written "non_rater_time_ssc".
        long timeThreshold=mSharedPreferences.getLong("non_rater_time_ssc",1);
        return(difference>=timeThreshold);
    }

    public static boolean RaterschedulerSSC(Context context) {
        long difference=dayDiffSSC(context);
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        firefetch(4,mSharedPreferences);
        // The fallback is 15 days, matching the Remote Config default that firefetch(4) sets.
        long timeThreshold=mSharedPreferences.getLong("rater_time_ssc",15);
        return(difference>=timeThreshold);
    }

    public static boolean Raterscheduler(Context context) {
        long difference=dayDiff(context);
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        firefetch(1,mSharedPreferences);
        long timeThreshold=mSharedPreferences.getLong("rater_time",15);
        // Returns true once at least rater_time days have passed since the stored "DISPLAYDATE".
        return(difference>=timeThreshold);
    }


    public static boolean clearFirstLevel(String Date,Context context) {
        long difference=dateSub(Date);
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Type 0 refreshes "start_time". The comparison uses the day count from the given date
        // string, not a stored preference.
        firefetch(0,mSharedPreferences);
        long timeThreshold=mSharedPreferences.getLong("start_time",1);
        return(difference>=timeThreshold);
    }

    public static void firefetch(final int type,SharedPreferences mSharedPreferences) {

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        final Map<String, Object> defaultui = new HashMap<>();

        // Each type maps to one preference key and its default: 0 is start_time 1, 1 is rater_time
        // 15, 2 is non_rater_time 4, 3 is non_rater_time_ssc 1 and 4 is rater_time_ssc 15. Any
        // other type falls back to start_time.
        switch(type){
            case 0:
            defaultui.put("start_time", 1L);
            break;
            case 1:
                defaultui.put("rater_time", 15L);
                break;
            case 2:
                defaultui.put("non_rater_time", 4L);
                break;
            case 3:
                defaultui.put("non_rater_time_ssc", 1L);
                break;
            case 4:
                defaultui.put("rater_time_ssc", 15L);
                break;
            default:
                defaultui.put("start_time", 1L);
        }

        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(defaultui);
        // Defaults are set before the fetch, so a failed fetch still has a value to copy into
        // preferences.
        fetchdata(type,mSharedPreferences);

    }

    public static void fetchdata(final int type,final SharedPreferences mSharedPreferences) {

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Cached values younger than 300 seconds are reused instead of fetched again. Developer
        // mode drops this to 0.
        long cacheExpiration = 300;
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration=0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Fetched values only become readable through getLong after activation, so
                        // this must happen before the copy below.
                        mFirebaseRemoteConfig.activateFetched();
                        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                        switch(type){
                            case 0:
                                mEditor.putLong("start_time", mFirebaseRemoteConfig.getLong("start_time"));
                                mEditor.commit();
                                break;
                            case 1:
                                mEditor.putLong("rater_time", mFirebaseRemoteConfig.getLong("rater_time"));
                                mEditor.commit();
                                break;
                            case 2:
                                mEditor.putLong("non_rater_time", mFirebaseRemoteConfig.getLong("non_rater_time"));
                                mEditor.commit();
                                break;
                            case 3:
                                mEditor.putLong("non_rater_time_ssc", mFirebaseRemoteConfig.getLong("non_rater_time_ssc"));
                                mEditor.commit();
                                break;
                            case 4:
                                mEditor.putLong("rater_time_ssc", mFirebaseRemoteConfig.getLong("rater_time_ssc"));
                                mEditor.commit();
                                break;
                            default:
                                mEditor.putLong("start_time", mFirebaseRemoteConfig.getLong("start_time"));
                                mEditor.commit();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure the currently active value, or the default set by firefetch,
                        // is still written to preferences. The threshold key therefore gets a
                        // value even when offline.
                        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                        switch(type){
                            case 0:
                                mEditor.putLong("start_time", mFirebaseRemoteConfig.getLong("start_time"));
                                break;
                            case 1:
                                mEditor.putLong("rater_time", mFirebaseRemoteConfig.getLong("rater_time"));
                                break;
                            case 2:
                                mEditor.putLong("non_rater_time", mFirebaseRemoteConfig.getLong("non_rater_time"));
                                break;
                            case 3:
                                mEditor.putLong("non_rater_time_ssc", mFirebaseRemoteConfig.getLong("non_rater_time_ssc"));
                                break;
                            case 4:
                                mEditor.putLong("rater_time_ssc", mFirebaseRemoteConfig.getLong("rater_time_ssc"));
                                break;
                            default:
                                mEditor.putLong("start_time", mFirebaseRemoteConfig.getLong("start_time"));
                        }
                        mEditor.commit();;
                    }
                });

    }

    public static int getTheRank(ArrayList<CRScores> scores, float f) {
        int rank=0;
        for(CRScores d:scores){
            if(d.getScore()>f){
                rank=rank+1;
            }
        }
        // A score's rank is one plus the count of strictly higher scores, so ties share a rank.
        // For example, with scores 90, 80 and 80 and f = 80, the rank is 2. An empty list gives 1.
        return(rank+1);
    }

    /**
     * Replaces every entry whose user id matches updatedScore's user. set() does not change the
     * list's size, so the for-each iteration continues.
     */
    public static void updateNode(ArrayList<CRScores> scores, CRScores updatedScore) {
        for(CRScores d:scores){
            if(d.getUser().getId()==updatedScore.getUser().getId()){
                // indexOf looks the element up with equals, so pos is the first list slot equal to
                // d.
                int pos=scores.indexOf(d);
                scores.set(pos,updatedScore);
            }
        }
    }

    public static String getDate(String created_at){
        // Expects a string laid out as year at 0–4, month at 5–7 and day at 8–10. Strings shorter
        // than 10 characters throw StringIndexOutOfBoundsException.
        return(created_at.substring(8, 10));
    }

    public static String getMonth(String created_at){
        String monthset = created_at.substring(5, 7);
        switch (monthset) {
            case "01":
                monthset = "January";
                break;
            case "02":
                monthset = "February";
                break;
            case "03":
                monthset = "March";
                break;
            case "04":
                monthset = "April";
                break;
            case "05":
                monthset = "May";
                break;
            case "06":
                monthset = "June";
                break;
            case "07":
                monthset = "July";
                break;
            case "08":
                monthset = "August";
                break;
            case "09":
                monthset = "September";
                break;
            case "10":
                monthset = "October";
                break;
            case "11":
                monthset = "November";
                break;
            case "12":
                monthset = "December";
                break;
        }
        // A month field outside "01" to "12" is returned as its raw two characters.
        return(monthset);
    }

    public static String getYear(String created_at){
        return(created_at.substring(0, 4));
    }

    //resolves a link containing the special page marker, ignoring any query or fragment
    public static String loadfromRest(String s,String SpecialPage){
        String returnItem = "";
        // A link without the special-page marker yields the empty string.
        if (s.contains(SpecialPage)) {
            if (s.contains("?")||s.contains("#")) {
                if(s.contains("?")) {
                    // Keeps only the text before the first "?". A "#" is only split on when no "?"
                    // is present.
                    String[] urlsplit = s.split("\\?");
                    returnItem = blogresolver(urlsplit[0]);
                }else{
                    if(s.contains("#")){
                        String[] urlsplit = s.split("#");
                        returnItem = blogresolver(urlsplit[0]);
                    }else{
                        returnItem = blogresolver(s);
                    }
                }
            } else {
                returnItem = blogresolver(s);
            }
        }
        return(returnItem);
    }

    //returns the last path segment of a two-segment link, otherwise "open_here"
    public static String blogresolver(String a) {
        // Removes the site prefix so that only the path segments are left to inspect.
        a = a.replaceAll("https://learnhub.example/", "");
        String[] d = a.split("/");
        boolean showActivity = false;
        for (String w : d) {
            // A download, author or category segment anywhere in the path means the link is opened
            // in place.
            if (w.equals("download")||w.equals("author")||w.equals("category")) {
                showActivity = true;
                break;
            }
        }
        if (!showActivity) {
            // Only a path with exactly two segments counts as a post. For example,
            // "post/my-title/" splits into "post" and "my-title", since trailing empty parts are
            // dropped, and returns "my-title".
            if(d.length==2) {
                return (d[d.length - 1].replace("#", ""));
            }
            // A path with any other segment count is also handed back as "open_here".
            showActivity=true;
        }
        if(showActivity){
            return ("open_here");
        }
        return("");
    }

    public static void startTrackingIn(Integer userId, Integer subjectId, String touchId
            ,String moduleName,String pageName,Integer typeId,Integer typeId1) {
        Date date = new Date();
        // The event is stamped with the device's current time when the request is built.
        TrackRequestVO vo = new TrackRequestVO(userId, date, subjectId
                ,touchId,moduleName,pageName,typeId,typeId1);
        Call<BaseResponseVO> call = SyvolixService.getAPI().putTracker(vo);
        // The call is queued asynchronously and both callbacks are empty, so failed tracking
        // requests are silently dropped.
        call.enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {

            }
        });
    }



    public static void startTracking(Integer userId, Integer subjectId, String touchId) {
        Date date = new Date();
        // This four-argument form sends the same kind of tracking request without the module, page
        // and type fields.
        TrackRequestVO vo = new TrackRequestVO(userId, date, subjectId
                , touchId);
        Call<BaseResponseVO> call = SyvolixService.getAPI().putTracker(vo);
        call.enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {

            }
        });
    }


}
