/*
 * Runs the account-creation screen: an email signup form plus Google and Facebook sign-in buttons,
 * each of which ends in a call to the app backend through SyvolixService. Google results come back
 * through onActivityResult under RC_SIGN_IN. Facebook results reach the registered callback
 * through the CallbackManager that the same method feeds, then go through a Graph "me" request to
 * fblogin. Social logins finish in onLoginSuccess and form signups in onSignupSuccess; both store
 * the session, write profile flags to the "UserDetails" preferences and may register the FCM id.
 * The preferences, fcmId and progressDialog fields are shared by these callbacks, so onCreate must
 * set them up first.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.requests.FbLoginRequestVO;
import in.syvolix.app.requests.GCMRequestVO;
import in.syvolix.app.requests.GoogleLoginRequestVO;
import in.syvolix.app.requests.SignUpRequestVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.responses.LoginResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.Arrays;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends AppCompatActivity  {
    /**
     * Request code used to pick out the Google sign-in result in onActivityResult; results with
     * other codes still go to the Facebook callbackManager.
     */
    private static final int RC_SIGN_IN = 2;
    private static final String TAG = "SignupActivity";

    private EditText nameText;
    private EditText emailText;
    private EditText passwordText;
    private EditText phoneText;
    private Button signupButton;
    private TextView loginLink;
    /**
     * email, fcmId and course are loaded from the "UserDetails" preferences in onCreate; course is
     * overwritten by onLoginSuccess from the server response.
     */
    public String email;
    public String fcmId;
    public String course;
    private SharedPreferences sharedPreferences;
    /**
     * Written only by the background task in registerInBackground when it catches an exception,
     * and returned as that task's result.
     */
    String msg;
    /**
     * Passed as the preferences mode; 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;

    /**
     * Replaced by each googlelogin or signup call; onDestroy dismisses whichever one is still
     * showing.
     */
    private ProgressDialog progressDialog;
    Button facebook_btn;
    Button g_signin_btn;
    private LoginManager loginManager;
    /**
     * Facebook login results reach the callback registered in onCreate only because
     * onActivityResult forwards every result to this manager.
     */
    private CallbackManager callbackManager;

    /*
    onCreate function to initialise all the buttons/objects on the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("SignupActivty","SIGNUp");
        super.onCreate(savedInstanceState);
        // Defaults matter below: a missing fcm_id reads as "None", and missing email and course
        // read as empty strings.
        sharedPreferences = getApplicationContext().getSharedPreferences("UserDetails", PRIVATE_MODE);
        fcmId = sharedPreferences.getString("fcm_id","None");
        email= sharedPreferences.getString("possibleEmail", "");
        course = sharedPreferences.getString("course", "");
        if(fcmId=="None") {
            // The token is stored in fcmId before registerInBackground runs, because the
            // background registration reads that field.
            fcmId = FirebaseInstanceId.getInstance().getToken();
            registerInBackground();
        }
        if(email=="") {
            // getExtras() returns null when the launching intent carries no extras; the resulting
            // exception is swallowed and email keeps its stored value.
            try {
                email = getIntent().getExtras().getString("possibleEmail");
            } catch (Exception ex) {
            }
        }
        // The Facebook SDK is initialised before the login manager and callback manager are
        // obtained from it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_signup);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        nameText = (EditText) findViewById(R.id.input_name);
        emailText = (EditText) findViewById(R.id.input_email);
        // Prefills the email field when a stored or passed-in address exists.
        if(email!=""){
            emailText.setText(email);
        }
        passwordText=(EditText)findViewById(R.id.input_password);
        phoneText=(EditText)findViewById(R.id.input_phone);
        signupButton = (Button) findViewById(R.id.btn_signup);
        loginLink = (TextView) findViewById(R.id.link_login);
        g_signin_btn = (Button) findViewById(R.id.google_login_button);

        /*
        Configure Google Sign in/Sign up button
         */
        g_signin_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                signIn();
            }
        });

        facebook_btn = (Button) findViewById(R.id.login_button);
        /*
        Override facebook Callback functions
         */
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getUserDetails(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // If a current access token still exists when the dialog is cancelled, the user's
                // details are fetched with it anyway.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if(accessToken!=null){
                    getUserDetails(accessToken);
                }
                Log.d(TAG,"User Cancelled");

            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG,"Failed to connect");
                Toast.makeText(SignupActivity.this, "Facebook Sign Up failed", Toast.LENGTH_LONG).show();

            }
        });

        facebook_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out first makes every tap start a fresh Facebook login; the "email"
                // permission is requested because getUserDetails reads that field.
                com.facebook.login.LoginManager.getInstance().logOut();
                loginManager.logInWithReadPermissions(SignupActivity.this, Arrays.asList("public_profile","email"));
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this screen so Back from the login screen does not return here.
                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    private void signIn() {
        // Uses the GoogleApiClient held by the application object; the chosen account returns
        // through onActivityResult under RC_SIGN_IN.
        GoogleApiClient mGoogleApiClient = SyvolixApplication.getGoogleClient();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /*
    Function to send the user info to the server-side
     */
    public void googlelogin(String name, String email, String oId, String token) {
        // The button stays disabled until onResponse or onFailure re-enables it, which blocks
        // repeat taps while the request is in flight.
        g_signin_btn.setEnabled(false);

        progressDialog = new ProgressDialog(SignupActivity.this,R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Signing up with Google ...");
        progressDialog.show();
        GoogleLoginRequestVO reqVO = new GoogleLoginRequestVO(name,email,oId,token);
        SyvolixService.getAPI().gLogin(reqVO).enqueue(new Callback<LoginResponseVO>() {

            @Override
            public void onResponse(Call<LoginResponseVO> call, Response<LoginResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());

                if(response.isSuccessful()) {

                    if(response.body()!=null) {
                        LoginResponseVO apiResp = response.body();
                        if(apiResp.success) {
                            progressDialog.dismiss();
                            onLoginSuccess(apiResp);
                        }else {
                            onLoginFailed(apiResp.message);
                        }
                    } else {
                        // A successful HTTP status with an empty body shows the generic error
                        // string; the dialog and button are still reset below.
                        Toast.makeText(SignupActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                } else {
                    onLoginFailed("Unable to login, please try again later");
                }
                // Runs after every onResponse branch, so the dialog is closed and the button
                // usable whatever the outcome.
                progressDialog.dismiss();
                g_signin_btn.setEnabled(true);
            }

            @Override
            public void onFailure(Call<LoginResponseVO> call, Throwable t) {
                // Log error here since request failed
                onLoginFailed("Please check your internet connection");
                g_signin_btn.setEnabled(true);
                progressDialog.dismiss();
            }
        });

    }

    /*
    Retrieving the Google User details
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Reads display name, email, account id and ID token from the account and hands them to
        // googlelogin; no other step happens here.
        String name=acct.getDisplayName();
        String gmail=acct.getEmail();
        String id = acct.getId();
        String token = acct.getIdToken();
        googlelogin(name,gmail,id,token);
    }

    /*
    Handling the activty Result from Google and Facebook Sign IN
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook callbackManager first, which dispatches to the
        // callback registered in onCreate when the result belongs to the Facebook login.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // On failure only a toast is shown; the Google button was never disabled on this path,
            // so nothing else needs resetting.
            if (result.isSuccess()) {
                // Google Sign In was successful
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                // Google Sign In failed, update UI appropriately
                Toast.makeText(SignupActivity.this, "Google Sign In failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /*
    Facebook sign in functionality
     */
    public void fblogin(String name, String email, String id, String token) {
        // No progress dialog is shown here; the button is re-enabled only on failure paths,
        // because success navigates away and finishes the activity.
        facebook_btn.setEnabled(false);
        FbLoginRequestVO reqVO = new FbLoginRequestVO(name,email,id,token);

        SyvolixService.getAPI().fbLogin(reqVO).enqueue(new Callback<LoginResponseVO>() {

            @Override
            public void onResponse(Call<LoginResponseVO> call, Response<LoginResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());

                if(response.isSuccessful()) {
                    if(response.body()!=null) {
                        LoginResponseVO apiResp = response.body();
                        if(apiResp.success) {
                            boolean new_user=apiResp.new_user;
                            onLoginSuccess(apiResp);
                        }else {
                            facebook_btn.setEnabled(true);
                            onLoginFailed(apiResp.message);
                        }
                    } else {
                        facebook_btn.setEnabled(true);
                        Toast.makeText(SignupActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                } else {
                    facebook_btn.setEnabled(true);
                    onLoginFailed("Unable to login, please try again later");
                }
            }

            @Override
            public void onFailure(Call<LoginResponseVO> call, Throwable t) {
                // Log error here since request failed
                facebook_btn.setEnabled(true);
                onLoginFailed("Please check your internet connection");
            }
        });

    }
    /*
    Actions to perform upon successful Google/Facebook registration/login
     */
    public void onLoginSuccess(LoginResponseVO loginResponseVO) {

        // Social logins mark email_verified true; onSignupSuccess writes false for form signups.
        SessionManager sessionManager = new SessionManager(getApplicationContext());
        sessionManager.loginUser(loginResponseVO);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("email_verified", true);
        editor.putBoolean("phone_verified", loginResponseVO.phone_verified);
        editor.putString("phone_no", loginResponseVO.phone_no);
        editor.putString("email", loginResponseVO.email);
        editor.apply();
        // A stored 0 means the backend has not yet confirmed the per-user FCM registration;
        // sendUserRegistrationIdToBackend stores 1 on success, so later logins skip the call.
        int storeUserFCM = sharedPreferences.getInt("storeUserFCM",0);

        if( storeUserFCM == 0) {
            sendUserRegistrationIdToBackend(fcmId);
        }

        course = loginResponseVO.course;
        // An empty course skips the local write and, on the non-first-start path, leads to course
        // selection.
        if(!course.equals("")) {
            checkLocalCourse(course);
        }
        // firstStart defaults to true, so the first login on a device opens IntroActivity and the
        // flag is then cleared.
        if(sharedPreferences.getBoolean("firstStart", true)){
            Intent intent = new Intent(SignupActivity.this, IntroActivity.class);
            intent.putExtra("course", course);
            intent.putExtra("email_verified", true);
            intent.putExtra("email", loginResponseVO.email);
            startActivity(intent);
            SharedPreferences.Editor editor1 = sharedPreferences.edit();
            editor1.putBoolean("firstStart", false);
            editor1.apply();
        } else {
            // Maps the course to a home screen: "" goes to CourseSelectionActivity, "banking" to
            // BankingHomeActivity, and an unlisted value such as "gate" falls through to
            // CatHomeActivityNew, the same as "cat".
            Intent myStartActIntent = course.equals("")? new Intent(getApplicationContext(), CourseSelectionActivity.class) : (course.equals("cat") ? new Intent(getApplicationContext(), CatHomeActivityNew.class) : (course.equals("banking") ? new Intent(getApplicationContext(), BankingHomeActivity.class) : (course.equals("railways") ?
                    new Intent(getApplicationContext(), RailwaysHomeActivity.class) : (course.equals("ssc") ? new Intent(getApplicationContext(), SscHomeActivity.class) : (course.equals("insurance") ? new Intent(getApplicationContext(), InsuranceHomeActivity.class) : new Intent(getApplicationContext(), CatHomeActivityNew.class))))));
            startActivity(myStartActIntent);
        }
        // Finishing after starting the next screen keeps this screen out of the back stack on
        // every path.
        finish();
    }

    public void onLoginFailed(String message) {
        Toast.makeText(SignupActivity.this, message, Toast.LENGTH_LONG).show();
    }


    public void sendUserRegistrationIdToBackend(String fcmId){
        // Reads the "email" preference at call time. Both success paths call this after they
        // write the new email, so that value is sent.
        GCMRequestVO reqVO = new GCMRequestVO(fcmId,sharedPreferences.getString("email",""));

        // Success stores storeUserFCM = 1 with a synchronous commit; a failed request is ignored,
        // so the flag stays 0 and the next login retries.
        SyvolixService.getAPI().fcmkey(reqVO).enqueue(new Callback<BaseResponseVO>() {

            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                if(response.isSuccessful()) {
                    if(response.body()!=null) {
                        BaseResponseVO apiResp = response.body();
                        if(apiResp.success) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("storeUserFCM", 1);
                            editor.commit();
                        }

                    } else {
                        // Only a null body shows a toast; a non-successful HTTP status is dropped
                        // silently.
                        Toast.makeText(SignupActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
            }
        });

    }
    /*
    Email Signup functionality
     */
    public void signup() {

        // validate() has already put an error on each bad field; the toast adds a general message.
        if (!validate()) {
            onSignupFailed("Invalid Parameters");
            return;
        }

        // Re-enabled by onSignupSuccess, by onSignupFailed, or by the empty-body branch below.
        signupButton.setEnabled(false);

        progressDialog = new ProgressDialog(SignupActivity.this,R.style.TransparentProgressDialog);

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Creating Account...");
        progressDialog.show();

        String name = nameText.getText().toString();
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String phone= phoneText.getText().toString();


        // Arguments go in the order email, name, password, phone, which differs from the order the
        // fields are read above.
        SignUpRequestVO reqVO = new SignUpRequestVO(email,name,password,phone);
        SyvolixService.getAPI().signup(reqVO).enqueue(new Callback<LoginResponseVO>() {

            @Override
            public void onResponse(Call<LoginResponseVO> call, Response<LoginResponseVO> response) {
                if(response.isSuccessful()) {
                    if(response.body()!=null) {
                        LoginResponseVO apiResp = response.body();
                        if(apiResp.success) {
                            onSignupSuccess(apiResp);
                        } else {
                            onSignupFailed(apiResp.message);
                        }
                    } else {
                        signupButton.setEnabled(true);
                        Toast.makeText(SignupActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                } else {
                    onSignupFailed("Not able to signup.");
                }
                // Runs on every response branch, including after onSignupSuccess has called
                // finish(), since finish() only schedules teardown.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<LoginResponseVO> call, Throwable t) {
                // Log error here since request failed
                onSignupFailed("Unable to connect");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Writes the course only when it differs from the stored one; for example a stored "ssc" and a
     * new "cat" causes a write, while "cat" over "cat" does not.
     */
    public void checkLocalCourse(String courseName){
        if(!courseName.equals(sharedPreferences.getString("course",""))) {
            SharedPreferences.Editor editor1 = sharedPreferences.edit();
            editor1.putString("course", courseName);
            editor1.apply();
        }
    }

    /*
    Registers the FCM id with the backend off the main thread
     */
    private void registerInBackground() {
        // doInBackground only builds and enqueues the Retrofit call, which then runs
        // asynchronously, so the catch sees only errors raised before enqueueing; msg stays null
        // otherwise.
        new AsyncTask() {
            @Override
            protected String doInBackground(Object[] params) {
                try {
                    sendRegistrationIdToBackend();

                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute();
    }

    /**
     * Registers the device id anonymously through the anongfmkey endpoint with whatever email is
     * stored, possibly empty; on success fcm_id is persisted so onCreate later finds it.
     */
    public void sendRegistrationIdToBackend(){
        GCMRequestVO reqVO = new GCMRequestVO(fcmId,sharedPreferences.getString("email",""));

        SyvolixService.getAPI().anongfmkey(reqVO).enqueue(new Callback<BaseResponseVO>() {

            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                if(response.isSuccessful()) {
                    if(response.body()!=null) {
                        BaseResponseVO apiResp = response.body();
                        if(apiResp.success) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("fcm_id",fcmId );
                            editor.commit();
                        }

                    } else {
                        Toast.makeText(SignupActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
            }
        });

    }

    /*
    Actions to perform on succesful signup
     */
    public void onSignupSuccess(LoginResponseVO loginResponseVO) {
        // Form signups always go to IntroActivity with an empty course and store email_verified
        // false; the preference writes after finish() still run because finish() does not stop
        // this method.
        signupButton.setEnabled(true);
        setResult(RESULT_OK, null);
        SessionManager sessionManager = new SessionManager(getApplicationContext());
        sessionManager.loginUser(loginResponseVO);
        Intent intent = new Intent(SignupActivity.this, IntroActivity.class);
        intent.putExtra("course", "");
        intent.putExtra("email", loginResponseVO.email);
        startActivity(intent);
        finish();
        // firstStart is cleared here too, so a later social login on this device skips
        // IntroActivity.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstStart", false);
        editor.putBoolean("email_verified", false);
        editor.putBoolean("phone_verified", loginResponseVO.phone_verified);
        editor.putString("phone_no", loginResponseVO.phone_no);
        editor.putString("email", loginResponseVO.email);
        editor.apply();
        int storeUserFCM = sharedPreferences.getInt("storeUserFCM",0);

        if( storeUserFCM == 0) {
            sendUserRegistrationIdToBackend(fcmId);
        }
    }

    public void onSignupFailed(String msg) {
        // Also used for validation failures, where the button was never disabled; enabling it
        // again is harmless.
        Toast.makeText(SignupActivity.this,msg, Toast.LENGTH_LONG).show();

        signupButton.setEnabled(true);
    }
    /*
    Validate user input for processing the registrartion form
     */
    public boolean validate() {
        // All four fields are checked, each setting or clearing its own error, so every problem
        // shows at once rather than stopping at the first.
        boolean valid = true;

        String name = nameText.getText().toString();
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String phone= phoneText.getText().toString();

        // A two-character name such as "Al" fails; "Ali" passes.
        if (name.isEmpty() || name.length() < 3) {
            nameText.setError("at least 3 characters");
            valid = false;
        } else {
            nameText.setError(null);
        }

        // Uses Android's built-in address pattern; an empty string fails before the matcher runs.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError("enter a valid email address");
            valid = false;
        } else {
            emailText.setError(null);
        }

        // Only the length is checked, so any text of 10 or more characters passes, digits or not.
        if (phone.isEmpty() ||  phone.length() < 10) {
            phoneText.setError("enter 10 digit phone number");
            valid = false;
        } else {
            phoneText.setError(null);
        }

        // A 3-character password fails and a 4-character one such as "abcd" passes.
        if (password.isEmpty() || password.length() < 4) {
            passwordText.setError("Length should be greater than 4");
            valid = false;
        } else {
            passwordText.setError(null);
        }
        return valid;
    }
    /*
    Getting User details for Facebook Sing In
     */
    protected void getUserDetails(final AccessToken accessToken){
        // The Graph "me" callback reads the fields with JSONObject getters, which throw when a
        // field is absent; a null object on a request error also lands in the catch.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            String name=object.getString("name").toString();
                            String id = object.getString("id").toString();
                            // get("email") throws when Facebook returns no email for the account,
                            // which shows the toast below instead of calling fblogin.
                            String email= object.get("email").toString();
                            String token = accessToken.getToken();
                            fblogin(name,email,id,token);
                        }
                        catch (Exception ex){
                            Toast.makeText(SignupActivity.this, "Facebook didn't provide all required field for this account.Please try other SignUp methods.", Toast.LENGTH_LONG).show();
                            Log.d("ERROR",ex.toString());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Requests id, name, email, gender and birthday; only id, name and email are read in the
        // callback.
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog before the activity is destroyed avoids leaking its
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
