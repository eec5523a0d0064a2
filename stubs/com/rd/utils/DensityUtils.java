// Stand-in for PageIndicatorView's DensityUtils: dp to pixels on this screen.
package com.rd.utils;

import android.content.res.Resources;

public class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
