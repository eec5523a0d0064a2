/*
 * Hosts DailyTestsFragment for one test series, passing on the "series_slug" and "course_slug"
 * extras from the intent, under a fixed "Practice" title.
 */
package in.syvolix.app.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import in.syvolix.app.R;
import in.syvolix.app.fragments.DailyTestsFragment;

/**
 * The tests of one practice test series (a row of OmetPracticeFragment), listed by DailyTestsFragment.
 */
public class PracticeTestseriesActivity extends BaseLoggedInActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Practice");

        Bundle bundle = getIntent().getExtras();
        // Either slug is null when its extra is absent; both go unchanged into
        // DailyTestsFragment.newInstance.
        String series_slug = bundle.getString("series_slug");
        String course_slug = bundle.getString("course_slug");
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, DailyTestsFragment.newInstance(series_slug, course_slug))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity; true is returned for every item, whether it was handled or
        // not.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
