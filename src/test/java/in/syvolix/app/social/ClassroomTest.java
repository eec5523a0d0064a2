package in.syvolix.app.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import in.syvolix.app.AppStart;
import in.syvolix.app.activities.ClassRoomActivity;
import in.syvolix.app.fragments.CRConceptFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Classrooms: joined as ClassRoomsFragment joins one, the live concept and question come from the realtime database. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {
    @Test
    public void aLiveClassroomShowsItsConceptAndQuestion() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            FragmentActivity room = app.open(ClassRoomActivity.class, new Intent()
                    .putExtra("classroom_id", 1).putExtra("startat", "").putExtra("firebase_key", "cr-1"));
            assertTrue(AppStart.texts(room).toString(), AppStart.texts(room).contains("Questions Added: 1"));
            for (Fragment f : room.getSupportFragmentManager().getFragments())
                if (f instanceof CRConceptFragment) {
                    WebView concept = AppStart.find(f.getView(), WebView.class);
                    String shown = shadowOf(concept).getLastLoadDataWithBaseURL() != null
                            ? shadowOf(concept).getLastLoadDataWithBaseURL().data : shadowOf(concept).getLastLoadedUrl();
                    assertTrue(shown, shown.contains("Percent change"));
                    return;
                }
            throw new AssertionError("no concept page");
        }
    }
}
