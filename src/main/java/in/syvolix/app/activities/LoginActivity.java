/*
 * The screen extends SignupActivity, then swaps in the login layout and rebinds the Google and
 * Facebook buttons it inherits. Email login validates both fields, disables the button, shows a
 * progress dialog and posts the credentials. On success it stores the session and the user's
 * flags, then hands off to MainActivity. Each failure reports through onLoginFailed or a toast and
 * re-enables the button. Forgot password validates the email alone and shows whatever message the
 * server returns. Two static helpers end the Facebook and Google sessions from anywhere, using the
 * application context.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import in.syvolix.app.R;
import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.requests.ForgotPasswordRequestVO;
import in.syvolix.app.requests.LoginRequestVO;
import in.syvolix.app.responses.ForgotPasswordResponseVO;
import in.syvolix.app.responses.LoginResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login screen: email and password, forgot password, and Google and Facebook sign-in. The social
 * sign-ins run through SignupActivity's own code (its Facebook callback, its onActivityResult, its
 * gLogin/fbLogin calls and onLoginSuccess); this screen only puts its own form in place.
 */
public class LoginActivity extends SignupActivity {
    /**
     * The request code under which SignupActivity.onActivityResult reads the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 2;

    private EditText emailText;
    private EditText passwordText;
    private Button loginButton;
    /**
     * Opened in onCreate on the UserDetails file. onEmailLoginSuccess writes the verification
     * flags and contact details there and reads storeUserFCM from it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Null until the first login attempt, hence the null check in onDestroy. Each attempt creates
     * a new dialog.
     */
    private ProgressDialog loginProgress;

    /**
     * Ends the Facebook session; SessionManager.logoutUser calls it from any screen, so the SDK is
     * initialised here as SignupActivity does.
     */
    public static void FBLogOut() {
        FacebookSdk.sdkInitialize(SyvolixApplication.getContext());
        LoginManager.getInstance().logOut();
    }

