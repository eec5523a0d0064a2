package in.syvolix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mikepenz.materialdrawer.Drawer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import in.syvolix.app.activities.MenuActivity;
import in.syvolix.app.fragments.SolutionsFragment;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.requests.LoginRequestVO;
import in.syvolix.app.services.SyvolixService;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import com.google.firebase.database.ServerRealtime;
import server.StubServer;

/**
 * Runs the app as its host does, against the stand-in server of stubs/server started here on a free port:
 * launches the manifest's launcher activity, lets the app run (main looper, server calls answered on it) and
 * starts each activity the app starts, until the app waits for the user. With a folder for shots, each screen
 * and dialog it reaches is printed (class name, visible text) and drawn to a PNG there. Used by StartApp (the
 * README's start command) and by the tests, with a user's steps (sign in, open a screen, tap, find a list, a view, text).
 */
public class AppStart implements AutoCloseable {
    private static final long QUIET_MS = 100, QUIET_CLOCK_MS = 1000, TIMEOUT_MS = 20000;

    private final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server;
    private final Path dataFile;
    private final File shots;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Set<Object> shown = new HashSet<>();
    /** The activities started, in order. */
    public final List<Activity> screens = new ArrayList<>();
    /** The last intent the app sent outside itself (a store page, a browser), or null. */
    public Intent leftFor;

