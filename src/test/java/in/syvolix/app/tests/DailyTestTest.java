/*
 * Walks the daily tests of the cat series. It covers the list with its progress and buttons, the
 * instructions dialog, the test window driven through its page script, submission with its
 * confirmation, and the solutions screen with its score. Other tests cover exiting mid-test and
 * resuming with the saved answer, the list surviving a rotation, a locked test that starts
 * nothing, and a two-language test that waits for a language before starting.
 */
package in.syvolix.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import java.util.Arrays;
import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.DailyTestWindowActivity;
import in.syvolix.app.activities.PracticeTestseriesActivity;
import in.syvolix.app.activities.TestSolutionsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Daily tests: the series list, the test window, the server's scoring and the solutions. */
@RunWith(RobolectricTestRunner.class)
public class DailyTestTest {
    /**
     * Opens the series list for the given series slug, always under the cat course.
     */
    private static Activity series(AppStart app, String slug) throws Exception {
        return app.open(PracticeTestseriesActivity.class, new Intent().putExtra("series_slug", slug).putExtra("course_slug", "cat"));
    }

    /** Taps the test's button in the list and proceeds in the instructions dialog. */
    private static Activity start(AppStart app, Activity series, int row) throws Exception {
        // The click goes to the row's own test button; follow picks up the window the proceed
        // button started, and pagesLoaded waits for its question pages.
        AppStart.row(series, row).findViewById(R.id.test_btn).performClick();
        AppStart.tapDialog(R.id.proceed_button);
        Activity window = app.follow();
        app.pagesLoaded(window.getWindow().getDecorView());
        return window;
    }

    /**
     * Fragment i of the window is question i, and its question WebView is where onOptionClicked
     * runs.
     */
    private static WebView page(Activity window, int i) {
        List<Fragment> pages = ((FragmentActivity) window).getSupportFragmentManager().getFragments();
        return pages.get(i).getView().findViewById(R.id.question);
    }

    @Test
    public void dailyTestIsTakenScoredByTheServerAndItsSolutionsShown() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity series = series(app, "cat");
            // 0/2 means neither of the two tests is done; the second test shows as Premium.
            assertTrue(AppStart.texts(series).containsAll(Arrays.asList("0/2", "Percentages, day 1", "Start Test", "Percentages, day 2", "Premium")));
            Activity window = start(app, series, 1);
            assertTrue(window instanceof DailyTestWindowActivity);

            AppStart.js(page(window, 0), "onOptionClicked", 3); // right
            AppStart.js(page(window, 1), "onOptionClicked", 1); // wrong; the third is left
            window.findViewById(R.id.submit_button).performClick();
            // The submit button asks for confirmation, and the positive button submits.
            AppStart.tapDialog(DialogInterface.BUTTON_POSITIVE);
            Activity solutions = app.follow();
            assertTrue(solutions instanceof TestSolutionsActivity);
            assertTrue(window.isFinishing());
            List<String> shown = AppStart.texts(solutions);
            // lastIndexOf takes the final Score label and the value right after it; one right and
            // one wrong give 0.75.
            assertEquals("0.75", shown.get(shown.lastIndexOf("Score") + 1));
            assertEquals("1", shown.get(shown.indexOf("Correct") + 1));
            assertEquals("1", shown.get(shown.indexOf("Incorrect") + 1));

            // a doubt asked on a solution is taken in while the user is back on the Score tab
            app.askDoubtFromScoreTab(solutions, "Why 30?");
            assertEquals("Your doubt submitted", ShadowToast.getTextOfLatestToast());

            // The reopened list shows 1/2 done, and the taken test now offers its solutions.
            assertTrue(AppStart.texts(series(app, "cat")).containsAll(Arrays.asList("1/2", "View Solutions")));
        }
    }

    @Test
    public void theSeriesListIsShownAgainAfterARotation() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // Built with a controller instead of AppStart.open so that recreate can destroy and
            // rebuild the activity as a configuration change does.
            org.robolectric.android.controller.ActivityController<PracticeTestseriesActivity> rotated = org.robolectric.Robolectric.buildActivity(
                    PracticeTestseriesActivity.class, new Intent().putExtra("series_slug", "cat").putExtra("course_slug", "cat")).setup();
            app.settle();
            rotated.recreate();
            app.settle();
            assertTrue(AppStart.texts(rotated.get()).containsAll(Arrays.asList("Percentages, day 1", "Percentages, day 2")));
        }
    }

    @Test
    public void anExitedTestKeepsItsAnswersUnscoredAndContinues() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity window = start(app, series(app, "cat"), 1);
            AppStart.js(page(window, 0), "onOptionClicked", 3);
            // Back mid-test asks whether to exit; confirming finishes the window without starting
            // another, so follow returns the window itself.
            window.onBackPressed();
            AppStart.tapDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals(window, app.follow());
            assertTrue(window.isFinishing());

            Activity series = series(app, "cat");
            // The test is still 0/2 and unscored, and it offers Continue.
            assertTrue(AppStart.texts(series).containsAll(Arrays.asList("0/2", "Continue")));
            window = start(app, series, 1);
            // On resume the page is told that option 3 is set, the answer kept from before.
            assertEquals("javascript:setStatus(3,true);", shadowOf(page(window, 0)).getLastLoadedUrl());
            window.findViewById(R.id.submit_button).performClick();
            AppStart.tapDialog(DialogInterface.BUTTON_POSITIVE);
            List<String> shown = AppStart.texts(app.follow());
            // Only the one right answer counts now, so the score is 1.0.
            assertEquals("1.0", shown.get(shown.lastIndexOf("Score") + 1));
        }
    }

    @Test
    public void aLockedTestOffersThePackageAndATestInTwoLanguagesWaitsForAChoice() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity series = series(app, "cat");
            // Row 2 is the locked test; tapping it starts nothing and shows a dialog instead.
            AppStart.row(series, 2).findViewById(R.id.test_btn).performClick();
            app.settle();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertTrue(AppStart.dialogTexts().toString(), AppStart.dialogTexts().size() > 0);

            series = series(app, "banking-quotient");
            // This test needs a language: proceeding with none shows the select-language toast and
            // starts nothing.
            AppStart.row(series, 1).findViewById(R.id.test_btn).performClick();
            AppStart.tapDialog(R.id.proceed_button);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_lan), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            Spinner language = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lang);
            // Hindi is chosen by its position in the spinner, and settle lets the selection take
            // effect before proceeding.
            language.setSelection(positionOf(language, "Hindi"));
            app.settle();
            AppStart.tapDialog(R.id.proceed_button);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The started window carries the chosen language as the code "hi".
            assertEquals("hi", started.getStringExtra("language"));
        }
    }

    /**
     * Returns the index of the first spinner item equal to the text, or -1 if none matches; since
     * the text's equals is used, only String items can match.
     */
    private static int positionOf(Spinner s, String item) {
        for (int i = 0; i < s.getCount(); i++)
            if (item.equals(s.getItemAtPosition(i)))
                return i;
        return -1;
    }
}
