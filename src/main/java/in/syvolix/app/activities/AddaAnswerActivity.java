/*
 * Lets the user write an answer to the question whose number arrives in the launching intent's
 * questionNumber extra, and posts it with that number. On a reply with a body it opens
 * AddaPostActivity for the same question and finishes. The click listener disables the button,
 * checks the text and enqueues one request; the callbacks either navigate or show a message and
 * re-enable the button. The toolbar's up arrow also finishes the activity.
 */
package in.syvolix.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import in.syvolix.app.R;
import in.syvolix.app.requests.SubmitAddaAnswerRequestVO;
import in.syvolix.app.responses.SubmitAddaAnswerResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddaAnswerActivity extends BaseLoggedInActivity {


    private EditText answer_text;
    private Button submit_button;
    private String answer = "";
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The number is declared final so the anonymous listener and callback below can capture
        // it. getInt yields 0 when the key is missing from the bundle.
        final int questionNumber = extras.getInt("questionNumber");
        setContentView(R.layout.activity_adda_answer);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submit_button = (Button)findViewById(R.id.submitanswer);
        answer_text  = (EditText) findViewById(R.id.write_answer);
        answer = "";

        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled first to block double submits. The empty-answer branch,
                // an empty reply and a failed call re-enable it.
                submit_button.setEnabled(false);
                // The text is read at tap time, not at creation, so edits up to the moment of the
                // tap are included.
                answer = answer_text.getText().toString();

                // The answer is trimmed for this check, so an answer of only spaces
                // is rejected.
                if(answer != null && !answer.trim().equals("") ){
                    // The request pairs the typed answer with the question number captured in
                    // onCreate, so every answer from this screen targets that one question.
                    SubmitAddaAnswerRequestVO requestVO = new SubmitAddaAnswerRequestVO(answer,questionNumber);
                    Call<SubmitAddaAnswerResponseVO> call = SyvolixService.getAPI().addasubmitanswer(requestVO);
                    call.enqueue(new Callback<SubmitAddaAnswerResponseVO>() {
                        @Override
                        public void onResponse(Call<SubmitAddaAnswerResponseVO> call, Response<SubmitAddaAnswerResponseVO> response) {
                            Log.d("Submit Answer Activity","Status Code = " + response.code());
                            // The body is examined only when the inherited checkForUpgrades
                            // accepts the status code and response.
                            if(checkForUpgrades(response.code(),response)){
                                if(response.body() != null){
                                    final SubmitAddaAnswerResponseVO submitAddaAnswerResponseVO = response.body();
                                    Intent intent = new Intent(getApplicationContext(), AddaPostActivity.class);
                                    // sending data to new activity
                                    intent.putExtra("questionNumber", questionNumber);
                                    startActivity(intent);
                                    // Finishing closes the answer form, so Back from the refreshed
                                    // post screen skips it.
                                    finish();
                                }else {
                                    Toast.makeText(AddaAnswerActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                    submit_button.setEnabled(true);
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<SubmitAddaAnswerResponseVO> call, Throwable t) {
                            // On a transport failure the inherited bar is shown and the button is
                            // re-enabled, so the same text can be retried.
                            refreshsBar();
                            submit_button.setEnabled(true);
                        }
                    });
                }
                else{
                    Toast.makeText(AddaAnswerActivity.this, "Answer should not be empty", Toast.LENGTH_LONG).show();
                    submit_button.setEnabled(true);
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow has an action, which is finishing. Any item, handled or not, returns
        // true and so is marked consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }
}
