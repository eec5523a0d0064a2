/*
 * Shows where the user stands on one concept test in a course playlist. onCreate reads the course
 * slug and test id from the arguments, and onCreateView hides every panel and button before
 * calling getTestDetails. The API reply then chooses what to show: the instructions panel with a
 * start or continue button, or the score panel with a solutions button. The start and continue
 * buttons open the test window with request code 997. onActivityResult then shows the returned
 * score and opens the solutions screen. mScore is shared by the reply callback, the solutions
 * button and the returned result.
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
import in.syvolix.app.activities.ConceptTestWindowActivity;
import in.syvolix.app.activities.ScoreSolutionsActivity;
import in.syvolix.app.models.Score;
import in.syvolix.app.responses.ScoreResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistCTFragment extends BaseFragment {

    /**
     * Argument key for the course slug, read back in onCreate and sent with the score request.
     */
    private static final String COURSE_SLUG = "course_slug";
    /**
     * The int stored under this key is read into test_id, not concept_id.
     */
    private static final String TEST_ID ="concept_id";
    private String course_slug;
    /**
     * Set only from the server reply and then passed to the test window. It stays 0 until a reply
     * arrives, but the buttons that use it are shown only after a reply.
     */
    int concept_id;
    private int test_id;

    private PlaylistVideoFragment.OnFragmentInteractionListener mListener;

    LinearLayout score_part;
    LinearLayout instrution_part;
    TextView exam_name;
    TextView number_question;
    TextView duration;
    TextView positive_score;
    TextView negetive_score;
    TextView scoreText;
    TextView correctqns;
    TextView incorrectqns;
    TextView timetaken;
    Button test_btn;
    Button solution_btn;
    Button continue_btn;
    String exam_name_str;
    int total_question_str;
    /**
     * Stays null until a reply carries a score or a finished test returns one. The solutions click
     * checks it before use.
     */
    Score mScore = null;

    public PlaylistCTFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PlaylistCTFragment.
     */
    public static PlaylistCTFragment newInstance(int concept_id, String course_slu) {
        PlaylistCTFragment fragment = new PlaylistCTFragment();
        Bundle args = new Bundle();
        args.putString(COURSE_SLUG, course_slu);
        args.putInt(TEST_ID, concept_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // With no arguments, course_slug stays null and test_id stays 0, and the request is still
        // sent with those values.
        if (getArguments() != null) {
            course_slug = getArguments().getString(COURSE_SLUG);
            test_id  = getArguments().getInt(TEST_ID);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.playlist_cr_fr_layout, container, false);
        score_part=(LinearLayout) rootView.findViewById(R.id.score_pannel);
        instrution_part =(LinearLayout)rootView.findViewById(R.id.instr_pannel);
        exam_name=(TextView)rootView.findViewById(R.id.exam_label);
        number_question=(TextView)rootView.findViewById(R.id.total_ques);
        duration=(TextView)rootView.findViewById(R.id.total_time);
        positive_score=(TextView)rootView.findViewById(R.id.score_posi);
        negetive_score=(TextView)rootView.findViewById(R.id.score_neg);
        scoreText = (TextView) rootView.findViewById(R.id.score_value);
        correctqns = (TextView) rootView.findViewById(R.id.correctqns);
        incorrectqns = (TextView) rootView.findViewById(R.id.incorrectqns);
        timetaken = (TextView) rootView.findViewById(R.id.timetaken);
        test_btn=(Button)rootView.findViewById(R.id.test_btn);
        solution_btn = (Button) rootView.findViewById(R.id.solu_btn);
        continue_btn = (Button) rootView.findViewById(R.id.cont_btn);
        // Every panel and button starts hidden so that only the branch chosen by the reply becomes
        // visible.
        instrution_part.setVisibility(View.GONE);
        score_part.setVisibility(View.GONE);
        test_btn.setVisibility(View.GONE);
        continue_btn.setVisibility(View.GONE);
        solution_btn.setVisibility(View.GONE);
        // The request is sent each time the view is created, including after a restore. The reply
        // arrives later through the callback.
        getTestDetails();
        return rootView;
    }
    public void getTestDetails(){
        Call<ScoreResponseVO> responseBody = SyvolixService.getAPI().getConceptScore(course_slug, test_id);

        responseBody.enqueue(new Callback<ScoreResponseVO>() {

            @Override
            public void onResponse(Call<ScoreResponseVO> call, Response<ScoreResponseVO> response) {
                // The body is read only when checkForUpgrades accepts the reply. Content is shown
                // afterwards either way.
                if(checkForUpgrades(response.code(), response)) {
                    if(response.body() != null) {
                        ScoreResponseVO testDetails = response.body();
                        exam_name_str=testDetails.test_name;
                        total_question_str=testDetails.total_question;
                        concept_id = testDetails.concept_id;
                        // There are three outcomes. With no score, the instructions and start
                        // button show. With an unevaluated score, the instructions and continue
                        // button show. With an evaluated score, the score panel and solutions
                        // button show.
                        if(testDetails.score != null){
                            mScore = testDetails.score;
                            if(testDetails.score.is_evaluated){
                                SetScoreUI(mScore);
                                showSolutionBtn();
                            }
                            else {
                                SetIntrustionUI(testDetails);
                                showContBtn();
                            }

                        }else {
                            SetIntrustionUI(testDetails);
                            showStartBtn();
                        }

                    }
                    else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                // This sits outside the checks, so the content area becomes visible even when the
                // body was null or rejected.
                setContentShown(true);

            }

            @Override
            public void onFailure(Call<ScoreResponseVO> call, Throwable t) {
                // On a network failure the content stays hidden and only a toast is shown.
                setContentShown(false);
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // When restoring from saved state, the content is shown at once rather than waiting for
        // the new reply.
        if(savedInstanceState != null)
            setContentShown(true);
    }

    /**
     * Forwards the uri only when a listener is set. Otherwise it does nothing.
     */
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
        // Clears the listener so no callback reaches a detached host.
        mListener = null;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the content stays hidden until the reply callback shows it.
        setContentShown(false);

    }
    /**
     * Swaps the instructions panel for the score panel and fills it from the score. It assumes
     * score is non-null.
     */
    public void SetScoreUI(Score score){
        instrution_part.setVisibility(View.GONE);
        score_part.setVisibility(View.VISIBLE);
        scoreText.setText(Double.toString(score.score));
        correctqns.setText(Integer.toString(score.correct));
        incorrectqns.setText(Integer.toString(score.wrong));
        // Minutes do not wrap at 60, so whole hours are kept: 3725 seconds displays "62 mins 5
        // secs".
        int mins = score.seconds / 60;
        int secs = score.seconds % 60;
        timetaken.setText(Integer.toString(mins) + " mins " + Integer.toString(secs) + "  secs");
    }

    public void SetIntrustionUI(ScoreResponseVO  scr){
        instrution_part.setVisibility(View.VISIBLE);
        score_part.setVisibility(View.GONE);
        // duration is in seconds. For example, 125 gives 2 mins and 5 secs, which the padding
        // below shows as "2mins 05secs".
        int mins = scr.duration/60;
        int secs = scr.duration%60;
        exam_name.setText(scr.test_name);
        number_question.setText(""+scr.total_question);
        positive_score.setText(Double.toString(scr.positive_score));
        // The minus sign is added here, so a stored 0.25 displays as "-0.25".
        negetive_score.setText("-"+Double.toString(scr.negetive_score));
        // Pad single-digit seconds with a leading zero
        if(secs >=0 && secs<=9){
            duration.setText(mins + "mins 0"+ secs +"secs");
        }
        else {
            duration.setText(mins + "mins " + secs + "secs");
        }

    }

    /**
     * Shows only the solutions button. Its click opens the solutions screen for mScore's id and
     * does nothing while mScore is null.
     */
    public void showSolutionBtn(){
        solution_btn.setVisibility(View.VISIBLE);
        test_btn.setVisibility(View.GONE);
        continue_btn.setVisibility(View.GONE);
        solution_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mScore != null){
                    Intent mIntent = new Intent(view.getContext(), ScoreSolutionsActivity.class);
                    mIntent.putExtra("course_slug", course_slug);
                    mIntent.putExtra("source", "playlist");
                    mIntent.putExtra("scoreId", mScore.id);
                    startActivity(mIntent);
                }
            }
        });
    }

    /**
     * Shows only the start button. It opens the test window, and the result returns under request
     * code 997.
     */
    public void showStartBtn(){
        solution_btn.setVisibility(View.GONE);
        test_btn.setVisibility(View.VISIBLE);
        continue_btn.setVisibility(View.GONE);
        test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mIntent = new Intent(view.getContext(), ConceptTestWindowActivity.class);
                mIntent.putExtra("conceptId", concept_id);
                mIntent.putExtra("courseSlug", course_slug);
                // 997 must match the request code checked in onActivityResult, or the returned
                // score is ignored.
                startActivityForResult(mIntent, 997);
            }
        });
    }

    /**
     * Shows only the continue button. Its launch is identical to the start button's, so the test
     * window resumes from the same concept and slug.
     */
    public void showContBtn(){
        solution_btn.setVisibility(View.GONE);
        test_btn.setVisibility(View.GONE);
        continue_btn.setVisibility(View.VISIBLE);
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mIntent = new Intent(view.getContext(), ConceptTestWindowActivity.class);
                mIntent.putExtra("conceptId", concept_id);
                mIntent.putExtra("courseSlug", course_slug);
                startActivityForResult(mIntent, 997);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 997 with non-null data is handled, whatever the result code.
        if(requestCode == 997 && data != null) {
            // The returned score is shown at once, and then the solutions screen opens
            // automatically for its id.
            Score score =  data.getParcelableExtra("score");
            SetScoreUI(score);
            showSolutionBtn();
            // Storing the score lets a later solutions-button click use the new score's id instead
            // of any older one.
            mScore = score;
            Intent mIntent = new Intent(SyvolixApplication.getContext(), ScoreSolutionsActivity.class);
            mIntent.putExtra("course_slug", course_slug);
            mIntent.putExtra("source", "playlist");
            mIntent.putExtra("scoreId", score.id);
            startActivity(mIntent);
        }
    }

    /**
     * Callback for interactions originating from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
