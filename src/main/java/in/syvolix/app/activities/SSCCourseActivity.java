/*
 * Shows the SSC course as five tabs returned by getTabs, whose LinkedHashMap keeps insertion
 * order, so the tabs appear in the order of the put calls.
 */
package in.syvolix.app.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import in.syvolix.app.R;
import in.syvolix.app.fragments.DailyTestsFragment;
import in.syvolix.app.fragments.MockSeriesFragment;
import in.syvolix.app.fragments.PracticeFragment;

import java.util.LinkedHashMap;

public class SSCCourseActivity extends MenuTabbedActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the inherited onCreate runs with the SSC slug already
        // assigned.
        mCourseSlug = getResources().getString(R.string.ssc_course_slug);
        super.onCreate(savedInstanceState);
        // A limit of 7 exceeds the five tabs, so once created each tab page is kept rather than
        // rebuilt when swiping.
        viewPager.setOffscreenPageLimit(7);
    }

    @Override
    protected int getSelection() {
        return 4;
    }

    @Override
    protected LinkedHashMap<String, Fragment> getTabs() {
        LinkedHashMap<String, Fragment> fragments = new LinkedHashMap<>();
        fragments.put("QUOTIENT", DailyTestsFragment.newInstance(getResources().getString(R.string.ssc_quotient_slug),"ssc"));
        fragments.put("PAST PAPERS", MockSeriesFragment.newInstance("ssc_previous",mCourseSlug));
        fragments.put("MOCKS", MockSeriesFragment.newInstance("ssc-mocks",mCourseSlug));
        fragments.put("STUDY MATERIAL", PracticeFragment.newInstance(getResources().getString(R.string.ssc_course_slug)));
        fragments.put("GK TESTS", DailyTestsFragment.newInstance(getResources().getString(R.string.gk_slug),"ssc"));
        return fragments;
    }


}
