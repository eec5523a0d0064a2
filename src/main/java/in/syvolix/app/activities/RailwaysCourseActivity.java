/*
 * Railways course screen built on MenuTabbedActivity. It sets the course slug, supplies five tab
 * fragments keyed by their titles in display order, and keeps all of them alive in the pager. Two
 * tabs take the course slug and two the literal "railways".
 */
package in.syvolix.app.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import in.syvolix.app.R;
import in.syvolix.app.fragments.DailyTestsFragment;
import in.syvolix.app.fragments.MockSeriesFragment;
import in.syvolix.app.fragments.PracticeFragment;

import java.util.LinkedHashMap;

/**
 * Activity for the Railways course
 */

public class RailwaysCourseActivity extends MenuTabbedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the slug is already in place during the base class's setup;
        // getTabs also passes it to two tabs.
        mCourseSlug = getResources().getString(R.string.railways_course_slug);
        super.onCreate(savedInstanceState);
        // Five pages on each side cover the other four tabs, so every tab fragment is kept once
        // created.
        viewPager.setOffscreenPageLimit(5);
    }

    @Override
    protected LinkedHashMap<String, Fragment> getTabs() {
        // LinkedHashMap keeps insertion order, so tabs appear in the order they are put here.
        LinkedHashMap<String, Fragment> tabFragments = new LinkedHashMap<String, Fragment>();
        tabFragments.put("QUOTIENT", DailyTestsFragment.newInstance(getResources().getString(R.string.railways_quotient_slug), "railways"));
        tabFragments.put("PAST PAPERS",MockSeriesFragment.newInstance(getResources().getString(R.string.railways_previous_papers_slug), mCourseSlug));
        tabFragments.put("MOCKS", MockSeriesFragment.newInstance(getResources().getString(R.string.railways_mock_slug), mCourseSlug));
        tabFragments.put("STUDY MATERIAL", PracticeFragment.newInstance(getResources().getString(R.string.railways_course_slug)));
        tabFragments.put("GK TESTS", DailyTestsFragment.newInstance(getResources().getString(R.string.gk_slug), "railways"));
        return tabFragments;
    }

    @Override
    protected int getSelection() {
        return 3;
    }

}
