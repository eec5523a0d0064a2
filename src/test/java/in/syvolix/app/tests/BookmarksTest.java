/*
 * Builds a finished daily test through the API, opens its solutions on the second tab and taps
 * page bookmark icons, then reads the HTML that BookmarkActivityNew loads into its WebView. The
 * first test bookmarks two pages, narrows the list to incorrect answers and opens one question
 * through the page script. The second test taps one bookmark twice and expects the dialog shown
 * for an empty list.
 */
package in.syvolix.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.BookmarkActivityNew;
import in.syvolix.app.activities.QuestionViewActivity;
import in.syvolix.app.activities.TestSolutionsActivity;
import in.syvolix.app.fragments.SolutionsFragment;
import in.syvolix.app.models.UserAnswer;
import in.syvolix.app.requests.TestSubmitRequestVO;
import in.syvolix.app.services.SyvolixService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bookmarking a solution's question and the bookmark lists with their filter. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    /** Daily test 1 taken (15% of 200 right, 40 of 160 wrong, the third left), its solutions open on the Solutions tab. */
    private static List<Fragment> solutions(AppStart app) throws Exception {
        // One answer per question 6, 7 and 8; only the first two get an option, so the third stays
        // unanswered.
        List<UserAnswer> answers = new ArrayList<>();
        for (int q : new int[]{6, 7, 8})
            answers.add(new UserAnswer(q));
        answers.get(0).answer = "3";
        answers.get(1).answer = "1";
        // execute runs the submit call synchronously, so the result exists before the solutions
        // screen opens.
        SyvolixService.getAPI().submitTest(new TestSubmitRequestVO(answers, 1, 30, true)).execute();
        Activity a = app.open(TestSolutionsActivity.class, new Intent().putExtra("testId", 1).putExtra("course_slug", "cat"));
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        app.settle();
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof SolutionsFragment) {
                app.pagesLoaded(f.getView());
                // The pages are the SolutionsFragment's child fragments, in question order, with
                // index 0 the first question.
                return f.getChildFragmentManager().getFragments();
            }
        throw new AssertionError("no solutions");
    }

    private static String listed(Activity bookmarks) {
        // The list is read as the HTML last passed to loadDataWithBaseURL on the bookmarks
        // WebView.
        return shadowOf((WebView) bookmarks.findViewById(R.id.bookmarks)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void bookmarkedQuestionsAreListedFilteredAndOpened() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            List<Fragment> pages = solutions(app);
            pages.get(0).getView().findViewById(R.id.qnBM).performClick();
            pages.get(1).getView().findViewById(R.id.qnBM).performClick();
            app.settle();

            Activity list = app.open(BookmarkActivityNew.class, new Intent().putExtra("course_slug", "cat"));
            // Both bookmarked questions appear before any filter is applied.
            assertTrue(listed(list).contains("15% of 200") && listed(list).contains("40 is what percent of 160"));
            // Choosing incorrect and then pressing the filter button keeps only the wrongly
            // answered question, the one on 40 of 160.
            list.findViewById(R.id.incorrect).performClick();
            list.findViewById(R.id.filter_btn).performClick();
            app.settle();
            assertTrue(listed(list).contains("40 is what percent of 160"));
            assertFalse(listed(list).contains("15% of 200"));

            // The page script's getQuestion(1) opens the question, and follow returns the activity
            // it started.
            AppStart.js(list.findViewById(R.id.bookmarks), "getQuestion", 1);
            Activity question = app.follow();
            assertTrue(question instanceof QuestionViewActivity);
            app.pagesLoaded(question.getWindow().getDecorView());
            // After its pages load, the question screen's last URL call runs its getImages script.
            assertEquals("javascript:getImages();", shadowOf((WebView) question.findViewById(R.id.question)).getLastLoadedUrl());
        }
    }

    @Test
    public void aSecondTapRemovesTheBookmarkAndAnEmptyListSaysSo() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            List<Fragment> pages = solutions(app);
            pages.get(0).getView().findViewById(R.id.qnBM).performClick();
            app.settle();
            // A second tap on the same icon removes the bookmark, leaving none for the course.
            pages.get(0).getView().findViewById(R.id.qnBM).performClick();
            app.settle();
            app.open(BookmarkActivityNew.class, new Intent().putExtra("course_slug", "cat"));
            // With nothing bookmarked the list screen shows a dialog instead of a list.
            assertEquals("You Don't Have Any Bookmarked Questions.", AppStart.dialogTexts().get(0));
        }
    }
}
