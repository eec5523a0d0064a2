/*
 * Runs a timed practice test for a single topic. loadTest either rebuilds the questions, answers
 * and timer from saved state or fetches them from the server behind a progress dialog, then starts
 * the countdown from the returned duration. submitTest sends the user's answers and elapsed
 * seconds and hands the server's score back to the caller as the activity result. The fields
 * mTopicId, mCourseSlug, duration and the inherited question and answer lists are what
 * onSaveInstanceState stores, so a recreated activity can resume without another request.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import in.syvolix.app.R;
import in.syvolix.app.models.Score;
import in.syvolix.app.requests.TestSubmitRequestVO;
import in.syvolix.app.responses.TestSubmitResponseVO;
import in.syvolix.app.responses.TopicTestResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Response;

public class TopicTestWindowActivity extends TestWindowActivity {

    private int mTopicId;
    private ProgressDialog progressDialog;
    private AlertDialog feedbackDialog,rateDialog,instDialog;
    private int duration;

    /**
     * Reads the keys "topicId" and "courseSlug", not the "mTopicId" and "mCourseSlug" keys written
     * by onSaveInstanceState.
     */
    @Override
    protected void getVariablesFromBundle(Bundle savedInstanceState) {
        mTopicId = savedInstanceState.getInt("topicId");
        mCourseSlug = savedInstanceState.getString("courseSlug");
    }

    @Override
    protected void loadTest(Bundle savedInstanceState) {
        // The restore branch is taken only when the saved question list is non-empty; otherwise
        // the test is fetched again.
        if (savedInstanceState != null && !savedInstanceState.getParcelableArrayList("questionsArray").isEmpty()) {
            questions = savedInstanceState.getParcelableArrayList("questionsArray");
            userAnswers = savedInstanceState.getParcelableArrayList("userAnswersArray");
            mCourseSlug = savedInstanceState.getString("mCourseSlug");
            mSeconds = savedInstanceState.getInt("mSeconds");
            mTopicId = savedInstanceState.getInt("mTopicId");
            duration = savedInstanceState.getInt("duration");
            submitButton.setEnabled(true);
            addQuestionsAnswers(questions, userAnswers);
            // The timer restarts with the time still left, treating mSeconds as time already used:
            // with duration 600 and mSeconds 150 it is set to 450.
            setCountdownTimer(duration - mSeconds);
        } else {
            progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading the test ...");
            progressDialog.show();
            // The request is asynchronous, so the submit button stays disabled until questions
            // arrive.
            SyvolixService.getAPI().getTopicTest(mTopicId, mCourseSlug).enqueue(new retrofit2.Callback<TopicTestResponseVO>() {
                @Override
                public void onResponse(Call<TopicTestResponseVO> call, Response<TopicTestResponseVO> response) {
                    if (checkForUpgrades(response.code(), response)) {
                        if (response.body() != null) {
                            TopicTestResponseVO testResponse = response.body();
                            if (testResponse.questions != null) {
                                questions = testResponse.questions;
                                // An empty question list means the topic has nothing left to
                                // practise, so the exit-only dialog is shown instead of questions.
                                if(questions.size() >0) {
                                    addQuestionsAnswers(testResponse.questions, null);
                                    submitButton.setEnabled(true);
                                }
                                else {
                                    topicCompleted();
                                }
                            } else {
                                Toast.makeText(TopicTestWindowActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                            // Duration and countdown are set even when the question list is null
                            // or empty, as long as a body was returned.
                            duration = testResponse.duration;
                            setCountdownTimer(testResponse.duration);
                        } else {
                            Toast.makeText(TopicTestWindowActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    }
                        // Dismissed on every response, including when checkForUpgrades returns
                        // false.
                        progressDialog.dismiss();

                }

                @Override
                public void onFailure(Call<TopicTestResponseVO> call, Throwable t) {
                    progressDialog.dismiss();
                    nointExambar();
                }
            });
        }
    }

    @Override
    protected void submitTest(Boolean is_final) {
        // A non-final submit sends nothing and just closes the screen; topicCompleted relies on
        // this to exit.
        if(!is_final){
            TopicTestWindowActivity.this.finish();
            return;
        }
        // Disabled so the test cannot be submitted twice while the request is in flight; onFailure
        // enables it again so the user can retry.
        submitButton.setEnabled(false);
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Submitting the test ...");
        progressDialog.show();
        SyvolixService.MobileAPI api = SyvolixService.getAPI();
        // Sends the current answers with mSeconds, the time recorded for the attempt.
        TestSubmitRequestVO requestVO = new TestSubmitRequestVO(userAnswers,mSeconds,is_final);
        api.submitTopicTest(mTopicId, mCourseSlug, requestVO).enqueue(new retrofit2.Callback<TestSubmitResponseVO>() {
            @Override
            public void onResponse(Call<TestSubmitResponseVO> call, Response<TestSubmitResponseVO> response) {
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        // Only a response carrying a score closes the screen; a missing body or
                        // score leaves the user on the test with an error toast.
                        if (response.body().score != null) {
                            Score score = response.body().score;
                            sendBackScore(score);
                        } else {
                            Toast.makeText(TopicTestWindowActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(TopicTestWindowActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<TestSubmitResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                submitButton.setEnabled(true);
                if(is_final) {
                    Toast.makeText(TopicTestWindowActivity.this, "Cann't submit the test .Please check your internet connection or exit the test.", Toast.LENGTH_SHORT).show();
                }
                else {
                    TopicTestWindowActivity.this.finish();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.menu_test_window, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than submit, including the toolbar home button, asks for confirmation to
        // exit, and every selection is reported as handled.
        switch (item.getItemId()) {
            case R.id.submit_test:
                // Submitting is offered only when questions were loaded.
                if (!questions.isEmpty()) {
                    confirmSubmitTest();
                }
                break;
            default:
                confirmExitTest();
                break;
        }
        return true;
    }

    /**
     * Returns the score to the calling activity under the extra "score" with result code 997, then
     * closes.
     */
    private void sendBackScore(Score score) {
        Intent result = new Intent();
        result.putExtra("score", score);
        setResult(997, result);
        TopicTestWindowActivity.this.finish();
    }

    @Override
    public void onRequestVideo(int position, CardView card) {

    }

    /**
     * Stores the state under the same keys that loadTest's restore branch reads.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelableArrayList("questionsArray", questions);
        savedInstanceState.putParcelableArrayList("userAnswersArray", userAnswers);
        savedInstanceState.putString("mCourseSlug", mCourseSlug);
        savedInstanceState.putInt("mSeconds", mSeconds);
        savedInstanceState.putInt("mTopicId", mTopicId);
        savedInstanceState.putInt("duration", duration);
    }

    @Override
    public Score getSCore() {
        return null;
    }

    @Override
    public void exitTest() {
        confirmExitTest();
    }
    @Override
    protected boolean closeOnPremiumClosed(){
        return true;
    }

    protected void topicCompleted() {
        // The dialog cannot be dismissed by back or outside taps, so Exit is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setTitle("Practice Questions Completed In This Topic");
        builder.setCancelable(false);
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submitTest(false);
            }
        });
        builder.show();
    }
    @Override
    public void closeAllProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if(instDialog != null && instDialog.isShowing()){
            instDialog.dismiss();
        }
        if(rateDialog != null && rateDialog!=null){
            rateDialog.dismiss();
        }
        if(feedbackDialog != null && feedbackDialog!=null){
            feedbackDialog.dismiss();
        }
    }
}
