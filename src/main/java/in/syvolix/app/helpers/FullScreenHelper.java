package in.syvolix.app.helpers;

import android.app.Activity;
import android.view.View;

/**
 * Full screen for a video player: hides the system bars and the given views (toolbar, content around
 * the player), and brings them back. Built before the activity has a window, so it touches the window
 * only when called.
 */
public class FullScreenHelper {

    private final Activity activity;
    private final View[] views;

    public FullScreenHelper(Activity activity, View... views) {
        this.activity = activity;
        this.views = views;
    }

    public void enterFullScreen() {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setVisibility(View.GONE);
    }

    public void exitFullScreen() {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setVisibility(View.VISIBLE);
    }

    private void setVisibility(int visibility) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
