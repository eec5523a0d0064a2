/*
 * Opens question group 1 of the cat course and works through its first question in one test. An
 * option is picked through the page's JavaScript hook and checked, and feedback is sent first
 * empty and then with text. The question is then bookmarked and found on the bookmarks screen.
 * Steps that reach the server are followed by a settle before their check.
 */
package in.syvolix.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.BookmarkActivityNew;
import in.syvolix.app.activities.QuestionGroupActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A question group: answers checked against the question's, feedback on a question, a bookmark kept among the others. */
@RunWith(RobolectricTestRunner.class)
public class QuestionGroupTest {
    @Test
    public void groupQuestionsAreCheckedReportedAndBookmarked() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity group = app.open(QuestionGroupActivity.class, new Intent().putExtra("courseSlug", "cat").putExtra("qg_id", 1).putExtra("title", "Percent change"));
            app.pagesLoaded(group.getWindow().getDecorView());
            View first = ((FragmentActivity) group).getSupportFragmentManager().getFragments().get(0).getView();
            WebView page = first.findViewById(R.id.question);
            // Calls the page's onOptionClicked bridge with option 2, as a tap inside the
            // question's HTML would.
            AppStart.js(page, "onOptionClicked", 2);
            app.settle();
            first.findViewById(R.id.chk_btn).performClick();
            // The check result goes back into the page as a javascript: URL, so the last loaded
            // URL shows how the picked option 2 was marked.
            assertEquals("javascript:setMark(2,2,true);", shadowOf(page).getLastLoadedUrl());

            first.findViewById(R.id.report).performClick();
            AppStart.tapDialog(R.id.send);
            // An empty box is refused with this toast; the test then fills the latest dialog's box
            // and taps send again.
            assertEquals("Please don't leave the box empty.", ShadowToast.getTextOfLatestToast());
            ((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.feedform)).setText("Option 2 reads oddly");
            AppStart.tapDialog(R.id.send);
            app.settle();
            assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());

            first.findViewById(R.id.bookmark_btn).performClick();
            app.settle();
            Activity bookmarks = app.open(BookmarkActivityNew.class, new Intent().putExtra("course_slug", "cat"));
            ((TabLayout) bookmarks.findViewById(R.id.tabs)).getTabAt(3).select();
            app.settle();
            assertTrue(shadowOf((WebView) bookmarks.findViewById(R.id.bookmarks)).getLastLoadDataWithBaseURL().data.contains("20% of 150"));
        }
    }
}
