/*
 * Shows a list in a dialog that fills the screen. onCreateView inflates the list layout and gives
 * its recycler view a vertical layout manager, onCreateDialog drops the window title, and onStart
 * sizes the window to the display and clears its background. getStatusBarHeight is a standalone
 * helper that reads the system status bar height.
 */
package in.syvolix.app.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;

public class DoubtFragment extends DialogFragment {

    RecyclerView rv;
    LinearLayout layout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.doubtslist_layout, container);
       layout = (LinearLayout)v.findViewById(R.id.main);
       rv = (RecyclerView)v.findViewById(R.id.my_recycler_view);
       rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        getDialog().setTitle("TV Shows");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Uses the platform's status_bar_height dimension when it exists; otherwise it converts the
     * default height in dp to pixels and rounds up. For example, 25 dp at density 1.5 is 37.5,
     * which is returned as 38.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();

        int statusHeight = resources.getIdentifier("status_bar_height", "dimen", "android");
        if(statusHeight > 0) {
            return resources.getDimensionPixelSize(statusHeight);
        }

        // fall back to the platform's default status bar height in dp
        final int defaultHeightDp = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25;
        float sbHeight =  defaultHeightDp * resources.getDisplayMetrics().density;

        return (int)Math.ceil(sbHeight);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog's content is set, which is why it
        // happens here as the dialog is created.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }


    @Override
    public void onStart() {
        super.onStart();

        WindowManager wm = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        } else {
            wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        Display dsp = wm.getDefaultDisplay();
        Point p = new Point();
        dsp.getSize(p);
        int height = p.y;
        int width = p.x;

        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // The window is stretched to the display size only on API 23 and above; older versions
            // keep the default layout but still lose the background.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                dialog.getWindow().setLayout(width, height);
            }
            dialog.getWindow().setBackgroundDrawable(null);
        }

    }
}