    /**
     * Forgets the signed-in Google account, so the next Google sign-in asks for an account again.
     */
    public static void GoogleLogOut() {
        // Builds a client with the default options on the application context, so no activity is
        // needed. signOut runs asynchronously and its returned task is not awaited.
        GoogleSignIn.getClient(SyvolixApplication.getContext(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // SignupActivity registers the Facebook callback and the device token; its form is then
        // replaced by this one.
        super.onCreate(savedInstanceState);
        // Replaces the layout SignupActivity set, so every view below is looked up again in
        // activity_login.
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // PRIVATE_MODE is inherited from SignupActivity.
        sharedPreferences = getApplicationContext().getSharedPreferences("UserDetails", PRIVATE_MODE);

        emailText = (EditText) findViewById(R.id.input_email);
        // email is SignupActivity's field; whatever it holds at this point prefills the form.
        emailText.setText(email);
        passwordText = (EditText) findViewById(R.id.input_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        // g_signin_btn and facebook_btn are inherited fields. Assigning them here points
        // SignupActivity's references at this layout's buttons.
        g_signin_btn = (Button) findViewById(R.id.google_login_button);
        facebook_btn = (Button) findViewById(R.id.login_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.link_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
        findViewById(R.id.link_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here means Back from the signup screen does not return to login.
                startActivity(new Intent(getApplicationContext(), SignupActivity.class));
                finish();
            }
        });
        g_signin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(SyvolixApplication.getGoogleClient());
                // Uses the Google client SyvolixApplication builds at start-up, which asks for the
                // email and an id token.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
        facebook_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out first clears the current Facebook session, so the login flow runs
                // again instead of reusing the existing token.
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    public void login() {
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        // Stops before any request if either field fails; the errors are already shown.
        if (!validateLogin(email, password)) {
            return;
        }
        // The button stays disabled until the call returns, so repeated taps cannot send several
        // requests.
        loginButton.setEnabled(false);
        loginProgress = new ProgressDialog(LoginActivity.this, R.style.TransparentProgressDialog);
        loginProgress.setIndeterminate(true);
        loginProgress.setMessage("Logging in...");
        loginProgress.show();

        SyvolixService.getAPI().login(new LoginRequestVO(email, password)).enqueue(new Callback<LoginResponseVO>() {
            @Override
            public void onResponse(Call<LoginResponseVO> call, Response<LoginResponseVO> response) {
                // There are three outcomes: a non-2xx status gives generic retry text, a 2xx with
                // no body gives a toast, and a body with success false gives the server's own
                // message.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        LoginResponseVO apiResp = response.body();
                        if (apiResp.success) {
                            onEmailLoginSuccess(apiResp);
                        } else {
                            onLoginFailed(apiResp.message);
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                } else {
                    onLoginFailed("Unable to login, please try again later");
                }
                // Runs after every branch, including the one where onEmailLoginSuccess has already
                // called finish.
                loginProgress.dismiss();
                loginButton.setEnabled(true);
            }

            @Override
            public void onFailure(Call<LoginResponseVO> call, Throwable t) {
                // A network failure restores the dialog and button just as a response does.
                onLoginFailed("Please check your internet connection");
                loginProgress.dismiss();
                loginButton.setEnabled(true);
            }
        });
    }

    /**
     * Stores the session and what the server says of the user, as signup does, then lets
     * MainActivity route to the verification slides or the course home.
     */
    public void onEmailLoginSuccess(LoginResponseVO loginResponseVO) {
        // The session is stored before MainActivity starts below.
        new SessionManager(getApplicationContext()).loginUser(loginResponseVO);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("email_verified", loginResponseVO.email_verified);
        editor.putBoolean("phone_verified", loginResponseVO.phone_verified);
        editor.putString("phone_no", loginResponseVO.phone_no);
        editor.putString("email", loginResponseVO.email);
        editor.apply();
        // storeUserFCM of 0, which is also what an unset key reads as, triggers sending fcmId, a
        // field inherited from SignupActivity.
        if (sharedPreferences.getInt("storeUserFCM", 0) == 0) {
            sendUserRegistrationIdToBackend(fcmId);
        }
        // A null or empty course skips checkLocalCourse; MainActivity starts in either case.
        if (loginResponseVO.course != null && !loginResponseVO.course.equals("")) {
            checkLocalCourse(loginResponseVO.course);
        }
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * Sends a reset mail to the address in the email field; the server's message is shown.
     */
    public void forgotPassword() {
        String email = emailText.getText().toString();
        // Same email test as validateLogin; the password field is not touched.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError("enter a valid email address");
            return;
        }
        SyvolixService.getAPI().forgotPassword(new ForgotPasswordRequestVO(email)).enqueue(new Callback<ForgotPasswordResponseVO>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponseVO> call, Response<ForgotPasswordResponseVO> response) {
                if (response.body() != null) {
                    // Retrofit leaves the body null for an error status, so that case falls to the
                    // generic toast. Any body's message is shown as given.
                    Toast.makeText(LoginActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponseVO> call, Throwable t) {
                // A connection failure is reported through the login failure path.
                onLoginFailed("Please check your internet connection");
            }
        });
    }

    /**
     * Checks both fields at once, so each shows its own error.
     */
    public boolean validateLogin(String email, String password) {
        // A field that passes has any earlier error cleared by setting it to null.
        boolean valid = true;
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError("enter a valid email address");
            valid = false;
        } else {
            emailText.setError(null);
        }
        // The password is only required to be non-empty; length and content are left to the
        // server.
        if (password.isEmpty()) {
            passwordText.setError("enter your password");
            valid = false;
        } else {
            passwordText.setError(null);
        }
        return valid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the screen mid-login would otherwise leave the dialog's window attached to a
        // destroyed activity.
        if (loginProgress != null && loginProgress.isShowing()) {
            loginProgress.dismiss();
        }
    }
}
