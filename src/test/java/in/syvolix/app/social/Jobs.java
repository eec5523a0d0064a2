package in.syvolix.app.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.requests.LoginRequestVO;
import in.syvolix.app.services.SyvolixService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: the app against the stand-in server with the data's first user signed in, and a user's taps. */
class Jobs implements AutoCloseable {
    final AppStart app;

    Jobs() throws Exception {
        app = new AppStart(null, null);
        new SessionManager(RuntimeEnvironment.getApplication()).loginUser(
                SyvolixService.getAPI().login(new LoginRequestVO("asha@example.com", "asha-pass")).execute().body());
    }

    /** Starts a screen with its caller's intent and follows what it starts until the app waits. */
    <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        app.screens.add(a);
        app.follow();
        return a;
    }

    /** Taps a view and follows the app; returns the screen it waits on. */
    Activity tap(View v) throws Exception {
        v.performClick();
        return app.follow();
    }

    /** Row i of the first list under a screen (laid out so that its rows are bound). */
    static View row(View root, int i) {
        RecyclerView rv = find(root, RecyclerView.class);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static View row(Activity a, int i) {
        return row(a.getWindow().getDecorView(), i);
    }

    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root) && root.isShown())
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null)
                    return v;
            }
        return null;
    }

    static List<String> texts(Activity a) {
        return AppStart.texts(a.getWindow().getDecorView());
    }

    static List<String> texts(View v) {
        return AppStart.texts(v);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Override
    public void close() throws Exception {
        app.close();
    }
}
