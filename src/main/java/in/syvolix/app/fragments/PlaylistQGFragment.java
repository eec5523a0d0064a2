/*
 * newInstance stores the course slug, question-group id and playlist title as arguments, and
 * onCreate copies them into fields. onCreateView shows the title and wires the button. A click
 * reads the same fields and passes them to QuestionGroupActivity under the extra keys
 * "courseSlug", "qg_id" and "title". The fragment loads no data of its own.
 */
package in.syvolix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.syvolix.app.R;
import in.syvolix.app.activities.QuestionGroupActivity;

/**
 * A question group in a playlist: a page whose button opens the group's questions in
 * QuestionGroupActivity, as PlaylistESFragment opens an example set's.
 */
public class PlaylistQGFragment extends Fragment {
    /**
     * Keys for the arguments bundle only; the intent below uses different names, for instance
     * "courseSlug" instead of this one.
     */
    private static final String COURSE_SLUG = "course_slug";
    private static final String QG_ID = "qg_id";
    private static final String PLAYLIST_TITLE = "playlist_title";

    private String course_slug;
    /**
     * Stays 0 when the arguments are missing, and that 0 is then sent on as the group id.
     */
    private int qg_id;
    private String playlist_title;

    public PlaylistQGFragment() {
        // Required empty public constructor
    }

    public static PlaylistQGFragment newInstance(String course_slug, int qg_id, String playlist_title) {
        PlaylistQGFragment fragment = new PlaylistQGFragment();
        Bundle args = new Bundle();
        args.putString(COURSE_SLUG, course_slug);
        args.putInt(QG_ID, qg_id);
        args.putString(PLAYLIST_TITLE, playlist_title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            course_slug = getArguments().getString(COURSE_SLUG);
            qg_id = getArguments().getInt(QG_ID);
            playlist_title = getArguments().getString(PLAYLIST_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.playlist_qg_fragment, container, false);
        ((TextView) v.findViewById(R.id.qg_title)).setText(playlist_title);
        Button qg_btn = (Button) v.findViewById(R.id.qg_btn);
        qg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), QuestionGroupActivity.class);
                // These three extra names must match the ones QuestionGroupActivity reads; only
                // qg_id is the same as its argument key.
                intent.putExtra("courseSlug", course_slug);
                intent.putExtra("qg_id", qg_id);
                intent.putExtra("title", playlist_title);
                startActivity(intent);
            }
        });
        return v;
    }
}
