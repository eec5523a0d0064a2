package in.syvolix.app.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import in.syvolix.app.R;

/**
 * The course choice as a fragment (CourseSelectionActivity shows the same layout on its own).
 * Its host implements CourseFragmentInteractionListener.
 */
public class CourseSelectionFragment extends Fragment {

    public CourseSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_selection, container, false);
    }

    public interface CourseFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
