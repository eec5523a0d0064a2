/*
 * Robolectric tests of the homes' left menu, driven through AppStart.tapMenu with numbered
 * entries: switching course, exam info, log out and the rate dialogs, plus the notification list
 * the bell opens. Every test signs in as a CAT user and launches the home before tapping. Dialogs
 * are read with ShadowDialog.getLatestDialog, so each lookup sees the dialog the previous click
 * opened. The notification test seeds Realm and then launches again so the home counts what was
 * added.
 */
package in.syvolix.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Date;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.BankingHomeActivity;
import in.syvolix.app.activities.ContactUsActivity;
import in.syvolix.app.activities.ExamInfoActivity;
import in.syvolix.app.activities.ExamInfoIndividualActivity;
import in.syvolix.app.activities.LoginActivity;
import in.syvolix.app.activities.NotificationActivity;
import in.syvolix.app.activities.OffersActivity;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.realmDb.dbModels.NotificationDb;
import io.realm.Realm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The left menu of the homes, and the notifications it and the bell open. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void menuSwitchesCourseAndOpensExamInfoAboveTheHome() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("cat");
            Activity cat = start.launch();
            // Menu entry 2 switches to the banking home and finishes the CAT home, so the new home
            // replaces the old one.
            AppStart.tapMenu(cat, 2);
            Activity banking = start.follow();
            assertEquals(BankingHomeActivity.class, banking.getClass());
            assertTrue(cat.isFinishing());

            // Menu entry 25 opens exam info above the home, which stays alive, unlike the course
            // switch above.
            AppStart.tapMenu(banking, 25);
            Activity exams = start.follow();
            assertEquals(ExamInfoActivity.class, exams.getClass());
            assertFalse(banking.isFinishing());
            // Exact counts: one MBA section, one banking section and no SSC section.
            assertEquals(1, AppStart.count(exams, R.id.mba_exams));
            assertEquals(1, AppStart.count(exams, R.id.banking_exams));
            assertEquals(0, AppStart.count(exams, R.id.ssc_exams));

            // The first row of the banking exams opens the page for that exam, expected to show
            // IBPS PO and its pattern.
            AppStart.row(exams.findViewById(R.id.banking_exams), 0).performClick();
            Activity exam = start.follow();
            assertEquals(ExamInfoIndividualActivity.class, exam.getClass());
            assertTrue(AppStart.texts(exam).containsAll(java.util.Arrays.asList("IBPS PO", "Pattern")));
        }
    }

    @Test
    public void logOutAsksFirstThenEndsTheSession() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("cat");
            Activity home = start.launch();
            AppStart.tapMenu(home, 13);
            // Log out first asks in an AlertDialog; the negative button must leave the session as
            // it was.
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // A new SessionManager reads the stored login state, so this checks what was saved and
            // not an activity's own field.
            assertTrue(new SessionManager(home).isUserLoggedIn());

            AppStart.tapMenu(home, 13);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(LoginActivity.class, start.follow().getClass());
            assertFalse(new SessionManager(home).isUserLoggedIn());
        }
    }

    @Test
    public void rateLeadsToTheStoreOrTheFeedbackToContactUs() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("cat");
            Activity home = start.launch();
            AppStart.tapMenu(home, 11);
            // Rating starts with an opinion dialog; accepting closes it and opens the rate dialog,
            // which is then fetched again as the latest dialog.
            Dialog opinion = ShadowDialog.getLatestDialog();
            opinion.findViewById(R.id.irr_nudge_accept_btn).performClick();
            assertFalse(opinion.isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.irr_rate_accept_btn).performClick();
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("https://play.google.com/store/apps/details?id=in.syvolix.app", store.getDataString());

            AppStart.tapMenu(home, 11);
            // Declining the opinion leads instead to a feedback dialog, whose accept button opens
            // the contact screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.irr_nudge_decline_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.irr_feedback_accept_btn).performClick();
            assertEquals(ContactUsActivity.class, start.follow().getClass());
        }
    }

    @Test
    public void notificationOpensItsLinkAndIsMarkedRead() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("cat");
            start.launch();
            Realm realm = Realm.getDefaultInstance();
            // One transaction adds two notifications: n2 unread with a link, and n1 already read
            // and an hour older.
            realm.executeTransaction(r -> {
                NotificationDb offer = r.createObject(NotificationDb.class, "n2");
                offer.setTitle("New offer");
                offer.setNoti_url("https://learnsite.example/offers/");
                offer.setPush_date(new Date());
                offer.setMain_id("7");
                offer.setindividual_notification_id("70");
                NotificationDb old = r.createObject(NotificationDb.class, "n1");
                old.setTitle("Welcome");
                old.setReadStatus(true);
                old.setPush_date(new Date(System.currentTimeMillis() - 3600_000));
            });
            // Launching again makes the home count after the inserts; only n2 is unread, so the
            // bell shows "1".
            Activity home = start.launch();
            assertEquals("1", ((TextView) home.findViewById(R.id.count)).getText().toString());

            home.findViewById(R.id.notice).performClick();
            Activity list = start.follow();
            assertEquals(NotificationActivity.class, list.getClass());
            assertEquals(2, AppStart.count(list, R.id.my_recycler_view));
            // Row 0 is expected to be the offer n2, the newer of the two, and clicking its
            // mainlinear view opens its link.
            AppStart.row(list.findViewById(R.id.my_recycler_view), 0).findViewById(R.id.mainlinear).performClick();
            Activity offers = start.follow();
            assertEquals(OffersActivity.class, offers.getClass());
            assertEquals(1, AppStart.count(offers, R.id.my_recycler_view));

            // Opening the notification marks it read in Realm as well as on the server.
            assertTrue(realm.where(NotificationDb.class).equalTo("id", "n2").findFirst().isReadStatus());
            JsonObject status = start.server().state("notification_status").get(0).getAsJsonObject();
            // The server is told the main_id "7", not the individual id "70" or the Realm key
            // "n2".
            assertEquals("7", status.get("notificationId").getAsString());
            assertTrue(status.get("notificationStatus").getAsBoolean());
        }
    }
}
