/*
 * Shared base for logged-in screens: on creation it opens the Realm database, marks a tapped
 * notification as read, ensures a session token and a login, registers the push-messaging token
 * with the backend and records a first-start time. Subclasses pass API status codes through
 * checkForUpgrades, which turns update, premium, early-access and verification responses into
 * dialogs whose close callbacks decide whether the activity finishes. error_message and
 * close_activity carry text and behaviour from that parser to the dialog methods. It also offers
 * no-connection snackbars and a double-press back exit at the task root, and closes Realm in
 * onDestroy.
 */
package in.syvolix.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import in.syvolix.app.R;
import in.syvolix.app.fragments.EarlyAccessDialogFragment;
import in.syvolix.app.fragments.GoPremiumDialogFragment;
import in.syvolix.app.fragments.GoPremiumURLDialogFragment;
import in.syvolix.app.fragments.UpdateAppDialogFragment;
import in.syvolix.app.fragments.VerificationDialogFragment;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.models.VerificationErrorModel;
import in.syvolix.app.realmDb.dbModels.NotificationDb;
import in.syvolix.app.requests.GCMRequestVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.services.SyvolixService;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.lang.annotation.Annotation;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public abstract class BaseLoggedInActivity extends AppCompatActivity
        implements GoPremiumURLDialogFragment.PremiumURLDialogCloseListener,
        UpdateAppDialogFragment.UpdateDialogCloseListener, GoPremiumDialogFragment.PremiumDialogCloseListener, VerificationDialogFragment.VerificationDialogCloseListener, EarlyAccessDialogFragment.EarlyAccessDialogCloseListener{

    /**
     * Course slug for the premium dialog; subclasses may set it before calling onCreate, and it
     * survives recreation through onSaveInstanceState.
     */
    protected String mCourseSlug = "";

    /**
     * Filled from the "message" of 402 and 403 error bodies; when parsing fails it keeps its
     * previous value.
     */
    public String error_message = "";
    /**
     * Taken from a 403 body's close_activity; decides whether closing the early-access dialog
     * finishes the activity.
     */
    public boolean close_activity = true;
    protected SessionManager session;
    private String fcmId;
    private String email;

    String id = "";

    /**
     * The launching intent, handed to the verification dialog.
     */
    Intent startIntent;

    protected View view;
    SharedPreferences sharedPreferences;

    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final long TIME_INTERVAL = 5000;
    private long mLastPress = 0;
    Snackbar snackbar;
    Snackbar snackbartest;
    /**
     * 0, the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Holds email, fcm_id and storeUserFCM, which drive the registration calls below.
        sharedPreferences = this.getApplicationContext().getSharedPreferences("UserDetails", PRIVATE_MODE);
        email = sharedPreferences.getString("email", "");

        // Getting the default instance throws when no default configuration exists yet; the
        // fallback initialises Realm and registers the configuration so later calls succeed
        // directly.
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception a) {
            Realm.init(this);
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name("syvolix.realm")
                    .schemaVersion(1)
                    .migration(new RealmMigration() {
                        @Override
                        public void migrate(@NonNull DynamicRealm realm, long oldVersion, long newVersion) {
                            RealmSchema schema = realm.getSchema();
                            // Upgrading from schema version 0 to 1 adds two string fields to
                            // NotificationDb while keeping stored rows.
                            if (oldVersion == 0) {
                                schema.get("NotificationDb")
                                        .addField("main_id", String.class)
                                        .addField("individual_notification_id", String.class);
                            }
                        }
                    })
                    .allowWritesOnUiThread(true)
                    .allowQueriesOnUiThread(true)
                    .build();
            Realm.setDefaultConfiguration(config);
            realm = Realm.getDefaultInstance();
        }
        super.onCreate(savedInstanceState);
        view = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        startIntent = getIntent();

        if(extras != null) {
            id = extras.getString("_id", "");

            // An "_id" extra names a notification; the matching NotificationDb row is marked read
            // in a transaction, and an unknown id changes nothing.
            if(!id.equals("")) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        NotificationDb notificationDbData = realm.where(NotificationDb.class).equalTo("id", id).findFirst();

                        if(notificationDbData != null) {
                            notificationDbData.setReadStatus(true);
                        }
                    }
                });
            }
        }

        // Indefinite snackbar built once here and reused by nointernetBar.
        snackbar = Snackbar.make(view, "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);

        // Session class instance
        session = new SessionManager(getApplicationContext());

        // Restores the slug written by onSaveInstanceState, replacing any value a subclass set
        // before super.onCreate.
        if (savedInstanceState != null) {
            mCourseSlug = savedInstanceState.getString("mCourseSlug");
        }

        // Set token if not set
        if (!SyvolixService.isTokenSet()) {
            session.initializeToken();
        }

        // Send the user to login if not logged in
        if (!session.isUserLoggedIn()) {
            Intent intent = new Intent(BaseLoggedInActivity.this, LoginActivity.class);
            startActivity(intent);

            // finish() does not end this method; the rest of onCreate still runs for a user who is
            // not logged in.
            finish();
        }

        // Registration has two backend steps: without a stored token, the current one is sent
        // anonymously first and that success triggers the user step; with a stored token, only the
        // user step is sent, and only while storeUserFCM is still 0.
        fcmId = sharedPreferences.getString("fcm_id", "None");

        //Check if fcm already present.
        if (fcmId == "None") {
            fcmId = FirebaseInstanceId.getInstance().getToken();
            sendRegistrationIdToBackend();
        } else {
            int storeUserFCM = sharedPreferences.getInt("storeUserFCM", 0);
            if (storeUserFCM == 0) {
                sendUserRegistrationIdToBackend(fcmId);
            }
        }

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String startdate=mSharedPreferences.getString("STARTDATE","");
        // The start time is stored only when STARTDATE is missing or blank, so it records the
        // first run and is never overwritten here.
        if(startdate.trim().isEmpty())
        {
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            String StartDate = dateFormat.format(calendar.getTime());
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("STARTDATE", StartDate);
            editor.commit();
        }

    }


    /**
     * Maps an API status code to a UI action and returns whether the caller should go on using the
     * response. Example: 426 shows the update dialog and returns false; 401 logs the user out but
     * falls through the later checks and returns true; 200 returns true.
     */
    public boolean  checkForUpgrades(int code, Response response) {
        // App update required
        if (code == 426) {
            showUpdatePopup();
            return false;
        }

        // Premium content
        if(code == 402) {
            try {
                // The error body is parsed as JSON; any failure is swallowed and the dialog still
                // opens with the old error_message.
                String errorBody = response.errorBody().string();
                JSONObject jsonObject = new JSONObject(errorBody);
                error_message = jsonObject.getString("message");
            } catch (Exception e) {
            }

            showPremiumPopup();
            return false;
        }

        // Invalid token
        if (code == 401) {
            new SessionManager(this).logoutUser();
        }

        // Early access
        if (code == 403) {

            try {
                String errorBody = response.errorBody().string();
                JSONObject jsonObject = new JSONObject(errorBody);
                error_message = jsonObject.getString("message");
                close_activity = jsonObject.getBoolean("close_activity");
            } catch (Exception e) {
            }

            showEarlyAccessPopup();

            return false;

        }

        // E-mail not verified
        if (code == 423) {
            // The error body is converted with the app's Retrofit converter; if conversion fails a
            // toast replaces the dialog, and false is returned either way.
            VerificationErrorModel errorModel = null;
            Converter<ResponseBody, VerificationErrorModel> converter =
                    SyvolixService.getRetro()
                            .responseBodyConverter(VerificationErrorModel.class, new Annotation[0]);

            try {
                errorModel = converter.convert(response.errorBody());
                showVerificationPopup(errorModel);
            } catch (Exception e) {
                Toast.makeText(this,R.string.something_wrong, Toast.LENGTH_LONG).show();
            }

            return false;
        }

        return true;
    }

    @Override
    public void showVerificationPopup(VerificationErrorModel errorModel) {
        try {
            // An IllegalStateException while showing the dialog is ignored, and no dialog appears
            // in that case.
            VerificationDialogFragment.showDialog(getFragmentManager(), errorModel, startIntent);
        } catch (IllegalStateException ignored) {}
    }

    @Override
    public void handleVerificationDialogClose(DialogInterface dialog) {
        finish();
    }

    @Override
    public void handleUpdateDialogClose(DialogInterface dialog) {
        finish();
    }

    @Override
    public void handleEarlyAccessDialogClose(DialogInterface dialog, boolean closeActivity) {
        // Receives the close_activity value that was handed to the dialog.
        if (closeActivity) {
            finish();
        }
    }

    public void showUpdatePopup() {
        try {
            UpdateAppDialogFragment.showDialog(getFragmentManager());
        } catch (IllegalStateException ignored) {}
    }

    // Content upgrade
    @Override
    public void showPremiumPopup() {
        GoPremiumDialogFragment.showDialog(getFragmentManager(), mCourseSlug, error_message);
    }

    @Override
    public void showEarlyAccessPopup() {
        EarlyAccessDialogFragment.showDialog(getFragmentManager(), error_message, close_activity);
    }

    @Override
    public void showPremiumPopupUrl(String mCourseSlug, String premiumUrl, int code, String errorMessage) {
        GoPremiumURLDialogFragment.showDialog(getFragmentManager(), mCourseSlug, premiumUrl, code, errorMessage);
    }

    protected boolean closeOnMenuClick() {
        return true;
    }

    /**
     * Hooks defaulting to false; a subclass overrides this one or closeOnPremiumClosed to finish
     * when the matching premium dialog closes.
     */
    protected boolean closeOnURLPremiumClosed(){
        return false;
    }

    @Override
    public void handlePremiumURLDialogClose(DialogInterface dialog) {
        if(closeOnURLPremiumClosed()) {
            finish();
        }
    }

    protected boolean closeOnPremiumClosed(){
        return false;
    }

    @Override
    public void handlePremiumDialogClose(DialogInterface dialog) {
        if(closeOnPremiumClosed()) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Paired with the restore in onCreate.
        savedState.putString("mCourseSlug", mCourseSlug);
    }

    // refresh bar added
    public void refreshsBar() {
        // Separate short-lived snackbar without an action, unlike the indefinite one that
        // nointernetBar reuses.
        Snackbar snackbar = Snackbar.make(view, "No Internet Connection.", Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.parseColor("#f44336"));
        snackbar.show();
    }

    public void nointernetBar() {

        // Try Again restarts this screen by launching its own intent and finishing the current
        // instance.
        snackbar.setAction("Try Again", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = getIntent();
                startActivity(mIntent);
                finish();
            }
        });
        snackbar.getView().setBackgroundColor(Color.parseColor("#f44336"));
        snackbar.show();

    }

    public void nointExambar() {
        // Exit calls exitTest, which does nothing in this class; subclasses give it behaviour.
        snackbartest = Snackbar.make(retrieveView(), "No Internet Connection.Exit", Snackbar.LENGTH_INDEFINITE);
        snackbartest.setAction("Exit", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitTest();
            }
        });
        snackbartest.getView().setBackgroundColor(Color.parseColor("#f44336"));
        snackbartest.show();
    }

    public void exitTest() {

    }

    public View retrieveView() {
        return view;
    }

    /**
     * Anonymous registration: on success it stores fcm_id and, unless already done, starts the
     * user registration. A successful HTTP reply with no body shows an error toast; failures are
     * ignored, and fcm_id stays unset.
     */
    public void sendRegistrationIdToBackend() {
        final GCMRequestVO gcmRequestVO = new GCMRequestVO(fcmId, email);
        SyvolixService.getAPI().anongfmkey(gcmRequestVO).enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        BaseResponseVO baseResponseVO = response.body();

                        if (baseResponseVO.success) {
                            // Save data
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("fcm_id", fcmId);
                            editor.commit();

                            int storeUserFCM = sharedPreferences.getInt("storeUserFCM", 0);
                            if (storeUserFCM == 0) {
                                sendUserRegistrationIdToBackend(fcmId);
                            }
                        }

                    } else {
                        Toast.makeText(BaseLoggedInActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {

            }
        });
    }

    /**
     * Links the token to the stored email; only a success flag in the body sets storeUserFCM to 1,
     * which stops onCreate from sending it again.
     */
    public void sendUserRegistrationIdToBackend(String fcmId) {
        final GCMRequestVO gcmRequestVO = new GCMRequestVO(fcmId, email);
        SyvolixService.getAPI().fcmkey(gcmRequestVO).enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                if(response.isSuccessful()) {
                    BaseResponseVO baseResponseVO = response.body();

                    if (baseResponseVO != null && baseResponseVO.success) {
                        // Save data
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("storeUserFCM", 1);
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
     * No-op hook run by onDestroy before the superclass teardown.
     */
    public void closeAllProgressDialog(){

    }

    @Override
    public void onDestroy() {
        // Releases the Realm instance opened in onCreate.
        if(realm != null) {
            realm.close();
        }

        closeAllProgressDialog();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // At the task root a back press would leave the app, so it takes two presses within
        // TIME_INTERVAL. Example: a press at 10000 ms with mLastPress 0 is 10000 ms apart, shows
        // the hint and records 10000; a press at 13000 is 3000 ms later, under 5000, and exits;
        // one at 16000 instead would show the hint again.
        if (isTaskRoot()) {
            Snackbar snackbar = Snackbar.make(this.retrieveView(), R.string.press_once_again_to_exit, Snackbar.LENGTH_LONG);
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastPress > TIME_INTERVAL) {
                snackbar.show();
                mLastPress = currentTime;
            } else {
                snackbar.dismiss();
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }


}
