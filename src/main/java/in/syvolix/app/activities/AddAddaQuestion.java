/*
 * Collects a question's text, category and subject from a form and posts them to the service. On a
 * reply with a body it opens AddaPostActivity for the returned question number and closes itself.
 * The click listener reads the checked radio buttons and falls back to fixed defaults when a group
 * gives no usable selection. It then checks the text and enqueues one request, whose callbacks
 * either navigate or show a message and re-enable the submit button.
 */
package in.syvolix.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import in.syvolix.app.R;
import in.syvolix.app.requests.SubmitAddaQuestionRequestVO;
import in.syvolix.app.responses.AddaQuestionResponseVO;
import in.syvolix.app.services.SyvolixService;

import info.hoang8f.android.segmented.SegmentedGroup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAddaQuestion extends BaseLoggedInActivity {


    private Button submit_button;
    private EditText question_text;
    private SegmentedGroup category;
    private SegmentedGroup subject;
    private MultiAutoCompleteTextView tags;
    private CoordinatorLayout coordinatorLayout;

    /**
     * These are refilled from the form on every tap, so they never carry values over from an
     * earlier attempt.
     */
    private String categoryValue, subjectValue, tagsValue;
    private String questionText ;

    protected int getSelection() {
        return 5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_adda_question);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submit_button  = (Button) findViewById(R.id.submit_button);
        question_text =  (EditText) findViewById(R.id.question_text);
        category =  (SegmentedGroup) findViewById(R.id.category);
        subject =  (SegmentedGroup) findViewById(R.id.subject);
        tags = (MultiAutoCompleteTextView) findViewById(R.id.tags);
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before anything else so a second tap cannot enqueue a
                // duplicate submit. The empty-text, empty-body and failure branches turn it back on.
                submit_button.setEnabled(false);
                try {
                    // When nothing is checked, getCheckedRadioButtonId gives -1 and
                    // findViewById(-1) returns null. Calling getText on that null throws, and the
                    // catch turns it into the default "CAT".
                    categoryValue = ((RadioButton)findViewById(category.getCheckedRadioButtonId())).getText().toString();
                }
                catch (Exception e){
                    categoryValue = "CAT";
                }
                try {
                    // This follows the same fallback path as the category: with no checked
                    // subject, the exception path stores "Quant".
                    subjectValue = ((RadioButton)findViewById(subject.getCheckedRadioButtonId())).getText().toString();
                }
                catch (Exception e){
                    subjectValue = "Quant";
                }
                // The tags text is read here, but the request built below takes only the question
                // text, category and subject.
                tagsValue = tags.getEditableText().toString();
                questionText = question_text.getText().toString();

                // The trim check also rejects text made only of spaces: "   " trims to length 0
                // and takes the else branch, which re-enables the button.
                if(questionText != null && !questionText.equals("") && questionText.trim().length() != 0 ){
                    SubmitAddaQuestionRequestVO requestVO = new SubmitAddaQuestionRequestVO(questionText, categoryValue, subjectValue);
                    // Retrofit's enqueue runs the call in the background and delivers onResponse
                    // and onFailure on Android's main thread, so the callbacks can touch views
                    // directly.
                    Call<AddaQuestionResponseVO> call = SyvolixService.getAPI().addasubmitquestion(requestVO);
                    call.enqueue(new Callback<AddaQuestionResponseVO>() {
                        @Override
                        public void onResponse(Call<AddaQuestionResponseVO> call, Response<AddaQuestionResponseVO> response) {
                            Log.d("MainActivity","Status Code = " + response.code());
                            // The reply is handled here only when the inherited checkForUpgrades
                            // returns true for this status code and response.
                            if(checkForUpgrades(response.code(),response)){
                                if (response.body() != null) {
                                    int questionNumber = response.body().questionNumber;
                                    Intent intent = new Intent(getApplicationContext(), AddaPostActivity.class);
                                    // sending data to new activity
                                    intent.putExtra("questionNumber", questionNumber);
                                    startActivity(intent);
                                    // Finishing removes the submitted form, so Back from the post
                                    // screen does not return to it.
                                    finish();
                                } else{
                                    Toast.makeText(AddAddaQuestion.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                    submit_button.setEnabled(true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AddaQuestionResponseVO> call, Throwable t) {
                            // A transport failure shows the inherited bar and re-enables the
                            // button so the same form can be sent again.
                            refreshsBar();
                            submit_button.setEnabled(true);
                        }
                    });
                }
                else{
                    Toast.makeText(AddAddaQuestion.this, "Question Text should not be empty", Toast.LENGTH_LONG).show();
                    submit_button.setEnabled(true);
                }

            }
        });
    }
}
