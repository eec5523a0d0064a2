/*
 * Shows a finished test's score and its per-question solutions in two tabs, both filled from one
 * solutions request keyed by the score id in the launch intent. onCreate reads the extras and
 * starts loadSolutions. The real fragments are built, the pager is set up and all_loaded is set
 * only when the response carries a score, questions and user answers. As the QuestionFragment
 * listener it sends doubts and video requests to the service and passes returned doubts to the
 * solutions fragment. Pressing back or reaching the last solutions page may open a chain of rating
 * and feedback dialogs, gated by willShow and values kept in the default shared preferences.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.Helper;
import in.syvolix.app.LastPageTracker;
import in.syvolix.app.R;
import in.syvolix.app.adapters.CustomViewPager;
import in.syvolix.app.fragments.QuestionFragment;
import in.syvolix.app.fragments.SolutionsFragment;
import in.syvolix.app.fragments.TestScoreFragment;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.Score;
import in.syvolix.app.requests.AskDoubtRequestVO;
import in.syvolix.app.requests.VideoRequestVO;
import in.syvolix.app.responses.AskDoubtResponseVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.responses.TestResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gets viewPager, tabLayout, current_tab, mCourseSlug and checkForUpgrades from TabbedActivity. As
 * a LastPageTracker it is handed to the solutions fragment, whose calls to tracklastpage open the
 * rating prompt without leaving the screen.
 */
public class ScoreSolutionsActivity extends TabbedActivity implements QuestionFragment.QuestionInteractionListener ,LastPageTracker{
    LinearLayout adContainer;
    /**
     * Starts as an empty placeholder so getTabs always has a value; loadSolutions replaces it with
     * an instance built from the response before the pager is set up.
     */
    private SolutionsFragment mSolutionsFragment = new SolutionsFragment();
    private Fragment mScoreFragment = new TestScoreFragment();
    private Score mScore;
    private int mScoreId;
    private ProgressDialog progressDialog;
    private String language = "en";
    private int is_topic;
    private String source;
    private AlertDialog instDialog;
    private AlertDialog rateDialog;
    private AlertDialog feedbackDialog;
    /**
     * Set only after a complete solutions response; onBackPressed uses it so the rating prompt is
     * offered only once data has been shown.
     */
    private boolean all_loaded = false;
    /**
     * Comes from the solutions response and stays false until then; canAskDoubts reports it to the
     * fragments.
     */
    private boolean can_ask_doubts;
    /**
     * After each successful doubt submission this refers to the same object as mSolutionsFragment.
     */
    public SolutionsFragment solsFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so Firebase is initialised before any setup in the base
        // class.
        FirebaseApp.initializeApp(this);
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // getInt gives 0 when "scoreId" is missing; a launch intent with no extras at all makes
        // bundle null and this line throw.
        mScoreId = bundle.getInt("scoreId");
        mCourseSlug = bundle.getString("course_slug", "");
        is_topic = bundle.getInt("is_topic", 0);
        source = bundle.getString("source", "");

