/*
 * Runs one timed mock test and returns its result to the calling screen. On start it fetches the
 * mock over Retrofit. If the returned score is not yet evaluated, it signs in to Firebase with the
 * supplied custom token. It then registers this device as a client and reads the saved question
 * position, remaining time and answers in a chain of single reads. Only after that chain does it
 * build the question pager, the drawer and the countdown. While the test runs, page changes and
 * answer or bookmark changes write the answer list and action logs under either the mock's node or
 * the current section's node. Submitting or exiting hands a Score back through a result intent and
 * finishes the activity.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import in.syvolix.app.R;
import in.syvolix.app.adapters.QuestionsPagerAdapter;
import in.syvolix.app.fragments.QuestionFragment;
import in.syvolix.app.models.Mock;
import in.syvolix.app.models.MockSection;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.Score;
import in.syvolix.app.models.SectionQuestions;
import in.syvolix.app.models.Sectional;
import in.syvolix.app.models.UserAnswer;
import in.syvolix.app.requests.MockSubmitRequestVO;
import in.syvolix.app.responses.MockResponseVO;
import in.syvolix.app.responses.MockSubmitResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.MockDrawer;
import in.syvolix.app.views.MockNewDrawer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for question fragments, the section drawer, the pager and the language
 * spinner, so every user event funnels back into this one activity's shared state.
 */