    /**
     * @param latestVersion the server's latest app version in place of data.json's, or null
     * @param shots         where each screen is drawn (and printed), or null for neither
     */
    public AppStart(Float latestVersion, File shots) throws Exception {
        this.shots = shots;
        Path data = Paths.get(StubServer.DEFAULT_DATA);
        if (latestVersion != null) {
            JsonObject json;
            try (Reader in = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
                json = new Gson().fromJson(in, JsonObject.class);
            }
            json.addProperty("latest_version", latestVersion);
            data = Files.createTempFile("syvolix-data", ".json");
            try (Writer out = Files.newBufferedWriter(data, StandardCharsets.UTF_8)) {
                new Gson().toJson(json, out);
            }
        }
        dataFile = latestVersion != null ? data : null;
        server = new StubServer(0, data);
        server.setRealtime(new ServerRealtime()); // the server seeds and reads the tree the app's live screens use
        SyvolixService.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
        SyvolixService.setAuthToken(null);
        if (shots != null) {
            shots.mkdirs();
            for (File old : shots.listFiles())
                old.delete();
            System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "/ (data " + data + ")");
        }
    }


    /** Starts the launcher activity as the host does and follows the app; returns the last activity started. */
    public Activity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null)
            throw new IllegalStateException("The manifest names no MAIN/LAUNCHER activity");
        start(launcher);
        return follow();
    }

    /** Lets the app run and starts what it starts until it waits for the user; returns the last activity started. */
    public Activity follow() throws Exception {
        while (true) {
            settle();
            Activity current = screens.get(screens.size() - 1);
            if (shown.add(current))
                show(current.getClass().getName(), current.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && shown.add(dialog))
                show(current.getClass().getName() + " dialog", dialog.getWindow().getDecorView());
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                if (shots != null)
                    System.out.println("== the app waits for the user on " + current.getClass().getName());
                return current;
            }
            for (ActivityController<? extends Activity> c : controllers)
                if (c.get().isFinishing() && !c.get().isDestroyed())
                    c.pause().stop().destroy();
            ComponentName target = next.getComponent();
            if (target == null || !target.getPackageName().equals(app.getPackageName())) {
                leftFor = next;
                if (shots != null)
                    System.out.println("== leaves the app: " + next);
                continue;
            }
            if (app.getPackageManager().resolveActivity(next, 0) == null)
                throw new IllegalStateException(target.getClassName() + " is not declared in the manifest");
            start(next);
        }
    }

    /** Starts a screen with the intent its caller in the app puts, and follows the app as launch does. */
    public Activity open(Intent intent) throws Exception {
        start(intent);
        return follow();
    }

    /** Starts a screen with its caller's intent and follows the app as launch does; returns that screen. */
    public <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        int at = screens.size();
        open(intent.setClass(app, type));
        return type.cast(screens.get(at));
    }

    /** Signs a user in as LoginActivity does (the server's answer handed to SessionManager). */
    public void signIn(String email, String password) throws IOException {
        new SessionManager(app).loginUser(SyvolixService.getAPI().login(new LoginRequestVO(email, password)).execute().body());
    }

    /** Asha (data.json's verified user) signs in; with a course other than her "cat", she picks it first. */
    public void signIn(String course) throws IOException {
        signIn("asha@example.com", "asha-pass");
        if (!course.equals("cat"))
            SyvolixService.getAPI().courseselected(course).execute();
    }

    /** Taps a view and follows the app; returns the screen it waits on. */
    public Activity tap(View view) throws Exception {
        view.performClick();
        return follow();
    }

    /** Hands a finished screen's result to the screen that started it for a result, as the system does; follows the app. */
    public Activity returnResult(Activity caller, Activity finished) throws Exception {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        return follow();
    }

    /** Finishes loading each page under a view, as the device's WebView tells its client; then lets the app run. */
    public void pagesLoaded(View root) throws Exception {
        finishPages(root);
        settle();
    }

    /** Finishes loading each page under a view, as the device's WebView tells its client. */
    public static void finishPages(View root) {
        if (root instanceof WebView && shadowOf((WebView) root).getWebViewClient() != null)
            shadowOf((WebView) root).getWebViewClient().onPageFinished((WebView) root, "https://learning.example");
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                finishPages(((ViewGroup) root).getChildAt(i));
    }

    /** Answers a test window's questions (option n of page i, as the page's script hands it) and submits the test as the user confirms it. */
    public void submit(Activity window, int... options) throws Exception {
        pagesLoaded(window.getWindow().getDecorView());
        List<Fragment> pages = ((FragmentActivity) window).getSupportFragmentManager().getFragments();
        for (int i = 0; i < options.length; i++)
            js(pages.get(i).getView().findViewById(R.id.question), "onOptionClicked", options[i]);
        window.findViewById(R.id.submit_button).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    /** A tap inside a page: calls the page's JavaScript bridge as the page's script would. */
    public static void js(WebView page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("jsInterface");
        for (Method m : bridge.getClass().getDeclaredMethods())
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        throw new NoSuchMethodException(method);
    }

    /** Taps a button of the dialog on top (an AlertDialog's BUTTON_POSITIVE/NEGATIVE, or a view of its layout by id). */
    public static void tapDialog(int buttonOrId) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d instanceof AlertDialog && buttonOrId < 0 ? ((AlertDialog) d).getButton(buttonOrId) : d.findViewById(buttonOrId);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the side menu's entry with this identifier, as a user does, and returns what the app started (or null). */
    public static Intent tapMenu(Activity home, long identifier) throws Exception {
        Field f = MenuActivity.class.getDeclaredField("drawer");
        f.setAccessible(true);
        Drawer drawer = (Drawer) f.get(home);
        drawer.openDrawer();
        row(drawer.getRecyclerView(), drawer.getPosition(identifier)).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** The first shown view of a type under a view (the view itself included). */
    public static <V extends View> V find(View root, Class<V> type) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** The first shown list under a view (the view itself included), laid out as a screen would so that its rows are bound. */
    public static RecyclerView list(View root) {
        RecyclerView list = find(root, RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The view of row i of the first shown list under a view. */
    public static View row(View root, int i) {
        return list(root).findViewHolderForAdapterPosition(i).itemView;
    }

    public static View row(Activity screen, int i) {
        return row(screen.getWindow().getDecorView(), i);
    }

    /** The number of rows of a screen's list, or -1 while it has no adapter. */
    public static int count(Activity screen, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(listId)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    public StubServer server() {
        return server;
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        screens.add(controller.get());
    }

    /**
     * Runs the main looper, its clock passing, until no server call is open, no other thread runs the app's code or a
     * request, and nothing happens for a while: QUIET_CLOCK_MS on the looper's clock and QUIET_MS in real time.
     */
    public void settle() throws InterruptedException {
        Dispatcher calls = ((OkHttpClient) SyvolixService.getRetro().callFactory()).dispatcher();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis(), quietSince = start, quietClock = 0;
        while (System.currentTimeMillis() - quietSince < QUIET_MS || quietClock < QUIET_CLOCK_MS) {
            if (System.currentTimeMillis() - start > TIMEOUT_MS)
                throw new IllegalStateException("The app did not settle in " + TIMEOUT_MS / 1000 + " s");
            main.idleFor(Duration.ofMillis(50));
            quietClock += 50;
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0 || !main.isIdle() || working()) {
                quietSince = System.currentTimeMillis();
                quietClock = 0;
            }
            Thread.sleep(5);
        }
    }

    /** Whether another thread runs (or sleeps in) the app's code, or runs a Volley request or a Glide load. */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = t.getKey().getState();
            StackTraceElement[] stack = t.getValue();
            boolean sleeps = state == Thread.State.TIMED_WAITING && stack.length > 0 && stack[0].getMethodName().startsWith("sleep");
            if (t.getKey() == Thread.currentThread() || !(state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED || sleeps))
                continue;
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith("in.syvolix.") || (!sleeps && (frame.getClassName().startsWith("com.android.volley.")
                        || frame.getClassName().startsWith("com.bumptech.glide."))))
                    return true;
        }
        return false;
    }

    /** Draws a screen frame by frame for half a second of the app's time, as the device does, so what moves as it is drawn (a drawer sliding open) gets there. */
    public static void draw(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(new Canvas(frame));
        }
    }

    /** Selects tab i of a tabbed screen's pager (R.id.container) and returns that tab's view once the app has settled. */
    public View tab(Activity screen, int i) throws InterruptedException {
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.container);
        pager.setCurrentItem(i);
        settle();
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The visible text under a view, in layout order; an empty text field gives its hint in brackets. */
    /** Asks a doubt on the first solution of a score-and-solutions screen, then turns back to its Score tab before the reply comes. */
    public void askDoubtFromScoreTab(Activity solutions, String text) throws Exception {
        pagesLoaded(tab(solutions, 1));
        View page = null;
        for (Fragment f : ((FragmentActivity) solutions).getSupportFragmentManager().getFragments())
            if (f instanceof SolutionsFragment)
                page = f.getChildFragmentManager().getFragments().get(0).getView();
        ((EditText) page.findViewById(R.id.input_doubt)).setText(text);
        page.findViewById(R.id.submit_doubt).performClick();
        ((TabLayout) solutions.findViewById(R.id.tabs)).getTabAt(0).select();
        settle();
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The visible text of the dialog on top. */
    public static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0)
                out.add(text.getText().toString());
            else if (text instanceof EditText && text.getHint() != null)
                out.add("[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    private void show(String name, View root) throws IOException {
        if (shots == null)
            return;
        System.out.println("== " + name);
        for (String text : texts(root))
            System.out.println("   " + text.replace("\n", "\n   "));
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            System.out.println("   (nothing laid out to draw)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(shots, String.format("%02d-%s.png", shown.size(), name.substring(name.lastIndexOf('.') + 1).replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png);
    }

    @Override
    public void close() throws IOException {
        // the app's dialogs keep one static instance: ending every screen frees them for the next test
        for (ActivityController<? extends Activity> c : controllers)
            if (!c.get().isDestroyed())
                c.pause().stop().destroy();
        server.stop();
        if (dataFile != null)
            Files.deleteIfExists(dataFile);
    }
}
