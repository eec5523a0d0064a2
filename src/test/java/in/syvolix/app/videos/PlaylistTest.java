package in.syvolix.app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.PlayListActivity;
import in.syvolix.app.activities.PlayListGroupActivity;
import in.syvolix.app.responses.PlayListResponseVO;
import in.syvolix.app.services.SyvolixService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A topic's playlists, one opened at its first item, marked as seen, and each kind of item paged through. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void playlistOpensMarksSeenAndPagesThroughEachKind() throws Exception {
        try (Videos v = new Videos()) {
            Activity groups = v.open(PlayListGroupActivity.class, new Intent().putExtra("topicSlug", "percentages")
                    .putExtra("courseSlug", "cat").putExtra("topicTitle", "Percentages").putExtra("is_only_free", false));
            RecyclerView list = Videos.list(groups.findViewById(R.id.my_recycler_view));
            List<String> shown = AppStart.texts(list);
            assertTrue(shown.toString(), shown.contains("Percentages in a week") && shown.contains("Profit and loss"));
            list.getChildAt(0).performClick(); // opens the group
            v.app.settle();
            list = Videos.list(list);
            assertTrue(AppStart.texts(list).toString(), AppStart.texts(list).contains("Basics"));
            list.getChildAt(1).performClick();
            Activity playlist = v.app.follow();
            assertEquals(PlayListActivity.class, playlist.getClass());

            Button mark = playlist.findViewById(R.id.mark_btn);
            assertEquals("MARK AS COMPLETED", mark.getText().toString());
            mark.performClick();
            v.app.settle();
            assertEquals("MARK AS INCOMPLETE", mark.getText().toString());
            PlayListResponseVO stored = SyvolixService.getAPI().getplayList("cat", 1).execute().body();
            assertTrue(stored.playlist.get(0).is_complete());
            assertEquals(1, stored.completed_count);

            ViewPager pages = playlist.findViewById(R.id.container);
            int count = pages.getAdapter().getCount();
            assertEquals(11, count);
            for (int i = 1; i < count; i++) {
                playlist.findViewById(R.id.next).performClick();
                v.app.settle();
                assertEquals(i, pages.getCurrentItem());
            }
        }
    }
}
