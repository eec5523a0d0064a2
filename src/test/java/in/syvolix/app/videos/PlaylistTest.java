/*
 * Tests the playlist screens from a topic's groups down to each item page. Small helpers find a
 * pager page by its FragmentPagerAdapter tag, step forward with next while checking position and
 * title, and read the HTML given to a page's web view. Others tap a view, take the intent it
 * started and compare that intent's screen and one extra. The long test pages through all eleven
 * items of playlist 1, marks and unmarks it, uses the drawer and reopens a concept test after it
 * was submitted. The other two open the screen straight at one item and feed a result back to it.
 */
package in.syvolix.app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.ClassroomTestWindowActivity;
import in.syvolix.app.activities.ConceptTestWindowActivity;
import in.syvolix.app.activities.DailyTestWindowActivity;
import in.syvolix.app.activities.ExampleSetActivity;
import in.syvolix.app.activities.MockActivity;
import in.syvolix.app.activities.PlayListActivity;
import in.syvolix.app.activities.PlayListGroupActivity;
import in.syvolix.app.activities.QuestionGroupActivity;
import in.syvolix.app.activities.RalroNiaPlayerActivity;
import in.syvolix.app.activities.ScoreSolutionsActivity;
import in.syvolix.app.activities.TopicTestWindowActivity;
import in.syvolix.app.models.Score;
import in.syvolix.app.requests.TestSubmitRequestVO;
import in.syvolix.app.responses.PlayListResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.PlaylistRightDrawer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A topic's playlists, one opened at its first item and marked as seen; each kind of item paged through, what its
 * page shows and the screen its button starts (those screens are tested with such intents in their own areas);
 * the drawer of items, the mark taken back, and a test's page once the test is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /** The page the pager shows at a position (FragmentPagerAdapter tags each with the pager's id and the position). */
    private static View page(Activity playlist, int position) {
        // The tag has the form android:switcher:<pager id>:<position>, so only a page the adapter
        // has already created can be found this way.
        return ((FragmentActivity) playlist).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    /** Taps next and checks that the pager and the title moved to the item; returns its page. */
    private static View next(AppStart app, Activity playlist, int position, String title) throws Exception {
        // Each call moves one item, so callers must ask for positions in order, from the current
        // item plus one.
        playlist.findViewById(R.id.next).performClick();
        app.settle();
        assertEquals(position, ((ViewPager) playlist.findViewById(R.id.container)).getCurrentItem());
        assertEquals(title, playlist.getTitle().toString());
        return page(playlist, position);
    }

    /** The HTML a page's web view was given; its page is then loaded, as the engine would. */
    private static String web(View page, int id) {
        WebView view = page.findViewById(id);
        AppStart.finishPages(view);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a view of a page; returns the screen it starts. */
    private static Intent tap(View page, int id) {
        page.findViewById(id).performClick();
        // getNextStartedActivity takes the oldest started intent not yet taken, so each tap's
        // intent must be read before the next tap.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The screen is compared by class name and the extra by equals, so an int value such as 1 is
     * boxed and matches an Integer extra.
     */
    private static void starts(Intent started, Class<? extends Activity> screen, String key, Object value) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(value, started.getExtras().get(key));
    }

    @Test
    public void playlistOpensMarksSeenAndShowsEachKindOfItem() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity groups = app.open(PlayListGroupActivity.class, new Intent().putExtra("topicSlug", "percentages")
                    .putExtra("courseSlug", "cat").putExtra("topicTitle", "Percentages").putExtra("is_only_free", false));
            RecyclerView list = AppStart.list(groups.findViewById(R.id.my_recycler_view));
            List<String> shown = AppStart.texts(list);
            assertTrue(shown.toString(), shown.contains("Percentages in a week") && shown.contains("Profit and loss"));
            // The first tap expands the group inside the same list, so the list is taken again
            // after settling.
            list.getChildAt(0).performClick(); // opens the group
            app.settle();
            list = AppStart.list(list);
            assertTrue(AppStart.texts(list).toString(), AppStart.texts(list).contains("Basics"));
            // Row 1, below the expanded group's row, opens a playlist.
            list.getChildAt(1).performClick();
            Activity playlist = app.follow();
            assertEquals(PlayListActivity.class, playlist.getClass());

            Button mark = playlist.findViewById(R.id.mark_btn);
            assertEquals("MARK AS COMPLETED", mark.getText().toString());
            // Marking reaches the server, which the re-fetch below confirms with the first item
            // complete and a count of one.
            mark.performClick();
            app.settle();
            assertEquals("MARK AS INCOMPLETE", mark.getText().toString());
            PlayListResponseVO stored = SyvolixService.getAPI().getplayList("cat", 1).execute().body();
            assertTrue(stored.playlist.get(0).is_complete());
            assertEquals(1, stored.completed_count);

            ViewPager pages = playlist.findViewById(R.id.container);
            // Playlist 1 holds eleven items, paged at positions 0 to 10.
            assertEquals(11, pages.getAdapter().getCount());
            View page = page(playlist, 0); // VID: the concept's text, its video on the player
            assertTrue(web(page, R.id.video_desc).contains("A percent is a part of a hundred."));
            // The play button hands the concept's video code to the player screen.
            starts(tap(page, R.id.play), RalroNiaPlayerActivity.class, "video_code", "vid-percent-1");
            page = next(app, playlist, 1, "Shortcuts"); // TXT: the notes, shown once their page has loaded
            assertTrue(web(page, R.id.video).contains("10% is one tenth"));
            assertTrue(AppStart.texts(page).contains("Doubts"));
            page = next(app, playlist, 2, "Question 1");
            assertTrue(web(page, R.id.question).contains("20% of 150 is"));
            page = next(app, playlist, 3, "Concept test"); // CT: its instructions, then the test
            assertTrue(AppStart.texts(page).containsAll(Arrays.asList("Percentage basics test", "4mins 00secs", "-0.25", "Start test")));
            // Each test page starts its window with the item's id under that window's own key,
            // here conceptId 1.
            starts(tap(page, R.id.test_btn), ConceptTestWindowActivity.class, "conceptId", 1);
            page = next(app, playlist, 4, "Examples"); // ES: the set's text, then its questions handed on
            assertTrue(web(page, R.id.question).contains("To find x% of y"));
            assertTrue(AppStart.texts(page).contains("Next example"));
            // The examples intent carries the set's questions as a parcelable list, one question
            // here.
            Intent examples = tap(page, R.id.ex_btn);
            starts(examples, ExampleSetActivity.class, "title", "Examples");
            assertEquals(1, examples.getParcelableArrayListExtra("questions").size());
            page = next(app, playlist, 5, "Question group");
            starts(tap(page, R.id.qg_btn), QuestionGroupActivity.class, "qg_id", 1);
            page = next(app, playlist, 6, "Daily test");
            assertTrue(AppStart.texts(page).containsAll(Arrays.asList("Percentages, day 1", "5mins 00secs", "Start test")));
            starts(tap(page, R.id.test_btn), DailyTestWindowActivity.class, "testId", 1);
            page = next(app, playlist, 7, "Mock");
            assertTrue(AppStart.texts(page).containsAll(Arrays.asList("CAT mock 1", "Number Of Sections :", "2")));
            starts(tap(page, R.id.test_btn), MockActivity.class, "mockId", 1);
            page = next(app, playlist, 8, "Topic practice"); // TT: the practice goal from the answers so far; no marker
            assertTrue(AppStart.texts(page).contains("Solve 3 Questions from Percentages.\nYou have currently solved 0 Questions from this topic."));
            assertEquals(View.GONE, mark.getVisibility());
            starts(tap(page, R.id.test_btn), TopicTestWindowActivity.class, "topicId", 1);
            page = next(app, playlist, 9, "Concept video");
            assertTrue(web(page, R.id.video_desc).contains("What a percent is."));
            starts(tap(page, R.id.play), RalroNiaPlayerActivity.class, "video_title", "Percentage basics");
            page = next(app, playlist, 10, "Classroom test");
            assertTrue(AppStart.texts(page).containsAll(Arrays.asList("Percentages class test", "-1.0", "Start test")));
            starts(tap(page, R.id.test_btn), ClassroomTestWindowActivity.class, "testId", 1);
            // On the last item, position 10, the next button is hidden.
            assertEquals(View.GONE, playlist.findViewById(R.id.next).getVisibility());

            // the drawer lists the items with the progress; back closes it first; a row opens its item
            playlist.findViewById(R.id.pl_button).performClick();
            AppStart.draw(playlist);
            PlaylistRightDrawer drawer = AppStart.find(playlist.getWindow().getDecorView(), PlaylistRightDrawer.class);
            RecyclerView rows = AppStart.list(drawer);
            List<String> listed = AppStart.texts(drawer);
            // 1/11 matches the one marked item out of eleven.
            assertTrue(listed.toString(), listed.containsAll(Arrays.asList("Percentages in a week", "1/11", "Basics", "Classroom test")));
            DrawerLayout layout = AppStart.find(playlist.getWindow().getDecorView(), DrawerLayout.class);
            assertTrue(layout.isDrawerOpen(GravityCompat.END));
            playlist.onBackPressed();
            AppStart.draw(playlist);
            // One back press closes the drawer and leaves the screen open.
            assertFalse(layout.isDrawerOpen(GravityCompat.END) || playlist.isFinishing());
            // Drawer row 0 is item 0, so the pager jumps back there and the title becomes Basics.
            rows.getChildAt(0).performClick();
            app.settle();
            assertEquals(0, pages.getCurrentItem());
            assertEquals("Basics", playlist.getTitle().toString());
            // The mark button is shared by all items; on item 0, the marked one, this tap clears
            // it and the server's count falls to 0.
            mark.performClick(); // unmarked on the server too
            app.settle();
            assertEquals("MARK AS COMPLETED", mark.getText().toString());
            assertEquals(0, SyvolixService.getAPI().getplayList("cat", 1).execute().body().completed_count);

            // the concept test taken since (as its window submits it): its page, opened again, shows the score and its solutions
            Score taken = SyvolixService.getAPI().submitConceptTest("cat", 1, new TestSubmitRequestVO(new ArrayList<>(), 95, true)).execute().body().score;
            playlist.findViewById(R.id.pl_button).performClick();
            AppStart.draw(playlist);
            // Row 3 is the concept test item, so the pager returns to position 3 and its page is
            // looked up by tag again.
            rows.getChildAt(3).performClick();
            app.settle();
            page = page(playlist, 3);
            assertTrue(AppStart.texts(page).toString(), AppStart.texts(page).containsAll(Arrays.asList("Score", "0.0", "1 mins 35  secs", "View solutions")));
            // The solutions intent carries the id of the score the submission just returned.
            starts(tap(page, R.id.solu_btn), ScoreSolutionsActivity.class, "scoreId", taken.id);
        }
    }

    @Test
    public void aDailyTestTakenInOverAnHourShowsItsScoreAndWholeTime() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // Opened straight at position 6, the daily test, so that page exists without paging to
            // it.
            Activity playlist = app.open(PlayListActivity.class, new Intent().putExtra("playlist_id", 1).putExtra("position", 6)
                    .putExtra("c_id", 1).putExtra("course_slug", "cat"));
            View page = page(playlist, 6);
            Intent daily = tap(page, R.id.test_btn);
            starts(daily, DailyTestWindowActivity.class, "testId", 1);
            // the test taken in 3725 seconds, its score handed back as the window does: the page shows it, then its solutions
            Score day = SyvolixService.getAPI().submitTest(new TestSubmitRequestVO(new ArrayList<>(), 1, 3725, true)).execute().body().score;
            // The score is handed back under the score extra, as the result of the intent the tap
            // started.
            shadowOf(playlist).receiveResult(daily, 999, new Intent().putExtra("score", day));
            app.settle();
            assertTrue(AppStart.texts(page).toString(), AppStart.texts(page).containsAll(Arrays.asList("62 mins 5  secs", "View solutions")));
            // Once the score arrives, the page starts the solutions screen for that score's id
            // without another tap.
            starts(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), ScoreSolutionsActivity.class, "scoreId", day.id);
        }
    }

    @Test
    public void aPickedPictureThatCannotBeOpenedLeavesTheNotesPageAsItWas() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // Position 1 is the notes page, which holds the picture upload button.
            Activity playlist = app.open(PlayListActivity.class, new Intent().putExtra("playlist_id", 1).putExtra("position", 1)
                    .putExtra("c_id", 1).putExtra("course_slug", "cat"));
            View page = page(playlist, 1);
            Intent pick = tap(page, R.id.upload_image);
            // The picked picture is a file URI that does not exist, so it cannot be opened.
            shadowOf(playlist).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/gone/picture.jpg"))));
            app.settle();
            // The preview stays hidden after the pick that could not be opened.
            assertEquals(View.GONE, page.findViewById(R.id.preview).getVisibility());
        }
    }
}
