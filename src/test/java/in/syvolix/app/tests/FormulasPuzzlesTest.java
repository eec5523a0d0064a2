/*
 * Drives the formula and puzzle screens under Robolectric, each test opening its own AppStart in
 * try-with-resources so it is closed even when an assertion fails. Formula topics are opened and
 * the first topic's formula page is checked through the HTML handed to its web view. Puzzles are
 * fetched straight from the service and passed to the pager through its intent. Two pages are then
 * answered and checked both on screen and on the server. The last test opens and destroys the
 * puzzle screen in one go and then lets the pending work land on it.
 */
package in.syvolix.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.FormulaTopicsActivity;
import in.syvolix.app.activities.FormulasActivity;
import in.syvolix.app.activities.PuzzleActivity;
import in.syvolix.app.models.Puzzle;
import in.syvolix.app.services.SyvolixService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Formulas by topic, and puzzles answered and recorded by the server. */
@RunWith(RobolectricTestRunner.class)
public class FormulasPuzzlesTest {
    @Test
    public void formulaTopicsOpenTheirFormulas() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity topics = app.open(FormulaTopicsActivity.class, new Intent().putExtra("course_slug", "cat"));
            AppStart.list(topics.getWindow().getDecorView());
            assertTrue(AppStart.texts(topics).contains("Percentages"));
            // Row 0 is expected to open the topic whose formulas hold the text checked below.
            Activity formulas = app.tap(AppStart.row(topics, 0));
            assertTrue(formulas instanceof FormulasActivity);
            Fragment first = ((FragmentActivity) formulas).getSupportFragmentManager().getFragments().get(0);
            // The formula reaches the page through loadDataWithBaseURL, which the WebView shadow
            // records, so the check reads the HTML handed over rather than anything rendered.
            assertTrue(shadowOf((WebView) first.getView().findViewById(R.id.question)).getLastLoadDataWithBaseURL().data.contains("x% of y"));
        }
    }

    @Test
    public void aPuzzleAnswerIsShownRightOrWrongAndRecorded() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            List<Puzzle> puzzles = SyvolixService.getAPI().getpuzzles(0).execute().body().puzzleDetails;
            // The fetched list is copied into an ArrayList so putExtra takes it as a Serializable,
            // and the pager shows the same puzzles the server reports afterwards.
            Activity pager = app.open(PuzzleActivity.class, new Intent().putExtra("puzzles", new java.util.ArrayList<>(puzzles)).putExtra("position", 0));
            List<Fragment> pages = ((FragmentActivity) pager).getSupportFragmentManager().getFragments();
            View newest = pages.get(0).getView(), older = pages.get(1).getView();
            newest.findViewById(R.id.opt2).performClick(); // 2, 6, 12, 20, 30: right
            older.findViewById(R.id.opt1).performClick(); // ages: 20 is right
            app.settle();
            assertEquals(pager.getString(R.string.puzzle_answer_1), ((TextView) newest.findViewById(R.id.ansText)).getText().toString());
            assertEquals(pager.getString(R.string.puzzle_answer_2), ((TextView) older.findViewById(R.id.ansText)).getText().toString());
            List<Puzzle> after = SyvolixService.getAPI().getpuzzles(0).execute().body().puzzleDetails;
            // Fragment 0 got option 2 and fragment 1 got option 1, so these values tie each page
            // to the puzzle at the same place in the server's order.
            assertEquals(2, after.get(0).user_answer);
            assertEquals(1, after.get(1).user_answer);
        }
    }

    @Test
    public void leavingThePuzzlesWhileMoreAreFetchedIsQuiet() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            List<Puzzle> puzzles = SyvolixService.getAPI().getpuzzles(0).execute().body().puzzleDetails;
            // near the end, so more puzzles are asked for; the user leaves before they come
            Robolectric.buildActivity(PuzzleActivity.class, new Intent().putExtra("puzzles", new java.util.ArrayList<>(puzzles)).putExtra("position", 0))
                    .create().start().resume().pause().stop().destroy();
            // Nothing is asserted here: the test passes as long as settling after destroy raises
            // no exception.
            app.settle(); // their answer reaches the closed screen
        }
    }
}
