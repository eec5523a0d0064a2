/*
 * Walks one mock from its instructions through MockActivity and back, and supplies the helpers the
 * other mock tests share. instructions builds the intent the series screen sends. page and
 * tapOption reach a question's WebView and call its JavaScript bridge as the page itself would.
 * palette, find and has read the drawer's question buttons and their drawable states, and confirm
 * presses a dialog's positive button. The main test answers, marks, skips and leaves questions
 * across two sections, then checks the palette, the result delivered to the instructions screen,
 * and the score the server stored. The second test checks that a waiting screen's countdown stops
 * once the screen is left.
 */
package in.syvolix.app.mocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.MockActivity;
import in.syvolix.app.activities.MockInstructionActivity;
import in.syvolix.app.activities.MockSolutionActivity;
import in.syvolix.app.adapters.QuestionsPagerAdapter;
import in.syvolix.app.fragments.QuestionFragment;
import in.syvolix.app.models.Score;
import in.syvolix.app.responses.MocksResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.MockNewDrawer;

/** Taking a mock: instructions, questions answered, marked and skipped across its sections, the palette, the timer, submission. */
@RunWith(RobolectricTestRunner.class)
public class TakeMockTest {
    /** The instructions screen as the series screen opens it for the n-th mock of a series. */
    static Intent instructions(String series, int n) throws Exception {
        // A blocking API call; a failed response gives a null body, and an n past the end of the
        // list throws.
        MocksResponseVO.MockDetails mock = SyvolixService.getAPI().getMocks(series).execute().body().mocks.get(n);
        // course_slug is always cat, whatever series is passed.
        return new Intent(RuntimeEnvironment.getApplication(), MockInstructionActivity.class)
                .putExtra("mockdetails", mock).putExtra("position", n).putExtra("mock_series_slug", series)
                .putExtra("mock_series_type", 1).putExtra("is_previous", false).putExtra("course_slug", "cat");
    }

    /** The question page as the device's WebView gives it: its page loaded, then a tap on an option (the page calls jsInterface). */
    static QuestionFragment page(View host, int index) throws Exception {
        // The fragment comes from the pager adapter by index and must already have a view for the
        // WebView lookup.
        QuestionFragment page = (QuestionFragment) ((QuestionsPagerAdapter) ((ViewPager) host.findViewById(R.id.container)).getAdapter()).getFragment(index);
        WebView web = page.getView().findViewById(R.id.question);
        AppStart.finishPages(web);
        return page;
    }

    static void tapOption(QuestionFragment page, int option) throws Exception {
        // Robolectric's WebView shadow returns the object registered as jsInterface, the bridge
        // the question's page calls.
        Object js = shadowOf((WebView) page.getView().findViewById(R.id.question)).getJavascriptInterface("jsInterface");
        // Looked up by reflection with setAccessible, so the call works whatever the method's
        // visibility.
        Method click = js.getClass().getDeclaredMethod("onOptionClicked", int.class);
        click.setAccessible(true);
        // option is passed as given; which number is right depends on the question.
        click.invoke(js, option);
        // Idling runs whatever the click posted to the main thread before the test reads any
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The palette in the drawer: each section tapped open, its buttons in order. */
    static List<View> palette(View drawer) {
        RecyclerView sections = drawer.findViewById(R.id.my_recycler_view);
        int groups = sections.getAdapter().getItemCount();
        List<View> out = new ArrayList<>();
        // Taps go from the last section to the first, re-laying out before each, so the rows exist
        // and anything a tap adds after its section never moves a section still to be tapped.
        for (int g = groups - 1; g >= 0; g--) {
            layout(sections);
            sections.getChildAt(g).performClick();
        }
        // A final layout makes every opened section's grid a child before it is read.
        layout(sections);
        for (int i = 0; i < sections.getChildCount(); i++) {
            // A row without a grid yields no buttons; the null check skips it.
            GridView grid = sections.getChildAt(i).findViewById(R.id.btns_gridview);
            for (int b = 0; grid != null && b < grid.getAdapter().getCount(); b++)
                out.add(grid.getAdapter().getView(b, null, grid));
        }
        return out;
    }

    private static void layout(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 600 by 2000 frame; RecyclerView creates its children only on layout, so
        // getChildAt depends on this step.
        v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 600, 2000);
    }

