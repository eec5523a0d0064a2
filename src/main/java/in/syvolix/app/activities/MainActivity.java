package in.syvolix.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.syvolix.app.managers.SessionManager;

/**
 * The app's main entry after the splash, the offline screen, contact us and notifications. It
 * shows nothing: a new user goes to log in; a logged-in one to the verification slides while the
 * course, phone or email that SplashActivity stored in "UserDetails" is still missing, else to
 * the home of the stored course.
 */
public class MainActivity extends AppCompatActivity {

    int PRIVATE_MODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionManager session = new SessionManager(getApplicationContext());
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("UserDetails", PRIVATE_MODE);
        String course = sharedPreferences.getString("course", "");

        Intent intent;
        if (!session.isUserLoggedIn()) {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        } else if (course.equals("") || !sharedPreferences.getBoolean("phone_verified", false)
                || !sharedPreferences.getBoolean("email_verified", false)) {
            intent = new Intent(getApplicationContext(), VerificationSlideActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), getHomeActivity(course));
        }
        startActivity(intent);
        // Nothing to come back to: Back from the next screen leaves the app.
        finish();
    }

    /**
     * The course slugs of CourseSelectionActivity and CourseSlideFragment and their homes as the
     * menu opens them; any other value falls back to the CAT home.
     */
    private static Class<?> getHomeActivity(String course) {
        if (course.equals("banking")) {
            return BankingHomeActivity.class;
        } else if (course.equals("railways")) {
            return RailwaysHomeActivity.class;
        } else if (course.equals("ssc")) {
            return SscHomeActivity.class;
        } else if (course.equals("insurance")) {
            return InsuranceHomeActivity.class;
        } else if (course.equals("others")) {
            return OthersHomeActiivty.class;
        }
        return CatHomeActivityNew.class;
    }
}
