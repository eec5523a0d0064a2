/*
 * Course screen for insurance: it sets the insurance course slug and supplies two MocksFragmentNew
 * tabs to the inherited tabbed layout, one for mocks and one for past papers, both tagged
 * insurance.
 */
package in.syvolix.app.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import in.syvolix.app.R;
import in.syvolix.app.fragments.MocksFragmentNew;

import java.util.LinkedHashMap;

public class InsuranceCourseActivity extends MenuTabbedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the slug is already in place when the inherited onCreate
        // runs.
        mCourseSlug = getResources().getString(R.string.insurance_course_slug);
        super.onCreate(savedInstanceState);
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected LinkedHashMap<String, Fragment> getTabs() {
        // A LinkedHashMap keeps insertion order, so MOCKS comes before PAST PAPERS.
        LinkedHashMap<String, Fragment> fragments = new LinkedHashMap<>();
        fragments.put("MOCKS", MocksFragmentNew.newInstance(getResources().getString(R.string.insurance_mock_slug),"insurance"));
        fragments.put("PAST PAPERS", MocksFragmentNew.newInstance(getResources().getString(R.string.insurance_previous_papers_slug),"insurance"));
        return  fragments;
    }

    @Override
    protected int getSelection() {
        return 1;
    }
}
