/*
 * Opens the insurance course as two fixed, non-scrolling tabs, mocks and past papers, each a
 * MockSeriesFragment built from its own slug and "others".
 */
package in.syvolix.app.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import in.syvolix.app.R;
import in.syvolix.app.fragments.MockSeriesFragment;

import java.util.LinkedHashMap;

public class OthersCourseActivity extends MenuTabbedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the slug is already set while the superclass's
        // onCreate runs.
        mCourseSlug = getResources().getString(R.string.insurance_course_slug);
        super.onCreate(savedInstanceState);
        // A limit of 2 keeps both tab pages alive.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected LinkedHashMap<String, Fragment> getTabs() {
        LinkedHashMap<String, Fragment> fragments = new LinkedHashMap<>();
        fragments.put("MOCKS", MockSeriesFragment.newInstance("other-mocks", "others"));
        fragments.put("PAST PAPERS", MockSeriesFragment.newInstance("other-previous-papers", "others"));

        return fragments;
    }

    @Override
    protected int getSelection() {
        return 1;
    }

    @Override
    protected boolean isScrollable() {
        return false;
    }
}
