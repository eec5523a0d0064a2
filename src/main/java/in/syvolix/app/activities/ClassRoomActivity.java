/*
 * Runs a live classroom screen backed by Firebase. It asks the REST API for a per-classroom token,
 * signs in to Firebase Auth with that custom token, and then attaches Realtime Database listeners
 * under the class path for questions, answers, scores, doubts, messages and presence. Questions
 * and concepts collect in questions_to_display. Once the one-time questions read sets
 * maketheChild, each new arrival goes straight into the ViewPager adapter and is announced with a
 * snackbar. The user's own score node and the whole user_scores list drive the rank shown in the
 * question drawer, and marking an option writes both the score and a new answer. onDestroy
 * detaches every listener that was registered, removes the presence entry and signs out.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.adapters.ClassRoomPagerAdaptor;
import in.syvolix.app.fragments.CRQuestionFragment;
import in.syvolix.app.models.CRConcept;
import in.syvolix.app.models.CRScores;
import in.syvolix.app.models.ClassRoomQuestion;
import in.syvolix.app.models.ClassRoomUserAnswer;
import in.syvolix.app.models.Doubts;
import in.syvolix.app.models.FakeParceble;
import in.syvolix.app.models.FireBaseJWT;
import in.syvolix.app.models.User;
import in.syvolix.app.responses.JwtResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.CRQDrawer;
import in.syvolix.app.views.ChatMockDrawer;
import in.syvolix.app.views.LeaderBoardDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassRoomActivity extends RightMenuActivity implements
        ViewPager.OnPageChangeListener,
        CRQuestionFragment.CRQuestionInteractionListener,
        ChatMockDrawer.ChatMockDrawerInteractionListener,
        LeaderBoardDrawer.LBDrawerInteractionListener,
        CRQuestionFragment.CRQuestionDoubutListener,
        CRQDrawer.CRQDrawerInteractionListener {


    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String TAG = "ClassRoomActivity";
    /**
     * Filled from the launching intent; when it stays empty, the start time carried in the token
     * response is shown instead.
     */
    private String startTime = "";
    private int classRoom_id;
    private String firebase_key = "";

    protected TextView class_subtitle, startat;
    private View no_question_container;
    /**
     * Per-class references, all built in getDataFromFirebase after sign-in; they stay null if
     * authentication never completes.
     */
    private DatabaseReference root, firequestions, fireanswers, firescore, firepresence, presence, user_score_reference;
    protected DatabaseReference firedoubt, firemessage;
    protected DatabaseReference connectedRef;
    /**
     * Listener handles are kept so onDestroy can detach exactly the listeners that were
     * registered.
     */
    protected ChildEventListener questionChildListner, fireDoubtListner, scoreChildListner;
    protected FireBaseJWT baseJWT;
    protected ValueEventListener onlineCountListner, internetListener, fireScoreListner;
    /**
     * Stays false until the one-time questions read completes; until then new question children
     * are only collected, not pushed to the pager.
     */
    private boolean maketheChild = false;
    /**
     * Set once the first full read of user_scores finishes; before that, score children only fill
     * user_score_list and trigger no rank refresh.
     */
    private boolean childChk = false;
    private boolean doubtChild = false;
    protected ArrayList<FakeParceble> questions_to_display = new ArrayList<>();
    protected ArrayList<ClassRoomUserAnswer> user_answers = new ArrayList<>();
    protected ArrayList<Doubts> doubtsArrayList = new ArrayList<>();

    protected ClassRoomPagerAdaptor mQuestionsPagerAdapter;
    protected ViewPager mViewPager;
    private FirebaseAuth mFirebaseAuth;
    protected int currentQuestion = 1;
    protected boolean isInternet = true;
    /**
     * Counts the concepts in questions_to_display, so the header shows questions only: 5 items
     * with 2 concepts give "Questions Added: 3".
     */
    protected int concept_count = 0;
    /**
     * Unread chat badge count; it grows in onChangeCount while the chat drawer is closed and
     * resets to zero when the drawer is opened.
     */
    protected int messages_count = 0;
    Button count_chat;
    protected ChatMockDrawer chatMockDrawer;
    protected LeaderBoardDrawer leaderBoardDrawer;
    protected CoordinatorLayout coordinatorLayout;
    protected ArrayList<CRScores> user_score_list = new ArrayList<>();
    /**
     * attempted mirrors user_answers.size() at the last score event, and rank is the last value
     * from Helper.getTheRank; both are passed to the question drawer's progress card.
     */
    private int attempted = 0;
    private int rank = 0;
    protected float negetive_score, positive_score;

    protected CRScores crScores;
    protected CRQDrawer qDrawer;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.content_container);
        // Without extras, classRoom_id stays 0 and startTime stays empty, so the token request
        // goes out for classroom 0.
        Bundle serializmentbundle = getIntent().getExtras();
        if (serializmentbundle != null) {
            classRoom_id = serializmentbundle.getInt("classroom_id", 0);
            startTime = serializmentbundle.getString("startat", "");
            firebase_key = serializmentbundle.getString("firebase_key", "");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        class_subtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        startat = (TextView) findViewById(R.id.text_below);
        startat.setText("Class will start at " + startTime);
        checkInternetFire();
        no_question_container = findViewById(R.id.no_question_container);
        no_question_container.setVisibility(View.GONE);
        mViewPager = (ViewPager) findViewById(R.id.container);
        // Keeps one page on each side of the current question alive in the pager.
        mViewPager.setOffscreenPageLimit(1);

        ImageButton fab_chat = (ImageButton) findViewById(R.id.chat);
        fab_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the chat drawer counts as reading the messages, so the badge is cleared
                // and hidden.
                rdrawer.openDrawer();
                messages_count = 0;
                count_chat.setText("" + messages_count);
                count_chat.setVisibility(View.GONE);

            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                questionDrawer.openDrawer();

            }
        });


        ImageButton leaderBoardBT = (ImageButton) findViewById(R.id.lb);
        leaderBoardBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ldrawer.openDrawer();
            }
        });

        // Assigned after the chat button listener refers to it, which works because that listener
        // only runs on a later click.
        count_chat = (Button) findViewById(R.id.chat_count);
        count_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rdrawer.openDrawer();
                messages_count = 0;
                count_chat.setText("" + messages_count);
                count_chat.setVisibility(View.GONE);

            }
        });





        progressDialog=new ProgressDialog(this,R.style.TransparentProgressDialog);


        mFirebaseAuth = FirebaseAuth.getInstance();
        // Starts the load chain: getTheAuth, then fireAuth, then getDataFromFirebase. The
        // classroom UI is only built at the end of that chain.
        getTheAuth(classRoom_id, mFirebaseAuth, savedInstanceState);

    }

    /**
     * Returns true for every item, so no menu item reaches the base handler; only the home button
     * acts, by closing the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();

        }
        return true;
    }

    /**
     * Must run before the bulk addQuestions call in getDataFromFirebase. Live additions check that
     * the adapter exists before using it.
     */
    protected void setupViewPager() {
        mQuestionsPagerAdapter = new ClassRoomPagerAdaptor(getSupportFragmentManager());
        mViewPager.setAdapter(mQuestionsPagerAdapter);
        mViewPager.addOnPageChangeListener(this);


    }


    /**
     * Shows a blocking progress dialog and requests the classroom token. Each branch that does not
     * reach fireAuth dismisses the dialog. On the success path it stays up until the class data
     * has loaded or sign-in fails.
     */
    public void getTheAuth(int classroom_id, FirebaseAuth mAuth, Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(this,R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Class");
        progressDialog.show();
        SyvolixService.getAPI().getJWT(classroom_id).enqueue(new Callback<JwtResponseVO>() {
            @Override
            public void onResponse(Call<JwtResponseVO> call, Response<JwtResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());

                // When checkForUpgrades returns false, the only action taken here is dismissing
                // the dialog.
                if (checkForUpgrades(response.code(), response))
                    if (response.body() != null) {
                        JwtResponseVO jwtResponseVO = response.body();
                        if (jwtResponseVO.firebasejwt == null) {
                            progressDialog.dismiss();
                            Toast.makeText(ClassRoomActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                        else {


                            baseJWT = jwtResponseVO.firebasejwt;
                            // A start time from the intent wins. Otherwise the token's start_time
                            // is formatted by Helper.classRoomHelper.
                            if (startTime.isEmpty() && baseJWT.start_time != null) {
                                String date = Helper.classRoomHelper(baseJWT.start_time);
                                startat.setText("Class will start at " + date);
                            }
                            // A response with success false means the user may not join, so the
                            // premium offer for the course slug is shown instead of signing in.
                            if (baseJWT.success) {
                                fireAuth(mAuth, jwtResponseVO.firebasejwt);
                            } else {

                                showClassRoomPremium(baseJWT.course_slug);
                                progressDialog.dismiss();
                            }
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(ClassRoomActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();

                    }
                else progressDialog.dismiss();


            }

            @Override
            public void onFailure(Call<JwtResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                // Network or parsing failure of the token request only shows the no-internet bar,
                // and the screen stays empty.
                nointernetBar();
            }
        });
    }

    /**
     * Shows a single-button dialog whose Back action closes the screen.
     */
    public void showInvalidUrl(String title) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        builder.setTitle("Class Room is::" + title);
        builder.setMessage("This payment link has expired.Please go to Upgrade option in app to checkout other payment methods. ");
        builder.setIcon(R.drawable.roundlogo);
        builder.setPositiveButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();

            }
        });
        builder.show();
    }

    /**
     * Signs in with the custom token from the backend. Passing the activity to
     * addOnCompleteListener scopes the callback to this activity's lifecycle.
     */
    public void fireAuth(FirebaseAuth mAuth, FireBaseJWT fireBJWT) {
        mAuth.signInWithCustomToken(fireBJWT.jwtToken)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            // Sign in success, load the classroom data
                            Log.d(TAG, "signInWithCustomToken:success");
                            mAuth.getCurrentUser();
                            Log.d(TAG, fireBJWT.firebase_url);
                            getDataFromFirebase(fireBJWT);

                        } else {
                            progressDialog.dismiss();
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCustomToken:failure", task.getException());
                            Toast.makeText(ClassRoomActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds every class reference from firebase_url. The answer and score nodes are keyed by the
     * user id as a string. It registers presence, then reads questions, answers and scores in a
     * nested order, so the pager gets the already answered state before it is filled.
     */
    public void getDataFromFirebase(final FireBaseJWT firebJWT) {
        root = FirebaseDatabase.getInstance().getReference().child(firebJWT.firebase_url);
        firequestions = root.child("questions");
        user_score_reference = root.child("user_scores");
        fireanswers = root.child("user_answers").child("" + firebJWT.user_id);
        firescore = root.child("user_scores").child("" + firebJWT.user_id);
        firedoubt = root.child("doubts");
        firepresence = root.child("presence");
        firemessage = root.child("messages");
        // push gives this session its own presence child. The onDisconnect removal is registered
        // on the server, so the entry disappears even if the app loses its connection without
        // reaching onDestroy.
        presence = firepresence.push();
        presence.onDisconnect().removeValue();
        presence.setValue(firebJWT.user_id, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                if (firebaseError != null) {
                    Log.v(TAG, "Data could not be saved. " + firebaseError.getMessage());
                } else {
                    Log.v(TAG, "Data saved successfully. Finishing activity...");
                }
            }
        });

        // The snapshot itself is not used; this read only marks the point when the existing
        // questions have been delivered. The Realtime Database raises value events after the child
        // events for the same data, so the child listener attached below has already filled
        // questions_to_display.
        firequestions.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Raba mere raba raba ");
                maketheChild=true;
                // An empty list here means the class has no questions yet, so the placeholder is
                // shown.
                if (questions_to_display.isEmpty())
                    no_question_container.setVisibility(View.VISIBLE);
                // The user's past answers are loaded once, before the pager is built, so each
                // question page can show whether it was answered.
                fireanswers.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        for (DataSnapshot userAnswer : dataSnapshot.getChildren()) {
                            ClassRoomUserAnswer answer = userAnswer.getValue(ClassRoomUserAnswer.class);
                            user_answers.add(answer);

                        }

                        // Persistent listener on the user's own score. Each change refreshes
                        // crScores and recomputes attempted from the local answer list.
                        firescore.addValueEventListener(fireScoreListner = new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                crScores = dataSnapshot.getValue(CRScores.class);
                                attempted = user_answers.size();
                                Log.e(TAG, attempted + " The attempts");
                                // scoreChildListner is assigned synchronously below, so only the
                                // first score event seeds the leaderboard. Until childChk is true, added
                                // score children fill user_score_list without a rank refresh.
                                if (scoreChildListner == null) {
                                    user_score_reference.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // Value events for user_scores come after the child
                                            // events of the listener registered just below, so
                                            // user_score_list already holds every existing score
                                            // when the first rank is computed here.
                                            childChk = true;


                                            // A user with no score node yet is ranked as if the
                                            // score were 0.
                                            if (crScores != null) {
                                                rank = Helper.getTheRank(user_score_list, crScores.getScore());
                                                Log.e(TAG, rank + " The rank");

                                            } else {
                                                rank = Helper.getTheRank(user_score_list, 0);
                                                Log.e(TAG, rank + " The rank");

                                            }
                                            qDrawer.refreshProgressCard(attempted, rank, crScores);

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                    setChildListner_for_score(user_score_reference);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                        // The pager and all three drawers are created only now, after the answers
                        // are known. qDrawer therefore exists before any later rank refresh runs.
                        setupViewPager();


                        addrDrawer();
                        addlDrawer();
                        addQDrawer();
                        disableDrawerSlide(true);

                        // Hands over everything collected so far in one call. After this,
                        // maketheChild is already true, so each new question goes through
                        // addQuestion one at a time.
                        mQuestionsPagerAdapter.addQuestions(questions_to_display, user_answers);
                        setHeader(questions_to_display.size() - concept_count);

                        // Receives existing and new doubts alike. Each one is kept in
                        // doubtsArrayList and, once the pager exists, forwarded to the adapter.
                        firedoubt.addChildEventListener(fireDoubtListner = new ChildEventListener() {

                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                                Doubts doubts = dataSnapshot.getValue(Doubts.class);
                                Log.d(TAG, dataSnapshot.child("doubt").toString());
                                doubtsArrayList.add(doubts);
                                if (mQuestionsPagerAdapter != null)
                                    mQuestionsPagerAdapter.addDoubt(doubts);
                            }

                            @Override
                            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                            }

                            @Override
                            public void onChildRemoved(DataSnapshot dataSnapshot) {

                            }

                            @Override
                            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {


                            }
                        });
                        // The loading dialog closes only after the pager and drawers are built.
                        progressDialog.dismiss();

                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });


        // Attached right after the one-time read is registered, so existing children arrive while
        // maketheChild is false and are only collected.
        setChildListner(firequestions);


    }


    /**
     * Keeps user_score_list as a local mirror of every user's score, and recomputes the current
     * user's rank against it whenever the list changes.
     */
    public void setChildListner_for_score(DatabaseReference databaseReference) {
        databaseReference.addChildEventListener(scoreChildListner = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Additions always extend the list. Only after childChk is set do they also
                // recompute the rank and refresh the card.
                CRScores scores = dataSnapshot.getValue(CRScores.class);
                user_score_list.add(scores);
                if (childChk) {
                    if (crScores != null) {
                        rank = Helper.getTheRank(user_score_list, crScores.getScore());
                        Log.e(TAG, rank + " The rank");

                    } else {
                        rank = Helper.getTheRank(user_score_list, 0);
                        Log.e(TAG, rank + " The rank");

                    }
                    qDrawer.refreshProgressCard(attempted, rank, crScores);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                CRScores scores = dataSnapshot.getValue(CRScores.class);
                // Helper.updateNode swaps the changed entry into the list, and the rank is
                // recomputed using the current user's score, or 0 when none exists.
                Helper.updateNode(user_score_list, scores);
                if (crScores != null) {
                    rank = Helper.getTheRank(user_score_list, crScores.getScore());
                    Log.e(TAG, rank + " The rank");

                } else {
                    rank = Helper.getTheRank(user_score_list, 0);
                    Log.e(TAG, rank + " The rank");

                }
                qDrawer.refreshProgressCard(attempted, rank, crScores);


            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                // A move only recomputes rank. The progress card keeps its old value until another
                // event refreshes it.
                if (crScores != null) {
                    rank = Helper.getTheRank(user_score_list, crScores.getScore());
                    Log.e(TAG, rank + " The rank");

                } else {
                    rank = Helper.getTheRank(user_score_list, 0);
                    Log.e(TAG, rank + " The rank");

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Turns each child under questions into a CRConcept or a ClassRoomQuestion, depending on
     * whether the child has a non-null "concept" value. The snapshot key is stored on the model,
     * and each model starts with an empty doubts list.
     */
    public void setChildListner(DatabaseReference firequestions) {
        firequestions.addChildEventListener(questionChildListner = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {


                if (dataSnapshot.child("concept").getValue() != null) {//if yes then this is CRConcept

                    Log.d(TAG, dataSnapshot.child("concept").toString());
                    no_question_container.setVisibility(View.GONE);
                    CRConcept crConcept = dataSnapshot.getValue(CRConcept.class);
                    crConcept.key = dataSnapshot.getKey();
                    crConcept.doubts = new ArrayList<>();
                    questions_to_display.add(crConcept);
                    // Concepts are counted so that the header can subtract them from the total
                    // number of items.
                    concept_count++;
                    if (maketheChild) {
                        if (mQuestionsPagerAdapter != null) {
                            mQuestionsPagerAdapter.addQuestion(crConcept);
                            mQuestionsPagerAdapter.notifyDataSetChanged();
                            // The snackbar target is the new item's page: after the fourth item is
                            // added, size is 4 and the action jumps to index 3.
                            showSnakBar(questions_to_display.size() - 1, true);

                            qDrawer.refreshDrawer();
                        }


                    }

                } else {
                    ClassRoomQuestion classRoomQuestion = dataSnapshot.getValue(ClassRoomQuestion.class);
                    classRoomQuestion.doubts = new ArrayList<>();
                    Log.d(TAG, classRoomQuestion.id + "");
                    classRoomQuestion.key = dataSnapshot.getKey();
                    questions_to_display.add(classRoomQuestion);

                    if (maketheChild) {
                        if (mQuestionsPagerAdapter != null) {
                            // Only questions update the header; a new concept leaves "Questions
                            // Added" unchanged.
                            setHeader(questions_to_display.size() - concept_count);
                            mQuestionsPagerAdapter.addQuestion(classRoomQuestion);
                            mQuestionsPagerAdapter.notifyDataSetChanged();
                            qDrawer.refreshDrawer();
                            showSnakBar(questions_to_display.size() - 1, false);
                        }

                    }
                }


            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {


            }
        });
    }

    /**
     * Shows the number of questions, not concepts, in the toolbar subtitle and makes the subtitle
     * visible.
     */
    public void setHeader(int value) {
        class_subtitle.setText("Questions Added: " + value);
        class_subtitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onQuestionLoaded(int question_id) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (internetListener != null)
            connectedRef.removeEventListener(internetListener);
        if (onlineCountListner != null)
            firepresence.removeEventListener(onlineCountListner);
        if (questionChildListner != null)
            firequestions.removeEventListener(questionChildListner);
        if (fireDoubtListner != null)
            firedoubt.removeEventListener(fireDoubtListner);
        if (fireScoreListner != null)
            firescore.removeEventListener(fireScoreListner);
        if (scoreChildListner != null)
            user_score_reference.removeEventListener(scoreChildListner);


        internetListener = null;
        onlineCountListner = null;
        questionChildListner = null;
        fireDoubtListner = null;
        fireScoreListner = null;
        scoreChildListner = null;
        if (presence != null)
            presence.removeValue();
        if (mFirebaseAuth != null)
            mFirebaseAuth.signOut();
        Log.d(TAG, "signOUTFireBase:success");
        // Clears the adapter's observers so pages registered with it are released along with the
        // activity.
        if (mQuestionsPagerAdapter != null && mQuestionsPagerAdapter.mObservers != null)
            mQuestionsPagerAdapter.mObservers.deleteObservers();
    }

    /**
     * The special location .info/connected reports whether the database client is connected.
     * isInternet follows it for the whole life of the activity, starting before sign-in.
     */
    protected void checkInternetFire() {

        // Track the connection state reported by Firebase
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedRef.addValueEventListener(internetListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean connected = dataSnapshot.getValue(Boolean.class);
                if (connected) {
                    isInternet = true;

                } else {
                    isInternet = false;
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


    @Override
    public void onOptionMarked(int question_id, ClassRoomUserAnswer userAnswer, String user_marked_answer) {
        if (crScores != null) {
            if (userAnswer.answer.equals(user_marked_answer))
                crScores.setScore(crScores.getScore() + baseJWT.positive_score);
            else
                crScores.setScore(crScores.getScore() - baseJWT.negetive_score);
            firescore.setValue(crScores);
        } else {
            // First answer of the session with no stored score: a score object is built from the
            // token's user fields and starts from 0.
            crScores = new CRScores();
            User user = new User();
            user.setPic_url(baseJWT.user_avatar);
            user.setIs_staff(baseJWT.is_staff);
            user.setId(baseJWT.user_id);
            user.setName(baseJWT.user_name);
            crScores.setUser(user);
            if (userAnswer.answer.equals(user_marked_answer))
                crScores.setScore(0 + baseJWT.positive_score);
            else
                crScores.setScore(0 - baseJWT.negetive_score);
            firescore.setValue(crScores);
        }
        // Only the answer and question fields are pushed, each as a new unique child under the
        // user's answers.
        Map<String, Object> mapAnswer = new HashMap<>();
        mapAnswer.put("answer", userAnswer.answer);
        mapAnswer.put("question", userAnswer.question);
        if (fireanswers != null)
            fireanswers.push().setValue(mapAnswer);
        if (user_answers != null)
            user_answers.add(userAnswer);
        if (mQuestionsPagerAdapter != null) {
            mQuestionsPagerAdapter.addAnswer(userAnswer);
            mQuestionsPagerAdapter.notifyDataSetChanged();
            qDrawer.refreshDrawer();
        }


    }


    @Override
    public void hideKeyboard() {
        hideSoftkeyboard();
    }

    @Override
    public void submitDoubt(Doubts doubts, String doubts_parsed_message) {
        if (!baseJWT.is_staff) {
            if (firemessage != null) {
                String message = baseJWT.user_name + doubts_parsed_message;
                Map<String, Object> doubtmap = new HashMap<>();
                // ServerValue.TIMESTAMP is replaced by the server's clock when the write is
                // applied, so message times do not depend on the device clock.
                doubtmap.put("created_at", ServerValue.TIMESTAMP);
                doubtmap.put("text", message);
                firemessage.push().setValue(doubtmap);
            }
        }
        Map<String, Object> doubtmap = new HashMap<>();
        doubtmap.put("created_at", ServerValue.TIMESTAMP);
        doubtmap.put("doubt", doubts.getDoubt());
        doubtmap.put("question", doubts.getQuestion());
        doubtmap.put("user", new User(baseJWT.user_id, baseJWT.is_staff, baseJWT.user_name, baseJWT.user_avatar));
        firedoubt.push().setValue(doubtmap);


    }

    /**
     * The action button takes the user to the page at position, which is the index of the item
     * that was just added.
     */
    public void showSnakBar(final int position, boolean isConcept) {
        if (isConcept) {
            snackbartest = Snackbar.make(retrieveView(), "New Concept added.", Snackbar.LENGTH_LONG);
            snackbartest.setAction("Go To The Concept", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    goTo(position);
                }

            });


        } else {
            snackbartest = Snackbar.make(retrieveView(), "New Question added.", Snackbar.LENGTH_LONG);
            snackbartest.setAction("Go To The Question", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goTo(position);
                }

            });
        }
        snackbartest.getView().setBackgroundColor(Color.parseColor("#547df9"));
        snackbartest.show();
    }

    public void goTo(int position) {
        mViewPager.setCurrentItem(position);
    }

    @Override
    protected View getrDrawer() {
        if (chatMockDrawer == null && baseJWT != null && firepresence != null)
            chatMockDrawer = new ChatMockDrawer(this, baseJWT, onlineCountListner, firepresence);
        return chatMockDrawer;
    }

    @Override
    protected View getlDrawer() {
        // Returns null until the token has arrived. After that, the same leaderboard instance is
        // reused.
        if (leaderBoardDrawer == null && baseJWT != null)
            leaderBoardDrawer = new LeaderBoardDrawer(this, baseJWT);
        return leaderBoardDrawer;
    }

    @Override
    protected View getQDrawer() {
        // Built with the progress values current at creation time; later changes reach it through
        // refreshProgressCard and refreshDrawer.
        if (qDrawer == null)
            qDrawer = new CRQDrawer(this, questions_to_display, attempted, rank, crScores, user_answers);
        return qDrawer;
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // State is intentionally not saved


    }

    @Override
    public void onBackPressed() {

        if (rdrawer.isDrawerOpen()) {
            hideSoftkeyboard();
            super.onBackPressed();
        } else if (ldrawer.isDrawerOpen())
            super.onBackPressed();
        else if (questionDrawer.isDrawerOpen())
            super.onBackPressed();
        else confirmExitClass();

    }

    /**
     * Shows a YES/NO dialog: YES closes the screen and NO only dismisses the dialog.
     */
    public void confirmExitClass() {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        builder.setTitle("Are you sure?");
        builder.setMessage("You want to exit the classroom?");
        builder.setIcon(R.drawable.roundlogo);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();

            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public void onChangeCount(int count) {
        if (!rdrawer.isDrawerOpen()) {
            messages_count += count;
            count_chat.setText("" + messages_count);
            count_chat.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        hideSoftkeyboard();

    }

    @Override
    public void closer() {
        String link = "https://learning.example/" + baseJWT.course_slug + "/classroom/" + Integer.toString(classRoom_id);
        String title = baseJWT.title;
        Helper.inviteClassroom(classRoom_id, this, link, title);

    }

    @Override
    public void closel() {

        if (ldrawer != null)
            ldrawer.closeDrawer();

    }

    @Override
    public void onDrawerQueButton(int question_index) {
        mViewPager.setCurrentItem(question_index);
        questionDrawer.closeDrawer();
    }

    /**
     * Uses the focused view's window token. It does nothing when no view has focus.
     */
    public void hideSoftkeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Offers enrollment for the course: the enroll button opens PricingActivity with the course
     * slug and closes the dialog. The window background is made transparent so only the inflated
     * layout is visible.
     */
    protected void showClassRoomPremium(final String course_slug) {


        View view = LayoutInflater.from(this).inflate(R.layout.classroom_premium, null);
        final AlertDialog classPremium = new AlertDialog.Builder(this).create();
        classPremium.setView(view);
        View enroll = view.findViewById(R.id.enroll);
        enroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ClassRoomActivity.this, PricingActivity.class);
                intent.putExtra("course_slug", course_slug);
                startActivity(intent);
                classPremium.dismiss();


            }
        });
        classPremium.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        classPremium.show();


    }

    @Override
    public void closeAllProgressDialog() {

        // Dismisses only a dialog that is showing, so repeated calls are harmless.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_classroom;
    }

}
