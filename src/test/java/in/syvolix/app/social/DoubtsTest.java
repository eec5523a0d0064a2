/*
 * Asks a doubt from a playlist question and finds it in DoubtsActivity next to an earlier, solved
 * doubt. It then opens the doubt in DoubtViewActivity, whose HTML holds both the doubt and an
 * answer. A second test moves the server's doubts into the banking course and reads the Recently
 * Answered tab. The page helper returns only the resumed question fragment, so it picks the page
 * the user is on even while other pages are attached.
 */
package in.syvolix.app.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.DoubtViewActivity;
import in.syvolix.app.activities.DoubtsActivity;
import in.syvolix.app.activities.PlayListActivity;
import in.syvolix.app.fragments.PlaylistQuestionFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Doubts: one asked on a playlist's question shows in the user's doubts, and opens in its place with the others. */
@RunWith(RobolectricTestRunner.class)
public class DoubtsTest {
    /**
     * Returns the view of the first resumed PlaylistQuestionFragment and skips the others that are
     * attached; with none resumed it returns null.
     */
    private static View page(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof PlaylistQuestionFragment && f.isResumed())
                return f.getView();
        return null;
    }

    @Test
    public void aDoubtAskedOnAQuestionShowsInTheList() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // Position 2 opens the playlist on that question, so page() returns the page where the
            // doubt is typed.
            FragmentActivity playlist = app.open(PlayListActivity.class, new Intent()
                    .putExtra("playlist_id", 1).putExtra("position", 2).putExtra("course_slug", "cat"));
            ((EditText) page(playlist).findViewById(R.id.input_doubt)).setText("Why 30 and not 35?");
            app.tap(page(playlist).findViewById(R.id.submit_doubt));

            Activity doubts = app.open(DoubtsActivity.class, new Intent().putExtra("course_slug", "cat"));
            List<String> shown = AppStart.texts(doubts);
            // The new doubt is listed as Sl.No 1 and an earlier, solved doubt as Sl.No 2.
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Doubts", "Why 30 and not 35?", "Sl.No 1", "Why not 35?", "Solved", "Sl.No 2")));
            // Row 0 is the new doubt; tapping it starts DoubtViewActivity.
            Activity view = app.tap(AppStart.row(doubts, 0));
            assertTrue(view instanceof DoubtViewActivity);
            // The view activity is searched with the same resumed-fragment helper, and its doubts
            // WebView's HTML carries both the doubt and the answer text.
            String html = shadowOf((WebView) page((FragmentActivity) view).findViewById(R.id.doubts)).getLastLoadDataWithBaseURL().data;
            assertTrue(html.contains("Why 30 and not 35?") && html.contains("150 x 0.2 is 30."));
        }
    }

    @Test
    public void recentlyAnsweredShowsTheAnsweredDoubtsInACourseWithNoBatch() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("banking");
            // Each doubt the server holds is moved to the banking course before the screen loads,
            // so the answered one falls under the signed-in course.
            for (JsonElement d : app.server().state("doubts")) // the answered doubt, asked in banking
                d.getAsJsonObject().addProperty("course_slug", "banking");
            FragmentActivity doubts = app.open(DoubtsActivity.class, new Intent().putExtra("course_slug", "banking"));
            ((TabLayout) doubts.findViewById(R.id.tabs)).getTabAt(1).select();
            app.settle();
            List<String> shown = AppStart.texts(doubts);
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Doubts", "Recently Answered", "Why not 35?", "Solved")));
        }
    }
}
