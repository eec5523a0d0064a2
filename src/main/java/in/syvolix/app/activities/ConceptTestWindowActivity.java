/*
 * Runs a timed test for one concept of a course, keyed by a concept id and the course slug.
 * TestWindowActivity calls getVariablesFromBundle to read those ids. It then calls loadTest, which
 * restores questions, answers and elapsed seconds after a configuration change, or otherwise
 * requests the concept test and starts the timer. A final submit posts the answers with the
 * seconds used. Any evaluated score the server returns, from loading or from submitting, is sent
 * back to the caller as a Parcelable extra with result code 997, and the window closes.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import in.syvolix.app.R;
import in.syvolix.app.models.Score;
import in.syvolix.app.models.Test;
import in.syvolix.app.requests.TestSubmitRequestVO;
import in.syvolix.app.responses.TestResponseVO;
import in.syvolix.app.responses.TestSubmitResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConceptTestWindowActivity extends TestWindowActivity {

    /**
     * Holds the loaded test; only its duration is used here, as the timer length.
     */
    private Test mTest;
    private int mConceptId;
    /**
     * Recreated for each network request; closeAllProgressDialog dismisses whichever instance was
     * made last.
     */
    private ProgressDialog progressDialog;
    private AlertDialog instDialog;
    private AlertDialog rateDialog;
    private AlertDialog feedbackDialog;
    /**
     * Full time for the test. Together with mSeconds it gives the time still left after a restore.
     */
    private int duration;


    @Override
    protected void getVariablesFromBundle(Bundle bundle) {
        // Missing keys come back as 0 and null, so callers must put both "conceptId" and
        // "courseSlug" in the extras.
        mConceptId = bundle.getInt("conceptId");
        mCourseSlug = bundle.getString("courseSlug");
    }

    @Override
    protected void loadTest(Bundle savedInstanceState) {
        // On restore of a loaded test it is rebuilt from the bundle instead of fetched again, so
        // answers given so far are kept.
        if (savedInstanceState != null && !savedInstanceState.getParcelableArrayList("questionsArray").isEmpty()) {
            questions = savedInstanceState.getParcelableArrayList("questionsArray");
            userAnswers = savedInstanceState.getParcelableArrayList("userAnswersArray");
            mConceptId = savedInstanceState.getInt("mConceptId");
            mSeconds = savedInstanceState.getInt("mSeconds");
            duration = savedInstanceState.getInt("duration");
            mCourseSlug = savedInstanceState.getString("mCourseSlug");
            submitButton.setEnabled(true);
            addQuestionsAnswers(questions, userAnswers);
            // The timer resumes from what remains: duration 600 with 150 seconds already used
            // restarts it at 450.
            setCountdownTimer(duration - mSeconds);
        } else {
            progressDialog = new ProgressDialog(ConceptTestWindowActivity.this, R.style.TransparentProgressDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading the test ...");
            // The dialog stays up until the request finishes; both callbacks dismiss it.
            progressDialog.show();
            // Unlike the classroom call, the slug comes first and the concept id second.
            Call<TestResponseVO> getTest = SyvolixService.getAPI().getConceptTest(mCourseSlug, mConceptId);
            getTest.enqueue(new Callback<TestResponseVO>() {
                @Override
                public void onResponse(Call<TestResponseVO> call, Response<TestResponseVO> response) {
                    // When checkForUpgrades returns false, the body is ignored and only the dialog
                    // is closed.
                    if (checkForUpgrades(response.code(),response)) {
                        if (response.body() != null) {
                            TestResponseVO test_response = response.body();
                            // An already evaluated concept test returns its score to the caller
                            // instead of being retaken.
                            if (test_response.score != null && test_response.score.is_evaluated) {
                                sendBackScore(test_response.score);
                            }
                            // A usable response needs the test, its questions and the saved
                            // answers together; if any is null, a generic error toast is all the
                            // user sees.
                            if (test_response.test != null && test_response.questions != null && test_response.user_answers != null) {
                                mTest = test_response.test;
                                duration = mTest.duration;
                                questions = test_response.questions;
                                userAnswers = test_response.user_answers;
                                addQuestionsAnswers(test_response.questions, test_response.user_answers);
                                // Submitting becomes possible only after the questions have been
                                // drawn.
                                submitButton.setEnabled(true);
                                setCountdownTimer(duration);
                            } else
                                Toast.makeText(ConceptTestWindowActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(ConceptTestWindowActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<TestResponseVO> call, Throwable t) {
                    progressDialog.dismiss();
                    // nointExambar is the base class's response to a load that never reached the
                    // server.
                    nointExambar();
                }
            });
        }
    }

    @Override
    protected void submitTest(Boolean is_final) {
        // A non-final call closes the window without sending the answers.
        if(!is_final){
            finish();
            return;
        }
        // Turned off before posting so a double tap cannot send twice; a network failure turns it
        // back on.
        submitButton.setEnabled(false);
        progressDialog = new ProgressDialog(ConceptTestWindowActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Submitting the test ...");
        progressDialog.show();
        // An empty question list has nothing to send, so the window just closes.
        if (questions.isEmpty()) {
            finish();
            progressDialog.dismiss();
        } else {
            SyvolixService.MobileAPI mobileApi = SyvolixService.getAPI();
            // The request carries the answers, the seconds used so far and the final flag.
            TestSubmitRequestVO user_answers_submit = new TestSubmitRequestVO(userAnswers, mSeconds, is_final);
            Call<TestSubmitResponseVO> submit = mobileApi.submitConceptTest(mCourseSlug, mConceptId, user_answers_submit);
            submit.enqueue(new Callback<TestSubmitResponseVO>() {
                @Override
                public void onResponse(Call<TestSubmitResponseVO> call, Response<TestSubmitResponseVO> response) {
                    if (checkForUpgrades(response.code(),response)) {
                        if (response.body() != null) {
                            // A score that is present but not yet evaluated leaves the window
                            // open; a missing score shows the error toast.
                            if (response.body().score != null) {
                                Score score = response.body().score;
                                if (score != null && score.is_evaluated)
                                    sendBackScore(score);
                            } else
                                Toast.makeText(ConceptTestWindowActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(ConceptTestWindowActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<TestSubmitResponseVO> call, Throwable t) {
                    progressDialog.dismiss();
                    // Lets the user try the submit again after a network failure.
                    submitButton.setEnabled(true);
                    if (is_final)
                        Toast.makeText(ConceptTestWindowActivity.this, "Cann't submit the test .Please check your internet connection or exit the test.", Toast.LENGTH_SHORT).show();
                    else
                        finish();
                }
            });
        }
    }


    private void sendBackScore(Score score) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("score", score);
        // Callers recognise the returned score by result code 997 and the "score" key.
        setResult(997, resultIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_test_window, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item except submit, the up arrow included, asks to confirm leaving; the submit item
        // acts only once questions exist, and true is returned for every item.
        if (item.getItemId() != R.id.submit_test) {
            confirmExitTest();
        } else if (!questions.isEmpty())
            confirmSubmitTest();
        return true;
    }

    @Override
    public void onRequestVideo(int questionId, CardView videoCard) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are the ones loadTest looks for; a restore is used only if the saved question
        // list is not empty.
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("questionsArray", questions);
        outState.putParcelableArrayList("userAnswersArray", userAnswers);
        outState.putInt("mConceptId", mConceptId);
        outState.putInt("mSeconds", mSeconds);
        outState.putString("mCourseSlug", mCourseSlug);
        outState.putInt("duration", duration);
    }

    @Override
    public void exitTest() {
        // Leaving always passes through the exit confirmation.
        confirmExitTest();
    }

    @Override
    public Score getSCore() {
        return null;
    }

    @Override
    public void closeAllProgressDialog() {
        // The progress and instruction dialogs close only if showing, while the rating and
        // feedback dialogs close whenever they are set.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (instDialog != null && instDialog.isShowing()) {
            instDialog.dismiss();
        }

        if (rateDialog != null && rateDialog != null) {
            rateDialog.dismiss();
        }
        if (feedbackDialog != null && feedbackDialog != null) {
            feedbackDialog.dismiss();
        }
    }

    @Override
    public boolean closeOnPremiumClosed() {
        return true;
    }

    }
