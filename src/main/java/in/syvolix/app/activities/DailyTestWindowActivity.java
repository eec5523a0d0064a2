/*
 * Runs a timed daily test. It reads the test id, list position, language and course from the
 * launch bundle, fetches the test, fills the shared question and answer state, and starts the
 * countdown. Answers go back through submitTest, either as a final submission or as a progress
 * save. Whenever a score comes back, sendBackScore hands it to the caller under result code 999
 * with the list position, opens the solutions screen when the score is evaluated, and closes this
 * screen. A language spinner appears only for multilingual questions and switches the language of
 * the question on display.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyTestWindowActivity extends TestWindowActivity
        implements
        AdapterView.OnItemSelectedListener {

    private int mTestId;

    private Test mTest;

    private String course_slug;

    private int position;

    private AlertDialog feedbackDialog;

    private AlertDialog instDialog;

    private AlertDialog rateDialog;

    ProgressDialog progressDialog;

    @Override
    protected void getVariablesFromBundle(Bundle bundle) {
        mTestId = bundle.getInt("testId");
        position = bundle.getInt("position", 0);
        // language falls back to "en", while multi keeps the raw extra, which is null when the key
        // is absent; multi is the value loadTest sends with the request.
        language = bundle.getString("language", "en");
        this.multi = bundle.getString("language");
        this.course_slug = bundle.getString("course_slug", "");
    }

    @Override
    protected void loadTest(Bundle bundle) {
        // The dialog is kept in the field so the callbacks and closeAllProgressDialog can dismiss
        // it later.
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading the test ...");
        progressDialog.show();
        SyvolixService.getAPI().getTest(mTestId, multi).enqueue(new Callback<TestResponseVO>() {
            @Override
            public void onResponse(Call<TestResponseVO> call, Response<TestResponseVO> response) {

                // Nothing is read unless checkForUpgrades accepts the response; the dialog is
                // still dismissed below on every path through onResponse.
                if (checkForUpgrades(response.code(), response)) {

                    if (response.body() != null) {

                        TestResponseVO testResponseVO = response.body();

                        // A test the server has already evaluated is handed straight back, and
                        // sendBackScore finishes the activity.
                        if (testResponseVO.score != null) {
                            if (testResponseVO.score.is_evaluated) {
                                sendBackScore(testResponseVO.score);
                            }
                        }

                        // All three parts are required; if any of them is null the test is not set
                        // up and the timer never starts.
                        if (testResponseVO.test == null || testResponseVO.questions == null || testResponseVO.user_answers == null) {
                            Toast.makeText(DailyTestWindowActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        } else {

                            mTest = testResponseVO.test;
                            questions = testResponseVO.questions;
                            userAnswers = testResponseVO.user_answers;
                            addQuestionsAnswers(testResponseVO.questions, testResponseVO.user_answers);
                            setUpSpinner(mTest.languages);
                            // setSpinner(0) reads questions.get(0), so it runs only when there
                            // is at least one question.
                            if (!questions.isEmpty())
                                setSpinner(0);
                            // The submit button is enabled only once questions and answers are in
                            // place, and the countdown starts from the test's own duration.
                            submitButton.setEnabled(true);
                            setCountdownTimer(mTest.duration);
                        }

                    } else {
                        Toast.makeText(DailyTestWindowActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }

                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<TestResponseVO> call, Throwable t) {
                // On a network failure the dialog closes and nointExambar runs, with no test state
                // set.
                progressDialog.dismiss();
                nointExambar();
            }
        });
    }


    @Override
    protected void submitTest(final Boolean is_final) {
        // The button is disabled first so a second tap cannot send a duplicate request; only the
        // failure callback enables it again.
        submitButton.setEnabled(false);
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);

        if (is_final) {
            progressDialog.setMessage("Submitting the test ...");
        } else {
            progressDialog.setMessage("Saving the test progress ...");
        }
        progressDialog.show();

        // With no questions there is nothing to send, so the screen closes without a request and
        // without setting a result.
        if (questions.isEmpty()) {
            progressDialog.dismiss();
            finish();
            return;
        }

        // The request carries the answers, the test id, mSeconds and whether this is a final
        // submission or a progress save.
        SyvolixService.getAPI().submitTest(new TestSubmitRequestVO(userAnswers, mTestId, mSeconds, is_final)).enqueue(new Callback<TestSubmitResponseVO>() {
            @Override
            public void onResponse(Call<TestSubmitResponseVO> call, Response<TestSubmitResponseVO> response) {
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        // Any returned score, evaluated or not, goes back through sendBackScore; a
                        // missing score or body shows an error and leaves the screen open.
                        if (response.body().score != null) {
                            if (response.body().score.is_evaluated) {
                                sendBackScore(response.body().score);
                            } else {
                                sendBackScore(response.body().score);
                            }
                        } else {
                            Toast.makeText(DailyTestWindowActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(DailyTestWindowActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<TestSubmitResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                // The button comes back on failure. A final submission stays open with a message
                // so the user can retry, while a failed progress save just closes the screen.
                submitButton.setEnabled(true);
                if (is_final) {
                    Toast.makeText(DailyTestWindowActivity.this, "Cann't submit the test .Please check your internet connection or exit the test.", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
        });
    }

    private void sendBackScore(Score score) {
        // The caller gets result code 999 with the list position and the score, so it can update
        // the matching row. When the score is evaluated, the solutions screen opens for the same
        // test and course before this screen finishes; otherwise it only finishes.
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("score", score);
        setResult(999, intent);

        if (score.is_evaluated) {
            Intent instent = new Intent(getApplicationContext(), TestSolutionsActivity.class);
            instent.putExtra("testId", mTestId);
            instent.putExtra("course_slug", course_slug);
            startActivity(instent);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_test_window, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submit is confirmed only when questions exist. Every other item, home included, goes to
        // the exit confirmation, and returning true marks each item as handled.
        if (item.getItemId() == R.id.submit_test) {
            if (!questions.isEmpty())
                this.confirmSubmitTest();
        } else {
            this.confirmExitTest();
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Clearing after super discards everything the superclass and views saved, so a recreated
        // screen receives an empty bundle.
        outState.clear();
    }

    @Override
    public void onRequestVideo(int questionId, final CardView cardView) {

    }

    @Override
    public void exitTest() {
        confirmExitTest();
    }

    @Override
    public void closeAllProgressDialog() {
        // Each dialog is checked for null and for being shown, so this can run when any of them
        // was never created or is already closed.
        if (instDialog != null && instDialog.isShowing()) {
            instDialog.dismiss();
        }
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.dismiss();
        }
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            feedbackDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    /**
     * Fills the spinner with the display names from the languages map, whose values are the codes.
     * HashMap gives no fixed order, so the order of names can differ between runs. The current
     * language code is turned back into its name to pick the starting selection. The spinner
     * starts hidden until setSpinner shows it.
     */
    private void setUpSpinner(HashMap<String, String> languages)
    {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        for (String ln:languages.keySet()){
            dataAdapter.add(ln);
        }

        spinner.setAdapter(dataAdapter);
        spinner.setSelection(dataAdapter.getPosition(getValueKey(language)));
        spinner.setOnItemSelectedListener(this);
        spinner.setVisibility(View.GONE);

    }

    /**
     * Looks up the display name for a language code. For example, with
     * {"English":"en","Hindi":"hi"} the code "hi" gives "Hindi", and an unknown code gives
     * "English". It reads mTest, so it needs a loaded test.
     */
    public String getValueKey(String val){
        for(String k : mTest.languages.keySet()){
            if(mTest.languages.get(k).equals(val)){
                return k;
            }
        }
        return "English";
    }

    /*
    To customise the spinner and hide or show based on the question's is_multilingual bool value.
     */
    @Override
    protected void setSpinner(final int position) {
        Log.d("DailyTestWindowActivity", "" + position);
        // Single-language questions hide the spinner and set the flag. The spinner is shown again
        // only while that flag says it was hidden, and this method never resets the flag.
        if (!questions.get(position).is_multilingual){
            spinner.setVisibility(View.GONE);
            is_spinner_hidden = true;
        }else if (is_spinner_hidden){
            spinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // The "Language" entry is skipped. Any other name is mapped to its code and applied to the
        // page at currentQuestion - 1, since the adapter index is one less than currentQuestion.
        String language = String.valueOf(spinner.getSelectedItem().toString());
        if(!language.equalsIgnoreCase("Language")) {
            String languageCode = mTest.languages.get(language);
            mQuestionsPagerAdapter.setLanguage(languageCode, currentQuestion - 1);
            Log.d("DailyTestWindowActivity", language);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        Log.d("DailyTestWindowActivity", "");
    }

    @Override
    public Score getSCore() {
        return null;
    }

    @Override
    public boolean closeOnPremiumClosed() {
        return true;
    }
}
