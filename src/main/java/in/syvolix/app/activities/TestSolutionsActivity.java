/*
 * Shows a finished test's score and worked solutions in two tabs, handles doubts and video
 * requests raised from questions, switches the solution language through a spinner, and may show a
 * rating prompt when the user leaves. onCreate reads the test id and starts loadSolutions, whose
 * asynchronous callback replaces the placeholder fragments, fills the spinner, sets all_loaded and
 * then builds the pager from getTabs. Selecting a tab stores current_tab and calls animateFab,
 * which toggles FLAG_SECURE and the spinner; onStart and onResume reapply that state. Back presses
 * go through showrating only after all_loaded, and willShow decides from shared preferences
 * whether the prompt appears.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import in.syvolix.app.models.Test;
import in.syvolix.app.requests.AskDoubtRequestVO;
import in.syvolix.app.requests.VideoRequestVO;
import in.syvolix.app.responses.AskDoubtResponseVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.responses.TestResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the language spinner's listener, the callback target for question interactions, and
 * the last-page tracker handed to the solutions fragment.
 */
public class TestSolutionsActivity extends TabbedActivity implements AdapterView.OnItemSelectedListener, QuestionFragment.QuestionInteractionListener, LastPageTracker {

    private static final String TAG = "TestSolutionsActivity";
    /**
     * Set to mSolutionsFragment inside the doubt callback just before a doubt is added to it.
     */
    public SolutionsFragment solsFragment;
    protected Spinner spinner;
    LinearLayout adContainer;
    File imagePath;
    private int mTestId;
    private Score mScore;
    private Test mTest;
    private ProgressDialog progressDialog;
    private ViewPagerAdapter mAdapter;
    /**
     * Placeholder instances so getTabs never returns nulls; loadSolutions replaces both with
     * instances built from the response.
     */
    private SolutionsFragment mSolutionsFragment = new SolutionsFragment();
    private Fragment mScoreFragment = new TestScoreFragment();
    /**
     * Copied from the load response; false until the load succeeds.
     */
    private boolean can_ask_doubts;
    /**
     * Becomes true only after a complete response; it gates the rating prompt on back press, whose
     * listeners read mTest.
     */
    private boolean all_loaded = false;
    /**
     * Language code passed to the solutions fragment; replaced by the score's language when the
     * response carries one.
     */
    private String language = "en";

    /**
     * Last value the fragment asked for; animateFab(1) reads it to decide whether to show the
     * spinner.
     */
    private boolean spinner_show = false;
    /**
     * Stays true until the Solutions tab has shown the spinner once; until then spinnerShowOrnot
     * only hides it.
     */
    private boolean is_first = true;

    /**
     * Kept as fields so nested click listeners can dismiss the first dialog after opening the next
     * one.
     */
    private AlertDialog instDialog;
    private AlertDialog feedbackDialog;
    private AlertDialog rateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initializes the default Firebase app ahead of the base class's onCreate.
        FirebaseApp.initializeApp(this);
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // getInt returns 0 if the testId extra is absent; that id is sent to the API unchanged.
        mTestId = b.getInt("testId");
        mCourseSlug = b.getString("course_slug", "");
        // The request is asynchronous and its callback runs later, so the spinner and toolbar
        // assigned below are already set when setUpSpinner and setupViewPager use them.
        loadSolutions();
        Toolbar actionToolbar = findViewById(R.id.toolbar);

        this.spinner = findViewById(R.id.spinner);
        // Hidden until the Solutions tab is shown and the fragment asks for it.
        this.spinner.setVisibility(View.GONE);