        adContainer = findViewById(R.id.ad_container);
        // Retrofit delivers the callback on the main thread after onCreate returns, so the toolbar
        // below is in place before any result is handled.
        loadSolutions();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    protected void loadSolutions() {
        // Stays up until the response or failure callback dismisses it; closeAllProgressDialog
        // also dismisses it if still showing.
        progressDialog = new ProgressDialog(ScoreSolutionsActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading the solutions ...");
        progressDialog.show();

        Call<TestResponseVO> call = SyvolixService.getAPI().getSolutions(mScoreId);

        call.enqueue(new Callback<TestResponseVO>() {
            @Override
            public void onResponse(Call<TestResponseVO> call, Response<TestResponseVO> response) {
                // When checkForUpgrades returns false no toast is shown here; only the progress
                // dialog is dismissed.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        TestResponseVO responseVO = response.body();
                        if (responseVO.score != null) {
                            mScore = responseVO.score;
                            // All three parts are required: a score without questions or user
                            // answers is still kept in mScore, but no tabs are built and a toast
                            // is shown.
                            if (responseVO.questions != null && responseVO.user_answers != null) {
                                can_ask_doubts = responseVO.can_ask_doubts;
                                mSolutionsFragment = SolutionsFragment.newInstance(responseVO.questions, responseVO.user_answers, language, mCourseSlug);
                                mSolutionsFragment.setTracker(ScoreSolutionsActivity.this);
                                mScoreFragment = TestScoreFragment.newInstance(mScore);
                                all_loaded = true;
                                // Must follow the two assignments above, because setupViewPager
                                // builds its pages from getTabs. The next line disables paging,
                                // which needs viewPager to be a CustomViewPager for the cast to
                                // succeed.
                                setupViewPager();
                                ((CustomViewPager) viewPager).setPagingEnabled(false);

                            } else {
                                Toast.makeText(ScoreSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ScoreSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(ScoreSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();

                    }
                }
                // Reached on every onResponse path, including when checkForUpgrades returns false.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<TestResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                // A network failure shows no toast; only the progress dialog closes and
                // nointernetBar is called.
                nointernetBar();
            }
        });
    }


    @Override
    protected LinkedHashMap getTabs() {
        // LinkedHashMap keeps insertion order, so Score is tab 0 and Solutions is tab 1; the
        // FLAG_SECURE checks in onResume and onTabSelected depend on index 0 being the score tab.
        LinkedHashMap map = new LinkedHashMap();
        map.put("Score", mScoreFragment);
        map.put("Solutions", mSolutionsFragment);
        return map;
    }


    @Override
    public void onQuestionLoaded(int questionIndex) {
    }

    @Override
    public void onDoubtAsked(String doubtText, Question question, final ImageView submitDoubt, int question_position, String section) {
        // Rejects null, empty and whitespace-only text; for example "   " trims to length 0. The
        // submit button is re-enabled here and on every later outcome.
        if (doubtText == null || doubtText.equals("") || doubtText.trim().length() == 0) {
            Toast.makeText(this, "Doubt should not be empty", Toast.LENGTH_LONG).show();
            submitDoubt.setEnabled(true);
            return;
        }
        String module = "TopicTest";
        String ret_category = "QUE";
        // Module and category are fixed strings; the request also carries the question id, its
        // position, the score id, the course slug and the section.
        AskDoubtRequestVO doubtReqVO = new AskDoubtRequestVO(doubtText, question.id, ret_category, question_position, mScoreId, module, mCourseSlug, section);
        Call<AskDoubtResponseVO> call = SyvolixService.getAPI().askdoubt(doubtReqVO);
        call.enqueue(new Callback<AskDoubtResponseVO>() {
            @Override
            public void onResponse(Call<AskDoubtResponseVO> call, Response<AskDoubtResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                if (checkForUpgrades(response.code(), response)) {
                    AskDoubtResponseVO responseVO = response.body();

                    // isSuccessful is tested first, so responseVO.success is read only for
                    // successful HTTP responses.
                    if (response.isSuccessful() && responseVO.success) {
                        Doubt doubt = responseVO.doubt;
                        // A non-zero parent sends the doubt to addChildDoubt and a parent of 0
                        // sends it to setNewDoubt; both paths show the same toast and re-enable
                        // the button.
                        if (doubt.parent != 0) {

                            // The doubt goes to the Solutions fragment whichever tab is current;
                            // the page at index 0 is a TestScoreFragment.
                            solsFragment = mSolutionsFragment;
                            solsFragment.addChildDoubt(doubt);

                            Toast.makeText(ScoreSolutionsActivity.this, "Your doubt submitted", Toast.LENGTH_LONG).show();
                            submitDoubt.setEnabled(true);
                        } else {
                            solsFragment = mSolutionsFragment;
                            solsFragment.setNewDoubt(doubt);

                            Toast.makeText(ScoreSolutionsActivity.this, "Your doubt submitted", Toast.LENGTH_LONG).show();
                            submitDoubt.setEnabled(true);
                        }
                    } else {
                        Toast.makeText(ScoreSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        submitDoubt.setEnabled(true);
                    }
                } else {
                    // When checkForUpgrades returns false, a 403 shows no toast while any other
                    // code does; the button is re-enabled either way.
                    if (response.code() != 403)
                        Toast.makeText(ScoreSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    submitDoubt.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<AskDoubtResponseVO> call, Throwable t) {
                Toast.makeText(ScoreSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                submitDoubt.setEnabled(true);
            }
        });
    }


    @Override
    public boolean canAskDoubts() {
        return can_ask_doubts;
    }

    @Override
    public void onRequestVideo(int question_number, final CardView video_request_card) {

        // Sends the question number with the source extra, which is "" when the intent lacked it.
        VideoRequestVO videoRequestVO = new VideoRequestVO(question_number, source);
        Call<BaseResponseVO> call = SyvolixService.getAPI().requestVideo(videoRequestVO);
        call.enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                checkForUpgrades(response.code(), response);
                // The card is hidden for any HTTP response, whatever its code or the
                // checkForUpgrades result; after a network failure it stays visible.
                video_request_card.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                // Uses the application context for the toast, not the activity.
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onBookmarkChanged(int question_id) {
        //in our case, we don't need to do anything here
    }

    @Override
    public void onOptionChanged(int question_id) {
        //in our case, we don't need to do anything here
    }

    @Override
    public Score getSCore() {
        return mScore;
    }

    @Override
    public void onResume() {
        // This only sets the flag; clearing it for tab 0 happens in onTabSelected.
        super.onResume();
        // Screenshots are blocked on every tab except the score tab
        if (current_tab != 0)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected boolean isScrollable() {
        return false;
    }

    @Override
    protected boolean delayViewPager() {
        // Returns true; in this class setupViewPager is called from loadSolutions once the data
        // has arrived.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar's up arrow goes through onBackPressed, so it gets the same rating prompt;
        // every item returns true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }
        return true;
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void setupViewPager() {
        // Each map entry becomes one page, with the key as the tab title and the value as the
        // fragment, in map order.
        viewPager = (ViewPager) findViewById(R.id.container);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        Iterator it = getTabs().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            String title = (String) pair.getKey();
            Fragment fragment = (Fragment) pair.getValue();
            mAdapter.addFrag(fragment, title);
        }
        viewPager.setAdapter(mAdapter);
        // Opens on current_tab without a scroll animation.
        viewPager.setCurrentItem(current_tab, false);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // current_tab follows the chosen tab, so onResume restores the matching
                // FLAG_SECURE state; tab 0 clears the flag and any other tab sets it.
                current_tab = tab.getPosition();
                if (current_tab == 0)
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                else
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // isScrollable returns false here, so setScrollable always gets false.
        setScrollable(isScrollable());

    }

    @Override
    public void spinnerShowOrnot(boolean show) {

    }

    /**
     * If willShow is true, stores the current time under a course-specific key, then opens a first
     * dialog whose Yes button leads to a rating dialog and whose No button leads to a feedback
     * dialog. With is_exit true, the last choice in the chain also leaves the screen. If willShow
     * is false, back proceeds only when is_exit is true; otherwise nothing happens.
     */
    protected void showrating(Boolean is_exit) {
        if (willShow()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Month/day/year with 24-hour time; the stored string only replaces the "First"
            // default that willShow checks.
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            Date currentDate = new Date();
            cal.setTime(currentDate);

            String save_current_date = dateFormat.format(cal.getTime());

            SharedPreferences.Editor editor = prefs.edit();

            // The "ssc" slug writes DISPLAYDATE_SSC and every other slug writes DISPLAYDATE, the
            // same keys willShow reads; commit writes synchronously.
            if (mCourseSlug.equals("ssc")) {

                editor.putString("DISPLAYDATE_SSC", save_current_date);

            } else {

                editor.putString("DISPLAYDATE", save_current_date);

            }
            editor.commit();


            LayoutInflater factory = LayoutInflater.from(this);
            final View view = factory.inflate(R.layout.opinion_layout, null);
            AlertDialog.Builder first = new AlertDialog.Builder(this);
            instDialog = first.create();
            // Not cancelable, so the dialog closes only through one of its two buttons.
            instDialog.setCancelable(false);
            instDialog.setView(view);
            final CheckBox chk = (CheckBox) view.findViewById(R.id.chk_box);
            View accept_btn = view.findViewById(R.id.irr_nudge_accept_btn);
            accept_btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View vi) {

                    Helper.startTrackingIn(2, 1, "Yes", mCourseSlug, null, 5, mScoreId);
                    // Ticking the box stores DONT_SHOW_RATE, after which willShow returns false
                    // until the preference is cleared.
                    if (chk.isChecked()) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("DONT_SHOW_RATE", true);
                        editor.commit();
                        Helper.startTrackingIn(3, 1, "Yes", mCourseSlug, null, 5, mScoreId);
                    }

                    LayoutInflater factory1 = LayoutInflater.from(vi.getContext());
                    final View view1 = factory1.inflate(R.layout.rating_new_layout, null);
                    AlertDialog.Builder second = new AlertDialog.Builder(vi.getContext());
                    rateDialog = second.create();
                    rateDialog.setCancelable(false);
                    rateDialog.setView(view1);
                    View accept_btn = view1.findViewById(R.id.irr_rate_accept_btn);
                    accept_btn.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            SharedPreferences.Editor editor = prefs.edit();
                            // Once IS_RATED is true, willShow uses the Rater scheduler instead of
                            // the nonRater one.
                            editor.putBoolean("IS_RATED", true);
                            editor.commit();

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.syvolix.app"));
                            startActivity(browserIntent);
                            Helper.startTrackingIn(2, 2, "Rate", mCourseSlug, null, 5, mScoreId);

                            // When exiting, finish closes the activity; otherwise only the dialog
                            // closes.
                            if (is_exit)
                                finish();
                            rateDialog.dismiss();
                        }
                    });

                    View decline_btn = view1.findViewById(R.id.irr_rate_decline_btn);
                    decline_btn.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            rateDialog.dismiss();
                            Helper.startTrackingIn(2, 2, "Cancel", mCourseSlug, null, 5, mScoreId);
                            if (is_exit) {
                                // Calls the base class directly so this class's onBackPressed, and
                                // with it showrating, is not entered again.
                                ScoreSolutionsActivity.super.onBackPressed();

                            }

                        }
                    });

                    rateDialog.show();
                    // The first dialog is dismissed only after the second has been shown.
                    instDialog.dismiss();
                }
            });

            View decline_btn = view.findViewById(R.id.irr_nudge_decline_btn);
            decline_btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View vi) {

                    Helper.startTrackingIn(2, 1, "No", mCourseSlug, null, 5, mScoreId);
                    if (chk.isChecked()) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("DONT_SHOW_RATE", true);
                        editor.commit();
                        Helper.startTrackingIn(3, 1, "No", mCourseSlug, null, 5, mScoreId);
                    }

