/*
 * Decides at app start whether to go straight to MainActivity or to show an update prompt first. A
 * background thread reads the stored FCM id and email from the "UserDetails" preferences and sends
 * them in one updateAppVersion call. The response callback stores the server's user fields and
 * latest version, reads the installed versionName and passes both to chkforUpdate. chkforUpdate
 * either starts MainActivity and finishes, or shows a non-cancelable dialog whose buttons open the
 * store page or continue to MainActivity. A null body or a failed call goes straight to
 * MainActivity.
 */
package in.syvolix.app.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import in.syvolix.app.R;
import in.syvolix.app.requests.GCMRequestVO;
import in.syvolix.app.responses.UpdateResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//activity for check for update
public class SplashActivity extends AppCompatActivity {

    /**
     * Opened by the worker thread in onCreate and reused by the response callback to write the
     * returned values; it is null until that thread has run.
     */
    SharedPreferences sharedPreferences;

    /**
     * Kept as a field so the button listeners and onDestroy can reach the dialog created in
     * chkforUpdate.
     */
    AlertDialog updateDialog;
    /**
     * Mode passed to getSharedPreferences; 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;
    /**
     * Read from preferences under "fcm_id", defaulting to "None", and sent together with email in
     * the GCMRequestVO.
     */
    String fcmid;

    /**
     * Read under "email", defaulting to an empty string when nothing has been stored.
     */
    String email;

