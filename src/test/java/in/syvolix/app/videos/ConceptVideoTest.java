package in.syvolix.app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.RalroNiaPlayerActivity;
import in.syvolix.app.activities.TopicVideosActivity;
import in.syvolix.app.activities.VideoConceptActivity;
import in.syvolix.app.services.SyvolixService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A topic's videos, a concept's video page, its bookmark, and its video played through the video SDK. */
@RunWith(RobolectricTestRunner.class)
public class ConceptVideoTest {

    private static long cached(File dir) throws Exception {
        if (!dir.exists())
            return 0;
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            return files.filter(f -> f.toString().endsWith(".exo")).mapToLong(f -> f.toFile().length()).sum();
        }
    }

    @Test
    public void topicVideoOpensBookmarksAndPlays() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity topic = app.open(TopicVideosActivity.class, new Intent().putExtra("topicNumber", 1)
                    .putExtra("courseSlug", "cat").putExtra("topic_title", "Percentages").putExtra("topic_graph", ""));
            LinearLayout concepts = topic.findViewById(R.id.concepts);
            List<String> titles = AppStart.texts(concepts);
            assertTrue(titles.toString(), titles.contains("Percentage basics") && titles.contains("Profit and loss"));

            ((ViewGroup) concepts.getChildAt(0)).getChildAt(0).performClick();
            Activity page = app.follow();
            assertEquals(VideoConceptActivity.class, page.getClass());
            assertTrue(page.findViewById(R.id.download).isShown()); // downloads are on by default

            page.findViewById(R.id.bookmark_layout).performClick();
            app.settle();
            assertTrue(SyvolixService.getAPI().getConcept("cat", 1).execute().body().concept.is_bookmarked);

            page.findViewById(R.id.play).performClick();
            Activity player = app.follow();
            assertEquals(RalroNiaPlayerActivity.class, player.getClass());
            assertTrue(AppStart.texts(player).contains("Percentage basics"));
            SeekBar played = AppStart.find(player.getWindow().getDecorView(), SeekBar.class);
            for (int i = 0; i < 20 && (played.getMax() == 0 || played.getProgress() < played.getMax()); i++)
                app.settle(); // the player's first load in a run can take longer than a quiet spell
            assertEquals(4000, played.getMax()); // the served video's 4 s, played to the end
            assertEquals(played.getMax(), played.getProgress());

            // played online, the video was preloaded through its DASH manifest into the preload cache
            File cache = new File(player.getCacheDir(), "video_preload");
            for (int i = 0; i < 100 && cached(cache) < 32044; i++)
                Thread.sleep(100);
            assertTrue(cached(cache) >= 32044); // the manifest and the whole served media of 32044 bytes
        }
    }
}
