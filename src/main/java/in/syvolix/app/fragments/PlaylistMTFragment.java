/*
 * Shows the state of one mock test: it fetches the mock and the user's score for the id in its
 * arguments, then reveals either the score panel with a solution button or the instruction panel
 * with a start or continue button. Each button opens MockActivity for request 101 or opens
 * MockSolutionActivity. Results for 101 and 997 come back to onActivityResult, which redraws the
 * panels and can chain into the next section or straight into the solution screen. The course slug
 * and test id stored in fields travel with most launched screens. Content is hidden in
 * onActivityCreated and shown once the fetch answers.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.activities.MockActivity;
import in.syvolix.app.activities.MockSolutionActivity;
import in.syvolix.app.models.Score;
import in.syvolix.app.responses.MockResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistMTFragment extends BaseFragment {

    private static final String COURSE_SLUG = "course_slug";
    /**
     * The key text reads concept_id, but its value lands in test_id, which serves as the mock id
     * for the API call and for every launched screen.
     */
    private static final String TEST_ID = "concept_id";
    private String course_slug;
    private int test_id, concept_id;
    LinearLayout score_part, instrution_part;
    TextView scoreText, positive_score, negetive_score, correctqns, incorrectqns, timetaken;
    TextView exam_name, number_question, duration, total_question_str, positive_score_str, negative_score_str;
    String exam_name_str;
    /**
     * Last known score, set from the fetch or from a returned result; the solution button acts
     * only while this is non-null.
     */
    Score mScore;
    Button test_btn, solution_btn, continue_btn;
    /**
     * onButtonPressed forwards to this listener only when it is non-null, and onDetach clears it.
     */
    private PlaylistVideoFragment.OnFragmentInteractionListener mListener;

    public PlaylistMTFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go into the arguments bundle so they survive fragment recreation; onCreate reads
     * them back.
     */
    public static PlaylistMTFragment newInstance(int conceptId, String courseSlug) {
        PlaylistMTFragment fragment = new PlaylistMTFragment();
        Bundle args = new Bundle();
        args.putString(COURSE_SLUG, courseSlug);
        args.putInt(TEST_ID, conceptId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, course_slug stays null and test_id stays 0, so the fetch asks for
        // mock 0.
        if (getArguments() != null) {
            course_slug = getArguments().getString(COURSE_SLUG);
            test_id = getArguments().getInt(TEST_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.playlist_cr_fr_layout, container, false);

        score_part = (LinearLayout) view.findViewById(R.id.score_pannel);
        instrution_part = (LinearLayout) view.findViewById(R.id.instr_pannel);
        exam_name = view.findViewById(R.id.exam_label);
        number_question = view.findViewById(R.id.total_ques);
        positive_score_str = view.findViewById(R.id.posi_score);
        negative_score_str = view.findViewById(R.id.neg_score);
        total_question_str = view.findViewById(R.id.no_ques);
        duration = view.findViewById(R.id.total_time);
        positive_score = view.findViewById(R.id.score_posi);
        negetive_score = view.findViewById(R.id.score_neg);
        scoreText = view.findViewById(R.id.score_value);
        correctqns = view.findViewById(R.id.correctqns);
        incorrectqns = view.findViewById(R.id.incorrectqns);
        timetaken = view.findViewById(R.id.timetaken);
        test_btn = (Button) view.findViewById(R.id.test_btn);
        solution_btn = (Button) view.findViewById(R.id.solu_btn);
        continue_btn = (Button) view.findViewById(R.id.cont_btn);

        // Every panel and button starts hidden; the fetch callback reveals exactly one panel and
        // one matching button.
        instrution_part.setVisibility(View.GONE);
        score_part.setVisibility(View.GONE);

        test_btn.setVisibility(View.GONE);
        continue_btn.setVisibility(View.GONE);
        solution_btn.setVisibility(View.GONE);


        // Called on each view creation, so a recreated view fetches the mock again.
        getTestDetails();
        return view;
    }

    /**
     * Runs asynchronously through Retrofit's enqueue, and the callbacks update the views. No score
     * leads to instructions with a start button. An unevaluated score leads to instructions with a
     * continue button. An evaluated score leads to the score panel with a solution button.
     */
    public void getTestDetails() {
        SyvolixService.getAPI().getMock(test_id, null, true).enqueue(new Callback<MockResponseVO>() {
            @Override
            public void onResponse(Call<MockResponseVO> call, Response<MockResponseVO> response) {
                // The body is handled only when checkForUpgrades returns true; content is shown
                // afterwards either way.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        MockResponseVO mockResponseVO = response.body();
                        if (mockResponseVO.score != null) {
                            mScore = mockResponseVO.score;
                            if (mockResponseVO.score.is_evaluated) {
                                SetScoreUI(mScore);
                                showSolutionBtn();
                            } else {
                                // The title is kept in exam_name_str as well as written to the
                                // label by SetIntrustionUI.
                                exam_name_str = mockResponseVO.mock.title;
                                SetIntrustionUI(mockResponseVO);
                                showContBtn();
                            }
                        } else {
                            exam_name_str = mockResponseVO.mock.title;
                            SetIntrustionUI(mockResponseVO);
                            showStartBtn();
                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                // Reached for every HTTP response, including an empty body or a refused upgrade
                // check.
                setContentShown(true);
            }

            @Override
            public void onFailure(Call<MockResponseVO> call, Throwable t) {
                // A network failure leaves the content hidden and only shows a toast.
                setContentShown(false);
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // onActivityCreated has just hidden the content; a restored state shows it again without
        // waiting for the fetch.
        if (savedInstanceState != null) {
            setContentShown(true);
        }
    }

    public void onButtonPressed(Uri uri) {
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
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides content until the fetch callback calls setContentShown(true).
        setContentShown(false);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The parameter shadows the field, so this only draws the score; callers assign mScore
     * themselves.
     */
    public void SetScoreUI(Score mScore) {
        instrution_part.setVisibility(View.GONE);
        score_part.setVisibility(View.VISIBLE);
        // The score is a double, so a whole score shows with a decimal, such as 12.0.
        scoreText.setText(Double.toString(mScore.score));
        correctqns.setText(Integer.toString(mScore.correct));
        incorrectqns.setText(Integer.toString(mScore.wrong));
        // Minutes do not wrap at 60, so whole hours are kept: 3725 seconds displays as 62 mins 5
        // secs.
        int sec = mScore.seconds % 60;
        int min = (int) (mScore.seconds / 60);
        timetaken.setText(Integer.toString(min) + " mins " + Integer.toString(sec) + "  secs");

    }

    /**
     * Switches to the instruction panel and fills it from the mock itself, not from any score.
     */
    public void SetIntrustionUI(MockResponseVO mockResponseVO) {
        instrution_part.setVisibility(View.VISIBLE);
        score_part.setVisibility(View.GONE);
        // Duration is taken as seconds and split into whole minutes and leftover seconds: 125
        // gives min 2 and sec 5, shown as 2mins 05secs.
        int min = (int) (mockResponseVO.mock.duration / 60);
        int sec = (int) (mockResponseVO.mock.duration % 60);
        // The question-count row is relabelled to show the number of sections, and the marking
        // rows below are hidden.
        total_question_str.setText("Number Of Sections :");
        number_question.setText(Integer.toString(mockResponseVO.mock.sections.size()));
        positive_score.setVisibility(View.GONE);
        positive_score_str.setVisibility(View.GONE);
        negative_score_str.setVisibility(View.GONE);
        negetive_score.setVisibility(View.GONE);
        exam_name.setText(mockResponseVO.mock.title);
        // Single-digit seconds are padded with a leading zero
        if (sec >= 0 && sec <= 9) {
            duration.setText(min + "mins 0" + sec + "secs");
        } else {
            duration.setText(min + "mins " + sec + "secs");
        }
    }

    /**
     * Shows only the solution button; the click opens MockSolutionActivity with the slug and mock
     * id when a score is held.
     */
    public void showSolutionBtn() {
        solution_btn.setVisibility(View.VISIBLE);
        test_btn.setVisibility(View.GONE);
        continue_btn.setVisibility(View.GONE);
        solution_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScore != null) {
                    Intent intent = new Intent(v.getContext(), MockSolutionActivity.class);
                    intent.putExtra("courseSlug", course_slug);
                    intent.putExtra("mockId", test_id);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Used when no attempt exists; the mock opens for request 101 so its result returns to
     * onActivityResult.
     */
    public void showStartBtn() {
        solution_btn.setVisibility(View.GONE);
        test_btn.setVisibility(View.VISIBLE);
        continue_btn.setVisibility(View.GONE);
        test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MockActivity.class);
                intent.putExtra("mockId", test_id);
                intent.putExtra("courseSlug", course_slug);
                startActivityForResult(intent, 101);
            }
        });
    }

    /**
     * Same launch as the start button, used when a score exists but is not yet evaluated.
     */
    public void showContBtn() {
        solution_btn.setVisibility(View.GONE);
        test_btn.setVisibility(View.GONE);
        continue_btn.setVisibility(View.VISIBLE);
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MockActivity.class);
                intent.putExtra("mockId", test_id);
                intent.putExtra("courseSlug", course_slug);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 997 result with data shows the returned score and the solution button, stores the
        // score, then opens the mock screen again without asking for a result.
        if (requestCode == 997 && data != null) {
            Score score = data.getParcelableExtra("score");
            SetScoreUI(score);
            showSolutionBtn();
            mScore = score;
            Intent intent = new Intent(SyvolixApplication.getContext(), MockActivity.class);
            intent.putExtra("courseSlug", course_slug);
            intent.putExtra("mockId", test_id);
            startActivity(intent);
        }

        // Missing extras fall back to position 0 and startNextSection false; a null score leaves
        // the screen unchanged.
        if (requestCode == 101 && data!= null){
            int position = data.getIntExtra("position", 0);
            Score score = data.getParcelableExtra("score");
            boolean startNextSection = data.getBooleanExtra("startNextSection", false);
            if (score != null) {
                // For the next section the continue button is shown and the mock reopens at the
                // returned position, again for request 101, so sections chain through this method
                // one after another.
                if (startNextSection){
                    showContBtn();
                    Intent intent = new Intent(SyvolixApplication.getContext(), MockActivity.class);
                    intent.putExtra("mockId", test_id);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 101);
                }else{
                    // A finished, evaluated attempt stores the score, shows it with the solution
                    // button and opens the solution screen at once; an unevaluated score with no
                    // next section changes nothing.
                    if (score.is_evaluated) {
                        mScore = score;
                        showSolutionBtn();
                        SetScoreUI(score);
                        Intent intent = new Intent(SyvolixApplication.getContext(), MockSolutionActivity.class);
                        intent.putExtra("courseSlug", course_slug);
                        intent.putExtra("mockId", test_id);
                        startActivity(intent);
                    }
                }
            }
        }
    }


}