public class MockActivity extends MockMenuActivity implements
        QuestionFragment.QuestionInteractionListener,
        MockNewDrawer.MockNewDrawerInteractionListener,
        ViewPager.OnPageChangeListener,
        AdapterView.OnItemSelectedListener {

    private static final String TAG = "MOCKACTIVITY";
    /**
     * Read from the "mockId" extra (0 when absent) and used both to fetch the mock and to submit
     * it.
     */
    protected int mockId;

    /**
     * Replaced by the server's list once the mock loads; it is indexed from zero, while
     * currentQuestion counts from one.
     */
    protected ArrayList<Question> questions;

    /**
     * Filled by setupDrawerData and handed to MockNewDrawer; entries are only appended, never
     * cleared here.
     */
    protected List<Sectional> sectionals;

    protected List<MockSection> sections;

    /**
     * Seconds remaining, first read from the Firebase time_left node and then lowered by one on
     * each countdown tick.
     */
    protected int mTimeLeft;
    /**
     * One-based index of the page on screen, so answer and question lookups subtract one.
     */
    protected int currentQuestion;
    protected ViewPager mViewPager;
    protected QuestionsPagerAdapter mQuestionsPagerAdapter;

    protected Mock mMock;
    /**
     * current_section 0 means the whole mock is one unit; any other value is a one-based index
     * into the mock's sections.
     */
    protected Score mScore;

    protected MockDrawer mockDrawer;
    protected MockNewDrawer mockNewDrawer;
    protected CoordinatorLayout coordinatorLayout;
    protected TextView timerText;
    protected String language = "";
    protected Spinner spinner;


    /**
     * Stays null until the countdown starts; setCountdownTimer tests for null so the timer is
     * created once.
     */
    public CountDownTimer countDownTimer;

    /**
     * Push key of this device's entry under "clients"; it is written to client_id and compared
     * against it to spot another device taking over.
     */
    protected String clientId;
    /**
     * The root node comes from the URL the server returns; the answers and actions nodes point
     * either at that root or at the current section's subnode.
     */
    protected DatabaseReference firebase, firebaseUserAnswers, firebaseUserActions;
    protected DatabaseReference connectedRef;

    protected DatabaseReference firebaseClientIdRef;
    protected ValueEventListener clientsListener;
    /**
     * Kept so onDestroy can pass the same listener when cancelling the client_id node's pending
     * disconnect operations.
     */
    protected DatabaseReference.CompletionListener completionListner;

    /**
     * Listens on the connection-state location and keeps isInternet current.
     */
    protected ValueEventListener internetListener;
    ProgressDialog progressDialog;

    /**
     * Passed in by the caller and echoed back in the result intent, letting the caller match the
     * result to its list entry.
     */
    protected int position;

    /**
     * Held so onBackPressed can cancel the fetch when the user leaves before anything loads.
     */
    protected Call<MockResponseVO> mockCall;

    /**
     * One UserAnswer per question, indexed from zero; syncAnswers writes the whole list over the
     * Firebase node each time.
     */
    protected ArrayList<UserAnswer> userAnswers;
    private FirebaseAuth mFirebaseAuth;
    private String multi;
    /**
     * The lists start empty, not null, so onBackPressed's isEmpty check and the lazily built
     * drawers work before loading finishes.
     */
    public MockActivity() {
        userAnswers = new ArrayList<UserAnswer>();
        questions = new ArrayList<Question>();
        sectionals=new ArrayList<Sectional>();
        sections = new ArrayList<MockSection>();

        currentQuestion = 1;
        language = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before the superclass creates the content, so the test window cannot
        // appear in screenshots or screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mCourseSlug = bundle.getString("courseSlug", "");
        // language falls back to "en" for the spinner, while multi keeps the raw extra, which may
        // be null, and is what the server request receives.
        language = bundle.getString("language", "en");
        multi = bundle.getString("language");
        mockId = bundle.getInt("mockId");
        position = bundle.getInt("position", 0);


        Log.d(TAG, "onCreate");

        coordinatorLayout = findViewById(R.id.content_container);

        // The connection watch starts before the fetch so isInternet is updated by the time the
        // user can submit or exit.
        checkInternetFire();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar_title view is reused to show the
        // countdown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.GONE);

        timerText = findViewById(R.id.toolbar_title);
        mViewPager = findViewById(R.id.container);
        // Keeps up to two pages on each side of the current one attached, so nearby question
        // fragments are not rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(2);
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);

        FloatingActionButton fab = findViewById(R.id.fab);

        // The floating button is the way into the question navigation drawer.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newDrawer.openDrawer();
            }
        });

        mFirebaseAuth = FirebaseAuth.getInstance();

        loadMock(mockId, savedInstanceState,mFirebaseAuth);


    }

    protected void setupViewPager() {
        // Called only after the Firebase answers arrive; registering this as page listener is what
        // routes swipes into onPageSelected.
        mQuestionsPagerAdapter = new QuestionsPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mQuestionsPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

    }

    // Renumbers the answers sequentially from zero
    protected void redesignAnswer(ArrayList<UserAnswer> userAnswers) {
        int i=0;
        for(UserAnswer userAnswer:userAnswers){
            userAnswer.s_no=i;
            i=i+1;
        }
    }

    /**
     * Builds the drawer's grouping from sections and userAnswers, so both must already be loaded.
     */
    protected void setupDrawerData() {
        if(mMock!=null){
            // For mock_type 1, userAnswers is cut into consecutive ranges by each section's
            // no_of_questions. Sections of 10 and 15 questions give ranges [0,10) and [10,25). The
            // total must not exceed the answer count, or subList throws IndexOutOfBoundsException.
            if(mMock.mock_type == 1){
                int beginNo,endNo;
                beginNo=0;
                endNo=0;
                for(MockSection section:sections){
                    endNo=endNo+section.no_of_questions;
                    // subList returns a view backed by userAnswers, so edits made through the
                    // pager show up in the drawer's groups.
                    List<UserAnswer> userAnswerList=userAnswers.subList(beginNo,endNo);
                    SectionQuestions sectionQuestions=new SectionQuestions(userAnswerList,section.title,section.id);
                    List<SectionQuestions> sect=new ArrayList<SectionQuestions>();
                    sect.add(sectionQuestions);
                    Sectional sectional=new Sectional(section.title,sect,section.title);
                    sectionals.add(sectional);
                    beginNo=beginNo+section.no_of_questions;
                }
            }else{
                // Every other mock type gets one group holding all answers, titled after the
                // current section; current_section is read here as a one-based index.
                MockSection section = sections.get(mScore.current_section - 1);

                SectionQuestions sectionQuestions=new SectionQuestions(userAnswers,section.title, section.id);
                List<SectionQuestions> sect=new ArrayList<SectionQuestions>();
                sect.add(sectionQuestions);
                Sectional sectional=new Sectional(section.title,sect,section.title);
                sectionals.add(sectional) ;
            }

        }
    }

    /**
     * Shows a blocking progress dialog, then fetches the mock. An evaluated score is returned at
     * once. An unevaluated one continues to Firebase sign-in. A reply with missing parts shows an
     * error toast and closes the dialog.
     */
    private void loadMock(int id, Bundle savedInstanceState,FirebaseAuth mFirebaseAuth) {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading the Mock ...");
        progressDialog.show();
        mockCall = SyvolixService.getAPI().getMock(id,multi,false);

        mockCall.enqueue(new Callback<MockResponseVO>() {
            @Override
            public void onResponse(Call<MockResponseVO> call, Response<MockResponseVO> response) {
                // The body is processed only when checkForUpgrades accepts the response code.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        MockResponseVO mockResponseVO = response.body();
                        if (mockResponseVO.score != null) {
                            mScore = mockResponseVO.score;
                            // An already evaluated attempt needs no test screen, so the score goes
                            // straight back and the activity finishes.
                            if (mScore.is_evaluated) {
                                sendBackScore(mScore, false);
                                progressDialog.dismiss();

                            } else {
                                // All four fields are required together; missing any one of them
                                // ends loading with the generic error toast.
                                if (mockResponseVO.questions != null && mockResponseVO.mock != null
                                     && mockResponseVO.firebase_url != null&& mockResponseVO.firebasejwt_token != null) {
                                    questions = mockResponseVO.questions;
                                    mMock = mockResponseVO.mock;
                                    sections = mMock.sections;
                                    setUpSpinner(mockResponseVO.mock.languages);
                                    // The progress dialog stays up here; it is dismissed once the
                                    // Firebase reads finish or sign-in fails.
                                    getFirebaseAuth(mockResponseVO.firebase_url, mockResponseVO.firebasejwt_token,mFirebaseAuth);
                                } else {
                                    Toast.makeText(MockActivity.this, R.string.something_wrong,
                                            Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                }
                            }
                        } else {
                            Toast.makeText(MockActivity.this, R.string.something_wrong,
                                    Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(MockActivity.this, R.string.something_wrong,
                                Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<MockResponseVO> call, Throwable t) {
                mockCall.isCanceled();
                progressDialog.dismiss();
                nointExambar();
            }
        });
    }

    /**
     * Signs in with the server's custom token. Only a successful sign-in moves on to reading the
     * test state. A failure shows a toast and closes the progress dialog.
     */
    public void getFirebaseAuth(String firebase_url, String firebasejwt_token,FirebaseAuth mFirebaseAuth) {
        // The URL is held in a one-element array so the anonymous completion listener can read it.
        final String[] firebaseUrl = {firebase_url};

        mFirebaseAuth.signInWithCustomToken(firebasejwt_token)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in succeeded, load the mock state from Firebase
                            Log.d(TAG, "signInWithCustomToken:success");
                            FirebaseUser user = mFirebaseAuth.getCurrentUser();
                            getDataFromFirebase(firebaseUrl[0]);


                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCustomToken:failure", task.getException());
                            Toast.makeText(MockActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();

                        }
                    }
                });
    }
    /**
     * Claims the test for this device and then restores saved state. The three single-value reads
     * are nested so that current_question, time_left and user_answers are all known before the
     * pager, drawer and timer are built.
     */
    public void getDataFromFirebase(String firebase_url) {
        // Fires whenever client_id changes. Any value other than this device's own key means
        // another client has taken the test, so the duplicate dialog opens.
        clientsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String clientIDFire = dataSnapshot.getValue(String.class);
                if (!clientIDFire.equals(clientId)) {
                    showDuplicateWindow();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        progressDialog.setMessage("Fetching the questions.. ");
        firebase = FirebaseDatabase.getInstance()
                .getReference()
                .child(firebase_url);

        firebaseClientIdRef = firebase.child("client_id");

        // push() creates a unique child under "clients"; its key becomes this device's identity
        // for the session.
        DatabaseReference thisClientRef = firebase.child("clients").push();
        Map<String, String> data = new HashMap<>();
        data.put("platform", "Android");
        data.put("version", "2.12");
        thisClientRef.setValue(data);

        clientId = thisClientRef.getKey();
        // The listener is attached only after this write completes, so its first event sees this
        // device's own key rather than the previous holder's.
        firebaseClientIdRef.setValue(clientId,
                completionListner = new DatabaseReference.CompletionListener() {

                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                        if (clientsListener != null) {
                            firebaseClientIdRef
                                    .addValueEventListener(clientsListener);

                        }
                    }
                });
        // current_section 0 keeps answers and actions at the root. Otherwise section n uses
        // sections/(n-1); for example, current_section 2 uses sections/1/user_answers.
        if (mScore.current_section == 0) {
            firebaseUserAnswers = firebase.child("user_answers");
            firebaseUserActions = firebase.child("user_actions");

        } else {
            firebaseUserAnswers = firebase
                    .child("sections")
                    .child(Integer.toString(mScore.current_section - 1))
                    .child("user_answers");
            firebaseUserActions = firebase
                    .child("sections")
                    .child(Integer.toString(mScore.current_section - 1))
                    .child("user_actions");
        }

        firebase.child("current_question")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // The database hands back whole numbers as Long, hence the cast; the
                        // stored value is one-based.
                        firebaseCurrentQuestion = ((Long) snapshot.getValue())
                                .intValue();
                        firebase.child("time_left")
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        mTimeLeft = ((Long) snapshot.getValue()).intValue();
                                        firebaseUserAnswers
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot snapshot) {
                                                        // The anonymous GenericTypeIndicator subclass keeps
                                                        // the generic element type, which Firebase needs to
                                                        // turn the node into a list of UserAnswer.
                                                        GenericTypeIndicator<ArrayList<UserAnswer>> genericTypeIndicator
                                                                = new GenericTypeIndicator<ArrayList<UserAnswer>>() {
                                                        };
                                                        userAnswers = snapshot.getValue(
                                                                genericTypeIndicator);
                                                        // A missing node yields null, which becomes an empty
                                                        // list so later isEmpty and size checks work.
                                                        if (userAnswers == null) {
                                                            userAnswers = new ArrayList<UserAnswer>();
                                                        }
                                                        setupViewPager();
                                                        // Questions go to the adapter only when saved
                                                        // answers exist, so with no answers the pager is
                                                        // left without pages.
                                                        if (!userAnswers.isEmpty()) {
                                                            redesignAnswer(userAnswers);
                                                            // The language is set before the questions are added
                                                            // and is given the starting page index.
                                                            mQuestionsPagerAdapter.setLanguage(language, firebaseCurrentQuestion - 1);
                                                            mQuestionsPagerAdapter.addQuestions(questions,
                                                                    userAnswers);
                                                        }
                                                        setupDrawerData();
                                                        // Start of timing for the first shown question;
                                                        // updateDuration measures from this moment.
                                                        questionStartTime = new Date();
                                                        addNewDrawer();
                                                        // The timer starts here only if a question fragment
                                                        // has already reported loading; otherwise
                                                        // onQuestionLoaded starts it later.
                                                        setCountdownTimer(mTimeLeft);
                                                        // Converts the stored one-based question number to
                                                        // the zero-based page index used by the spinner and
                                                        // the pager.
                                                        setSpinner(firebaseCurrentQuestion - 1);
                                                        mViewPager.setCurrentItem(
                                                                firebaseCurrentQuestion - 1);
                                                    // Any exception from dismissing the dialog is caught
                                                    // and ignored.
                                                    try {
                                                        progressDialog.dismiss();
                                                    }catch (Exception e){

                                                    }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {
                                                        progressDialog.dismiss();
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // If time_left cannot be read, the current score is
                                        // returned and the activity closes.
                                        sendBackScore(mScore, false);
                                    }
                                });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        sendBackScore(mScore, false);
                    }
                });
    }

    /**
     * Total allowed seconds for what is running: the mock's duration, or the current section's
     * duration when current_section is not 0.
     */
    private int getDuration() {
        if (mScore.current_section == 0) {
            return mMock.duration;
        } else {
            return mMock.sections.get(mScore.current_section - 1).duration;
        }
    }

    /**
     * Both callers, the Firebase load and onQuestionLoaded, call this. Whichever call finds a
     * loaded question and no timer starts it, so the countdown begins once.
     */
    protected void setCountdownTimer(long countDownInSeconds) {
        if (isQuestionLoaded && countDownTimer == null) {
            progressDialog.dismiss();
            startCountdownTimer(countDownInSeconds);
        }
    }

    protected void startCountdownTimer(long countDownInSeconds) {
        // Counts down from the given seconds in one-second ticks; 5400 seconds becomes 5,400,000
        // ms.
        countDownTimer = new CountDownTimer(countDownInSeconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;
                long daysInMilli = hoursInMilli * 24;

                // Whole days are removed before the hours are taken, so the display shows at most
                // 23 hours; 3,725,000 ms shows as 01:02:05.
                long elapsedDays = millisUntilFinished / daysInMilli;
                millisUntilFinished = millisUntilFinished % daysInMilli;

                long elapsedHours = millisUntilFinished / hoursInMilli;
                millisUntilFinished = millisUntilFinished % hoursInMilli;

                long elapsedMinutes = millisUntilFinished / minutesInMilli;
                millisUntilFinished = millisUntilFinished % minutesInMilli;

                long elapsedSeconds = millisUntilFinished / secondsInMilli;

                timerText.setText(new StringBuilder()
                        .append(String.format("%02d", elapsedHours))
                        .append(":")
                        .append(String.format("%02d", elapsedMinutes))
                        .append(":")
                        .append(String.format("%02d", elapsedSeconds))
                        .toString());
                // mTimeLeft is lowered once per tick, not taken from millisUntilFinished; it feeds
                // the elapsed seconds in action logs.
                --mTimeLeft;
            }

            @Override
            public void onFinish() {
                // When time runs out the test is submitted without asking.
                submitTest();
            }
        };
        countDownTimer.start();
        timerText.setVisibility(View.VISIBLE);
    }

    /**
     * An answer change writes the whole answer list without waiting for completion, logs the
     * action, and then refreshes the drawer marks.
     */
    @Override
    public void onOptionChanged(int currentItem) {
        syncAnswers(null);
        logAnswerAction(currentItem);
        mockNewDrawer.refreshDrawer();
    }

    /**
     * Both branches replace the whole node with the list. With a listener, the caller's next step
     * runs only after the write finishes.
     */
    private void syncAnswers(DatabaseReference.CompletionListener completionListener) {
        if (completionListener == null) {
            firebaseUserAnswers.setValue(userAnswers);
        } else {
            firebaseUserAnswers.setValue(userAnswers, completionListener);
        }
    }

    /**
     * Bookmark changes are logged here, but the answer list is not written; the flag reaches
     * Firebase on the next answer change, exit or submit.
     */
    @Override
    public void onBookmarkChanged(int currentItem) {
        mockNewDrawer.refreshDrawer();
        logBookmarkAction(currentItem);
    }

    @Override
    public void onRequestVideo(int questionNumber, CardView videoCard) {

    }

    @Override
    public void onDoubtAsked(String doubt, Question question, ImageView doubtImage,
                             int questionNumber, String requestType) {

    }

    /**
     * Works only while isInternet is true; otherwise a toast is shown and the test continues. It
     * charges time to the current question, stops the timer, and submits only after the answers
     * have been written.
     */
    protected void submitTest() {


        if(isInternet) {
            updateDuration();
            if (countDownTimer != null)
                countDownTimer.cancel();
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Submitting the test ...");
            progressDialog.show();
            syncAnswers(new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    SyvolixService.MobileAPI api = SyvolixService.getAPI();
                    // The submit body is sent with no fields set here.
                    MockSubmitRequestVO body = new MockSubmitRequestVO();
                    api.submitMock(mockId, body).enqueue(new Callback<MockSubmitResponseVO>() {
                        @Override
                        public void onResponse(Call<MockSubmitResponseVO> call, Response<MockSubmitResponseVO> response) {
                            if (checkForUpgrades(response.code(), response)) {
                                if (response.body() != null) {
                                    MockSubmitResponseVO submitResponse = response.body();
                                    if (response.body().score != null) {
                                        Score score = response.body().score;
                                        // An evaluated score ends the test. An unevaluated one
                                        // means another section follows, so the user is asked
                                        // whether to start it.
                                        if (score.is_evaluated) {
                                            sendBackScore(score, false);
                                        } else {
                                            startNextSection(score);
                                        }
                                    } else {
                                        Toast.makeText(MockActivity.this, R.string.something_wrong,
                                                Toast.LENGTH_LONG).show();
                                        progressDialog.dismiss();
                                    }
                                } else {
                                    Toast.makeText(MockActivity.this, R.string.something_wrong,
                                            Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<MockSubmitResponseVO> call, Throwable t) {
                            // On a network failure only the dialog is closed; the activity stays
                            // open.
                            progressDialog.dismiss();

                        }
                    });
                }
            });

        }else{
            Toast.makeText(this,"Cann't submit the test .Please check your internet" +
                    " connection or exit the test.",Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Result code 101 carries the caller's position, the score and whether the next section should
     * start, then the activity finishes.
     */
    protected void sendBackScore(Score score, boolean startNextSection) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("score", score);
        intent.putExtra("startNextSection", startNextSection);
        setResult(101, intent);
        finish();
    }

    @Override
    public void onDrawerSubmit() {
        confirmSubmitTest();
    }

    @Override
    public void onDrawerSave() {
        confirmExitTest();
    }

    @Override
    public void onDrawerMockButton(int questionNumber) {
        // questionNumber is used directly as the zero-based page index.
        mViewPager.setCurrentItem(questionNumber);
        newDrawer.closeDrawer();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_mock;
    }

    @Override
    protected View getMockDrawer() {
        // Built once, on first request, around the current userAnswers list.
        if (mockDrawer == null) {
            mockDrawer = new MockDrawer(this,userAnswers);
        }
        return mockDrawer;
    }
    @Override
    protected View getNewMockDrawer() {
        // Built once, on first request, around the sectionals list that setupDrawerData fills.
        if (mockNewDrawer == null) {
            mockNewDrawer = new MockNewDrawer(this,sectionals);
        }
        return mockNewDrawer;
    }

    /**
     * Becomes true at the first onQuestionLoaded and is never reset here.
     */
    protected boolean isQuestionLoaded = false;
    protected Date questionStartTime;

    /**
     * Adds time spent on the question being left. For "tita" questions the fragment first commits
     * the typed answer. Then elapsed milliseconds are added as fractional seconds; 12,500 ms adds
     * 12.5. It requires questionStartTime to be set and an answer to exist at currentQuestion - 1.
     */
    protected void updateDuration() {
        if (questions != null && questions.size() > 0) {
            if (questions.get(currentQuestion - 1).display_type.equals("tita")) {
                QuestionFragment fragment =
                        (QuestionFragment) mQuestionsPagerAdapter.getFragment(
                                currentQuestion - 1);
                if (fragment != null) {
                    fragment.SetUserAnswer();
                }
            }
        }
        UserAnswer userAnswer = userAnswers.get(this.currentQuestion - 1);
        Date now = new Date();
        long duration = now.getTime() - questionStartTime.getTime();
        userAnswer.time_spent += (duration / 1000.0);
        questionStartTime = now;
    }

    /**
     * Starting question as stored in Firebase, one-based.
     */
    protected int firebaseCurrentQuestion = 0;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Takes a zero-based index. Hides the spinner for questions that are not multilingual and
     * shows it again when a multilingual question is reached.
     */
    protected void setSpinner(int currentQuestion) {

        Log.d(TAG, "" + currentQuestion);
        if (!questions.get(currentQuestion).is_multilingual) {
            spinner.setVisibility(View.GONE);
            is_spinner_hidden = true;
        } else {

            if (is_spinner_hidden) {
                spinner.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onPageSelected(int position) {
        // Must run before currentQuestion changes, so the time is charged to the page being left.
        updateDuration();
        // Update mockNewDrawer;
        mockNewDrawer.refreshDrawer();
        // Moving to page index 2 makes currentQuestion 3, and 3 is what gets written to
        // current_question.
        currentQuestion = position + 1;
        setSpinner(position);
        logViewAction(position);
        firebase.child("current_question").setValue(currentQuestion);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the loaded lists, remaining seconds, mock and score under fixed keys before the
        // superclass saves its own state.
        outState.putParcelableArrayList("questionsArray", questions);
        outState.putParcelableArrayList("userAnswersArray", userAnswers);
        outState.putInt("mTimeLeft", mTimeLeft);
        outState.putParcelable("mMock", mMock);
        outState.putParcelable("mScore", mScore);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onQuestionLoaded(int questionNumber) {
        // Only the first report counts; later question loads do not touch the timer.
        if (!isQuestionLoaded) {
            isQuestionLoaded = true;
            setCountdownTimer(mTimeLeft);
        }
    }

    @Override
    public void exitTest() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With no answers loaded, the pending fetch is cancelled and the current score, possibly
        // null, is sent back.
        if (userAnswers.isEmpty()) {
            mockCall.cancel();
            sendBackScore(mScore, false);
        } else {
            // An open drawer gets the superclass back handling; otherwise leaving needs
            // confirmation.
            if (newDrawer.isDrawerOpen()) {
                super.onBackPressed();
            } else {
                confirmExitTest();
            }
        }
    }

    /**
     * Takes a zero-based index and builds the fields shared by every logged action. seconds is
     * elapsed test time, so a 3600-second mock with 3000 left logs 600; sno is one-based.
     */
    private Map<String, Object> getQuestionDataToLog(int questionNumber) {
        Map<String, Object> data = new HashMap<>();
        UserAnswer userAnswer = userAnswers.get(questionNumber);
        data.put("clientId", clientId);
        data.put("seconds", getDuration() - mTimeLeft);
        data.put("question", userAnswer.question);
        data.put("sno", questionNumber + 1);
        return data;
    }

    private void logAnswerAction(int currentItem) {
        Map<String, Object> data = getQuestionDataToLog(currentItem);
        UserAnswer userAnswer = userAnswers.get(currentItem);
        // A null answer is logged as UNANSWER, so clearing a choice is recorded as well as making
        // one.
        if (userAnswer.answer != null) {
            data.put("action", "ANSWER");
            data.put("value", userAnswer.answer);
        } else {
            data.put("action", "UNANSWER");
        }
        logUserAction(data);
    }

    private void logBookmarkAction(int currentItem) {
        Map<String, Object> data = getQuestionDataToLog(currentItem);
        UserAnswer userAnswer = userAnswers.get(currentItem);
        if (userAnswer.is_bookmarked) {
            data.put("action", "BOOKMARKED");
        } else {
            data.put("action", "UNBOOKMARKED");
        }
        logUserAction(data);
    }

    private void logViewAction(int currentItem) {
        Map<String, Object> data = getQuestionDataToLog(currentItem);
        data.put("action", "VIEW");
        logUserAction(data);
    }

    private void logUserAction(Map<String, Object> data) {
        // push() gives each entry its own time-ordered key, so actions are appended rather than
        // overwritten.
        firebaseUserActions.push().setValue(data);
    }

    /**
     * On YES with a connection, time is charged and the answers are written before the score is
     * returned. Without a connection the score is returned at once, with no write.
     */
    protected void confirmExitTest() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialog.setTitle("Are you sure?");
        alertDialog.setMessage("Your progress will be saved." + "The timer will continue to run");
        alertDialog.setIcon(R.drawable.roundlogo);

        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Saving and exiting mock ...");
                progressDialog.show();

                if(isInternet) {
                    updateDuration();

                    syncAnswers(new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            sendBackScore(mScore, false);
                            progressDialog.dismiss();

                        }
                    });

                }else{
                    sendBackScore(mScore, false);
                    progressDialog.dismiss();
                }
            }
        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * A progress dialog is shown behind a choice that cannot be dismissed. YES returns the score
     * with startNextSection true and NO with false; both finish the activity.
     */
    protected void startNextSection(final Score score) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialog.setTitle("Start Next Section?");
        alertDialog.setMessage("Try to finish all sections in one go !");
        alertDialog.setIcon(R.drawable.roundlogo);
        alertDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Starting next section ...");
        if (!isFinishing()) {
            progressDialog.show();
        }
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                sendBackScore(score, true);

            }
        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendBackScore(score, false);
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Stops the countdown and forces a choice. Continue Here writes this device's key back to
     * client_id, which the other client's listener then sees. Close returns the current score.
     */
    protected void showDuplicateWindow() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialog.setTitle("Multiple Clients");
        alertDialog.setMessage("You opened this mock from a different location. Start using" + " " +
                "from there or restart the mock to use from here.");
        alertDialog.setIcon(R.drawable.roundlogo);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton("Continue Here", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                firebaseClientIdRef.setValue(clientId);
            }
        });

        alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendBackScore(mScore, false);
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    protected void confirmSubmitTest() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialog.setTitle("Confirm Submit");
        alertDialog.setMessage("Are you sure you want to submit?");
        alertDialog.setIcon(R.drawable.roundlogo);

        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                submitTest();
            }
        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Progress and instruction dialogs are dismissed only when showing; the rate and feedback
     * dialogs whenever they exist.
     */
    @Override
    public void closeAllProgressDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if ((instDialog != null) && instDialog.isShowing()) {
            instDialog.dismiss();
        }
        if (rateDialog != null) {
            if (rateDialog != null)
                rateDialog.dismiss();
        }
        if (feedbackDialog != null) {
            if (feedbackDialog != null)
                feedbackDialog.dismiss();
        }
    }

    /**
     * Signs out of Firebase, stops the timer, and detaches the client_id and connection listeners
     * so callbacks do not reach a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
                mFirebaseAuth.signOut();
Log.d(TAG, "signOUTFireBase:success");
                if (countDownTimer != null)
                    countDownTimer.cancel();
                if (clientsListener != null && firebaseClientIdRef != null) {
                    firebaseClientIdRef.removeEventListener(clientsListener);
                    // Cancels any disconnect operations queued on the client_id node.
                    firebaseClientIdRef.onDisconnect().cancel(completionListner);

                }
                if (internetListener != null) {
                    connectedRef.removeEventListener(internetListener);
                }
                clientsListener = null;
                internetListener = null;
    }

    @Override
    public Score getSCore() {
        return null;
    }
    /**
     * ".info/connected" is Firebase's built-in location reporting whether this client is connected
     * to the database; each change updates isInternet.
     */
    protected void checkInternetFire() {
      connectedRef  = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedRef.addValueEventListener( internetListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    isInternet=true;
                } else {
                    isInternet=false;
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    @Override
    public View retrieveView() {
        return coordinatorLayout;
    }

    private AlertDialog instDialog;
    private AlertDialog rateDialog;
    private AlertDialog feedbackDialog;
    public boolean canAskDoubts() {
        return false;
    }
    @Override
    public boolean closeOnPremiumClosed() {
        return true;
    }
    /**
     * Fills the spinner with the language names, which are the map's keys, in HashMap iteration
     * order. It selects the name whose code matches language and keeps the spinner hidden until
     * setSpinner shows it.
     */
    private void setUpSpinner(HashMap<String, String> languages) {

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_text) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Iterator it = languages.keySet().iterator();
        while (it.hasNext()) {

            spinnerAdapter.add(it.next().toString());
        }
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(spinnerAdapter.getPosition(getValueKey(language)));
        spinner.setOnItemSelectedListener(this);
        spinner.setVisibility(View.GONE);
    }
    public void onItemSelected(AdapterView<?> parent, android.view.View v,
                               int position, long id) {
        // Every entry except the placeholder "Language" is mapped back to its code, which is
        // applied from the current page onward.
        String selectedItemName = String.valueOf(spinner.getSelectedItem()
                .toString());
        if (!selectedItemName.equalsIgnoreCase("Language")) {
            String lanCode = mMock.languages.get(selectedItemName);
            mQuestionsPagerAdapter.setLanguage(lanCode, currentQuestion - 1);
            Log.d("MockInstructionActivity", selectedItemName);

        }
    }
    public void onNothingSelected(AdapterView<?> arg0) {
        Log.d("MockInstructionActivity", "");
    }
    /**
     * Reverse lookup from language code to display name, for example from a code value to its key;
     * when no value matches it returns "English".
     */
    public String getValueKey(String language) {
        Iterator it = mMock.languages.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            Object value = mMock.languages.get(key);
            if (value.equals(language)) {
                return key.toString();
            }
        }
        return "English";
    }
    /**
     * Starts true and is set true again on any non-multilingual question; setSpinner shows the
     * spinner only while it is true.
     */
    private boolean is_spinner_hidden=true;
    /**
     * Starts true, so submit and exit proceed before the first connection event arrives.
     */
    protected  boolean isInternet=true;
}
