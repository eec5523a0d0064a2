// Stand-in for the YouTube player library's UI controller: gives the player view's menu.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.menu.YouTubePlayerMenu;

public class PlayerUiController {
    private final YouTubePlayerMenu menu;

    public PlayerUiController(YouTubePlayerMenu menu) {
        this.menu = menu;
    }

    public YouTubePlayerMenu getMenu() {
        return menu;
    }
}
