// Stand-in for the YouTube player library's menu: a popup under the player view's menu button.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class YouTubePlayerMenu {
    private final PopupWindow popup;

    public YouTubePlayerMenu(View content) {
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void show(View anchor) {
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
