/*
 * newInstance stores a layout resource id in the arguments and onCreateView inflates exactly that
 * layout, so one class serves every slide.
 */
package in.syvolix.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * One intro slide: shows the layout given to newInstance.
 */
public class SlideFragment extends Fragment {
    private static final String ARG_LAYOUT_ID = "layout";

    public SlideFragment() {
        // Required empty public constructor
    }

    public static SlideFragment newInstance(int layoutResId) {
        SlideFragment slideFragment = new SlideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, layoutResId);
        slideFragment.setArguments(args);
        return slideFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Depends on newInstance: a fragment built any other way has no arguments, and
        // getArguments() is then null.
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT_ID), container, false);
    }
}
