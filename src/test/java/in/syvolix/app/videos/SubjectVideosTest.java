/*
 * Walks a signed-in "cat" user through the course's study screens, with each test opening one
 * entry point and following the activities it launches. The tab helper builds the intent of a
 * course card, and page finds a fragment's view inside an activity. The progress tests first mark
 * one playlist video as seen through the API, so the subject grid and the rotated videos tab have
 * progress to show. Other tests cover a stopped server, which gives the no-internet screen, locked
 * and YouTube concepts, topic notes rendered in a WebView, and an example set opened from a
 * playlist.
 */
package in.syvolix.app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.BankingCourseActivity;
import in.syvolix.app.activities.CATCourseActivity;
import in.syvolix.app.activities.CATMockSeriesActivity;
import in.syvolix.app.activities.ExampleSetActivity;
import in.syvolix.app.activities.FreeVideosActivity;
import in.syvolix.app.activities.NotesConceptActivity;
import in.syvolix.app.activities.PlayListActivity;
import in.syvolix.app.activities.PlayListGroupActivity;
import in.syvolix.app.activities.SubjectToTopicListActivity;
import in.syvolix.app.activities.TopicNotesActivity;
import in.syvolix.app.activities.TopicVideosActivity;
import in.syvolix.app.activities.VideoConceptActivity;
import in.syvolix.app.activities.YoutubeVideoActivity;
import in.syvolix.app.fragments.PlaylistESFragment;
import in.syvolix.app.fragments.QGQuestionFragment;
import in.syvolix.app.fragments.VideoPlayListFragment;
import in.syvolix.app.fragments.VideosFragment;
import in.syvolix.app.requests.PlayListSeenRequestVO;
import in.syvolix.app.services.SyvolixService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A course's video subjects and their topics, its videos and notes by topic, a topic's concepts (one on YouTube), an example set. */
@RunWith(RobolectricTestRunner.class)
public class SubjectVideosTest {

    /** The intent of CatHomeActivityNew's cards, which open a part of the course in CATMockSeriesActivity. */
    private static Intent tab(String type, String title) {
        // Only type and title vary between tabs; the series and course slug are both "cat".
        return new Intent().putExtra("series_slug", "cat").putExtra("type", type).putExtra("title", title).putExtra("course_slug", "cat");
    }

    /**
     * Returns the view of the first attached fragment of the given type, or null if none matches;
     * the activity must be a FragmentActivity or the cast throws.
     */
    private static View page(Activity a, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        return null;
    }

    @Test
    public void videoSubjectsShowTheUsersProgressAndOpenTheirTopics() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // The seen request is executed synchronously before the screen opens, so the progress
            // loaded by the grid already counts it.
            SyvolixService.getAPI().makeitseen(new PlayListSeenRequestVO(1, "VID", "seen", 1, 1)).execute();
            Activity videos = app.open(CATMockSeriesActivity.class, tab("VIDEO", "Videos"));
            GridView grid = AppStart.find(videos.getWindow().getDecorView(), GridView.class);
            // The grid is measured and laid out at 1080 by 5000 pixels so that it creates its
            // child cards before their texts are read.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 5000);
            // 1 of the 3 videos of the course's playlists seen (a third, shown truncated); nothing else there seen
            assertEquals(Arrays.asList("Videos", "1/3", "(33%)", "0/1", "(0%)", "0/1", "(0%)", "0/1", "(0%)",
                    "Free videos", "Quant", "Topics : 1", "Playlists : 2"), AppStart.texts(videos));

            grid.getChildAt(0).findViewById(R.id.card_view).performClick();
            Activity topics = app.follow();
            assertEquals(SubjectToTopicListActivity.class, topics.getClass());
            RecyclerView list = AppStart.list(topics.findViewById(R.id.my_recycler_view));
            // The topic row shows its title and its playlist count, " 2", matching the "Playlists
            // : 2" on the subject card.
            assertEquals(Arrays.asList("Quant", "Percentages", " 2"), AppStart.texts(topics));
            list.getChildAt(0).performClick();
            assertEquals(PlayListGroupActivity.class, app.follow().getClass()); // the topic's playlists (PlaylistTest)