    /**
     * Installed app version name, set in the response callback just before chkforUpdate is called.
     */
    String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //creating thread to fetch updates and user details
        Thread timer = new Thread() {
            public void run() {
                final String FCM_ID = "fcm_id";
                // The preferences are read on this thread. The Retrofit call below is only
                // enqueued and is answered asynchronously, so the thread ends right after enqueue.
                sharedPreferences = getApplicationContext().getSharedPreferences("UserDetails", PRIVATE_MODE);

                fcmid = sharedPreferences.getString(FCM_ID, "None");
                email = sharedPreferences.getString("email", "");
                Log.w("Gcmkey-", fcmid);
                // The request carries the stored FCM id and email. The response holds the latest
                // version and, when isUser is true, the user's verification flags, phone number
                // and course.
                SyvolixService
                        .getAPI()
                        .updateAppVersion(new GCMRequestVO(fcmid, email))
                        .enqueue(new Callback<UpdateResponseVO>() {
                            @Override
                            public void onResponse(Call<UpdateResponseVO> call, Response<UpdateResponseVO> response) {
                                if(response.body() != null) {
                                    UpdateResponseVO updateResponseVO = response.body();
                                    // User fields are cached only when the server reports a known
                                    // user; otherwise the values stored earlier stay as they were.
                                    if (updateResponseVO.isUser) {
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("email_verified",updateResponseVO.email_verified);
                                        editor.putBoolean("phone_verified",updateResponseVO.phone_verified);
                                        editor.putString("phone_no",updateResponseVO.phone_no);
                                        editor.putString("course",updateResponseVO.course);
                                        editor.apply();
                                    }
                                    SharedPreferences.Editor editor;
                                    editor = sharedPreferences.edit();
                                    // latest_version is stored on every non-null response, whether
                                    // or not the user was recognised.
                                    editor.putFloat("latest_version", updateResponseVO.latest_version);
                                    editor.apply();

                                    final float playStoreVersionName= updateResponseVO.latest_version ;
                                    // Stays "not available" if the package lookup fails, and that
                                    // text is what chkforUpdate receives.
                                    String version="not available";
                                    try {
                                        // versionName comes from the installed package, for
                                        // example "2.3", and chkforUpdate later parses it as a
                                        // float.
                                        version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                    } catch (PackageManager.NameNotFoundException e) {

                                    }
                                    Log.w("current version",version);
                                    versionName =version;
                                    chkforUpdate(versionName,playStoreVersionName);
                                }
                                else
                                {
                                    // Retrofit gives a null body for non-2xx responses, so an HTTP
                                    // error lands here: a toast is shown, but the user still
                                    // continues to MainActivity and the splash screen closes.
                                    Toast.makeText(SplashActivity.this,R.string.something_wrong,Toast.LENGTH_LONG).show();
                                    Intent mainintent = new Intent(SplashActivity.this, MainActivity.class);
                                    startActivity(mainintent);
                                    finish();
                                }



                            }

                            @Override
                            public void onFailure(Call<UpdateResponseVO> call, Throwable t) {
                                // A failed call, such as no connection or a timeout, skips the
                                // version check entirely and opens MainActivity.
                                Intent mainintent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(mainintent);
                                finish();

                            }
                        });



            }
        };
        // Started once per onCreate, so a recreated activity starts a new thread and sends the
        // request again.
        timer.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest intent instead of the
        // launch intent.
        setIntent(intent);
    }

    /**
     * Static so it works with any Context. The dialog passes the application context, and starting
     * an activity from that context requires FLAG_ACTIVITY_NEW_TASK, which both intents below set.
     */
    public static void openAppupdate(Context context) {
        // A market details URI for this package; the installed apps that can handle it are listed
        // below.
        final Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        PackageManager packageManager = context.getPackageManager();
        boolean marketFound = false;

        // find all applications able to handle our intent
        final List<ResolveInfo> otherApps = packageManager.queryIntentActivities(intent, 0);
        // Only the resolver whose package is com.android.vending is used, other handlers of the
        // market URI are ignored, and the loop stops at the first match.
        for (ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                // Naming the exact component makes the intent explicit, so no app chooser appears.
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // task reparenting if needed
                // if the Google Play was already open in a search result
                //  this make sure it still go to the app page you requested
                intent.setComponent(componentName);
                // this make sure only the Google Play item is changed
                context.startActivity(intent);
                marketFound = true;
                break;
            }
        }

        // if GP not present on device, open web browser
        if (!marketFound) {
            // Used when no matching store app was found: the same details page as a web URL,
            // opened by whatever app handles it.
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);
        }
    }

    /**
     * Compares the installed version name, parsed as a float, with the server's latest version.
     * Example: currentVersion "1.4" against playStoreVersionName 1.5 gives 1.4 < 1.5, so the
     * update dialog is shown. "1.5" against 1.5 is not smaller, so the user goes straight to
     * MainActivity.
     */
    public void chkforUpdate(String currentVersion, float playStoreVersionName) {
        // A latest version of 0 counts as "no version information", so no comparison happens
        // and the user goes straight to MainActivity.
        if (playStoreVersionName != 0) {
            if (Float.valueOf(currentVersion) < playStoreVersionName) {
                // The layout is inflated without a parent; its name_lv and name_iv text views show
                // the latest and installed versions.
                View views = LayoutInflater.from(this).inflate(R.layout.update_instruction, null);
                updateDialog = new AlertDialog.Builder(this).create();
                updateDialog.setView(views);
                // Not cancelable, so the back key and outside taps cannot close it; the user must
                // press one of its two buttons.
                updateDialog.setCancelable(false);
                TextView name_lv = (TextView) views.findViewById(R.id.name_lv);
                name_lv.setText("" + playStoreVersionName);
                TextView name_iv = (TextView) views.findViewById(R.id.name_iv);
                name_iv.setText(currentVersion);

                views.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The update button opens the store and finishes this activity without
                        // starting MainActivity.
                        openAppupdate(getApplicationContext());
                        finish();
                        updateDialog.dismiss();
                    }
                });
                views.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cancel button dismisses the prompt and carries on to MainActivity
                        // with the installed version.
                        updateDialog.dismiss();
                        Intent mainintent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(mainintent);
                        finish();

                    }
                });
                // A transparent window background lets only the inflated layout's own background
                // show.
                updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                updateDialog.show();
            }else {
                Intent mainintent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainintent);
                finish();
            }
        } else {
            Intent mainintent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(mainintent);
            finish();
        }

        // Logged after every branch, including the one where the dialog is still showing.
        Log.w("update", "Current version " + currentVersion + "playstore version " + playStoreVersionName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed is dismissed here, so its window
        // does not outlive the activity.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();

        }
    }
}
