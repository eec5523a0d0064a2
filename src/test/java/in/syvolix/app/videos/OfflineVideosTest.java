/*
 * Tests the offline videos screen against real downloads of the video SDK. A download is enqueued
 * from a concept's server URL and waited for, and a Realm row then links its media id to a title,
 * user and course slug. The first test lists, plays and deletes one video through the item's
 * dialog. The second deletes all of one course's downloads and checks that another course's file
 * and row survive.
 */
package in.syvolix.app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ralronia.aegis.offline.VdoDownloadManager;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.OfflineVideosActivity;
import in.syvolix.app.activities.RalroNiaPlayerActivity;
import in.syvolix.app.realmDb.dbModels.Video;
import in.syvolix.app.services.SyvolixService;
import io.realm.Realm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A course's offline videos of the video SDK: listed with their saved titles, played offline, deleted. */
@RunWith(RobolectricTestRunner.class)
public class OfflineVideosTest {

    @Test
    public void offlineVideoIsListedPlaysAndIsDeleted() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity empty = app.open(OfflineVideosActivity.class, new Intent().putExtra("course_slug", "cat"));
            // With no download yet, the list adapter must hold no items.
            assertEquals(0, AppStart.list(empty.findViewById(R.id.downloads_list)).getAdapter().getItemCount());
            empty.finish();

            // a finished download of the SDK and the row the app keeps of it for the user's course
            VdoDownloadManager sdk = VdoDownloadManager.getInstance(RuntimeEnvironment.getApplication());
            String url = SyvolixService.getAPI().downloadConcept(1).execute().body().concept.download_url;
            // The same string is used as the SDK's media id and as the id the app's row refers to.
            sdk.enqueue("vid-percent-1", "vid-percent-1", url, null);
            // Polls every 100 ms for up to 100 tries, about ten seconds, until the SDK reports a
            // local file.
            for (int i = 0; i < 100 && sdk.getLocalFile("vid-percent-1") == null; i++)
                Thread.sleep(100);
            Realm realm = Realm.getDefaultInstance();
            // The row uses the enqueued media id, user "1" and the course slug the screen is
            // opened with.
            realm.executeTransaction(r -> {
                Video row = r.createObject(Video.class);
                row.setMediaId("vid-percent-1");
                row.setTitle("Percentage basics");
                row.setUserId("1");
                row.setCourseSlug("cat");
            });

            Activity offline = app.open(OfflineVideosActivity.class, new Intent().putExtra("course_slug", "cat"));
            RecyclerView list = AppStart.list(offline.findViewById(R.id.downloads_list));
            View item = list.getChildAt(0);
            // The saved title and the SDK's COMPLETED state show together in the first row.
            assertTrue(AppStart.texts(item).containsAll(java.util.List.of("Percentage basics", "COMPLETED")));

            item.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // PLAY
            Activity player = app.follow();
            assertEquals(RalroNiaPlayerActivity.class, player.getClass());
            SeekBar played = AppStart.find(player.getWindow().getDecorView(), SeekBar.class);
            // Up to 20 settles, stopping once the seek bar has a length and its progress has
            // reached it.
            for (int i = 0; i < 20 && (played.getMax() == 0 || played.getProgress() < played.getMax()); i++)
                app.settle(); // the player's first load in a run can take longer than a quiet spell
            // The downloaded video lasts 4000 ms and is played to its end offline.
            assertEquals(4000, played.getMax());
            assertEquals(played.getMax(), played.getProgress());

            item.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // DELETE
            app.settle();
            // Deleting removes the SDK's file, the app's Realm row and the row on screen.
            assertNull(sdk.getLocalFile("vid-percent-1"));
            assertTrue(Realm.getDefaultInstance().where(Video.class).findAll().isEmpty());
            assertEquals(0, AppStart.list(offline.findViewById(R.id.downloads_list)).getAdapter().getItemCount());
        }
    }

    @Test
    public void deleteAllKeepsAnotherCoursesDownload() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            app.open(OfflineVideosActivity.class, new Intent().putExtra("course_slug", "cat")).finish(); // a first screen sets up the app's store
            VdoDownloadManager sdk = VdoDownloadManager.getInstance(RuntimeEnvironment.getApplication());
            String url = SyvolixService.getAPI().downloadConcept(1).execute().body().concept.download_url;
            Realm realm = Realm.getDefaultInstance();
            // Both courses' downloads use the same concept URL; only the ids, titles and course
            // slugs differ.
            for (String course : new String[]{"cat", "banking"}) {
                sdk.enqueue("vid-" + course, "vid-" + course, url, null);
                for (int i = 0; i < 100 && sdk.getLocalFile("vid-" + course) == null; i++)
                    Thread.sleep(100);
                realm.executeTransaction(r -> {
                    Video row = r.createObject(Video.class);
                    row.setMediaId("vid-" + course);
                    row.setTitle("Saved in " + course);
                    row.setUserId("1");
                    row.setCourseSlug(course);
                });
            }

            Activity offline = app.open(OfflineVideosActivity.class, new Intent().putExtra("course_slug", "cat"));
            app.tap(offline.findViewById(R.id.refresh_list));
            app.tap(offline.findViewById(R.id.delete_all));
            assertNull(sdk.getLocalFile("vid-cat"));
            assertNotNull(sdk.getLocalFile("vid-banking")); // the other course's video stays
            // One Realm row, the banking one, is left.
            assertEquals(1, Realm.getDefaultInstance().where(Video.class).findAll().size());
        }
    }
}
