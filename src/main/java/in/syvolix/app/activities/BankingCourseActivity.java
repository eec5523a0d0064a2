/*
 * Builds the banking course screen as a tabbed page of eight fragments, each created from a slug
 * and a course identifier. The course slug is set in mCourseSlug before super.onCreate runs, so it
 * is already in place during the base setup. The view pager's offscreen limit is set afterwards,
 * once super.onCreate has run and the pager field is available.
 */
package in.syvolix.app.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import in.syvolix.app.R;
import in.syvolix.app.fragments.DailyTestsFragment;
import in.syvolix.app.fragments.MockSeriesFragment;
import in.syvolix.app.fragments.PracticeFragment;
import in.syvolix.app.fragments.VideosFragment;

import java.util.LinkedHashMap;

public class BankingCourseActivity extends MenuTabbedActivity {

    @Override
    protected int getSelection() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.mCourseSlug = getResources().getString(R.string.banking_course_slug);

        super.onCreate(savedInstanceState);
        // With eight tabs, a limit of 7 keeps up to seven pages on each side of the current one.
        // From tab 0 that covers tabs 1 to 7, and from tab 7 it covers tabs 0 to 6, so no created
        // tab is torn down when switching.
        super.viewPager.setOffscreenPageLimit(7);
    }

    @Override
    protected LinkedHashMap<String, Fragment> getTabs() {
        // The LinkedHashMap iterates in insertion order, QUOTIENT first and GK TESTS last.
        LinkedHashMap<String, Fragment> hashmap = new LinkedHashMap<>();
        hashmap.put("QUOTIENT", DailyTestsFragment.newInstance(getResources().getString(R.string.banking_quotient_slug), "banking"));
        hashmap.put("PAST PAPERS", MockSeriesFragment.newInstance("banking-previous", "banking"));
        hashmap.put("MOCKS", MockSeriesFragment.newInstance("banking-mocks", "banking"));
        // This entry passes the course slug from string resources as its second argument, while
        // most others pass the literal "banking".
        hashmap.put("Sectional Tests", MockSeriesFragment.newInstance("banking_sectional_tests", getResources().getString(R.string.banking_course_slug)));
        hashmap.put("PRACTICE", PracticeFragment.newInstance(getResources().getString(R.string.banking_course_slug)));
        hashmap.put("COMPUTER AWARENESS", DailyTestsFragment.newInstance("computer-awareness-tests", "banking"));
        hashmap.put("VIDEOS", VideosFragment.newInstance(getResources().getString(R.string.banking_course_slug)));
        hashmap.put("GK TESTS", DailyTestsFragment.newInstance(getResources().getString(R.string.gk_slug), "banking"));
        return hashmap;
    }
}
