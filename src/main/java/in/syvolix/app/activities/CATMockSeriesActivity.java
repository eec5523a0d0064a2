/*
 * Shows a single course-content fragment, picked by the launching intent's extras, in a container
 * under a toolbar with an up button. onCreate reads the extras and sets the title, then
 * setFragment maps the "type" extra to one fragment, built with the series and course slugs.
 * showFragment swaps that fragment into the container.
 */
package in.syvolix.app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import in.syvolix.app.R;
import in.syvolix.app.fragments.DailyTestsFragment;
import in.syvolix.app.fragments.MockSeriesFragment;
import in.syvolix.app.fragments.NotesFragment;
import in.syvolix.app.fragments.PracticeFragment;
import in.syvolix.app.fragments.VideoPlayListFragment;

public class CATMockSeriesActivity extends BaseLoggedInActivity {
    private String title;
    private String type, course_slug, series_slug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            series_slug = bundle.getString("series_slug");
            type = bundle.getString("type");
            // Missing extras fall back to course "cat" and title "MBA". The two slugs and "type"
            // have no defaults.
            course_slug = bundle.getString("course_slug", "cat");
            title = bundle.getString("title", "MBA");
        }
        setTitle(title);
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        setFragment();
    }

    public void setFragment() {
        // Matching is exact and case-sensitive; a type such as "mock" or any unlisted value adds
        // no fragment, leaving the container empty.
        switch (type) {
            case "PRACTICE":
                showFragment(PracticeFragment.newInstance(course_slug));
                break;
            case "MOCK":
                showFragment(MockSeriesFragment.newInstance(series_slug, course_slug));
                break;
            case "NOTES":
                showFragment(NotesFragment.newInstance(course_slug));
                break;
            case "VIDEO":
                showFragment(VideoPlayListFragment.newInstance(course_slug));
                break;
            case "DAILYTEST":
                showFragment(DailyTestsFragment.newInstance(series_slug, course_slug));
                break;
        }
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in the container, so repeated calls swap the
        // content rather than stacking it. No back-stack entry is added, so Back does not return
        // to the previous fragment.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow has an action: it finishes the activity. True is returned
        // for every item, so all selections count as handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }
}
