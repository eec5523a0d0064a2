/*
 * Shows the practice goal for one playlist topic. The course slug, topic id, required question
 * count and playlist id come in through the fragment arguments and are posted to the
 * topic-playlist endpoint. The reply switches the layout between a goal-met state with a solutions
 * button and an in-progress state with a test button. getTestDetails runs once the views are
 * bound, and runs again when the test activity started with request code 998 returns, so the goal
 * status refreshes after each test.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.activities.TopicPracticeActivity;
import in.syvolix.app.activities.TopicTestWindowActivity;
import in.syvolix.app.requests.PlaylistTopicRequestVO;
import in.syvolix.app.responses.PlayListTopicResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistTopicFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate; if a key changes on only one
     * side, the matching field silently keeps its default (null or 0).
     */
    private static final String COURSE_SLUG = "course_slug";
    private static final String TOPIC_QUS = "TOPIC_QUS";
    private static final String TOPIC_ID = "TOPIC_ID";
    private static final String PlAYLIST_ID = "PlAYLIST_ID";
    TextView title, topic_msg;
    ImageView goal_icon, goal_met;
    Button test_btn, soln_btn;
    /**
     * topic_title is set only from a response, so it stays null until the first successful call;
     * both the progress message and the solutions intent read it.
     */
    private String topic_title, course_slug;
    private int topic_qus, topic_id, playlist_id;

    private PlaylistESFragment.OnFragmentInteractionListener mListener;

    public PlaylistTopicFragment() {
    }

    /**
     * Packs every value into the arguments Bundle so it survives recreation through the empty
     * constructor; for example, newInstance(7, 20, slug, 3) asks for a goal of 20 questions on
     * topic 7 of playlist 3.
     */
    public static PlaylistTopicFragment newInstance(int topic_id, int topic_qus, String course_slug, int playlist_id) {
        PlaylistTopicFragment fragment = new PlaylistTopicFragment();
        Bundle args = new Bundle();

        args.putString(COURSE_SLUG, course_slug);
        args.putInt(TOPIC_QUS, topic_qus);
        args.putInt(TOPIC_ID, topic_id);
        args.putInt(PlAYLIST_ID, playlist_id);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the slug stays null and the ints stay 0, yet getTestDetails still
        // sends a request built from those defaults.
        if (getArguments() != null) {
            course_slug = getArguments().getString(COURSE_SLUG);
            topic_id = getArguments().getInt(TOPIC_ID);
            topic_qus = getArguments().getInt(TOPIC_QUS);
            playlist_id = getArguments().getInt(PlAYLIST_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.playlist_topic_layout, container, false);
        title = v.findViewById(R.id.title);
        goal_icon = v.findViewById(R.id.goal_icon);
        goal_met = v.findViewById(R.id.goal_met);
        test_btn = v.findViewById(R.id.test_btn);
        soln_btn = v.findViewById(R.id.soln_btn);
        topic_msg = v.findViewById(R.id.topic_msg);
        // The request starts only after every view field is bound, because the callback writes
        // straight into these views.
        getTestDetails();
        return v;
    }

    public void getTestDetails() {
        PlaylistTopicRequestVO playlistTopicRequestVO = new PlaylistTopicRequestVO(course_slug, playlist_id, topic_id, topic_qus);
        SyvolixService.getAPI().getTopicPlaylist(playlistTopicRequestVO).enqueue(new Callback<PlayListTopicResponseVO>() {
            @Override
            public void onResponse(Call<PlayListTopicResponseVO> call, Response<PlayListTopicResponseVO> response) {
                // The body is handled only when checkForUpgrades returns true; either way,
                // execution falls through to setContentShown below.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        PlayListTopicResponseVO playListTopicResponseVO = response.body();
                        topic_title = playListTopicResponseVO.title;
                        title.setText(topic_title + " Practice Goal");
                        // Each branch sets the visibility of both icons and both buttons, so a
                        // reload after a test moves cleanly from one state to the other. For
                        // example, with topic_qus 20 and questions_answered 12, the else branch
                        // shows "Solve 20 Questions from X" and "currently solved 12".
                        if (playListTopicResponseVO.topic_completed) {
                            goal_met.setVisibility(View.VISIBLE);
                            goal_icon.setVisibility(View.GONE);
                            topic_msg.setText("You have met the practice goal of " + Integer.toString(topic_qus) + " Questions from " + topic_title);
                            soln_btn.setVisibility(View.VISIBLE);
                            test_btn.setVisibility(View.GONE);
                            soln_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The solutions screen gets snake_case extra keys, while the
                                    // test screen below gets camelCase keys; each set must stay as
                                    // its receiving activity expects.
                                    Intent i = new Intent(SyvolixApplication.getContext(), TopicPracticeActivity.class);
                                    i.putExtra("topic_id", topic_id);
                                    i.putExtra("course_slug", course_slug);
                                    i.putExtra("topic_title", topic_title);
                                    startActivity(i);
                                }
                            });
                        } else {
                            goal_met.setVisibility(View.GONE);
                            goal_icon.setVisibility(View.VISIBLE);
                            topic_msg.setText("Solve " + Integer.toString(topic_qus) + " Questions from " + topic_title + ".\nYou have currently solved " + Integer.toString(playListTopicResponseVO.questions_answered) + " Questions from this topic.");
                            soln_btn.setVisibility(View.GONE);
                            test_btn.setVisibility(View.VISIBLE);
                            test_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(SyvolixApplication.getContext(), TopicTestWindowActivity.class);
                                    i.putExtra("topicId", topic_id);
                                    i.putExtra("courseSlug", course_slug);
                                    // Request code 998 must match the case in onActivityResult,
                                    // which is what triggers the reload after a test.
                                    startActivityForResult(i, 998);
                                }
                            });

                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                // This runs whether the body was rendered, was empty or was skipped, so the
                // content area is always shown once a response arrives.
                setContentShown(true);
            }

            @Override
            public void onFailure(Call<PlayListTopicResponseVO> call, Throwable t) {
                // On a network failure only a toast appears, and the views keep whatever the
                // layout or an earlier response left in them.
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                setContentShown(true);
            }
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After recreation with saved state, the content is shown at once instead of waiting for
        // the new request to finish.
        if (savedInstanceState != null && getView() != null) {
            setContentShown(true);
        }
    }

    public void onButtonPressed(Uri uri) {
        // The URI is forwarded only while a listener is set, and the call is dropped otherwise.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference on detach keeps the fragment from holding on to its host.
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Callback for passing interactions from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is ignored, and resultCode is not checked, so a cancelled test
        // still reloads the goal status.
        switch (requestCode) {
            // Returning from the topic test: reload the goal status
            case 998:
                getTestDetails();
                break;
        }
    }
}
