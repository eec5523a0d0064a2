/*
 * Defines the tabs of the CAT course screen as an ordered map of titles to fragments for the
 * tabbed parent to show. Most tabs are keyed by the CAT course slug from resources. The test tabs
 * use fixed series slugs such as "previous-mba-papers" and "mba-mocks" with the course name "cat".
 */
package in.syvolix.app.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import in.syvolix.app.R;
import in.syvolix.app.fragments.BatchesFragment;
import in.syvolix.app.fragments.DailyTestsFragment;
import in.syvolix.app.fragments.MockSeriesFragment;
import in.syvolix.app.fragments.NotesFragment;
import in.syvolix.app.fragments.PracticeFragment;
import in.syvolix.app.fragments.VideoPlayListFragment;

import java.util.LinkedHashMap;

public class CATCourseActivity extends MenuTabbedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The slug is assigned before super.onCreate so it is already set when the parent's setup
        // runs.
        mCourseSlug = getResources().getString(R.string.cat_course_slug);
        super.onCreate(savedInstanceState);
        // With a limit of 9 and nine tabs, every tab stays loaded on both sides of the current
        // one, so switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(9);
    }

    @Override
    protected LinkedHashMap<String, Fragment> getTabs() {
        // LinkedHashMap keeps insertion order, so tabs appear in the order they are put here.
        // Reordering these lines reorders the tabs.
        LinkedHashMap<String, Fragment> tabs = new LinkedHashMap<>();
        tabs.put("BATCHES", BatchesFragment.newInstance(getResources().getString(R.string.cat_course_slug)));
        tabs.put("DAILY TARGET", DailyTestsFragment.newInstance(getResources().getString(R.string.cat_quotient_slug), "cat"));
        tabs.put("PAST PAPERS", MockSeriesFragment.newInstance("previous-mba-papers", "cat"));
        tabs.put("MOCKS", MockSeriesFragment.newInstance("mba-mocks", "cat"));
        tabs.put("VIDEOS", VideoPlayListFragment.newInstance(getResources().getString(R.string.cat_course_slug)));
        tabs.put("PRACTICE", PracticeFragment.newInstance(getResources().getString(R.string.cat_course_slug)));
        tabs.put("NOTES", NotesFragment.newInstance(getResources().getString(R.string.cat_course_slug)));
        // Unlike the other test tabs, this one passes the course slug resource rather than the
        // literal "cat" as its second argument.
        tabs.put("SECTIONAL TESTS", MockSeriesFragment.newInstance("cat_sectional_tests", getResources().getString(R.string.cat_course_slug)));
        tabs.put("GK TESTS", DailyTestsFragment.newInstance(getResources().getString(R.string.gk_slug), "cat"));
        return tabs;
    }

    @Override
    protected int getSelection() {
        return 1;
    }
}
