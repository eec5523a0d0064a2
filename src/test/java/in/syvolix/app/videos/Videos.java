package in.syvolix.app.videos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.AppStart;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.requests.LoginRequestVO;
import in.syvolix.app.services.SyvolixService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the app against the stand-in server with the data's first user signed in as LoginActivity does. */
class Videos implements AutoCloseable {
    final AppStart app;

    Videos() throws Exception {
        app = new AppStart(null, null);
        new SessionManager(RuntimeEnvironment.getApplication()).loginUser(
                SyvolixService.getAPI().login(new LoginRequestVO("asha@example.com", "asha-pass")).execute().body());
    }

    /** Starts a screen with its caller's intent and follows what it starts until the app waits; returns the last screen. */
    Activity open(Class<? extends Activity> type, Intent intent) throws Exception {
        app.screens.add(Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get());
        return app.follow();
    }

    /** The first shown RecyclerView under a view, laid out so that its rows are bound. */
    static RecyclerView list(View root) {
        RecyclerView rv = find(root, RecyclerView.class);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE)
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null)
                    return v;
            }
        return null;
    }

    @Override
    public void close() throws Exception {
        app.close();
    }
}
