package in.syvolix.app.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.Drawer;

import java.lang.reflect.Field;

import in.syvolix.app.AppStart;
import in.syvolix.app.activities.MenuActivity;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.requests.LoginRequestVO;
import in.syvolix.app.services.SyvolixService;
import org.robolectric.RuntimeEnvironment;
import server.StubServer;

/** Shared steps of the home, menu and link tests: a signed-in user, the server's state, the drawer. */
final class Homes {
    private Homes() {
    }

    /** Asha (data.json's verified user) signs in; with a course other than her "cat", she picks it first. */
    static void signIn(String course) throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).loginUser(
                SyvolixService.getAPI().login(new LoginRequestVO("asha@example.com", "asha-pass")).execute().body());
        if (!course.equals("cat"))
            SyvolixService.getAPI().courseselected(course).execute();
    }

    static StubServer server(AppStart start) throws Exception {
        Field f = AppStart.class.getDeclaredField("server");
        f.setAccessible(true);
        return (StubServer) f.get(start);
    }

    static int count(Activity a, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(id)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** The view of a list's row, the list laid out first as a screen would. */
    static View row(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the drawer entry with this identifier, as a user does, and returns what the app started (or null). */
    static Intent tapMenu(Activity home, long identifier) throws Exception {
        Field f = MenuActivity.class.getDeclaredField("drawer");
        f.setAccessible(true);
        Drawer drawer = (Drawer) f.get(home);
        drawer.openDrawer();
        RecyclerView list = drawer.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        list.findViewHolderForAdapterPosition(drawer.getPosition(identifier)).itemView.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
