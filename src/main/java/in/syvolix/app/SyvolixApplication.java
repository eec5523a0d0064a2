package in.syvolix.app;

import android.app.Application;
import android.content.Context;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

/**
 * The app's Application: hands its context to code that has none of its own, and the Google sign-in client.
 */
public class SyvolixApplication extends Application {

    private static SyvolixApplication instance;
    private static GoogleApiClient googleClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // What Firebase's init provider does in a merged manifest: FirebaseInstanceId and Crashlytics need the default app.
        FirebaseApp.initializeApp(this);
        // What androidx.startup's provider does in a merged manifest (a second call returns the same WorkManager).
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer.class);
        // What facebook-core's init provider does: Helper.isDownloadInDb reads the context through FacebookSdk.
        FacebookSdk.sdkInitialize(this);
        // The client SignupActivity signs in with: Google sign-in asking for the email and an id token for the server.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
    }

    public static Context getContext() {
        return instance;
    }

    public static GoogleApiClient getGoogleClient() {
        return googleClient;
    }
}