        setSupportActionBar(actionToolbar);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adContainer = findViewById(R.id.ad_container);
    }

    /**
     * Loading all the solutions for the test from the API
     */
    protected void loadSolutions() {
        // A blocking dialog covers the screen until onResponse or onFailure dismisses it.
        this.progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage("Loading the solutions ...");
        this.progressDialog.show();

        Call<TestResponseVO> call = SyvolixService.getAPI().getTest(mTestId, null);
        call.enqueue(new Callback<TestResponseVO>() {
            @Override
            public void onResponse(Call<TestResponseVO> call, Response<TestResponseVO> response) {
                // When checkForUpgrades returns false, no toast appears here; the dialog is still
                // dismissed at the end.
                if (TestSolutionsActivity.this.checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        TestResponseVO body = response.body();
                        // All four parts are required; if any one is missing, the tabs are never
                        // built and all_loaded stays false.
                        if (body.test == null || body.score == null || body.questions == null || body.user_answers == null) {
                            Toast.makeText(TestSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        } else {
                            TestSolutionsActivity.this.mTest = body.test;
                            TestSolutionsActivity.this.mScore = body.score;
                            if (TestSolutionsActivity.this.mScore != null) {
                                // Must run before setupViewPager, because getTabs reads these
                                // fields when the pager adapter is filled.
                                mScoreFragment = TestScoreFragment.newInstance(TestSolutionsActivity.this.mScore);
                                // Without a language in the score, the default "en" is kept.
                                if (body.score.language != null) {
                                    TestSolutionsActivity.this.language = body.score.language;
                                }
                                if (body.questions != null && body.user_answers != null) {
                                    can_ask_doubts = body.can_ask_doubts;
                                    mSolutionsFragment = SolutionsFragment.newInstance(body.questions, body.user_answers, language, mCourseSlug);
                                    // Registers this activity so the fragment can call
                                    // tracklastpage.
                                    mSolutionsFragment.setTracker(TestSolutionsActivity.this);
                                    setUpSpinner(mTest.languages, language);
                                    // Set before the pager exists, so a back press from now on
                                    // goes through the rating prompt.
                                    all_loaded = true;
                                    setupViewPager();
                                    ((CustomViewPager) viewPager).setPagingEnabled(false);
                                } else {
                                    Toast.makeText(TestSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(TestSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(TestSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                // Runs on every response path, including the upgrade and error branches.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<TestResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                // A network failure leaves the placeholder tabs unbuilt and all_loaded false.
                nointernetBar();
            }
        });
    }

    /**
     * Making Rating dialog visible and also tracking the user's choices
     *
     * @param is_exit whether the activity should close once the dialogs are done
     */

    protected void showrating(final Boolean is_exit) {
        // When the prompt is skipped and is_exit is set, the activity closes at once.
        if (this.willShow()) {
            final SharedPreferences shr = PreferenceManager.getDefaultSharedPreferences(TestSolutionsActivity.this);
            // Stores the moment of this display under DISPLAYDATE; willShow treats a missing value
            // as the first display, so after this the schedulers decide.
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            String formatDate = df.format(cal.getTime());
            SharedPreferences.Editor edit = shr.edit();
            edit.putString("DISPLAYDATE", formatDate);
            // commit writes synchronously, so the next willShow call already sees the new date.
            edit.commit();
            View alertLayout = LayoutInflater.from(this).inflate(R.layout.opinion_layout, null);
            instDialog = new AlertDialog.Builder(this).create();
            // Not cancelable, so leaving happens only through the buttons, which are where the
            // exit is handled.
            instDialog.setCancelable(false);
            instDialog.setView(alertLayout);
            final CheckBox checkBox = alertLayout.findViewById(R.id.chk_box);

            View irr_accpt_btn = alertLayout.findViewById(R.id.irr_nudge_accept_btn);
            irr_accpt_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.startTrackingIn(2, 1, "Yes", mCourseSlug, mTest.title, 1, mTest.id);
                    // When the box is ticked, either answer sets DONT_SHOW_RATE, and willShow
                    // returns false from then on.
                    if (checkBox.isChecked()) {
                        SharedPreferences.Editor edit = shr.edit();
                        edit.putBoolean("DONT_SHOW_RATE", true);
                        edit.commit();
                        Helper.startTrackingIn(3, 1, "Yes", mCourseSlug, mTest.title, 1, mTest.id);
                    }
                    // The "Yes" path opens a second dialog asking the user to rate.
                    View alertLayout = LayoutInflater.from(v.getContext()).inflate(R.layout.rating_new_layout, null);
                    rateDialog = new AlertDialog.Builder(v.getContext()).create();
                    rateDialog.setCancelable(false);
                    rateDialog.setView(alertLayout);


                    View irr_ok_btn = alertLayout.findViewById(R.id.irr_rate_accept_btn);
                    irr_ok_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor edit = shr.edit();
                            // IS_RATED makes willShow use the rater scheduler instead of the
                            // non-rater one.
                            edit.putBoolean("IS_RATED", true);
                            edit.commit();
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.syvolix.app"));
                            startActivity(i);
                            Helper.startTrackingIn(2, 2, "Rate", mCourseSlug, mTest.title, 1, mTest.id);
                            // Finishes after the store activity has been started, so the store
                            // page opens and this screen closes behind it.
                            if (is_exit) {
                                TestSolutionsActivity.this.finish();
                            }
                            rateDialog.dismiss();
                        }
                    });

                    View irr_cancel_btn = alertLayout.findViewById(R.id.irr_rate_decline_btn);
                    irr_cancel_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rateDialog.dismiss();
                            Helper.startTrackingIn(2, 2, "Cancel", mCourseSlug, mTest.title, 1, mTest.id);
                            if (is_exit) {
                                // Calls the parent's onBackPressed directly; calling this class's
                                // override would run showrating again.
                                TestSolutionsActivity.super.onBackPressed();
                            }
                        }
                    });

                    rateDialog.show();
                    // The nudge dialog closes only after its follow-up dialog is shown.
                    instDialog.dismiss();

                }
            });

            View irr_cancel_click = alertLayout.findViewById(R.id.irr_nudge_decline_btn);
            irr_cancel_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.startTrackingIn(2, 1, "No", mCourseSlug, mTest.title, 1, mTest.id);
                    if (checkBox.isChecked()) {
                        SharedPreferences.Editor edit = shr.edit();
                        edit.putBoolean("DONT_SHOW_RATE", true);
                        edit.commit();
                        Helper.startTrackingIn(3, 1, "No", mCourseSlug, mTest.title, 1, mTest.id);
                    }
                    // The "No" path opens a feedback dialog instead of the rating dialog.
                    View alertLayout = LayoutInflater.from(v.getContext()).inflate(R.layout.feedback_layout, null);
                    feedbackDialog = new AlertDialog.Builder(v.getContext()).create();
                    feedbackDialog.setCancelable(false);
                    feedbackDialog.setView(alertLayout);

                    View irr_ok_btn = alertLayout.findViewById(R.id.irr_feedback_accept_btn);
                    irr_ok_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Opens the contact screen for feedback; the activity finishes
                            // afterwards only when is_exit is set.
                            Intent intent = new Intent(getApplicationContext(), ContactUsActivity.class);
                            startActivity(intent);
                            Helper.startTrackingIn(2, 3, "FeedBack", mCourseSlug, mTest.title, 1, mTest.id);
                            if (is_exit) {
                                TestSolutionsActivity.this.finish();
                            }
                            feedbackDialog.dismiss();
                        }
                    });

                    View irr_cancel_btn = alertLayout.findViewById(R.id.irr_feedback_decline_btn);
                    irr_cancel_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            feedbackDialog.dismiss();
                            Helper.startTrackingIn(2, 3, "Cancel", mCourseSlug, mTest.title, 1, mTest.id);
                            if (is_exit) {
                                TestSolutionsActivity.super.onBackPressed();
                            }
                        }
                    });
                    feedbackDialog.show();
                    instDialog.dismiss();

                }
            });
            instDialog.show();
        } else {
            if (is_exit) {
                // Goes straight to the parent for the same reason as the decline buttons: this
                // class's onBackPressed would re-enter showrating.
                super.onBackPressed();
            }
        }
    }


    @Override
    protected LinkedHashMap getTabs() {
        // Insertion order gives the tab positions: Score is 0 and Solutions is 1, which animateFab
        // and onResume depend on.
        LinkedHashMap tabs = new LinkedHashMap<String, Fragment>();
        tabs.put("Score", mScoreFragment);
        tabs.put("Solutions", mSolutionsFragment);
        return tabs;
    }

    @Override
    public void onDoubtAsked(String message, Question question, final ImageView submitDoubt, int doubtId, String doubtType) {
        // Rejects null, empty and whitespace-only text; for example "   " trims to length 0 and
        // gets the empty-doubt toast.
        if (message != null && !message.equals("") && message.trim().length() != 0) {
            // Sends the question id, test id and course slug with fixed type strings; doubtId and
            // doubtType come from the caller unchanged.
            AskDoubtRequestVO request = new AskDoubtRequestVO(message, question.id, "QUE", doubtId, mTestId, "DailyTest", mCourseSlug, doubtType);
            Call<AskDoubtResponseVO> call = SyvolixService.getAPI().askdoubt(request);
            call.enqueue(new Callback<AskDoubtResponseVO>() {
                @Override
                public void onResponse(Call<AskDoubtResponseVO> call, Response<AskDoubtResponseVO> response) {
                    Log.d("MainActivity", "Status Code = " + response.code());
                    if (TestSolutionsActivity.this.checkForUpgrades(response.code(), response)) {
                        AskDoubtResponseVO result = response.body();
                        // isSuccessful is checked first, so result.success is read only for a 2xx
                        // response.
                        if (response.isSuccessful() && result.success) {
                            Doubt doubt = result.doubt;
                            // A non-zero parent marks a reply to an existing doubt, added as a
                            // child; parent 0 is a new top-level doubt.
                            if (doubt.parent != 0) {
                                // The Solutions fragment is used whichever tab is showing.
                                solsFragment = mSolutionsFragment;
                                solsFragment.addChildDoubt(doubt);
                                Toast.makeText(TestSolutionsActivity.this, "Your doubt submitted", Toast.LENGTH_LONG).show();
                                submitDoubt.setEnabled(true);

                            } else {
                                solsFragment = mSolutionsFragment;
                                solsFragment.setNewDoubt(doubt);
                                Toast.makeText(TestSolutionsActivity.this, "Your doubt submitted", Toast.LENGTH_LONG).show();
                                submitDoubt.setEnabled(true);
                            }
                        } else {
                            Toast.makeText(TestSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                            submitDoubt.setEnabled(true);
                        }
                    } else {
                        // A 403 rejected by checkForUpgrades gets no toast here, but the button is
                        // still re-enabled.
                        if (response.code() != 403) {
                            Toast.makeText(TestSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                        submitDoubt.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<AskDoubtResponseVO> call, Throwable t) {
                    Toast.makeText(TestSolutionsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    // Every outcome, including failure, re-enables submitDoubt so the user can try
                    // again.
                    submitDoubt.setEnabled(true);
                }
            });
        } else {
            Toast.makeText(this, "Doubt should not be empty", Toast.LENGTH_LONG).show();
            submitDoubt.setEnabled(true);
        }
    }

    @Override
    protected boolean isScrollable() {
        // Passed to setScrollable at the end of setupViewPager.
        return false;
    }

    @Override
    public boolean canAskDoubts() {
        return this.can_ask_doubts;
    }

    @Override
    public Score getSCore() {
        // Null until the load callback stores the score.
        return this.mScore;
    }


    @Override
    public void onRequestVideo(int question_id, final CardView video_request_card) {
        VideoRequestVO request = new VideoRequestVO(question_id, "dailytest");
        Call<BaseResponseVO> call = SyvolixService.getAPI().requestVideo(request);
        call.enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                // The result is ignored; the card is hidden for any HTTP response, error codes
                // included.
                checkForUpgrades(response.code(), response);
                video_request_card.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                // Uses the application context; on a network failure the card stays visible so the
                // request can be repeated.
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Required by QuestionInteractionListener; this screen does nothing on load, bookmark or
     * option changes.
     */
    @Override
    public void onQuestionLoaded(int question_id) {

    }

    @Override
    public void onBookmarkChanged(int question_id) {

    }

    @Override
    public void onOptionChanged(int question_id) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same rating flow; true
        // is returned for every item.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_dailytest_solution;
    }

    @Override
    public void closeAllProgressDialog() {
        // Does nothing if loadSolutions never created the dialog or it is already closed.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Before a complete load the activity leaves directly, since the rating listeners read
        // mTest.
        if (all_loaded) {
            showrating(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checks run in order: opted out gives false; clearFirstLevel failing on the STARTDATE install
     * date (default empty) gives false; no DISPLAYDATE yet gives true; otherwise IS_RATED picks
     * which scheduler decides.
     */
    public boolean willShow() {
        SharedPreferences shr = PreferenceManager.getDefaultSharedPreferences(TestSolutionsActivity.this);
        boolean dont_show = shr.getBoolean("DONT_SHOW_RATE", false);
        if (dont_show) {
            return false;
        }
        // "First" is the default read back when showrating has never stored a date.
        String display_date = shr.getString("DISPLAYDATE", "First");
        Boolean is_rated = shr.getBoolean("IS_RATED", false);
        String String_install_date = shr.getString("STARTDATE", "");
        Log.d(TAG, String_install_date);


        if (!Helper.clearFirstLevel(String_install_date, TestSolutionsActivity.this)) {
            return false;
        }

        if (display_date.equals("First"))
            return true;
        else {
            if (is_rated) {
                return Helper.Raterscheduler(TestSolutionsActivity.this);
            } else {
                return Helper.nonRaterscheduler(TestSolutionsActivity.this);
            }
        }

    }

    @Override
    public void tracklastpage() {

        // Called through the tracker interface; with is_exit false the buttons only dismiss
        // dialogs or open the store or contact screen, and the activity stays open.
        showrating(false);
    }


    @Override
    public void spinnerShowOrnot(boolean show) {
        spinner_show = show;
        // For example, a request to show that arrives before the Solutions tab was ever selected
        // only hides the spinner; animateFab(1) later shows it and clears is_first.
        if (spinner_show && !is_first) {

            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }


    }

    private void setUpSpinner(HashMap<String, String> languages, String language) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text) {
            @Override
            public int getCount() {
                return super.getCount();

            }
        };


        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Adds the map's keys (display names) in HashMap order; onItemSelected maps a chosen key
        // back to its value.
        for (String s : languages.keySet()) {
            spinnerAdapter.add(s);
        }
        // set selected value

        spinner.setAdapter(
                spinnerAdapter);
        // Selects the entry whose value matches the current language code through getValueKey.
        spinner.setSelection(spinnerAdapter.

                getPosition(getValueKey(language)));

        spinner.setOnItemSelectedListener(this);
        // Stays hidden here; animateFab(1) or spinnerShowOrnot make it visible.
        spinner.setVisibility(View.GONE);
    }

    /**
     * Reverse lookup from a language value to its display key; it scans mTest.languages in
     * iteration order, returns the first match, and falls back to "English" when nothing matches.
     */
    public String getValueKey(String value) {
        for (String s : mTest.languages.keySet()) {
            if (mTest.languages.get(s).equals(value)) {
                return s;
            }
        }
        return "English";


    }

    @Override
    public void onStart() {
        super.onStart();
        /*
          Fab animation call to show/hide accordingly
          when intent from other place to directly soultions, this
          methods handles the view
         */
        animateFab(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
          Disabling the screenshots
         */
        if (current_tab != 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /*
      Updates the screenshot flag and the language spinner for the selected tab
     */
    protected void animateFab(int position) {
        // Positions follow getTabs: 0 is Score and 1 is Solutions; other values change nothing.
        switch (position) {
            case 0:
                //allow the screenshots and hide the spinner
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                if (spinner != null) {
                    spinner.setVisibility(View.GONE);
                }
                break;
            case 1:
                //block the screenshots and show the spinner if wanted
                getWindow().

                        setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                                WindowManager.LayoutParams.FLAG_SECURE);

                if (spinner != null && spinner_show) {
                    // Only this branch clears is_first, which lets later spinnerShowOrnot(true)
                    // calls show the spinner directly.
                    is_first = false;
                    spinner.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // An item whose text is "Language", in any case, is ignored; other items are looked up in
        // mTest.languages to get the language value sent to the fragment.
        String item = String.valueOf(spinner.getSelectedItem().toString());
        if (!item.equalsIgnoreCase("Language")) {
            String valuekey = mTest.languages.get(item);
            if (mSolutionsFragment != null) {
                mSolutionsFragment.setLanFromActivity(valuekey);
            }
            Log.d("MockInstructionActivity", item);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Only logs; the fragment keeps its current language.
        Log.d("MockInstructionActivity", "");
    }

    @Override
    protected void setupViewPager() {

        // Called from the load callback once both fragments exist; each call builds a new adapter
        // from getTabs.
        viewPager = (ViewPager) findViewById(R.id.container);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The LinkedHashMap iterator keeps the insertion order, so fragments are added as Score
        // then Solutions.
        Set set = getTabs().entrySet();
        Iterator i = set.iterator();


        while (i.hasNext()) {

            Map.Entry me = (Map.Entry) i.next();
            String title = (String) me.getKey();
            Fragment f = (Fragment) me.getValue();
            mAdapter.addFrag(f, title);
        }

        viewPager.setAdapter(mAdapter);
        // Opens on the stored current_tab without animation.
        viewPager.setCurrentItem(current_tab, false);


        tabLayout = (TabLayout)

                findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Recording the position here is what lets onResume decide whether to reapply
                // FLAG_SECURE.
                current_tab = tab.getPosition();
                animateFab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        setScrollable(isScrollable());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Discards everything super just saved, fragment manager state included, so a recreated
        // activity starts from an empty bundle and rebuilds its tabs from a fresh API load.
        outState.clear();
    }

    @Override
    protected boolean delayViewPager() {
        return true;
    }

}
