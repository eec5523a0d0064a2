/*
 * Shows one classroom test inside a playlist. When its view is created, it hides the instruction
 * panel, the score panel and all three buttons, then asks the server for the score of test_id in
 * course_slug. The reply sets the state: an evaluated score shows the score panel with a solutions
 * button, an unevaluated score shows the instructions with a continue button, and no score shows
 * the instructions with a start button. Start and continue both open ClassroomTestWindowActivity
 * with request code 997. onActivityResult takes the returned score, shows it and opens
 * ScoreSolutionsActivity. mScore is the score the solutions button opens.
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
import in.syvolix.app.activities.ClassroomTestWindowActivity;
import in.syvolix.app.activities.ScoreSolutionsActivity;
import in.syvolix.app.models.Score;
import in.syvolix.app.responses.ScoreResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistCRTFragment extends BaseFragment {

    private static final String COURSE_SLUG = "course_slug";
    private static final String TEST_ID = "concept_id";
    private String course_slug;
    private int test_id;
    LinearLayout instrution_part, score_part;
    TextView exam_name,number_question,duration ,positive_score,negetive_score,scoreText,correctqns,incorrectqns,timetaken;
    Button test_btn,solution_btn,continue_btn;
    String  exam_name_str;
    /**
     * Filled from the server reply together with exam_name_str and total_question_str; the UI
     * methods read the reply object directly rather than these fields.
     */
    int  total_question_str,concept_id;
    Score mScore;
    private PlaylistVideoFragment.OnFragmentInteractionListener mListener;


    public PlaylistCRTFragment() {
        // Required empty public constructor
    }

    /**
     * The content id is stored under the TEST_ID key and read back as test_id in onCreate.
     */
    public static PlaylistCRTFragment newInstance(int contentId, String courseSlug) {
        PlaylistCRTFragment fragment = new PlaylistCRTFragment();
        Bundle args = new Bundle();
        args.putString(COURSE_SLUG, courseSlug);
        args.putInt(TEST_ID,contentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            course_slug = getArguments().getString(COURSE_SLUG);
            // getInt yields 0 when the key is missing, so the request would then ask for test id
            // 0.
            test_id = getArguments().getInt(TEST_ID);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playlist_cr_fr_layout, container, false);
        score_part = view.findViewById(R.id.score_pannel);
        instrution_part = view.findViewById(R.id.instr_pannel);
        exam_name = view.findViewById(R.id.exam_label);
        number_question = (TextView)view.findViewById(R.id.total_ques);
        duration = (TextView)view.findViewById(R.id.total_time);
        positive_score = (TextView)view.findViewById(R.id.score_posi);
        negetive_score = (TextView)view.findViewById(R.id.score_neg);
        scoreText = (TextView)view.findViewById(R.id.score_value);
        correctqns = (TextView)view.findViewById(R.id.correctqns);
        incorrectqns = (TextView)view.findViewById(R.id.incorrectqns);
        timetaken = (TextView)view.findViewById(R.id.timetaken);

        test_btn = (Button)view.findViewById(R.id.test_btn);
        solution_btn = (Button)view.findViewById(R.id.solu_btn);
        continue_btn = (Button)view.findViewById(R.id.cont_btn);

        // Everything starts hidden so that only the panel and button picked by the reply become
        // visible.
        instrution_part.setVisibility(View.GONE);
        score_part.setVisibility(View.GONE);
        test_btn.setVisibility(View.GONE);
        continue_btn.setVisibility(View.GONE);
        solution_btn.setVisibility(View.GONE);

        // The request runs each time the view is created, including after recreation, so the state
        // is always rebuilt from the server.
        getTestDetails();
        return  view;

    }
