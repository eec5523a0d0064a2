/*
 * The activity reads object_pk and content_type from the launch intent. On a fresh start only, it
 * picks the playlist fragment for that content type and puts it in the fragment container. An
 * unknown or missing type shows an error toast and closes the screen. After a recreation nothing
 * is added, and the fragment manager restores the one placed before.
 */
package in.syvolix.app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import in.syvolix.app.R;
import in.syvolix.app.fragments.PlaylistCVFragment;
import in.syvolix.app.fragments.PlaylistNoteFragment;
import in.syvolix.app.fragments.PlaylistQuestionFragment;
import in.syvolix.app.fragments.PlaylistVideoFragment;

/**
 * One of the user's doubts in its place: the question, video or notes it was asked on (object_pk
 * of content_type), shown with its doubts and replies by the playlist fragment of that content.
 */
public class DoubtViewActivity extends BaseLoggedInActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubt_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Doubt");

        Bundle extras = getIntent().getExtras();
        // getInt gives 0 when the extra is absent.
        int object_pk = extras.getInt("object_pk");
        String content_type = extras.getString("content_type");
        // A recreated activity already holds its restored fragment, and replacing it again would
        // throw away that fragment's state.
        if (savedInstanceState != null)
            return;

        Fragment fragment;
        // A switch on a null String throws NullPointerException, so a null type becomes an empty
        // string and falls to default.
        switch (content_type != null ? content_type : "") {
            case "question":
                // The factories differ in argument order: the question and concept-video ones take
                // the slug first, the other two take the id first.
                fragment = PlaylistQuestionFragment.newInstance(mCourseSlug, object_pk, "", "");
                break;
            case "conceptvideo":
                fragment = PlaylistVideoFragment.newInstance(mCourseSlug, object_pk);
                break;
            case "classroomvideo":
                fragment = PlaylistCVFragment.newInstance(object_pk, mCourseSlug);
                break;
            case "notes":
                fragment = PlaylistNoteFragment.newInstance(object_pk, mCourseSlug);
                break;
            default:
                Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                finish();
                return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
