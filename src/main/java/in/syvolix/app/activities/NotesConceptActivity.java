/*
 * Shows one notes concept: it reads the concept id, course slug and title from the intent and
 * hosts a PlaylistNoteFragment for them in the shared activity_cat layout.
 */
package in.syvolix.app.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import in.syvolix.app.R;
import in.syvolix.app.fragments.PlaylistNoteFragment;

/**
 * A notes (text) concept, the counterpart of VideoConceptActivity: PlaylistNoteFragment loads the
 * concept with its bookmark and doubts.
 */
public class NotesConceptActivity extends BaseLoggedInActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // getInt yields 0 when "concept_id" is absent; mCourseSlug is the inherited field, and it
        // is set before the fragment is built.
        int conceptId = extras.getInt("concept_id");
        mCourseSlug = extras.getString("courseSlug");
        setTitle(extras.getString("concept_title"));
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding another one would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, PlaylistNoteFragment.newInstance(conceptId, mCourseSlug))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
