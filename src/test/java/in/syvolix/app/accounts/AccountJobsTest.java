/*
 * The tests drive the app's real screens through Robolectric. AppStart launches from the splash
 * and records each screen it opens; settle and follow run pending work so server calls and
 * callbacks finish before the next assert. The package-private static helpers work screens by view
 * id or by visible text so they can be shared. Results are checked both on screen and directly
 * through SyvolixService.getAPI, against the server AppStart started. ServerPeek reads the
 * verification codes and push keys that server generated, and Google and Facebook sign-ins are
 * handed to the login screen as activity results.
 */
package in.syvolix.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.FacebookLoginResult;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.gson.JsonObject;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.BankingHomeActivity;
import in.syvolix.app.activities.CatHomeActivityNew;
import in.syvolix.app.activities.CourseSelectionActivity;
import in.syvolix.app.activities.IntroActivity;
import in.syvolix.app.activities.LoginActivity;
import in.syvolix.app.activities.MainActivity;
import in.syvolix.app.activities.NoInternet;
import in.syvolix.app.activities.ProfileActivity;
import in.syvolix.app.activities.SignupActivity;
import in.syvolix.app.activities.SplashActivity;
import in.syvolix.app.activities.SscHomeActivity;
import in.syvolix.app.activities.VerificationSlideActivity;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.requests.GCMRequestVO;
import in.syvolix.app.requests.LoginRequestVO;
import in.syvolix.app.responses.LoginResponseVO;
import in.syvolix.app.responses.UpdateResponseVO;
import in.syvolix.app.services.FCMIntentService;
import in.syvolix.app.services.SyvolixService;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Response;
import server.ServerPeek;

