/*
 * Drives the offline-video flow end to end for concept 1 of the "cat" course. The download is
 * confirmed on the concept page, and the download service is then run by hand from the intent the
 * page started. The test polls the Realm row that the service writes until it is complete. From
 * that row's video path it checks that the file exists, that it is played from the saved list, and
 * that it is removed when the row is deleted. Storage is marked mounted and both storage
 * permissions are granted before anything starts.
 */
package in.syvolix.app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.Download.DownloadManagerService;
import in.syvolix.app.R;
import in.syvolix.app.activities.PlayerActivity;
import in.syvolix.app.activities.VideoConceptActivity;
import in.syvolix.app.activities.Video_save_activity;
import in.syvolix.app.realmDb.dbModels.Video_save_db;
import io.realm.Realm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A concept's video saved for offline viewing from its page, listed among the saved videos, played decrypted, deleted. */
@RunWith(RobolectricTestRunner.class)
public class SavedVideoTest {

    /**
     * Queries the default Realm on each call, so it sees the row's current state; it returns null
     * until the row exists and again after it is deleted.
     */
    private static Video_save_db row(int conceptId) {
        return Realm.getDefaultInstance().where(Video_save_db.class).equalTo("concept_id", conceptId).findFirst();
    }

    /** The list of the popup menu shown last (the newest window). */
    @SuppressWarnings("unchecked")
    private static ListView popupList() throws Exception {
        // WindowManagerGlobal's private mViews list holds the root view of every added window in
        // the order they were added, so the last entry is the newest window, here the popup menu.
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(windows);
        return AppStart.find(roots.get(roots.size() - 1), ListView.class);
    }

    @Test
    public void savedVideoIsListedPlaysDecryptedAndIsDeleted() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted and grants both permissions so the download and the
        // saved file's path are not refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity page = app.open(VideoConceptActivity.class, new Intent().putExtra("concept_id", 1)
                    .putExtra("courseSlug", "cat").putExtra("concept_title", "Percentage basics"));
            // Tapping download asks for confirmation first, so the positive button of the latest
            // dialog has to be pressed before the service is started.
            page.findViewById(R.id.download).performClick();
            app.settle();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.settle();
            // the app's start binds a service too (FacebookSdk's ads id one): take the page's own
            Intent start = shadowOf(application).getAllStartedServices().stream()
                    .filter(i -> new ComponentName(application, DownloadManagerService.class).equals(i.getComponent())).findFirst().get();
            // The started service is only recorded, so it is built and given the page's intent by
            // hand; startCommand runs the download with flags 0 and start id 1.
            Robolectric.buildService(DownloadManagerService.class, start).create().startCommand(0, 1);
            // The short-circuit keeps getImagePath from being called on a missing row; settling
            // stops after ten passes or once the row has a non-empty image path.
            for (int i = 0; i < 10 && (row(1) == null || row(1).getImagePath().isEmpty()); i++)
                app.settle();
            // The file must be longer than 32044 bytes.
            assertTrue(new File(row(1).getVideoPath()).length() > 32044); // the served media, encrypted and padded

            Activity saved = app.open(Video_save_activity.class, new Intent());
            RecyclerView list = AppStart.list(saved.findViewById(R.id.my_recycler_view));
            View item = list.getChildAt(0);
            assertTrue(AppStart.texts(item).contains("Percentage basics"));
            item.findViewById(R.id.mainlinear).performClick();
            Activity player = app.follow();
            assertEquals(PlayerActivity.class, player.getClass());
            assertTrue(AppStart.texts(player).contains("Percentage basics"));
            // The player finishes on its own at the end of the media; the loop settles up to 20
            // times waiting for that.
            for (int i = 0; i < 20 && !player.isFinishing(); i++)
                app.settle();
            assertTrue(player.isFinishing()); // played to its end
            assertFalse(ShadowToast.showedToast(player.getString(R.string.something_wrong))); // decrypted, it played

            // The path is read now because row(1) is null after the delete and could no longer
            // give it.
            File video = new File(row(1).getVideoPath());
            item.findViewById(R.id.iv_context_menu).performClick();
            app.settle();
            ListView menu = popupList();
            // The first menu row's view is built from the adapter and clicked at position 0.
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0); // "Delete Video"
            assertNull(row(1));
            assertFalse(video.exists());
            // With its only item gone, the saved list shows its empty notice.
            assertEquals(View.VISIBLE, saved.findViewById(R.id.no_notice_container).getVisibility());
        }
    }
}
