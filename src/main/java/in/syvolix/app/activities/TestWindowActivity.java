/*
 * Runs a timed test on an abstract screen. onCreate blocks screenshots, hides the timer, progress
 * dots and spinner, disables submit, reads extras through getVariablesFromBundle, then hands over
 * to the subclass's loadTest. addQuestionsAnswers fills a ViewPager of question fragments and
 * starts the first question's stopwatch. The countdown starts only when the first fragment reports
 * through onQuestionLoaded. updateDuration adds elapsed time to the current question's UserAnswer,
 * using questionStartTime as the shared mark, and runs on every page change and before a confirmed
 * submit. Subclasses supply submitTest, loadTest and getVariablesFromBundle.
 */
package in.syvolix.app.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.QuestionsPagerAdapter;
import in.syvolix.app.fragments.QuestionFragment;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.UserAnswer;

import java.util.ArrayList;
import java.util.Date;

public abstract class TestWindowActivity extends BaseLoggedInActivity implements ViewPager.OnPageChangeListener, QuestionFragment.QuestionInteractionListener {

    protected QuestionsPagerAdapter mQuestionsPagerAdapter;
    private PageIndicatorView progressIndicator;
    private TextView timerText;
    private ViewPager mViewPager;
    protected Button submitButton, share;
    protected Spinner spinner;

    protected ArrayList<UserAnswer> userAnswers = new ArrayList<>();
    protected ArrayList<Question> questions = new ArrayList<>();
    /**
     * One-based question number: every lookup in questions or userAnswers subtracts 1, while pager
     * positions start at 0.
     */
    protected int currentQuestion = 1;
    /**
     * Moment from which the current question's time is counted; setupViewPager sets it and
     * updateDuration moves it forward.
     */
    protected Date questionStartTime;

