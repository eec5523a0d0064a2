/*
 * Shows a mock's start countdown or its instructions, launches the mock with an optional language,
 * and reports the outcome to the screen that opened it. onCreate picks the waiting layout or the
 * instruction layout from is_started, and a countdown that runs out swaps the waiting layout for
 * the instructions. The isRestart flag ties the lifecycle together: onResume sets it, mockStart
 * clears it just before launching the mock, and onRestart ends the screen through handBackScore
 * only while it is set. The selected flag, driven by the spinner, decides whether mockStart may
 * launch when the mock offers more than one language.
 */
package in.syvolix.app.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.syvolix.app.R;
import in.syvolix.app.models.Score;
import in.syvolix.app.responses.MocksResponseVO;

import java.util.Date;

/**
 * Shows either a waiting screen with a countdown or the mock instructions. It starts MockActivity
 * with request code 101, and it hands position and score back to its caller with result 102 when
 * it is restarted, or, on a return from MockActivity, once the mock's result is handled.
 */
public class MockInstructionActivity extends BaseLoggedInActivity implements AdapterView.OnItemSelectedListener {
    RelativeLayout instr_pannel;
    TextView instruction, title;
    Button next, back;
    Spinner spinner;
    MocksResponseVO.MockDetails mockdetails;
    /**
     * Set only by startCountdownTimer; it stays null when the screen opens straight on the
     * instructions or the start time has already passed, which is why onDestroy checks it.
     */
    public CountDownTimer countDownTimer;
    int mock_series_type;
    String course_slug, mock_series;
    /**
     * isRestart decides whether onRestart ends the screen; selected becomes true once a language
     * other than the hint row is picked, and only onNothingSelected sets it back to false.
     */
    boolean isRestart = true, selected = false, is_previous;
    /**
     * Position from the launch intent, default 0; handBackScore reports it and the Next button
     * passes it to mockStart.
     */
    int position;
    /**
     * Last score returned by MockActivity; it is null until one arrives.
     */
    Score mscore;
    private static final String TAG = "MockInstructionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // There is no null check here, so the caller must always pass mockdetails; both layouts
        // and every later step read it.
        mockdetails = extras.getParcelable("mockdetails");
        course_slug = extras.getString("course_slug", "");
        position = extras.getInt("position", 0);
        mock_series = extras.getString("mock_series_slug");
        mock_series_type = extras.getInt("mock_series_type");
        is_previous = extras.getBoolean("is_previous");
        // A mock that has not started gets the waiting layout, and the instructions appear later
        // only when the countdown finishes.
        if (mockdetails.is_started) {
            startInstruction();
        } else {
            startWaiting();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            // The return from the mock ran onRestart before this result, and mockStart kept it
            // from ending the screen. Unless a branch below goes on, it ends here as onRestart
            // would have, with result 102 and the score as it now stands.
            isRestart = true;
            if (data != null) {
                String message = data.getStringExtra("MESSAGE");
                // This local position only feeds mockStart for the next section; it shadows the
                // field, so handBackScore still reports the position from the launch intent.
                int position = data.getIntExtra("position", 0);
                Score score = data.getParcelableExtra("score");
                boolean startNextSection = data.getBooleanExtra("startNextSection", false);
                if (score != null) {
                    mscore = score;
                    // An evaluated score opens the solutions and keeps this screen open; clearing
                    // isRestart skips handBackScore below.
                    if (score.is_evaluated) {
                        Intent intent = new Intent(this, MockSolutionActivity.class);
                        isRestart = false;
                        Log.d(TAG, "is_evaluated");
                        intent.putExtra("mock_series_type", mock_series_type);
                        intent.putExtra("is_previous", is_previous);
                        intent.putExtra("mockId", mockdetails.id);
                        intent.putExtra("courseSlug", course_slug);
                        intent.putExtra("results_out", mockdetails.results_out);
                        startActivity(intent);

                    } else if (startNextSection) {
                        isRestart = false;
                        mockStart(mockdetails, position);
                        Log.d(TAG, "startNextSection");

                    } else {
                        // A score that is neither evaluated nor asks for a next section falls
                        // through to handBackScore, which now carries the new score.
                        Log.d(TAG, "HEllo");
                    }

                } else {
                    Log.d(TAG, "Hi");
                    finish();
                }
            }
            if (isRestart) {
                handBackScore();
            }

        }
    }


    /**
     * Launches MockActivity only when a language was picked, or when the mock offers at most one
     * language, in which case no language extra is sent; with several languages and none picked it
     * only shows a toast and the screen stays as it is.
     */
    public void mockStart(MocksResponseVO.MockDetails details, int position) {
        Intent intent = new Intent(MockInstructionActivity.this, MockActivity.class);
        intent.putExtra("mockId", details.id);
        intent.putExtra("position", position);
        if (selected) {
            // The spinner lists the keys of languages, so the picked key is mapped back to the
            // value sent as the language extra.
            String lan = String.valueOf(spinner.getSelectedItem().toString());
            intent.putExtra("language", details.languages.get(lan));
            // The mock's result comes after onRestart, so onRestart must leave this screen open
            // for onActivityResult.
            isRestart = false;
            startActivityForResult(intent, 101);
        } else {
            if (mockdetails.languages.size() > 1) {
                showtoast();
            } else {
                isRestart = false;
                startActivityForResult(intent, 101);
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // isRestart is false from mockStart until the next onResume, so a return from MockActivity
        // is left to onActivityResult, while a restart after any other pause hands back the score
        // and ends the screen.
        if (isRestart) {
            Log.d(TAG, "OnRestart");
            handBackScore();
        }

    }

    /**
     * Ends the screen with result 102, handing the caller the mock's position and the last score.
     */
    private void handBackScore() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        // mscore is null until a result with a score comes back from MockActivity, so a plain
        // restart hands back a null score.
        intent.putExtra("score", mscore);
        setResult(102, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // On a return this runs after onActivityResult, so it re-arms the flag that mockStart or
        // the evaluated branch cleared; a later restart after an ordinary pause then closes the
        // screen.
        isRestart = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from swapping in the instructions after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * This method is called to start countdown timer
     *
     * @param ms        time left until the mock starts, in milliseconds
     * @param timerText TextView which displays the remaining time to the user
     **/
    protected void startCountdownTimer(long ms, final TextView timerText) {
        countDownTimer = new CountDownTimer(ms, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into days, hours, minutes and seconds: 90061000 ms is
                // 90061 s, giving 1 day with 3661 s left, then 1 hour with 61 s left, then 1
                // minute and 1 second, shown as "1 days :01:01:01" with days left unpadded.
                long seconds = millisUntilFinished / 1000;
                long days = seconds / 86400;
                seconds = seconds % 86400;
                long hours = seconds / 3600;
                seconds = seconds % 3600;
                long minutes = seconds / 60;
                seconds = seconds % 60;

                timerText.setText("" + days + " days :" + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }

            public void onFinish() {
                // Reaching the start time replaces the waiting layout with the instructions inside
                // the same activity.
                startInstruction();
            }

        }.start();

        timerText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from onCreate for a started mock or from the countdown's onFinish, and binds every view
     * field again because the content view is replaced.
     */
    protected void startInstruction() {
        setContentView(R.layout.activity_mock_instruction);
        back = (Button) findViewById(R.id.back);
        spinner = (Spinner) findViewById(R.id.lang);
        TextView header = (TextView) findViewById(R.id.header);
        next = (Button) findViewById(R.id.next);
        instr_pannel = findViewById(R.id.instr_pannel);
        instruction = findViewById(R.id.instruction);
        instruction.setMovementMethod(LinkMovementMethod.getInstance());
        title = findViewById(R.id.title);
        title.setText(mockdetails.title);

        // With one language or none there is nothing to choose, so the spinner and its header are
        // hidden and selected stays false; mockStart then launches without a language.
        if (mockdetails.languages.size() <= 1) {
            spinner.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
        } else {
            // The adapter holds the language keys followed by the hint text as a last item that
            // getCount hides from the dropdown: with keys A and B it holds A, B and the hint,
            // getCount returns 2, and setSelection(2) below makes the hidden hint the closed
            // spinner's text.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // Only the hidden hint row has an index equal to getCount(); its text is
                    // cleared and shown as a hint instead.
                    if (position == getCount()) {
                        ((TextView) v.findViewById(android.R.id.text1)).setText("");
                        ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                    }

                    return v;
                }

                @Override
                public int getCount() {
                    return super.getCount() - 1; // you dont display last item. It is used as hint.
                }

            };

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Keys are added in the map's own iteration order, which is the order the dropdown
            // shows.
            for (String key : mockdetails.languages.keySet()) {
                adapter.add(key);
            }
            adapter.add("Select Your Language");
            spinner.setAdapter(adapter);
            spinner.setPrompt("Select Your Language!");
            spinner.setSelection(adapter.getCount()); //display hint
            // onItemSelected ignores the hint text, so selecting the hint here leaves selected
            // false until a real language is chosen.
            spinner.setOnItemSelectedListener(this);
            spinner.setVisibility(View.VISIBLE);
        }

        // On API 24 and newer, compact mode with the separator flags puts single line breaks
        // between headings, lists and list items; older devices use the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For 24 api and more
            if (mockdetails.mock_instructions != null) {
                instruction.setText(Html.fromHtml(mockdetails.mock_instructions, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
            } else {
                instruction.setText("");
            }
        } else {
            if (mockdetails.mock_instructions != null) {
                instruction.setText(Html.fromHtml(mockdetails.mock_instructions));
            } else {
                instruction.setText("");
            }
        }

        // An already evaluated mock skips the instructions: the panel is hidden and the solutions
        // open in place of this screen, which finishes without setting a result.
        if (mockdetails.score != null) {
            if (mockdetails.score.is_evaluated) {
                instr_pannel.setVisibility(View.GONE);
                Intent intent = new Intent(MockInstructionActivity.this, MockSolutionActivity.class);
                intent.putExtra("mockId", mockdetails.id);
                intent.putExtra("mock_series_type", mock_series_type);
                intent.putExtra("is_previous", is_previous);
                intent.putExtra("courseSlug", course_slug);
                intent.putExtra("results_out", mockdetails.results_out);
                startActivity(intent);
                finish();
            }
        }


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes without setResult, so the caller gets no result 102 from this
                // path.
                finish();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next always passes the position from the launch intent.
                mockStart(mockdetails, position);
            }
        });

    }

    protected void startWaiting() {
        setContentView(R.layout.notstarted_mock_layout);

        TextView timer = (TextView) findViewById(R.id.timer);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(mockdetails.title);
        Button mock = (Button) findViewById(R.id.button_mocks);
        // Going to the series list finishes this screen without setting a result.
        mock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MockInstructionActivity.this, MockIndividualSeriesActivityNew.class);
                intent.putExtra("mocksSlug", mock_series);
                startActivity(intent);
                finish();
            }
        });

        Date curr = new Date();
        // A future start time starts the countdown with the gap in milliseconds; if the time has
        // passed, the timer is hidden and the waiting layout stays, because only onFinish switches
        // to the instructions.
        if (mockdetails.start_time.getTime() > curr.getTime()) {
            Long timeNeeded = Math.abs(mockdetails.start_time.getTime() - curr.getTime());
            startCountdownTimer(timeNeeded, timer);
        } else {
            timer.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String language = String.valueOf(spinner.getSelectedItem().toString());

        // Any item other than the hint sets selected; picking the hint again does not clear it.
        if (!language.equalsIgnoreCase("Select Your Language")) {
            selected = true;
            Log.d(TAG, selected + "  " + language);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        selected = false;
        Log.d(TAG, "" + selected);
    }


    /**
     * Shown by mockStart when the mock has several languages and none has been picked.
     */
    private void showtoast() {
        Toast.makeText(this, R.string.select_lan, Toast.LENGTH_LONG).show();
    }


}