public void getTestDetails(){

    SyvolixService.getAPI().classroomTestScore(test_id,course_slug).enqueue(new Callback<ScoreResponseVO>() {
        @Override
        public void onResponse(Call<ScoreResponseVO> call, Response<ScoreResponseVO> response) {
            // If checkForUpgrades rejects the response, no panel or button is set, yet content is
            // still shown below.
            if(checkForUpgrades(response.code(), response)) {
                if (response.body() != null) {
                    ScoreResponseVO scoreResponseVO = response.body();
                    exam_name_str = scoreResponseVO.test_name;
                    total_question_str = scoreResponseVO.total_question;
                    concept_id = scoreResponseVO.concept_id;

                    // A score with is_evaluated true means the test is finished; a score that is
                    // not evaluated means a test in progress, shown with continue; no score means
                    // the test has not been started.
                    if (scoreResponseVO.score != null) {
                        mScore = scoreResponseVO.score;
                        if(scoreResponseVO.score.is_evaluated){
                            SetScoreUI(mScore);
                            showSolutionBtn();
                        }else {
                            SetIntrustionUI(scoreResponseVO);
                            showContBtn();
                        }

                    } else {
                        SetIntrustionUI(scoreResponseVO);
                        showStartBtn();
                    }
                } else {
                    Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
            }
            // Content is shown after every response, including one with a null body, so the hidden
            // panels can appear empty.
            setContentShown(true);

        }

        @Override
        public void onFailure(Call<ScoreResponseVO> call, Throwable t) {
            // On failure the content area stays hidden and only a toast reports the problem.
            setContentShown(false);
            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();

        }
    });

}

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState!=null){
            // On restore the content area is shown at once, although the rebuilt panels stay
            // hidden until the new request answers.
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
        // Keeps the content hidden until getTestDetails gets a response.
        setContentShown(false);
    }
    /**
     * Fills the score panel from a Score and hides the instructions; the result-handling path
     * calls it with the score returned by the test activity.
     */
    public void SetScoreUI(Score score) {
        instrution_part.setVisibility(View.GONE);
        score_part.setVisibility(View.VISIBLE);
        scoreText.setText(Double.toString(score.score));
        correctqns.setText(Integer.toString(score.correct));
        incorrectqns.setText(Integer.toString(score.wrong));
        // Minutes do not wrap at 60, so whole hours are kept: 3725 seconds shows as "62 mins 5 secs".
        int minutes = score.seconds / 60;
        int seconds = score.seconds % 60;
        timetaken.setText(Integer.toString(minutes)+" mins "+Integer.toString(seconds)+"  secs");

    }
    public void SetIntrustionUI(ScoreResponseVO scoreResponseVO) {
        instrution_part.setVisibility(View.VISIBLE);
        score_part.setVisibility(View.GONE);
        // duration is split into whole minutes and remaining seconds: 605 gives 10 and 5, and the
        // branch below pads the seconds to show "10mins 05secs".
        int minutes = scoreResponseVO.duration/60;
        int seconds = scoreResponseVO.duration%60;

        exam_name.setText(scoreResponseVO.test_name);
        number_question.setText(scoreResponseVO.total_question+"");
        positive_score.setText(Double.toString(scoreResponseVO.positive_score));
        // The minus sign is added in front of the stored negative score, so the value itself is
        // displayed without its own sign.
        negetive_score.setText("-"+Double.toString(scoreResponseVO.negetive_score)+"");
        if(seconds >=0 &&  seconds <=9){
            duration.setText(minutes+"mins 0"+seconds+"secs");
        }else{
            duration.setText(minutes+"mins "+seconds+"secs");
        }



    }
    public void showSolutionBtn(){
        solution_btn.setVisibility(View.VISIBLE);
        test_btn.setVisibility(View.GONE);
        continue_btn.setVisibility(View.GONE);
        // The listener is replaced on each call, so the button always reads the current
        // course_slug and mScore when clicked.
        solution_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mScore is read at click time, so a score set later by onActivityResult is the
                // one opened.
                if (mScore != null) {
                    Intent intent = new Intent(view.getContext(), ScoreSolutionsActivity.class);
                    intent.putExtra("course_slug", course_slug);
                    intent.putExtra("scoreId", mScore.id);
                    intent.putExtra("source", "classroomtest");

                    startActivity(intent);
                }
            }
        });
    }
    public void showStartBtn(){
        solution_btn.setVisibility(View.GONE);
        test_btn.setVisibility(View.VISIBLE);
        continue_btn.setVisibility(View.GONE);
        test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ClassroomTestWindowActivity.class);
                intent.putExtra("testId", test_id);
                intent.putExtra("courseSlug", course_slug);
                // Request code 997 is the one onActivityResult matches to take the finished test's
                // score.
                startActivityForResult(intent, 997);
            }
        });
    }

    public void showContBtn(){
        solution_btn.setVisibility(View.GONE);
        test_btn.setVisibility(View.GONE);
        continue_btn.setVisibility(View.VISIBLE);
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ClassroomTestWindowActivity.class);
                intent.putExtra("testId", test_id);
                intent.putExtra("courseSlug", course_slug);
                startActivityForResult(intent, 997);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 997 with a result Intent is handled; its "score" extra drives the score
        // panel and opens the solutions screen straight away.
        if (requestCode == 997) {
            if (data != null) {
                Score scr = data.getParcelableExtra("score");

                SetScoreUI(scr);
                showSolutionBtn();
                // Storing the returned score makes the solutions button, set up just above, open
                // this same score later.
                mScore=scr;
                Intent intent = new Intent(getContext(), ScoreSolutionsActivity.class);
                intent.putExtra("course_slug", course_slug);
                intent.putExtra("source", "classroomtest");
                intent.putExtra("scoreId", scr.id);
                startActivity(intent);

            }
        }

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
