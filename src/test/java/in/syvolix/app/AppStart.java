package in.syvolix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
 * README's start command) and StartPathTest.
 */
public class AppStart implements AutoCloseable {
    private static final long QUIET_MS = 700, TIMEOUT_MS = 20000;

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

    public StubServer server() {
        return server;
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        screens.add(controller.get());
    }

    /** Runs the main looper, time passing, until no server call is open and nothing happens for a while. */
    public void settle() throws InterruptedException {
        Dispatcher calls = ((OkHttpClient) SyvolixService.getRetro().callFactory()).dispatcher();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis(), quietSince = start;
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            if (System.currentTimeMillis() - start > TIMEOUT_MS)
                throw new IllegalStateException("The app did not settle in " + TIMEOUT_MS / 1000 + " s");
            main.idleFor(Duration.ofMillis(50));
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0 || !main.isIdle())
                quietSince = System.currentTimeMillis();
            Thread.sleep(20);
        }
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
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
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