                    LayoutInflater factory1 = LayoutInflater.from(vi.getContext());
                    final View view1 = factory1.inflate(R.layout.feedback_layout, null);
                    AlertDialog.Builder third = new AlertDialog.Builder(vi.getContext());
                    feedbackDialog = third.create();
                    feedbackDialog.setCancelable(false);
                    feedbackDialog.setView(view1);
                    View accept_btn = view1.findViewById(R.id.irr_feedback_accept_btn);
                    accept_btn.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            // Opens ContactUsActivity; with is_exit the activity finishes as well.
                            Intent intent = new Intent(getApplicationContext(), ContactUsActivity.class);
                            startActivity(intent);
                            Helper.startTrackingIn(2, 3, "FeedBack", mCourseSlug, null, 5, mScoreId);

                            if (is_exit){
                                finish();

                            }


                            feedbackDialog.dismiss();
                        }
                    });

                    View decline_btn = view1.findViewById(R.id.irr_feedback_decline_btn);
                    decline_btn.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            feedbackDialog.dismiss();
                            Helper.startTrackingIn(2, 3, "Cancel", mCourseSlug, null, 5, mScoreId);
                            // As in the rating dialog, the base back handling is used so the
                            // prompt does not repeat.
                            if (is_exit)
                                ScoreSolutionsActivity.super.onBackPressed();
                        }
                    });

                    feedbackDialog.show();
                    instDialog.dismiss();
                }
            });


            instDialog.show();

        } else {
            // No prompt is due: when called from onBackPressed the normal back runs; when called
            // from tracklastpage nothing happens.
            if (is_exit)
                super.onBackPressed();
        }
    }

    @Override
    public void tracklastpage() {
        // Reaching the last solutions page may show the prompt while the user stays on the screen.
        showrating(false);
    }

    @Override
    public void onBackPressed() {
        // Before the solutions have loaded, back leaves at once with no prompt.
        if (all_loaded) {
            showrating(true);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns false while DONT_SHOW_RATE is set or while Helper.clearFirstLevel rejects STARTDATE
     * ("" when absent). Otherwise a stored date still at its "First" default returns true, and any
     * other value defers to one of four Helper schedulers chosen by course slug and IS_RATED.
     */
    public boolean willShow() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String displayDate;
        boolean isRated;
        boolean dontShowDate = prefs.getBoolean("DONT_SHOW_RATE", false);
        if ((!dontShowDate)) {
            if (mCourseSlug.equals("ssc")) {
                displayDate = prefs.getString("DISPLAYDATE_SSC", "First");
                isRated = prefs.getBoolean("IS_RATED", false);

                String mStartDate = prefs.getString("STARTDATE", "");
                Log.d("ScoreSolutionsActivity", mStartDate);
                if (Helper.clearFirstLevel(mStartDate, this))
                    if (displayDate.equals("First")) {
                        return true;
                    } else {

                        if (isRated) {
                            return Helper.RaterschedulerSSC(this);
                        } else {
                            return Helper.nonRaterschedulerSSC(this);
                        }

                    }
                else
                    return false;


            } else {
                // Same rule as the "ssc" branch, but it reads DISPLAYDATE and uses the non-SSC
                // schedulers.
                displayDate = prefs.getString("DISPLAYDATE", "First");
                isRated = prefs.getBoolean("IS_RATED", false);

                String mStartDate = prefs.getString("STARTDATE", "");
                Log.d("ScoreSolutionsActivity", mStartDate);
                if (Helper.clearFirstLevel(mStartDate, this))
                    if (displayDate.equals("First")) {
                        return true;
                    } else {

                        if (isRated) {
                            return Helper.Raterscheduler(this);
                        } else {
                            return Helper.nonRaterscheduler(this);
                        }

                    }
                else
                    return false;
            }

        }
        return false;
    }


}
