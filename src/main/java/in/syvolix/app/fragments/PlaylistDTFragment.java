/*
 * Shows one daily test inside a playlist. It fetches the test by the id in its arguments, then
 * picks one of three states from the response. With no score it shows the instructions and a start
 * button. With a score that is not yet evaluated it shows the instructions and a continue button.
 * With an evaluated score it shows the score panel and a solutions button. Start and continue both
 * open DailyTestWindowActivity for request code 999, and the returned score moves the screen to
 * the score state; mScore and concept_id carry response data from the callback to the click
 * handlers.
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
import in.syvolix.app.activities.DailyTestWindowActivity;
import in.syvolix.app.activities.ScoreSolutionsActivity;
import in.syvolix.app.models.Score;
import in.syvolix.app.responses.TestResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistDTFragment extends BaseFragment{

    /**
     * Id sent to getTest; it is read from the arguments under the TEST_ID key.
     */
    private int test_id;
    private String course_slug;

    private static final String COURSE_SLUG = "course_slug";
    /**
     * The key string differs from the constant's name, but newInstance and onCreate both use the
     * constant, so writes and reads still match.
     */
    private static final String TEST_ID = "concept_id";
    LinearLayout score_part, instrution_part;
    TextView exam_name, number_question, duration, scoreText, correctqns, incorrectqns, timetaken, positive_score, negetive_score;
    Button test_btn, solution_btn, continue_btn;
    String exam_name_str;
    /**
     * Holds the question count from the response; despite the name it is an int.
     */
    int total_question_str;
    private PlaylistVideoFragment.OnFragmentInteractionListener mListener;
    /**
     * Score from the last response or from the test activity's result; the solutions button reads
     * it when clicked, not when the listener is set.
     */
    Score mScore;
    /**
     * Test id taken from the response body (test.id), not from the arguments; the start and
     * continue buttons pass it as "testId".
     */
    int concept_id;


    public PlaylistDTFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both values in the arguments Bundle, so they survive when the system re-creates the
     * fragment through the empty constructor.
     */
    public static PlaylistDTFragment newInstance(int test_id, String course_slug) {
        PlaylistDTFragment fragment = new PlaylistDTFragment();
        Bundle args = new Bundle();
        args.putString(COURSE_SLUG, course_slug);
        args.putInt(TEST_ID, test_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, test_id stays 0 and course_slug stays null, and getTest is still
        // called with 0.
        if (getArguments() != null) {
            course_slug = getArguments().getString(COURSE_SLUG);
            test_id = getArguments().getInt(TEST_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View  view = inflater.inflate(R.layout.playlist_cr_fr_layout, container, false);

        score_part = (LinearLayout) view.findViewById(R.id.score_pannel);
        instrution_part = (LinearLayout) view.findViewById(R.id.instr_pannel);


        exam_name = (TextView)  view.findViewById(R.id.exam_label);
        number_question = (TextView) view.findViewById(R.id.total_ques);
        duration = (TextView) view.findViewById(R.id.total_time);
        positive_score = (TextView) view.findViewById(R.id.score_posi);
        negetive_score = (TextView) view.findViewById(R.id.score_neg);

        scoreText = (TextView) view.findViewById(R.id.score_value);
        correctqns = (TextView) view.findViewById(R.id.correctqns);
        incorrectqns = (TextView) view.findViewById(R.id.incorrectqns);
        timetaken = (TextView) view.findViewById(R.id.timetaken);

        test_btn = (Button) view.findViewById(R.id.test_btn);
        solution_btn = (Button) view.findViewById(R.id.solu_btn);
        continue_btn = (Button) view.findViewById(R.id.cont_btn);

        // Both panels and all three buttons start hidden; only the response callback makes one
        // panel and one button visible.
        instrution_part.setVisibility(View.GONE);
        score_part.setVisibility(View.GONE);

        test_btn.setVisibility(View.GONE);
        continue_btn.setVisibility(View.GONE);
        solution_btn.setVisibility(View.GONE);

        //set instruction panel
        getTestDetails();
        return view;

    }

    public void getTestDetails(){

        // Asynchronous call; the second argument is passed as null.
        SyvolixService.getAPI().getTest(test_id, null).enqueue(new Callback<TestResponseVO>() {
            @Override
            public void onResponse(Call<TestResponseVO> call, Response<TestResponseVO> response) {
                // The body is handled only when checkForUpgrades returns true; otherwise none of
                // the panels or buttons is shown.
                if(checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        TestResponseVO testResponseVO = response.body();
                        exam_name_str = testResponseVO.test.title;
                        total_question_str = testResponseVO.test.no_of_questions;
                        concept_id = testResponseVO.test.id;
                        // A score object without is_evaluated set means a test in progress, so the
                        // continue button is offered instead of start.
                        if (testResponseVO.score != null) {
                            mScore = testResponseVO.score;
                            if (testResponseVO.score.is_evaluated) {
                                //show score UI
                                SetScoreUI(mScore);
                                showSolutionBtn();
                            } else {
                                //Complete Test
                                SetIntrustionUI(testResponseVO);
                                showContBtn();
                            }

                        } else {
                            //Start Test
                            SetIntrustionUI(testResponseVO);
                            showStartBtn();
                        }
                    }else{
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                    // Sits outside the checkForUpgrades branch, so any HTTP response, even an
                    // empty body, marks the content as shown.
                    setContentShown(true);
                }

            @Override
            public void onFailure(Call<TestResponseVO> call, Throwable t) {

                // On a network failure the content stays hidden and a toast appears; there is no
                // retry.
                setContentShown(false);
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On restore the content is marked shown at once, since onActivityCreated had set it
        // hidden.
        if(savedInstanceState!=null){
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
        // Clears the listener; in this class it is never assigned, so onButtonPressed forwards
        // nothing.
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the content while the getTest request is pending.
        setContentShown(false);
    }

    /**
     * Shows the score panel and hides the instructions; the score is printed with Double.toString,
     * so 12 appears as "12.0".
     */
    public void SetScoreUI(Score score_vo){
        instrution_part.setVisibility(View.GONE);
        score_part.setVisibility(View.VISIBLE);
        scoreText.setText(Double.toString(score_vo.score.doubleValue()));
        correctqns.setText(Integer.toString(score_vo.correct));
        incorrectqns.setText(Integer.toString(score_vo.wrong));
        // All whole minutes are shown, including those past an hour. For example, 125 seconds
        // shows "2 mins 5 secs".
        int minutes = score_vo.seconds / 60;
        int seconds = score_vo.seconds % 60;
        timetaken.setText(Integer.toString(minutes)+" mins "+ Integer.toString(seconds) +"  secs");
    }

    /**
     * Shows the instructions and hides the score panel. For example, a duration of 605 seconds
     * gives 10 and 5, shown as "10mins 05secs".
     */
    public void SetIntrustionUI(TestResponseVO vo){
        instrution_part.setVisibility(View.VISIBLE);
        score_part.setVisibility(View.GONE);
        int minutes = vo.test.duration/ 60 ;
        int seconds = vo.test.duration % 60;

        exam_name.setText(vo.test.title);
        number_question.setText(vo.test.no_of_questions + "" );
        positive_score.setText(Double.toString(vo.test.positive_score));
        // A minus sign is put before the negative mark, so a stored 0.25 shows as "-0.25".
        negetive_score.setText("-"+Double.toString(vo.test.negative_score));
        // Pads one-digit seconds with a zero; 0 to 9 become "00" to "09".
        if(seconds>=0 && seconds <=9) {
            duration.setText(minutes + "mins 0" + seconds + "secs");
        }else{
            duration.setText(minutes + "mins " + seconds + "secs");
        }


    }

    public void showSolutionBtn(){

        solution_btn.setVisibility(View.VISIBLE);
        test_btn.setVisibility(View.GONE);
        continue_btn.setVisibility(View.GONE);

        // Each call sets a new listener, replacing the old one; the click reads the current
        // mScore.
        solution_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mScore != null) {
                    Intent nx = new Intent(view.getContext(), ScoreSolutionsActivity.class);
                    nx.putExtra("course_slug", course_slug);
                    nx.putExtra("scoreId", mScore.id);
                    startActivity(nx);
                }
            }
        });
    }

    /**
     * Offers a fresh attempt, used when the response carries no score.
     */
    public void showStartBtn(){
        solution_btn.setVisibility(View.GONE);
        test_btn.setVisibility(View.VISIBLE);
        continue_btn.setVisibility(View.GONE);
        test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), DailyTestWindowActivity.class);
                intent.putExtra("testId", concept_id);
                // Request code 999 ties this launch to the check in onActivityResult.
                startActivityForResult(intent, 999);
            }
        });
    }

    /**
     * Used when a score exists but is not evaluated; it opens the same activity and extra as the
     * start button.
     */
    public void showContBtn(){
        solution_btn.setVisibility(View.GONE);
        test_btn.setVisibility(View.GONE);
        continue_btn.setVisibility(View.VISIBLE);

        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), DailyTestWindowActivity.class);
                intent.putExtra("testId", concept_id);
                startActivityForResult(intent, 999);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 999 with a non-null Intent is handled, and the "score" extra is then
        // used directly.
        if (requestCode == 999 && data != null) {
            // The score comes from the result Intent as a Parcelable; resultCode is not checked.
            Score score = data.getParcelableExtra("score");
            SetScoreUI(score);
            showSolutionBtn();
            mScore = score;
            // After updating this screen it goes straight to the solutions for the new score,
            // using the same extras as the solutions button.
            Intent nx = new Intent(getContext(), ScoreSolutionsActivity.class);
            nx.putExtra("course_slug", course_slug);
            nx.putExtra("scoreId", score.id);
            startActivity(nx);
        }
    }


}
