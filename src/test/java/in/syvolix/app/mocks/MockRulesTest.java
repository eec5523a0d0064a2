/*
 * Checks the rules MockActivity enforces while a mock is taken. Each test starts from an intent
 * built by TakeMockTest.instructions and opens MockActivity the way the instructions screen
 * requests it. The helpers mirror one round trip: next taps Start and takes the started-for-result
 * request, the test opens that request, submit goes through the drawer's button and the confirm
 * dialog, and back hands MockActivity's result to the instructions screen and returns its Score.
 * Mocks taken section by section repeat that trip for each section. The other tests cover the
 * timeout, leaving and resuming, another device taking over, refusals for early or premium mocks,
 * and choosing a language.
 */
package in.syvolix.app.mocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerRealtime;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.MockActivity;
import in.syvolix.app.activities.MockSolutionActivity;
import in.syvolix.app.activities.PricingCartActivity;
import in.syvolix.app.models.Score;
import in.syvolix.app.views.MockNewDrawer;

/** The rules a mock is taken by: timed sections one after another, the clock, leaving and coming back, the server's checks. */
@RunWith(RobolectricTestRunner.class)
public class MockRulesTest {
    /** Opens the mock from its instructions screen as the user does; returns the request MockActivity answers. */
    static ShadowActivity.IntentForResult next(Activity instructions) {
        // The instructions screen starts MockActivity for a result; the shadow records that
        // request instead of launching it.
        instructions.findViewById(R.id.next).performClick();
        // Returns null when the click started nothing for a result, which the language test relies
        // on.
        return shadowOf(instructions).getNextStartedActivityForResult();
    }

    static int pages(MockActivity mock) {
        // The pager holds only the questions of the section in play, so this count is that
        // section's size.
        return ((ViewPager) mock.findViewById(R.id.container)).getAdapter().getCount();
    }

    static void submit(AppStart app, MockActivity mock) throws Exception {
        // The drawer is found even while closed, so its button can be clicked without opening it.
        TakeMockTest.find(mock.getWindow().getDecorView(), MockNewDrawer.class).findViewById(R.id.submit_button).performClick();
        // Submit asks for confirmation, and the submission goes ahead only once the positive
        // button is pressed.
        TakeMockTest.confirm();
        app.settle();
    }

    /** MockActivity's result handed back to the instructions screen that started it. */
    static Score back(Activity instructions, ShadowActivity.IntentForResult start, MockActivity mock) {
        Intent result = shadowOf(mock).getResultIntent();
        // The request's own intent is handed back so the shadow can match the original request
        // code, which runs the instructions screen's result handling.
        shadowOf(instructions).receiveResult(start.intent, shadowOf(mock).getResultCode(), result);
        // The score travels as a parcelable extra; a result intent without one returns null here.
        return result.getParcelableExtra("score");
    }

    @Test
    public void timedSectionsAreTakenOneAfterTheOtherAndScoredTogether() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            JsonObject paid = new JsonObject(); // the test alone buys the course's package
            paid.addProperty("user", 1);
            paid.addProperty("package_id", 1);
            paid.addProperty("status", "captured");
            // Written straight into the server's state, so the user holds package 1 without going
            // through a payment.
            app.server().state("transactions").add(paid);

            // Index 1 is the mock taken section by section.
            Activity instructions = app.open(TakeMockTest.instructions("cat-mocks", 1));
            ShadowActivity.IntentForResult start = next(instructions);
            MockActivity quant = (MockActivity) app.open(start.intent);
            assertEquals(2, pages(quant));                                  // the first section's questions only
            TakeMockTest.tapOption(TakeMockTest.page(quant.getWindow().getDecorView(), 0), 3); // right
            // Submitting the first section does not end the mock; the dialog that follows offers
            // the next section.
            submit(app, quant);
            Dialog nextSection = ShadowDialog.getLatestDialog();
            assertTrue(AppStart.texts(nextSection.getWindow().getDecorView()).contains("Start Next Section?"));
            // Confirming finishes this section's activity with a score not yet evaluated, because
            // the total waits for the last section.
            TakeMockTest.confirm();
            assertFalse(back(instructions, start, quant).is_evaluated);

