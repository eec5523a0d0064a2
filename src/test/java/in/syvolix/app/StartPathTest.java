/*
 * Each test opens an AppStart whose first argument sets the version the server reports (null and
 * 0f are both tried). launch runs the app from its splash screen until it waits on a screen.
 * AppStart records each activity it sees in screens, in opening order. follow returns the screen
 * the app waits on next, or the same one if nothing new opened. The update check decides whether
 * the path goes on to login or stops at a dialog, and try-with-resources closes AppStart after
 * each test.
 */
package in.syvolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.syvolix.app.activities.LoginActivity;
import in.syvolix.app.activities.MainActivity;
import in.syvolix.app.activities.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start against the stand-in server, as its host starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * Turns the recorded screens into their classes, in order, so one assert can compare the whole
     * path.
     */
    private static List<Class<?>> classes(AppStart start) {
        List<Class<?>> out = new ArrayList<>();
        for (Activity a : start.screens)
            out.add(a.getClass());
        return out;
    }

    @Test
    public void newUserGoesFromTheSplashThroughTheUpdateCheckToLogin() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            Activity login = start.launch();
            assertEquals(Arrays.asList(SplashActivity.class, MainActivity.class, LoginActivity.class), classes(start));
            // Splash and main both finish on the way, so only login stays open.
            assertTrue(start.screens.get(0).isFinishing() && start.screens.get(1).isFinishing());
            assertTrue(AppStart.texts(login).containsAll(Arrays.asList("[Email]", "[Password]")));
            // With no version given, the test expects 2.6 stored as the latest version, the same
            // as the installed one, so no update is asked.
            assertEquals(2.6f, RuntimeEnvironment.getApplication().getSharedPreferences("UserDetails", Context.MODE_PRIVATE)
                    .getFloat("latest_version", 0), 0f);
        }
    }

    @Test
    public void newerVersionOnTheServerAsksToUpdate() throws Exception {
        try (AppStart start = new AppStart(2.7f, null)) {
            Activity splash = start.launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog shows the server's version in name_lv and the installed version in
            // name_iv.
            assertEquals("2.7", ((TextView) dialog.findViewById(R.id.name_lv)).getText().toString());
            assertEquals("2.6", ((TextView) dialog.findViewById(R.id.name_iv)).getText().toString());
            dialog.findViewById(R.id.update).performClick();
            // Update opens no new app screen: follow returns the splash, which finishes. leftFor
            // holds the view intent the app left with, a store page for the app's package id.
            assertEquals(splash, start.follow());
            assertTrue(splash.isFinishing());
            assertEquals(Intent.ACTION_VIEW, start.leftFor.getAction());
            assertTrue(start.leftFor.getDataString().endsWith("details?id=in.syvolix.app"));

            // Clearing leftFor lets the cancel path show that it opens nothing outside the app.
            start.leftFor = null;
            start.launch();
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
            start.follow();
            // screens keeps both launches, so a second splash follows the first. After cancel, the
            // path goes on through main to login.
            assertEquals(Arrays.asList(SplashActivity.class, SplashActivity.class, MainActivity.class, LoginActivity.class),
                    classes(start));
            assertNull(start.leftFor);
        }
    }

    @Test
    public void noVersionOnTheServerStillGoesOnToLogin() throws Exception {
        // A reported version of 0 leads down the same path as having nothing newer.
        try (AppStart start = new AppStart(0f, null)) {
            start.launch();
            assertEquals(Arrays.asList(SplashActivity.class, MainActivity.class, LoginActivity.class), classes(start));
        }
    }
}