    /** The first view of a type under a view, shown or not (AppStart.find takes shown ones; the mock's drawer is closed). */
    static <T> T find(View v, Class<T> type) {
        // Depth-first with the parent before its children, so the outermost match wins; returns
        // null when nothing matches.
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static boolean has(View v, int state) {
        // True only if the attribute is among the view's current drawable states, where the
        // palette's custom state attributes appear.
        for (int s : v.getDrawableState())
            if (s == state)
                return true;
        return false;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Throws ClassCastException if the latest dialog is not an AlertDialog; the idle lets the
        // button's posted work finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersMarksAndSkipsAcrossSectionsThenSubmitsAndTheServerScoresWhatWasStored() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // setup takes the instructions screen through create, start, resume and visible, and
            // keeps its controller so the lifecycle can be driven below.
            ActivityController<MockInstructionActivity> screen = Robolectric.buildActivity(MockInstructionActivity.class, instructions("cat-mocks", 0)).setup();
            Activity instructions = screen.get();
            assertTrue(AppStart.texts(instructions).contains("CAT mock 1"));
            instructions.findViewById(R.id.next).performClick();
            screen.pause().stop();                                          // the mock covers it
            // The request MockActivity would be launched with; it is opened by hand next.
            ShadowActivity.IntentForResult start = shadowOf(instructions).getNextStartedActivityForResult();
            assertEquals(MockActivity.class.getName(), start.intent.getComponent().getClassName());
            MockActivity mock = (MockActivity) app.open(start.intent);

            // the server seeded the live node; the first page loads and the timer runs from the mock's 10 minutes
            QuestionFragment first = page(mock.getWindow().getDecorView(), 0);
            TextView timer = mock.findViewById(R.id.toolbar_title);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Three seconds off ten minutes is 00:09:57; the pattern accepts 00:09:55 to 00:09:59.
            assertTrue(timer.getText().toString(), timer.getText().toString().matches("00:09:5[5-9]"));

            tapOption(first, 2);                                           // Q1 right
            ViewPager pager = mock.findViewById(R.id.container);
            // Moving the pager leaves Q1 answered and brings Q2 into view.
            pager.setCurrentItem(1);
            app.settle();
            QuestionFragment second = page(mock.getWindow().getDecorView(), 1);
            second.getView().findViewById(R.id.qnBM).performClick();       // Q2 marked, not answered
            pager.setCurrentItem(2);                                       // Q3 seen and left
            app.settle();
            Thread.sleep(600); // seen over half a second: the app times a question by the wall clock (new Date())
            pager.setCurrentItem(3);                                       // into the second section
            app.settle();
            tapOption(page(mock.getWindow().getDecorView(), 3), 1);                                   // Q4 wrong

            // the drawer's palette: one section after the other, each button in its state
            mock.findViewById(R.id.fab).performClick();
            List<View> buttons = palette(find(mock.getWindow().getDecorView(), MockNewDrawer.class));
            // Five questions across both sections.
            assertEquals(5, buttons.size());
            assertTrue(has(buttons.get(0), R.attr.state_attempted));
            assertTrue(has(buttons.get(1), R.attr.state_bookmarked));
            // Q3 counts as skipped rather than unviewed because it stayed on screen past half a
            // second.
            assertTrue(has(buttons.get(2), R.attr.state_skipped));
            assertTrue(has(buttons.get(3), R.attr.state_attempted));
            assertTrue(has(buttons.get(4), R.attr.state_unviewed));
            buttons.get(1).performClick();                                 // back to Q2 from the palette
            // Clicking a palette button sets the pager at once, with no settle needed.
            assertEquals(1, pager.getCurrentItem());

            find(mock.getWindow().getDecorView(), MockNewDrawer.class).findViewById(R.id.submit_button).performClick();
            confirm();
            app.settle();
            assertTrue(mock.isFinishing());
            Intent result = shadowOf(mock).getResultIntent();
            // Replays the order a device uses on return: restart, then the result, then resume.
            screen.restart();                                               // as the device returns: restart, the result, resume
            shadowOf(instructions).receiveResult(start.intent, shadowOf(mock).getResultCode(), result);
            screen.resume();
            // After a final score, the instructions screen stays open and starts the solutions for
            // mock 1.
            assertFalse(instructions.isFinishing());
            Intent solutions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MockSolutionActivity.class.getName(), solutions.getComponent().getClassName());
            assertEquals(1, solutions.getIntExtra("mockId", 0));
            // On returning from the solutions, the instructions screen sets result 102 with the
            // evaluated score.
            screen.pause().stop().restart();                                // back from the solutions: the series gets the new score
            assertEquals(102, shadowOf(instructions).getResultCode());
            assertTrue(((Score) shadowOf(instructions).getResultIntent().getParcelableExtra("score")).is_evaluated);

            // The server's stored attempt, read at index 0.
            JsonObject stored = app.server().state("scores").get(0).getAsJsonObject();
            assertTrue(stored.get("is_evaluated").getAsBoolean());
            assertEquals(1, stored.get("correct").getAsInt());
            assertEquals(1, stored.get("wrong").getAsInt());
            assertEquals(2.0, stored.get("score").getAsDouble(), 0); // +3 -1
            // MockActivity's own result intent carried the score as well.
            assertNotNull(result.getParcelableExtra("score"));
        }
    }

    @Test
    public void leavingTheWaitingScreenBeforeTheStartStopsItsCountdown() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Intent intent = instructions("cat-mocks", 0);
            // The details are read back out of the intent and changed before the screen is opened.
            MocksResponseVO.MockDetails mock = intent.getParcelableExtra("mockdetails");
            mock.is_started = false;
            // Starting ten minutes ahead makes the screen show its wait instead of the Start
            // button.
            mock.start_time = new Date(System.currentTimeMillis() + Duration.ofMinutes(10).toMillis());
            Activity waiting = app.open(intent);
            assertNull(waiting.findViewById(R.id.next));
            app.tap(waiting.findViewById(R.id.button_mocks));               // back to the series; the waiting screen is gone
            assertTrue(waiting.isDestroyed());
            // Eleven minutes of looper time runs past the start, so a countdown still running on
            // the destroyed screen would start something.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));  // past the start time
            assertNull(waiting.findViewById(R.id.next));
            // Nothing was started after the screen was left.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
