package in.syvolix.app.tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;

import in.syvolix.app.AppStart;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.requests.LoginRequestVO;
import in.syvolix.app.services.SyvolixService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the app against the stand-in server with a signed-in user, and a user's taps on lists and pages. */
class Jobs implements AutoCloseable {
    final AppStart app;

    /** Starts the server and signs in the data's first user as LoginActivity does. */
    Jobs() throws Exception {
        app = new AppStart(null, null);
        new SessionManager(RuntimeEnvironment.getApplication()).loginUser(
                SyvolixService.getAPI().login(new LoginRequestVO("asha@example.com", "asha-pass")).execute().body());
    }

    /** Starts a screen with the caller's intent and follows what it starts until the app waits. */
    <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        app.screens.add(a);
        app.follow();
        return a;
    }

    /** Hands a finished screen's result to the screen that started it for a result, as the system does; follows the app. */
    Activity returnResult(Activity caller, Activity finished) throws Exception {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        return app.follow();
    }

    /** Taps row i of the first list under a screen and follows the app. */
    Activity tapRow(Activity screen, int i) throws Exception {
        list(screen.getWindow().getDecorView()).findViewHolderForAdapterPosition(i).itemView.performClick();
        return app.follow();
    }

    /** The first RecyclerView under a view, laid out so that its rows are bound. */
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

    /** A tap inside a page: calls the page's JavaScript bridge as the page's script would. */
    static void js(WebView page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("jsInterface");
        for (Method m : bridge.getClass().getDeclaredMethods())
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        throw new NoSuchMethodException(method);
    }

    /** Finishes loading each page under a view, as the device's WebView tells its client; then lets the app run. */
    void pagesLoaded(View root) throws Exception {
        if (root instanceof WebView && shadowOf((WebView) root).getWebViewClient() != null)
            shadowOf((WebView) root).getWebViewClient().onPageFinished((WebView) root, "https://learning.example");
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                pagesLoaded(((ViewGroup) root).getChildAt(i));
        app.settle();
    }

    /** Taps a button of the dialog on top (an AlertDialog's YES/NO, or a view of its layout by id). */
    static void tapDialog(int buttonOrId) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View v = d instanceof androidx.appcompat.app.AlertDialog && buttonOrId < 0
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(buttonOrId) : d.findViewById(buttonOrId);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static java.util.List<String> texts(Activity a) {
        return AppStart.texts(a.getWindow().getDecorView());
    }

    static java.util.List<String> dialogTexts() {
        return AppStart.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Override
    public void close() throws Exception {
        app.close();
    }
}