/** Starting, signing up and logging in, as a user does from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Opens a named preferences file of the test application; the tests read the app's session and
     * user details from these files.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Returns the error text that validation put on the field, or null if none is set.
     */
    static CharSequence error(View root, int id) {
        return ((EditText) root.findViewById(id)).getError();
    }

    /** Taps the first view that shows the text, or the row holding it (the intro's buttons have no ids). */
    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /**
     * The platform matches any view whose text contains the string, ignoring case, and the first
     * match wins, so the text must be unique on screen. If nothing matches, the assert fails with
     * the missing text as its message.
     */
    static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        View v = found.get(0);
        // Climbs from a label to the first ancestor with a click listener. If no ancestor has one,
        // the topmost view reached is clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
    }

    static List<Class<?>> classes(AppStart start) {
        List<Class<?>> out = new ArrayList<>();
        for (Activity a : start.screens)
            out.add(a.getClass());
        return out;
    }

    @Test
    public void signUpChecksTheFieldsThenOpensTheIntroAndTheChosenCoursesHome() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            // link_signup on the login screen opens sign-up, and follow returns that screen.
            start.launch().findViewById(R.id.link_signup).performClick();
            Activity signup = start.follow();
            View form = signup.getWindow().getDecorView();
            // Each value breaks one rule: a two-letter name, an email with no domain, a
            // three-character password and a five-digit phone.
            type(form, R.id.input_name, "Ne");
            type(form, R.id.input_email, "neha@");
            type(form, R.id.input_password, "abc");
            type(form, R.id.input_phone, "98765");
            signup.findViewById(R.id.btn_signup).performClick();
            // Invalid input opens no screen, so follow returns the same form.
            assertEquals(signup, start.follow());
            assertEquals("Invalid Parameters", ShadowToast.getTextOfLatestToast());
            assertEquals("at least 3 characters", error(form, R.id.input_name).toString());
            assertEquals("enter a valid email address", error(form, R.id.input_email).toString());
            assertEquals("Length should be greater than 4", error(form, R.id.input_password).toString());
            assertEquals("enter 10 digit phone number", error(form, R.id.input_phone).toString());

            // With valid values, the submit creates the account on the server and opens the intro.
            type(form, R.id.input_name, "Neha Sen");
            type(form, R.id.input_email, "neha@example.com");
            type(form, R.id.input_password, "neha-pass");
            type(form, R.id.input_phone, "9876543210");
            signup.findViewById(R.id.btn_signup).performClick();
            Activity intro = start.follow();
            assertEquals(IntroActivity.class, intro.getClass());
            // Done is tapped only after settle has let the Skip tap take effect.
            tap(intro, "Skip");
            start.settle();
            tap(intro, "Done");
            // categ2 on the course choice leads to the banking home, as the asserted path shows.
            start.follow().findViewById(R.id.categ2).performClick();
            start.follow();
            assertEquals(Arrays.asList(SplashActivity.class, MainActivity.class, LoginActivity.class, SignupActivity.class,
                    IntroActivity.class, CourseSelectionActivity.class, BankingHomeActivity.class), classes(start));

            // Logging in through the API reads back the course the server saved for the new
            // account.
            LoginResponseVO stored = SyvolixService.getAPI().login(new LoginRequestVO("neha@example.com", "neha-pass")).execute().body();
            assertEquals("banking", stored.course);
            assertEquals("Neha Sen", prefs("SyvolixSession").getString("user_name", null));
            assertEquals("9876543210", prefs("UserDetails").getString("phone_no", null));
        }
    }

    @Test
    public void logInRefusesAWrongPasswordSendsAResetLinkAndOpensTheStoredCoursesHome() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            Activity login = start.launch();
            View form = login.getWindow().getDecorView();
            // An empty form flags both fields and sends nothing.
            login.findViewById(R.id.btn_login).performClick();
            assertEquals("enter a valid email address", error(form, R.id.input_email).toString());
            assertEquals("enter your password", error(form, R.id.input_password).toString());

            type(form, R.id.input_email, "asha@example.com");
            type(form, R.id.input_password, "not-her-pass");
            login.findViewById(R.id.btn_login).performClick();
            // A wrong password keeps the login screen, shows a toast and leaves no session.
            assertEquals(login, start.follow());
            assertEquals("Wrong email or password.", ShadowToast.getTextOfLatestToast());
            assertFalse(new SessionManager(login).isUserLoggedIn());

            // The reset link goes to the email already typed in the form.
            login.findViewById(R.id.link_forgot).performClick();
            start.settle();
            assertEquals("A link to reset your password was sent to asha@example.com.", ShadowToast.getTextOfLatestToast());

            type(form, R.id.input_password, "asha-pass");
            login.findViewById(R.id.btn_login).performClick();
            start.follow();
            // A good login goes back through MainActivity, which opens the home of the course
            // stored for this user.
            assertEquals(Arrays.asList(SplashActivity.class, MainActivity.class, LoginActivity.class, MainActivity.class,
                    CatHomeActivityNew.class), classes(start));
            assertTrue(new SessionManager(login).isUserLoggedIn());
        }
    }

    @Test
    public void googleSignInLogsTheAccountInOnTheServerAndOpensTheIntro() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            Activity login = start.launch();
            // The Google button asks Google's sign-in activity for a result. The same intent also
            // shows up as the next started activity.
            login.findViewById(R.id.google_login_button).performClick();
            Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
            assertEquals(SignInHubActivity.class.getName(), asked.getComponent().getClassName());
            assertEquals(asked, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            // What Google's sign-in activity hands back for the account the user picked.
            GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-77\",\"tokenId\":\"g-token\",\"email\":\"kiran@example.com\","
                    + "\"displayName\":\"Kiran Pai\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                    + ",\"obfuscatedIdentifier\":\"g-77\",\"grantedScopes\":[\"email\"]}");
            // The result carries the account and a success status as extras. The account's expiry
            // is one hour ahead, in seconds, so it is not expired.
            Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
            // receiveResult delivers this to the login screen as if the user had picked the
            // account.
            shadowOf(login).receiveResult(asked, Activity.RESULT_OK, result);
            Activity intro = start.follow();
            assertEquals(IntroActivity.class, intro.getClass());
            // The server logged the account in: the session keeps its email, and the email is
            // stored as verified.
            assertEquals("kiran@example.com", prefs("SyvolixSession").getString("user_email", null));
            assertTrue(prefs("UserDetails").getBoolean("email_verified", false));
            // The profile the server made for the account carries Google's display name.
            assertEquals("Kiran Pai", SyvolixService.getAPI().profiledetails().execute().body().name);
        }
    }

    /** Logs the user in from the login screen the launcher leads to; returns the screen the app then waits on. */
    static Activity logIn(AppStart start, String email, String password) throws Exception {
        Activity login = start.launch();
        type(login.getWindow().getDecorView(), R.id.input_email, email);
        type(login.getWindow().getDecorView(), R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // follow returns whatever screen the login leads to, so each caller casts it to the screen
        // it expects.
        return start.follow();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the SMS retriever hands the app when the code's SMS comes in. */
    static Intent sms(String message) {
        // The broadcast carries a success status and the SMS text, which is how the retriever
        // delivers a message.
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS);
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        return new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras);
    }

    @Test
    public void newUserChoosesACourseAndVerifiesPhoneBySmsAndEmailByCode() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            // This user has no course and no verified contacts yet, so login opens the
            // verification slides.
            VerificationSlideActivity slides = (VerificationSlideActivity) logIn(start, "ravi@example.com", "ravi-pass");
            View course = slides.getSlides().get(0).getView();
            // Confirm stays disabled until a course is picked.
            assertFalse(course.findViewById(R.id.confirm).isEnabled());
            course.findViewById(R.id.ssc).performClick();
            course.findViewById(R.id.confirm).performClick();
            start.settle();
            // After settle the pager has moved to the phone slide.
            assertEquals(1, slides.getPager().getCurrentItem());

            View phone = slides.getSlides().get(1).getView();
            assertEquals(View.VISIBLE, phone.findViewById(R.id.update_part).getVisibility());
            // A five-digit number is refused before any request is made.
            type(phone, R.id.input_phone, "98765");
            phone.findViewById(R.id.update_phone).performClick();
            assertEquals("Please enter 10 digit mobile number", error(phone, R.id.input_phone).toString());
            type(phone, R.id.input_phone, "9123456780");
            phone.findViewById(R.id.update_phone).performClick();
            start.settle();
            assertEquals("A code was sent to 9123456780.", text(phone, R.id.error_msg));
            // The real code is read from the server so the test can first type one that surely
            // differs.
            String code = ServerPeek.code(start.server, "ravi@example.com", "phone");
            // If the real code is 000000 the test types 111111, otherwise 000000, so this submit
            // must fail.
            type(phone, R.id.input_code, code.equals("000000") ? "111111" : "000000");
            phone.findViewById(R.id.submit_code).performClick();
            start.settle();
            assertEquals("The code does not match.", text(phone, R.id.error_msg));
            // The SMS carries the real code. The app takes it from the message, fills the field
            // and verifies with no further tap.
            slides.sendBroadcast(sms("<#> Your verification code is " + code + "\nFA+9qCX9VSu"));
            start.settle();
            assertEquals(code, text(phone, R.id.input_code));
            assertEquals("Your phone number is verified.", text(phone, R.id.error_msg));
            // No settle is needed before the check; the pager is already on the email slide.
            phone.findViewById(R.id.nextBtn).performClick();
            assertEquals(2, slides.getPager().getCurrentItem());

            View email = slides.getSlides().get(2).getView();
            email.findViewById(R.id.send_code).performClick();
            start.settle();
            assertEquals("A code was sent to ravi@example.com.", text(email, R.id.error_msg));
            // The email code is also read from the server and typed in.
            type(email, R.id.input_code, ServerPeek.code(start.server, "ravi@example.com", "email"));
            email.findViewById(R.id.submit_code).performClick();
            start.settle();
            assertEquals("Your email is verified.", text(email, R.id.error_msg));
            email.findViewById(R.id.complete_btn).performClick();
            // Completing the slides opens the home for the chosen ssc course.
            assertEquals(SscHomeActivity.class, start.follow().getClass());

            // updateAppVersion answers with the user's record, which shows the course, both
            // verification flags and the phone.
            UpdateResponseVO user = SyvolixService.getAPI().updateAppVersion(new GCMRequestVO("None", "ravi@example.com")).execute().body();
            assertEquals("ssc", user.course);
            assertTrue(user.phone_verified && user.email_verified);
            assertEquals("9123456780", user.phone_no);
        }
    }

    /** A screen behind the login, opened for a user signed in on the server as the login screen does it. */
    static ProfileActivity screenOf(AppStart start, String email, String password) throws Exception {
        start.launch();
        // Logging in over the API and passing the reply to SessionManager stores the session
        // without walking the form.
        LoginResponseVO user = SyvolixService.getAPI().login(new LoginRequestVO(email, password)).execute().body();
        new SessionManager(RuntimeEnvironment.getApplication()).loginUser(user);
        // The profile screen is built directly, and settle lets its startup requests finish.
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        start.settle();
        return screen;
    }

    static android.app.Dialog dialog(Activity a, String tag) {
        android.app.DialogFragment f = (android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        // null when no dialog fragment with that tag is present.
        return f == null ? null : f.getDialog();
    }

    /** Closes a dialog as its button would, so its shared instance can show again on the next screen. */
    static void close(Activity a, String tag) {
        ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).dismiss();
        // Idling the main looper runs the work the dismiss queued before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void statusCodesOfTheServerOpenTheirDialogsAndAnUnknownTokenLogsOut() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            ProfileActivity screen = screenOf(start, "ravi@example.com", "ravi-pass");
            // The server's reply for mock 2 is passed to the screen unchanged.
            Response<?> premium = SyvolixService.getAPI().getMock(2, "en", false).execute();
            // For a status it answers with a dialog, checkForUpgrades returns false. Each dialog
            // is then found by its tag.
            assertFalse(screen.checkForUpgrades(premium.code(), premium));
            start.settle();
            assertEquals("This is premium content. Buy a package of cat to open it.", text(dialog(screen, "premium").getWindow().getDecorView(), R.id.premium_meesage));
            close(screen, "premium");

            // A 403 built in the test carries its own message in the body, and the dialog shows
            // that message.
            Response<?> early = Response.error(403, ResponseBody.create(MediaType.get("application/json"), "{\"message\":\"This opens on 2027-01-01.\",\"close_activity\":false}"));
            assertFalse(screen.checkForUpgrades(403, early));
            start.settle();
            assertEquals("This opens on 2027-01-01.", text(dialog(screen, "EarlyAccess").getWindow().getDecorView(), R.id.premium_meesage));
            close(screen, "EarlyAccess");

            // A 426 needs no body: the update dialog shows, and closing it finishes the screen.
            assertFalse(screen.checkForUpgrades(426, null));
            start.settle();
            assertTrue(dialog(screen, "update").isShowing());
            close(screen, "update");
            assertTrue(screen.isFinishing());

            // With a token the server does not know, checkForUpgrades returns true, clears the
            // session and starts login.
            SyvolixService.setAuthToken(SyvolixService.getAuthString("2", "stale-token"));
            Response<?> stale = SyvolixService.getAPI().profiledetails().execute();
            assertTrue(screen.checkForUpgrades(stale.code(), stale));
            assertFalse(new SessionManager(screen).isUserLoggedIn());
            assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void verificationDialogTakesTheNumberAndTheSmsCodeThenReopensTheScreen() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            ProfileActivity screen = screenOf(start, "ravi@example.com", "ravi-pass");
            // For this user the server answers mock 1 with 423.
            Response<?> unverified = SyvolixService.getAPI().getMock(1, "en", false).execute();
            assertEquals(423, unverified.code());
            assertFalse(screen.checkForUpgrades(423, unverified));
            start.settle();
            View box = dialog(screen, "Verification").getWindow().getDecorView();
            // The email line shows the session's address, with no space after the colon.
            assertEquals("Send Verification mail to :ravi@example.com", text(box, R.id.verify_email));
            box.findViewById(R.id.email_ver_btn).performClick();
            start.settle();
            // After the email button, the same line reports that a code was sent.
            assertEquals("A code was sent to ravi@example.com.", text(box, R.id.verify_email));

            type(box, R.id.input_phone, "9123456780");
            box.findViewById(R.id.phone_submit_btn).performClick();
            start.settle();
            assertEquals("A code was sent to 9123456780.", text(box, R.id.code_sent));
            // The email code is never entered. Yet after the phone code arrives by SMS, the screen
            // restarts itself with its own intent, and mock 1 then answers 200.
            screen.sendBroadcast(sms("<#> Your verification code is " + ServerPeek.code(start.server, "ravi@example.com", "phone")));
            start.settle();
            assertTrue(screen.isFinishing());
            assertEquals(screen.getIntent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(200, SyvolixService.getAPI().getMock(1, "en", false).execute().code());
        }
    }

    /** Taps an entry of the side menu, scrolled to it as the user would. */
    static void menu(AppStart start, Activity home, String entry) throws Exception {
        // The drawer list is a RecyclerView, which binds views only for items on screen. It is
        // scrolled to the end first so the lower entries exist, and settle lets the layout catch
        // up.
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        start.settle();
        tap(list, entry);
    }

    @Test
    public void profileAndContactUsFromTheMenuThenLogOut() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            Activity home = logIn(start, "asha@example.com", "asha-pass");
            // Tapping the account header opens the profile screen.
            home.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current).performClick();
            View profile = start.follow().getWindow().getDecorView();
            assertEquals(Arrays.asList("Asha Rao", "asha@example.com", "9000000001", "cat", "Free"), Arrays.asList(text(profile, R.id.name_value),
                    text(profile, R.id.email_value), text(profile, R.id.phone_value), text(profile, R.id.course_value), text(profile, R.id.package_value)));
            assertNotNull(((android.widget.ImageView) profile.findViewById(R.id.person_photo)).getDrawable()); // no avatar: the placeholder

            menu(start, home, "Contact Us");
            Activity contact = start.follow();
            // An empty message is refused with a toast and nothing is sent.
            contact.findViewById(R.id.submit_button).performClick();
            assertEquals("Please write something", ShadowToast.getTextOfLatestToast());
            type(contact.getWindow().getDecorView(), R.id.feedback_text, "The mock timer skips a second.");
            contact.findViewById(R.id.submit_button).performClick();
            start.follow();
            // The server's stored contacts hold the message and the sender's user id, 1 for this
            // user.
            JsonObject sent = start.server.state("contacts").get(0).getAsJsonObject();
            assertEquals("The mock timer skips a second.", sent.get("feedback").getAsString());
            assertEquals(1, sent.get("user").getAsInt());

            // After sending, the newest screen is a course home again, and the menu is used from
            // it.
            Activity again = start.screens.get(start.screens.size() - 1);
            assertEquals(CatHomeActivityNew.class, again.getClass());
            // The auth string is built before logout, because logout empties both preference files
            // the token comes from.
            String token = SyvolixService.getAuthString("1", prefs("SyvolixSession").getString("session_token", null));
            // Logout asks first, and the latest dialog's positive button confirms.
            menu(start, again, "Logout");
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(LoginActivity.class, start.follow().getClass());
            assertEquals("Logged out.", ShadowToast.getTextOfLatestToast());
            assertTrue(prefs("SyvolixSession").getAll().isEmpty() && prefs("UserDetails").getAll().isEmpty());
            // The old token now gets 401, so logout also ended the session on the server.
            SyvolixService.setAuthToken(token);
            assertEquals(401, SyvolixService.getAPI().profiledetails().execute().code());
        }
    }

    @Test
    public void aNewPushTokenIsStoredAnonymouslyThenTiedToTheUserWhoLogsIn() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            Activity login = start.launch();
            // The push service is created on its own and given a token while nobody is logged in.
            Robolectric.buildService(FCMIntentService.class).create().get().onNewToken("push-key-1");
            start.settle();
            assertEquals("push-key-1", prefs("UserDetails").getString("fcm_id", null));
            // The server keeps the key with no user attached.
            assertTrue(ServerPeek.fcmKeys(start.server, null).contains("push-key-1"));

            type(login.getWindow().getDecorView(), R.id.input_email, "asha@example.com");
            type(login.getWindow().getDecorView(), R.id.input_password, "asha-pass");
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(CatHomeActivityNew.class, start.follow().getClass());
            // After login the app records the key as tied with a 1, and the server moves the key
            // from no user to this user.
            assertEquals(1, prefs("UserDetails").getInt("storeUserFCM", 0));
            assertTrue(ServerPeek.fcmKeys(start.server, "asha@example.com").contains("push-key-1"));
            assertFalse(ServerPeek.fcmKeys(start.server, null).contains("push-key-1"));
        }
    }

    @Test
    public void noInternetRetriesUntilTheServerAnswersThenStartsOver() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            // The offline screen is built directly and added to screens so follow can see what it
            // opens.
            Activity offline = Robolectric.buildActivity(NoInternet.class).setup().get();
            start.screens.add(offline);
            String server = "http://127.0.0.1:" + start.server.getPort() + "/";
            // The base URL now points at a port the test expects to refuse connections, so the
            // retry fails.
            SyvolixService.setBaseUrl("http://127.0.0.1:9/");
            offline.findViewById(R.id.tryagain).performClick();
            start.settle();
            // A failed retry keeps the screen and its message.
            assertFalse(offline.isFinishing());
            assertTrue(AppStart.texts(offline).contains("No Internet Connection."));

            // With the real server back, the retry starts the path to login and the offline screen
            // finishes.
            SyvolixService.setBaseUrl(server);
            offline.findViewById(R.id.tryagain).performClick();
            assertEquals(LoginActivity.class, start.follow().getClass());
            assertTrue(offline.isFinishing());
        }
    }

    @Test
    public void facebookSignInAsksGraphForTheProfileThenLogsTheAccountInOnTheServer() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            LoginActivity login = (LoginActivity) start.launch();
            // Facebook's button asks FacebookActivity for a result.
            login.findViewById(R.id.login_button).performClick();
            Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
            assertEquals(FacebookActivity.class.getName(), asked.getComponent().getClassName());
            assertEquals(asked, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            // A token for the app's Facebook id with both permissions asked, valid for one hour.
            AccessToken token = new AccessToken("fb-token", RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id), "fb-55",
                    Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                    new Date(System.currentTimeMillis() + 3600000), new Date(), new Date(System.currentTimeMillis() + 3600000));
            // The granted result makes this the current token, as the assert checks.
            shadowOf(login).receiveResult(asked, Activity.RESULT_OK, FacebookLoginResult.granted(asked, token));
            assertEquals(token, AccessToken.getCurrentAccessToken());
            // The name and email come from Facebook's Graph API, which this machine cannot reach: the app says so and stays.
            for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++)
                start.settle();
            // The loop settles up to 300 times waiting for a toast. The toast that comes says
            // fields are missing, and no session is made.
            assertEquals("Facebook didn't provide all required field for this account.Please try other SignUp methods.", ShadowToast.getTextOfLatestToast());
            assertFalse(new SessionManager(login).isUserLoggedIn());

            // What the app does with Graph's answer for that token.
            login.fblogin("Meera Iyer", "meera@example.com", "fb-55", token.getToken());
            // fblogin is given the profile values and the token directly; it logs in on the server
            // and opens the intro.
            assertEquals(IntroActivity.class, start.follow().getClass());
            assertEquals("meera@example.com", prefs("SyvolixSession").getString("user_email", null));
            assertEquals("Meera Iyer", SyvolixService.getAPI().profiledetails().execute().body().name);
        }
    }
}