    /**
     * Counts timer ticks, roughly one per second; restarting the timer does not reset it.
     */
    protected int mSeconds = 0;
    /**
     * Guards the timer so only the first onQuestionLoaded starts it, and makes setCountdownTimer
     * restart the timer only after that.
     */
    protected boolean isQuestionLoaded = false;
    public CountDownTimer countDownTimer;
    /**
     * Test length in seconds; 0 means startCountdownTimer falls back to 900.
     */
    protected long mTime = 0;
    protected String language = "";
    protected boolean is_spinner_hidden = true;
    protected String multi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the test content out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_test_window);

        Bundle bundle = getIntent().getExtras();
        // Runs before any view or test is loaded, so fields read from the extras are set before
        // loadTest uses them.
        getVariablesFromBundle(bundle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.GONE);

        timerText = findViewById(R.id.toolbar_title);
        timerText.setVisibility(View.INVISIBLE);

        progressIndicator = findViewById(R.id.indicator);
        progressIndicator.setVisibility(View.GONE);

        mViewPager = findViewById(R.id.container);
        // Keeping two pages on each side alive preserves nearby fragments, so their entered
        // answers survive swiping.
        mViewPager.setOffscreenPageLimit(2);

        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSubmitTest();
            }
        });

        // Submit starts disabled and stays so while loadTest runs.
        submitButton.setEnabled(false);
        loadTest(savedInstanceState);
    }

    protected abstract void submitTest(Boolean manualSubmit);

    protected abstract void loadTest(Bundle savedInstanceState);

    protected abstract void getVariablesFromBundle(Bundle bundle);

    protected void confirmSubmitTest() {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(TestWindowActivity.this, R.style.MyDialogTheme);
        alertDialog2.setTitle("Confirm Submit");
        alertDialog2.setMessage("Are you sure you want to submit?");
        alertDialog2.setIcon(R.drawable.roundlogo);
        alertDialog2.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The last question's time is booked before submitting, and the button is disabled
                // so a second tap cannot submit again.
                updateDuration();
                submitButton.setEnabled(false);
                submitTest(true);
            }
        });
        alertDialog2.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog2.show();
    }

    protected void confirmExitTest() {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(TestWindowActivity.this, R.style.MyDialogTheme);
        alertDialog2.setTitle("Confirm Exit");
        alertDialog2.setMessage("Are you sure you want to exit?");
        alertDialog2.setIcon(R.drawable.roundlogo);
        alertDialog2.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // For a "tita" question, the visible fragment is asked to store its answer before
                // exiting. Exit books no time, unlike a confirmed submit.
                if (questions != null && questions.size() > 0 && questions.get(currentQuestion - 1).display_type.equals("tita")) {
                    QuestionFragment fragment = (QuestionFragment) mQuestionsPagerAdapter.getFragment(currentQuestion - 1);
                    if (fragment != null) {
                        fragment.SetUserAnswer();
                    }
                }
                TestWindowActivity.this.submitTest(false);
            }
        });
        alertDialog2.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog2.show();
    }

    /**
     * Builds a fresh pager, then keeps a non-empty answer list as given. Otherwise it makes one
     * blank UserAnswer per question, in question order, so answer i always belongs to question i.
     */
    protected void addQuestionsAnswers(ArrayList<Question> questions, ArrayList<UserAnswer> answers) {
        setupViewPager();
        this.questions = questions;
        if (answers != null && answers.size() > 0) {
            userAnswers = answers;
        }
        else {
            userAnswers = new ArrayList<>();
            for (int i = 0; i < questions.size(); i++) {
                userAnswers.add(new UserAnswer(questions.get(i).id));
            }
        }
        // The language is set before questions are added, so pages are created with it.
        mQuestionsPagerAdapter.setLanguage(language, 0);
        mQuestionsPagerAdapter.addQuestions(questions, userAnswers);
    }

    /**
     * Creates a new adapter on each call, registers this activity for page changes and starts the
     * first question's stopwatch.
     */
    private void setupViewPager() {
        mQuestionsPagerAdapter = new QuestionsPagerAdapter(
                getSupportFragmentManager());
        mViewPager.setAdapter(mQuestionsPagerAdapter);
        progressIndicator.setViewPager(mViewPager);
        progressIndicator.setVisibility(View.VISIBLE);
        mViewPager.addOnPageChangeListener(TestWindowActivity.this);
        questionStartTime = new Date();
    }

    /**
     * Stores the new length. A running timer is replaced only once a question has loaded; before
     * that, onQuestionLoaded starts the timer with this value.
     */
    protected void setCountdownTimer(long time) {
        mTime = time;
        if (isQuestionLoaded) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            startCountdownTimer();
        }
    }

    /**
     * With mTime 90, the timer runs 90000 ms and ticks every 1000 ms; with mTime 0 it runs 900
     * seconds.
     */
    protected void startCountdownTimer() {
        if (mTime == 0) {
            mTime = 900;
        }

        long millis = mTime * 1000;
         countDownTimer = new CountDownTimer(millis, 1000) {

            public void onTick(long millisUntilFinished) {
                // For 3725000 ms left: 3725 s gives 1 hour, the remaining 125 s give 2 minutes,
                // and 5 seconds are left, so the display is "01:02:05". The % 86400 step wraps
                // anything past one day.
                long seconds = (millisUntilFinished / 1000) % 86400;
                long hours = seconds / 3600;
                seconds = seconds % 3600;
                long minutes = seconds / 60;
                seconds = seconds % 60;
                timerText.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));

                mSeconds++;
            }

            public void onFinish() {
                // Time running out submits with the same flag as a confirmed submit, but without
                // calling updateDuration first.
                submitTest(true);
            }

        }.start();

        timerText.setVisibility(View.VISIBLE);

    }

    protected void updateDuration() {
        // A "tita" fragment's typed answer is stored before timing, the same step the exit dialog
        // takes.
        if (questions != null && questions.size() > 0 && questions.get(currentQuestion - 1).display_type.equals("tita")) {
            QuestionFragment fragment = (QuestionFragment) mQuestionsPagerAdapter.getFragment(currentQuestion - 1);
            if (fragment != null) {
                fragment.SetUserAnswer();
            }
        }

        // A test with no questions has no answer to book the time to.
        if (userAnswers.isEmpty()) {
            return;
        }
        UserAnswer answer = userAnswers.get(currentQuestion - 1);
        Date current = new Date();
        // Elapsed seconds with fractions; for example, 12500 ms since the mark adds 12.5 to
        // time_spent.
        Double diff = (current.getTime() - questionStartTime.getTime()) / 1000.0;

        answer.time_spent += diff;
        // Moving the mark to now ensures the next call counts only the time after this one.
        questionStartTime = current;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs before currentQuestion changes, so the elapsed time goes to the page being left,
        // not the one being opened.
        updateDuration();
        currentQuestion = position + 1;
        setSpinner(position);
    }

    /**
     * Hook for subclasses, called on each page change; it does nothing here.
     */
    protected void setSpinner(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        // Back asks to confirm exit instead of closing the test directly.
        confirmExitTest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from submitting after the screen is destroyed.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    @Override
    public void onQuestionLoaded(int pos) {
        if (!isQuestionLoaded) {
            isQuestionLoaded = true;
            startCountdownTimer();
        }
    }

    @Override
    public void onBookmarkChanged(int pos) {

    }

    @Override
    public void onDoubtAsked(String doubt, Question question, ImageView doubtImageView, int attempt_id, String selected_lang) {

    }

    /**
     * Doubts are turned off unless a subclass overrides this.
     */
    @Override
    public boolean canAskDoubts() {
        return false;
    }

    @Override
    public void onOptionChanged(int pos) {

    }
}
