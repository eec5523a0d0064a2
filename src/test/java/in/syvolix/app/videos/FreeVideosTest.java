/*
 * Opens the cat course's free videos and taps the first card. It checks that the YouTube screen
 * shows that video from 0 s with its title, and lists the course's other free videos as related
 * without the one playing. It also checks that the server's view count for the first video reads
 * 41 afterwards.
 */
package in.syvolix.app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.FreeVideosActivity;
import in.syvolix.app.activities.FreeYoutubeVideoActivity;
import in.syvolix.app.services.SyvolixService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A course's free videos, one opened on the YouTube player with the course's other videos as related ones. */
@RunWith(RobolectricTestRunner.class)
public class FreeVideosTest {

    @Test
    public void freeVideoOpensOnThePlayerWithRelatedVideosAndCountsTheView() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // is_demo goes as the string "false", the same form the service call below takes.
            Activity free = app.open(FreeVideosActivity.class, new Intent().putExtra("course_slug", "cat").putExtra("is_demo", "false"));
            RecyclerView list = AppStart.list(free.findViewById(R.id.my_recycler_view));
            List<String> shown = AppStart.texts(list);
            assertTrue(shown.toString(), shown.contains("How to start CAT") && shown.contains("Percentages in 10 minutes"));

            list.getChildAt(0).findViewById(R.id.card_view).performClick();
            Activity video = app.follow();
            assertEquals(FreeYoutubeVideoActivity.class, video.getClass());
            shown = AppStart.texts(video);
            assertTrue(shown.toString(), shown.contains("YouTube video cat00000001 from 0 s") && shown.contains("How to start CAT"));
            List<String> related = AppStart.texts(AppStart.list(video.findViewById(R.id.related_videos)));
            // The opened video is left out of its own related list.
            assertTrue(related.toString(), related.contains("Percentages in 10 minutes") && !related.contains("How to start CAT"));
            // The count is read from the server after the video screen opened, so it includes that
            // opening.
            assertEquals(41, SyvolixService.getAPI().getFreeVidoes("cat", 0, "false").execute().body().videos.get(0).views);
        }
    }
}