            videos.findViewById(R.id.free_videos).performClick(); // the course has free videos: their row opens the demo ones
            Activity free = app.follow();
            assertEquals(FreeVideosActivity.class, free.getClass());
            List<String> demo = AppStart.texts(AppStart.list(free.findViewById(R.id.my_recycler_view)));
            // The list is passed as the message so a failure prints what was shown; the demo video
            // must be present and the paid one absent.
            assertTrue(demo.toString(), demo.contains("How to start CAT") && !demo.contains("Percentages in 10 minutes"));
        }
    }

    @Test
    public void videosTabTurnedShowsTheUsersProgressAgain() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            SyvolixService.getAPI().makeitseen(new PlayListSeenRequestVO(1, "VID", "seen", 1, 1)).execute();
            // setup runs the activity through create, start and resume, with current_tab 4
            // selecting the videos tab.
            ActivityController<CATCourseActivity> course = Robolectric.buildActivity(CATCourseActivity.class, new Intent().putExtra("current_tab", 4)).setup();
            app.settle();
            course.recreate(); // the device turned
            app.settle();
            // course.get() returns the recreated instance, so the fragment read is the one rebuilt
            // after the turn.
            List<String> shown = AppStart.texts(page(course.get(), VideoPlayListFragment.class));
            // containsAll is used instead of an exact list because only the progress and the
            // free-videos row are checked after recreation.
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("1/3", "(33%)", "Free videos")));
        }
    }

    @Test
    public void videosThatCannotBeLoadedShowTheNoInternetScreen() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // Stopping the server before opening makes the videos request fail, so the activity
            // shows its error screen instead of the grid.
            app.server.stop();
            Activity videos = app.open(CATMockSeriesActivity.class, tab("VIDEO", "Videos"));
            assertEquals(Arrays.asList("Videos", "No internet connection", "Settings", "Try again"), AppStart.texts(videos));
        }
    }

    @Test
    public void videoTopicsOpenTheirConceptsAndALockedOneOffersPremium() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity course = app.open(BankingCourseActivity.class, new Intent().putExtra("current_tab", 6)); // BankingHomeActivity's videos card
            RecyclerView list = AppStart.list(page(course, VideosFragment.class).findViewById(R.id.my_recycler_view));
            // The topic row reads 0 of 2 videos watched.
            assertEquals(Arrays.asList("Interest", "0", " / ", "2", " videos"), AppStart.texts(list));
            list.getChildAt(0).performClick();
            Activity topic = app.follow();
            assertEquals(TopicVideosActivity.class, topic.getClass());
            List<String> shown = AppStart.texts(topic);
            assertTrue(shown.toString(), shown.contains("Simple interest") && shown.contains("Compound interest"));

            ((ViewGroup) topic.findViewById(R.id.concepts)).getChildAt(1).performClick(); // not free, and the user has no package
            // follow returns the same activity, so no new screen was started; the premium offer is
            // a fragment added to this one instead.
            assertEquals(topic, app.follow());
            // The tag is looked up on the platform fragment manager, not the support one used by
            // page.
            assertNotNull(topic.getFragmentManager().findFragmentByTag("premium"));

            ((ViewGroup) topic.findViewById(R.id.concepts)).getChildAt(0).performClick(); // free, its video on YouTube
            Activity page = app.follow();
            assertEquals(VideoConceptActivity.class, page.getClass());
            assertTrue(AppStart.texts(page).contains("Simple interest"));
            Activity player = app.tap(page.findViewById(R.id.play));
            assertEquals(YoutubeVideoActivity.class, player.getClass());
            // The player shows the concept's YouTube id and a start time of 0 seconds.
            assertTrue(AppStart.texts(player).contains("YouTube video sImPlE1ntr0 from 0 s"));
        }
    }

    @Test
    public void notesTabOpensATopicsNotesAndANote() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity notes = app.open(CATMockSeriesActivity.class, tab("NOTES", "Notes"));
            RecyclerView list = AppStart.list(notes.findViewById(R.id.my_recycler_view));
            // The notes topic row shows 0 of 1 notes read.
            assertEquals(Arrays.asList("Percentages", "0", " / ", "1", "Notes"), AppStart.texts(list));
            list.getChildAt(0).performClick();
            Activity topic = app.follow();
            assertEquals(TopicNotesActivity.class, topic.getClass());
            assertTrue(AppStart.texts(topic).contains("Percentage shortcuts"));

            ((ViewGroup) topic.findViewById(R.id.concepts)).getChildAt(0).performClick();
            Activity note = app.follow();
            assertEquals(NotesConceptActivity.class, note.getClass());
            assertTrue(AppStart.texts(note).contains("Percentage shortcuts"));
            // The note's HTML is checked through the last loadDataWithBaseURL call on the
            // WebView's shadow.
            assertTrue(shadowOf((WebView) note.findViewById(R.id.video)).getLastLoadDataWithBaseURL().data.contains("10% is one tenth"));
        }
    }

    @Test
    public void exampleSetOpensItsQuestions() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // Position 4 opens the playlist at its example-set item.
            Activity playlist = app.open(PlayListActivity.class, new Intent() // a playlist opened at its example set
                    .putExtra("playlist_id", 1).putExtra("position", 4).putExtra("course_slug", "cat"));
            View set = page(playlist, PlaylistESFragment.class);
            WebView content = set.findViewById(R.id.question);
            assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("multiply y by x/100"));
            // The example button only appears after the content is loaded, so app.pagesLoaded is
            // called on the WebView first.
            app.pagesLoaded(content);
            assertEquals(View.VISIBLE, set.findViewById(R.id.ex_btn_bg).getVisibility()); // its button shows once the page is loaded
            set.findViewById(R.id.ex_btn).performClick();
            Activity examples = app.follow();
            assertEquals(ExampleSetActivity.class, examples.getClass());
            // The example set's first question is rendered by its QGQuestionFragment into a
            // WebView.
            WebView question = page(examples, QGQuestionFragment.class).findViewById(R.id.question);
            assertTrue(shadowOf(question).getLastLoadDataWithBaseURL().data.contains("What is 15% of 200?"));
        }
    }
}
