// Stand-in for the YouTube player library's view (a video renderer): shows which video is loaded, with full-screen and menu buttons; it plays nothing.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.menu.YouTubePlayerMenu;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements LifecycleEventObserver {
    private final List<YouTubePlayerListener> playerListeners = new ArrayList<>();
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private final TextView screen;
    private final TextView menuText;
    private final Button fullScreenButton;
    private final PlayerUiController uiController;
    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void loadVideo(String videoId, float startSeconds) {
            String shown = "YouTube video " + videoId + " from " + Math.round(startSeconds) + " s";
            screen.setText(shown);
            menuText.setText(shown);
        }
    };
    private boolean fullScreen;
    private int heightBeforeFullScreen;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        screen.setMinHeight((int) (180 * getResources().getDisplayMetrics().density));
        screen.setText("No video");
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menuText = new TextView(context);
        menuText.setBackgroundColor(Color.WHITE);
        menuText.setTextColor(Color.BLACK);
        menuText.setText("No video");
        YouTubePlayerMenu menu = new YouTubePlayerMenu(menuText);
        uiController = new PlayerUiController(menu);

        LinearLayout buttons = new LinearLayout(context);
        Button menuButton = new Button(context);
        menuButton.setText("Menu");
        menuButton.setOnClickListener(v -> menu.show(v));
        fullScreenButton = new Button(context);
        fullScreenButton.setText("Full screen");
        fullScreenButton.setOnClickListener(v -> {
            if (fullScreen) exitFullScreen();
            else enterFullScreen();
        });
        buttons.addView(menuButton);
        buttons.addView(fullScreenButton);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /** The stand-in is ready at once: the listener hears onReady on the next turn of the main thread. */
    public void addYouTubePlayerListener(YouTubePlayerListener listener) {
        playerListeners.add(listener);
        post(() -> {
            if (playerListeners.contains(listener)) listener.onReady(player);
        });
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        fullScreenListeners.add(listener);
    }

    public PlayerUiController getPlayerUiController() {
        return uiController;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void enterFullScreen() {
        if (fullScreen) return;
        fullScreen = true;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            heightBeforeFullScreen = params.height;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
        fullScreenButton.setText("Exit full screen");
        for (YouTubePlayerFullScreenListener l : new ArrayList<>(fullScreenListeners)) l.onYouTubePlayerEnterFullScreen();
    }

    public void exitFullScreen() {
        if (!fullScreen) return;
        fullScreen = false;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = heightBeforeFullScreen;
            setLayoutParams(params);
        }
        fullScreenButton.setText("Full screen");
        for (YouTubePlayerFullScreenListener l : new ArrayList<>(fullScreenListeners)) l.onYouTubePlayerExitFullScreen();
    }

    /** Follows the host's lifecycle: once it is destroyed, no listener is called again. */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Destroy only drops the listeners and closes the menu: the player stays usable and
        // loadVideo still changes the text, whereas the library's view releases its web player
        // here; other events are ignored.
        if (event == Lifecycle.Event.ON_DESTROY) {
            playerListeners.clear();
            fullScreenListeners.clear();
            uiController.getMenu().dismiss();
        }
    }
}