            // On that result, the instructions screen starts MockActivity again for the next
            // section.
            start = shadowOf(instructions).getNextStartedActivityForResult();
            MockActivity verbal = (MockActivity) app.open(start.intent);
            assertEquals(2, pages(verbal));
            TakeMockTest.page(verbal.getWindow().getDecorView(), 0);
            // Two seconds off a 4-minute clock leave 00:03:58, so the prefix check allows for a
            // tick either way.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            String clock = ((TextView) verbal.findViewById(R.id.toolbar_title)).getText().toString();
            assertTrue(clock, clock.startsWith("00:03:5"));                // the section's own 4 minutes
            TakeMockTest.tapOption(TakeMockTest.page(verbal.getWindow().getDecorView(), 0), 1); // wrong
            submit(app, verbal);
            // Only the last section's result carries the evaluated total.
            Score total = back(instructions, start, verbal);
            assertTrue(total.is_evaluated);
            // The right answer in Quant (+3) and the wrong one in Verbal (-1) give 2.0.
            assertEquals(2.0, total.score, 0);
            assertEquals(1, total.correct);
            assertEquals(1, total.wrong);
            // On the final score, the instructions screen moves on to the solutions.
            Intent solutions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MockSolutionActivity.class.getName(), solutions.getComponent().getClassName());

            // once the package has run out, leaving the solutions offers it again and goes to the cart
            app.server().state("transactions").remove(0);
            Activity review = app.open(solutions);
            // Leaving the solutions without a package brings up a dialog whose confirm opens the
            // cart.
            review.onBackPressed();
            TakeMockTest.confirm();
            Intent cart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PricingCartActivity.class.getName(), cart.getComponent().getClassName());
            assertEquals("pricing/cat", cart.getStringExtra("payment_url"));
        }
    }

    @Test
    public void whenTheTimeRunsOutTheMockIsSubmitted() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // A sectional mock whose clock the four-minute idle below runs out.
            Activity instructions = app.open(TakeMockTest.instructions("cat-quant-sectionals", 0));
            ShadowActivity.IntentForResult start = next(instructions);
            MockActivity mock = (MockActivity) app.open(start.intent);
            TakeMockTest.tapOption(TakeMockTest.page(mock.getWindow().getDecorView(), 0), 2); // right
            // Advancing the main looper's clock stands in for waiting; no submit button is
            // touched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
            app.settle();
            assertTrue(mock.isFinishing());
            Score score = back(instructions, start, mock);
            assertTrue(score.is_evaluated);
            // The single right answer (+3) is scored even though the user never submitted.
            assertEquals(3.0, score.score, 0);
        }
    }

    @Test
    public void leavingKeepsTheAnswersAndTheMockGoesOnWhereItWasLeft() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity instructions = app.open(TakeMockTest.instructions("cat-mocks", 0));
            ShadowActivity.IntentForResult start = next(instructions);
            MockActivity mock = (MockActivity) app.open(start.intent);
            // Q1 is answered and the pager is moved to index 2, so the position to resume from is
            // not the start.
            TakeMockTest.tapOption(TakeMockTest.page(mock.getWindow().getDecorView(), 0), 2);
            ((ViewPager) mock.findViewById(R.id.container)).setCurrentItem(2);
            app.settle();
            mock.onBackPressed();
            TakeMockTest.confirm();                                         // "Your progress will be saved"
            app.settle();
            // Leaving returns a score that is not evaluated, and the attempt stays open.
            assertFalse(back(instructions, start, mock).is_evaluated);
            assertTrue(instructions.isFinishing());                         // the series gets the saved score
            // Result code 102 with the unevaluated score is what the instructions screen passes
            // back.
            assertEquals(102, shadowOf(instructions).getResultCode());
            assertFalse(((Score) shadowOf(instructions).getResultIntent().getParcelableExtra("score")).is_evaluated);

            Activity reopened = app.open(TakeMockTest.instructions("cat-mocks", 0));
            // A fresh instructions screen for the same mock starts MockActivity again, which must
            // come back at page 2.
            MockActivity again = (MockActivity) app.open(next(reopened).intent);
            assertEquals(2, ((ViewPager) again.findViewById(R.id.container)).getCurrentItem());
            List<android.view.View> palette = TakeMockTest.palette(TakeMockTest.find(again.getWindow().getDecorView(), MockNewDrawer.class));
            // Q1 keeps its answer, and Q5, never reached, stays unviewed.
            assertTrue(TakeMockTest.has(palette.get(0), R.attr.state_attempted));
            assertTrue(TakeMockTest.has(palette.get(4), R.attr.state_unviewed));

            // opened on another device: this one stops and may take the mock back
            String node = "mocks/" + app.server().state("scores").get(0).getAsJsonObject().get("id").getAsInt() + "/client_id";
            // Read before the takeover, this is this device's own client id.
            Object mine = new ServerRealtime().get(node);
            // Writing through FirebaseDatabase as another device would must bring up the Multiple
            // Clients dialog once the main looper runs.
            FirebaseDatabase.getInstance().getReference(node).setValue("another-device");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AppStart.dialogTexts().contains("Multiple Clients"));
            TakeMockTest.confirm();
            // After the confirm, the node again holds this device's id; the String check makes a
            // null read fail.
            assertTrue(mine instanceof String && mine.equals(new ServerRealtime().get(node)));
        }
    }

    @Test
    public void theServerHoldsBackAMockNotYetOpenAndAPremiumOneForAFreeUser() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // the instructions of a mock that opens later wait with a countdown
            Activity waiting = app.open(TakeMockTest.instructions("cat-mocks", 2));
            String countdown = ((TextView) waiting.findViewById(R.id.timer)).getText().toString();
            // The countdown shows a day count, then hours, minutes and seconds of two digits each.
            assertTrue(countdown, countdown.matches("\\d+ days :\\d\\d:\\d\\d:\\d\\d"));

            // Opened straight by id rather than from the series list.
            app.open(new Intent(RuntimeEnvironment.getApplication(), MockActivity.class).putExtra("mockId", 6));
            List<String> early = AppStart.dialogTexts();
            assertTrue(early.toString(), early.contains("This opens on 2030-01-01."));

            // Mock 2 is premium and this user bought nothing, so it is refused with the premium
            // offer.
            app.open(new Intent(RuntimeEnvironment.getApplication(), MockActivity.class).putExtra("mockId", 2));
            List<String> premium = AppStart.dialogTexts();
            assertTrue(premium.toString(), premium.contains("Go Premium"));
        }
    }

    @Test
    public void aMockInTwoLanguagesStartsOnlyOnceOneIsChosenAndIsTakenInIt() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // This series' first mock is offered in more than one language.
            Activity instructions = app.open(TakeMockTest.instructions("ibps-po-mocks", 0));
            instructions.findViewById(R.id.next).performClick();
            // Without a language, Start is refused with a toast and no activity is requested.
            assertEquals("Please select a language", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(instructions).getNextStartedActivityForResult());

            Spinner languages = instructions.findViewById(R.id.lang);
            // The spinner is searched by label; if no item reads Hindi, the selection is unchanged
            // and the check on the intent fails.
            for (int i = 0; i < languages.getAdapter().getCount(); i++)
                if ("Hindi".equals(languages.getAdapter().getItem(i)))
                    languages.setSelection(i);
            app.settle();
            Intent start = next(instructions).intent;
            // The chosen label is passed on as the code hi.
            assertEquals("hi", start.getStringExtra("language"));
            app.open(start);
            // Opening MockActivity creates the attempt on the server in the chosen language, read
            // at index 0.
            assertEquals("hi", app.server().state("scores").get(0).getAsJsonObject().get("language").getAsString());
        }
    }
}
