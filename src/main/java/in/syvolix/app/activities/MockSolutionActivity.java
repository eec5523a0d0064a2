/*
 * Shows the result of a finished mock test in two tabs, a score analysis and the
 * question-by-question solutions. onCreate reads the mock id from the intent and fetches the
 * solutions once. The response callback fills every data field, then builds the fragments, the tab
 * pager and the question drawers, in that order. Tab changes drive the screenshot flag, the drawer
 * button and the language spinner. Back navigation is redirected through a rating prompt or a
 * purchase dialog once loading has finished. The drawers and fragments report back through the
 * listener methods for doubts, video requests and question jumps.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.Helper;
import in.syvolix.app.LastPageTracker;
import in.syvolix.app.R;
import in.syvolix.app.adapters.CustomViewPager;
import in.syvolix.app.fragments.AnalysisFragment;
import in.syvolix.app.fragments.QuestionFragment;
import in.syvolix.app.fragments.SolutionsFragment;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.models.Mock;
import in.syvolix.app.models.MockSection;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.Score;
import in.syvolix.app.models.SectionQuestions;
import in.syvolix.app.models.Sectional;
import in.syvolix.app.models.UserAnswer;
import in.syvolix.app.requests.AskDoubtRequestVO;
import in.syvolix.app.requests.VideoRequestVO;
import in.syvolix.app.responses.AskDoubtResponseVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.responses.MockSolutionsResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.MockNewDrawer;
import in.syvolix.app.views.MockSolnDrawer;
import in.syvolix.app.views.MocknewSolnDrawer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for the question fragments, the new question drawer and the language
 * spinner. It also serves as the LastPageTracker handed to the Solutions fragment. Most
 * question-interaction callbacks are empty because answers are read-only here.
 */
public class MockSolutionActivity extends MockMenuActivity implements QuestionFragment.QuestionInteractionListener, LastPageTracker, AdapterView.OnItemSelectedListener, MockNewDrawer.MockNewDrawerInteractionListener {

    /**
     * One entry per mock section, built by setupDrawerData and fed to MocknewSolnDrawer. It is
     * only appended to, so it relies on a single load per activity instance.
     */
    protected List<Sectional> sectionals = new ArrayList<>();
    /**
     * Sections from the loaded mock, in order. Their no_of_questions values must add up to at most
     * userAnswers.size() for the slicing in setupDrawerData.
     */
    protected List<MockSection> sections = new ArrayList<>();
    private static final String TAG = "MockSolutionActivity";
    public SolutionsFragment solsFragment;
    protected Spinner spinner;
    LinearLayout adContainer;
    private ArrayList<UserAnswer> userAnswers;
    private Mock mMock;
    private ArrayList<Question> questions;
    private ArrayList<Score> sectional_scores;
    private Score mScore;
    private boolean results_out;
    private boolean can_ask_doubts;
    private ViewPagerAdapter mAdapter;
    private int content_type;
    private TabLayout tabLayout;
    private AnalysisFragment mAnalysisFragment;
    private SolutionsFragment mSolutionsFragment;
    private CustomViewPager mViewPager;
    private FloatingActionButton fab;

    /**
     * Set but never read in this class.
     */
    private boolean is_spinner_hidden = true;
    /**
     * Stays true until the Solutions tab has been shown with spinner_show set. Until then
     * spinnerShowOrnot keeps the spinner hidden.
     */
    private boolean is_first = true;
    /**
     * Last visibility request from the fragment, remembered so animateFab can reapply it when the
     * user returns to the Solutions tab.
     */
    private boolean spinner_show = false;
    /**
     * Language code sent to the Solutions fragment, replaced by the score's language when the
     * server provides one.
     */
    private String language = "en";
    private MockSolnDrawer mockDrawer;


    /**
     * Index of the selected tab (0 Score, 1 Solutions), kept so onStart and onResume can restore
     * the window flags and the drawer button after the activity comes back.
     */
    private int current_tab = 0;
    private MocknewSolnDrawer mocknewSolnDrawer;
    private String purchase_message;
    private String payment_url;
    /**
     * These three come from the solutions response and decide in showpurchasemessage whether
     * leaving the screen shows the enroll dialog.
     */
    private boolean has_access = false;
    /**
     * Turns true only after a complete, valid response. Before that, back navigation skips the
     * rating and purchase flow.
     */
    private boolean all_loaded = false;
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_solution;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Initialize Firebase
        FirebaseApp.initializeApp(this);

        // FirebaseApp is initialised before super.onCreate so it is ready before any base-class
        // setup runs.
        super.onCreate(savedInstanceState);
        // The new drawer stays locked until the user reaches the Solutions tab, where animateFab
        // unlocks it.
        disableNewDrawerSlide(true);

        Bundle b = getIntent().getExtras();
        int mockId = b.getInt("mockId");
        mCourseSlug = b.getString("courseSlug");
        int mockSeriesType = b.getInt("mock_series_type");
        // results_out defaults to true when the extra is absent. It is only passed on to
        // AnalysisFragment.
        results_out = b.getBoolean("results_out", true);
        boolean is_previous = b.getBoolean("is_previous");
        // content_type is sent with every Helper.startTrackingIn call. A previous-paper mock gives
        // 4, series type 1 gives 2, and anything else gives 3. is_previous takes priority over the
        // series type.
        if (is_previous) {
            content_type = 4;
        } else if (mockSeriesType == 1) {
            content_type = 2;
        } else {
            content_type = 3;
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = (Spinner) findViewById(R.id.spinner);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The spinner starts hidden. It is only revealed by spinnerShowOrnot or animateFab on the
        // Solutions tab.
        spinner.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newDrawer.openDrawer();
            }
        });
        // The request is asynchronous, so all data fields stay null until the callback fires. The
        // code below and any early lifecycle calls must not depend on them.
        loadMockSolutions(mockId, savedInstanceState);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);

    }

    /**
     * Does not call super, so nothing is written to outState when the activity is stopped.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Do nothing
    }

    /**
     * Renumbers s_no with each answer's position in the list, overwriting whatever the server
     * sent. For example, three answers get 0, 1 and 2. Drawer jumps rely on these values matching
     * question indexes.
     */
    protected void redesignAnswer(ArrayList<UserAnswer> userAnswers) {
        int k = 0;
        for (UserAnswer userAnswer : userAnswers) {
            userAnswer.s_no = k;
            k++;
        }
    }

    /**
     * Cuts the flat userAnswers list into consecutive runs, one per section, in section order.
     * Example: sections of 20 and 25 questions give subList(0, 20) and subList(20, 45). subList
     * returns views backed by userAnswers, not copies. It throws IndexOutOfBoundsException if the
     * running total passes the list size.
     */
    protected void setupDrawerData() {

        // With no mock loaded, sectionals is left unchanged.
        if (mMock != null) {

            int prev_next_nof = 0;
            for (MockSection section : sections) {
                // Holds the start index of this section before the running total is advanced to
                // its end.
                int temp_prev_next_nof = prev_next_nof;
                prev_next_nof += section.no_of_questions;
                List<UserAnswer> sectionQuestions = (userAnswers.subList(temp_prev_next_nof, prev_next_nof));
                SectionQuestions sectionQuestion = new SectionQuestions(sectionQuestions, section.title, section.id);
                List<SectionQuestions> sectionQuestionsList = new ArrayList<>();
                sectionQuestionsList.add(sectionQuestion);
                // Each Sectional wraps exactly one SectionQuestions, and the section title fills
                // both of its text arguments.
                Sectional sectional = new Sectional(
                        section.title, sectionQuestionsList, section.title);
                sectionals.add(sectional);
            }
        }
    }

    private void loadMockSolutions(int mockId, final Bundle savedInstanceState) {
        // The dialog is kept in a field so onResponse, onFailure and closeAllProgressDialog can
        // dismiss it.
        progressDialog = new ProgressDialog(MockSolutionActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading the Solutions ...");
        progressDialog.show();

        Call<MockSolutionsResponseVO> solutionsResponseVOCall = SyvolixService.getAPI().getMockSolutions(mockId);
        solutionsResponseVOCall.enqueue(new Callback<MockSolutionsResponseVO>() {
            @Override
            public void onResponse(Call<MockSolutionsResponseVO> call,
                                   Response<MockSolutionsResponseVO> response) {

                // If checkForUpgrades rejects the response, the dialog is dismissed and the screen
                // is left empty with all_loaded still false.
                if (!checkForUpgrades(response.code(), response)) {
                    progressDialog.dismiss();
                    return;
                }
                MockSolutionsResponseVO solutions = null;
                if (response.body() != null) {
                    solutions = response.body();
                }
                // All six parts are required. If any is missing, nothing is built and only an
                // error toast is shown.
                if (solutions == null || solutions.mock == null ||
                        solutions.score == null || solutions.questions == null
                        || solutions.user_answers == null || solutions.sectional_scores == null) {
                    Toast.makeText(MockSolutionActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    return;
                }
                mMock = solutions.mock;
                if (solutions.score.language != null) {
                    language = solutions.score.language;
                }
                has_access = solutions.has_access;
                purchase_message = solutions.purchase_message;
                payment_url = solutions.payment_url;

                // The spinner is filled from the mock's language map, with the score's language,
                // or "en" as a fallback, pre-selected.
                setUpSpinner(mMock.languages, language);

                sections = mMock.sections;
                mScore = solutions.score;
                questions = solutions.questions;
                userAnswers = solutions.user_answers;
                sectional_scores = solutions.sectional_scores;
                can_ask_doubts = solutions.can_ask_doubts;

                // Both fragments must exist before setupViewPager, because getTabs puts them into
                // the pager.
                mSolutionsFragment = SolutionsFragment.newInstance(questions, userAnswers, language, mCourseSlug);
                mAnalysisFragment = AnalysisFragment.newInstance(mMock, mScore, solutions.sectional_scores, results_out);
                // Renumbering happens before the drawers are built, so both drawers see s_no
                // values that match list positions.
                redesignAnswer(userAnswers);
                setupViewPager();
                // Fills sectionals, which getNewMockDrawer passes to MocknewSolnDrawer when it
                // first creates it.
                setupDrawerData();

                addNewDrawer(); // depends on userAnswers
                // The drawer is locked again after being added, because the pager opens on the
                // Score tab.
                disableNewDrawerSlide(true);
                // Only from here does onBackPressed switch to the rating and purchase flow.
                all_loaded = true;
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MockSolutionsResponseVO> call, Throwable t) {
                // A network failure leaves all_loaded false, so back still exits directly.
                progressDialog.dismiss();
                nointernetBar();
            }
        });
    }

    /**
     * Expects mSolutionsFragment and mAnalysisFragment to be set already. The Solutions fragment
     * is registered as a tracker so it can call back into tracklastpage.
     */
    protected void setupViewPager() {
        mSolutionsFragment.setTracker(this);
        mViewPager = (CustomViewPager) findViewById(R.id.container);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // getTabs returns a raw LinkedHashMap, so the cast restores the entry type. Insertion
        // order puts Score at index 0 and Solutions at 1, the positions animateFab switches on.
        for (Map.Entry<String, Fragment> entry : (Set<Map.Entry<String, Fragment>>) getTabs().entrySet()) {
            String tagname = entry.getKey();
            Fragment frag = entry.getValue();
            mAdapter.addFrag(frag, tagname);
        }
        mViewPager.setAdapter(mAdapter);

        // To disable the swipe
        mViewPager.setPagingEnabled(false);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager takes the tab labels from ViewPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        // With swiping disabled, tab taps are the only way to change pages. This listener records
        // the position and applies the tab's window and drawer state.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                current_tab = tab.getPosition();
                mViewPager.setCurrentItem(current_tab);
                animateFab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Keys become the tab titles and values the pages. Changing the insertion order would also
     * change which tab animateFab treats as secure.
     */
    protected LinkedHashMap getTabs() {
        // Using LinkedHashMap to retain the order
        LinkedHashMap<String, Fragment> mMap = new LinkedHashMap<>();
        mMap.put("Score", mAnalysisFragment);
        mMap.put("Solutions", mSolutionsFragment);
        return mMap;
    }

    @Override
    public void onBookmarkChanged(int questionNo) {
    }

    /**
     * Reached from the Solutions fragment through the tracker. It passes false, so the rating
     * prompt may appear but declining it keeps the user on this screen.
     */
    @Override
    public void tracklastpage() {
        showrating(false);
    }

    @Override
    public void onOptionChanged(int optionIndex) {
    }

    @Override
    public void onDrawerSubmit() {
        // Not supported
    }

    @Override
    public void onDrawerSave() {
        // Not supported
    }

    @Override
    public void onQuestionLoaded(int questionNo) {
    }

    /**
     * The spinner is shown only if the fragment asks for it and the Solutions tab has already been
     * shown once with spinner_show true (is_first cleared). Every other call hides it.
     */
    @Override
    public void spinnerShowOrnot(boolean isshow) {
        spinner_show = isshow;
        if (isshow && !is_first) {
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the per-tab window state. Position 0 lifts the screenshot block, hides the drawer
     * button, locks the drawer and hides the spinner. Position 1 does the reverse. Any other
     * position changes nothing.
     */
    protected void animateFab(int pos) {
        fab.clearAnimation();
        switch (pos) {
            case 0:
                // FLAG_SECURE is lifted only on the Score tab, so the score view can be captured.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                fab.hide();
                disableNewDrawerSlide(true);
                if(spinner!=null)
                    spinner.setVisibility(View.GONE);
                break;
            case 1:
                // Block screenshots on the solutions tab
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                fab.show();
                disableNewDrawerSlide(false);
                if(spinner!=null) {
                    if (spinner_show) {
                        // The first time the Solutions tab shows the spinner, is_first is cleared.
                        // Later spinnerShowOrnot(true) calls can then reveal it directly.
                        is_first = false;
                        spinner.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start restores the window state of the current tab.
        animateFab(current_tab);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onStart. On the Solutions tab this re-applies the secure flag.
        if (current_tab != 0)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Created once and cached. The userAnswers list held at the first call is passed to
     * MockSolnDrawer, so the call must come after the solutions have loaded.
     */
    @Override
    protected View getMockDrawer() {
        if(mockDrawer == null) {
            mockDrawer = new MockSolnDrawer(this, userAnswers);
        }
        return mockDrawer;
    }

    /**
     * Created once and cached around sectionals. It needs setupDrawerData to have run first, or
     * the drawer gets an empty list.
     */
    @Override
    protected View getNewMockDrawer() {
        if(mocknewSolnDrawer == null) {
            mocknewSolnDrawer = new MocknewSolnDrawer(this, sectionals);
        }
        return mocknewSolnDrawer;
    }

    /**
     * questionNo is used directly as the pager index in the Solutions fragment, which matches the
     * s_no numbering set by redesignAnswer.
     */
    @Override
    public void onDrawerMockButton(int questionNo) {
        mSolutionsFragment.setCurrentItem(questionNo);
        newDrawer.closeDrawer();
    }

    /**
     * The submit button is expected to arrive disabled. Every failure path re-enables it so the
     * user can retry. On success it stays disabled.
     */
    @Override
    public void onDoubtAsked(String doubt, Question question, final ImageView submitDoubt,
                             int panel_position, String subject_or_topic) {

        // A null, empty or whitespace-only doubt is rejected locally without a request.
        if (doubt == null || doubt.equals("") || doubt.trim().length() == 0) {
            Toast.makeText(this, "Doubt should not be empty", Toast.LENGTH_LONG).show();
            submitDoubt.setEnabled(true);
            return;
        }
        String exam_slug = mCourseSlug;
        // The request is tagged as a question doubt ("QUE") on a "Mock", with the mock id and
        // course slug as context.
        AskDoubtRequestVO askDoubtRequestVO = new AskDoubtRequestVO(doubt,
                question.id, "QUE", panel_position, mMock.id,
                "Mock", exam_slug, subject_or_topic);

        Call<AskDoubtResponseVO> askDoubtResponseCall = SyvolixService.getAPI().askdoubt(askDoubtRequestVO);
        askDoubtResponseCall.enqueue(new Callback<AskDoubtResponseVO>() {
            @Override
            public void onResponse(Call<AskDoubtResponseVO> call, Response<AskDoubtResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                // A 403 that checkForUpgrades rejects gets no toast here. Any other rejected code
                // shows the generic error.
                if (!checkForUpgrades(response.code(), response)) {
                    if (response.code() != 403)
                        Toast.makeText(MockSolutionActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    submitDoubt.setEnabled(true);
                    return;
                }
                AskDoubtResponseVO res = response.body();
                if (response.isSuccessful() && res.success) {
                    Doubt d = res.doubt;
                    // A doubt with a nonzero parent goes to addChildDoubt. A top-level doubt goes
                    // to setNewDoubt.
                    if (d.parent != 0) {
                        // The doubt goes to the Solutions fragment whichever tab is current.
                        solsFragment = mSolutionsFragment;
                        solsFragment.addChildDoubt(d);
                    } else {
                        solsFragment = mSolutionsFragment;
                        solsFragment.setNewDoubt(d);
                    }
                    Toast.makeText(MockSolutionActivity.this, "Your doubt submitted", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MockSolutionActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    submitDoubt.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<AskDoubtResponseVO> call, Throwable t) {
                Toast.makeText(MockSolutionActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                submitDoubt.setEnabled(true);
            }
        });
    }

    @Override
    public boolean canAskDoubts() {
        return can_ask_doubts;
    }

    @Override
    public Score getSCore() {
        return mScore;
    }

    /**
     * The request card is hidden on any HTTP response, even one checkForUpgrades rejects. On a
     * network failure the card stays visible and only a toast is shown.
     */
    @Override
    public void onRequestVideo(final int question_id, final CardView video_request_card) {
        VideoRequestVO videoRequestVO = new VideoRequestVO(question_id, "mock");

        Call<BaseResponseVO> videoRequestCall = SyvolixService.getAPI().requestVideo(videoRequestVO);
        videoRequestCall.enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                checkForUpgrades(response.code(), response);
                video_request_card.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home runs the same exit flow as the back button. The event is still passed to super
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Dismisses the loading dialog only if it exists and is still showing, so repeated calls do
     * nothing.
     */
    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Before loading finishes this is a plain back press. After loading, it shows the rating
     * prompt if willShow allows, otherwise the purchase dialog. Both paths end by calling
     * super.onBackPressed unless the user picks an action that finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if(all_loaded) {
            if (willShow())
                showrating(true);
            else
                showpurchasemessage();
        }
        else {
            super.onBackPressed();
        }
    }


    public void showpurchasemessage() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.getBoolean("show_payments_in_app");
        // Exits directly when the user already has access or when the message or payment URL is
        // null or empty. The dialog appears only with both strings present.
        if(has_access ||(purchase_message == null || payment_url == null || purchase_message.equals("") || payment_url.equals("")))
            super.onBackPressed();
        else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.go_premium, null);
            dialogBuilder.setView(dialogView);
            TextView premium_meesage = (TextView) dialogView.findViewById(R.id.premium_meesage);
            // From API 24 the flags overload of Html.fromHtml is used. Older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                premium_meesage.setText(Html.fromHtml(purchase_message, 63));
            } else {
                premium_meesage.setText(Html.fromHtml(purchase_message));
            }
            // Cancelling by back or by tapping outside closes only the dialog, because neither
            // button listener runs and the user stays on this screen.
            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton("Enroll Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // Enroll opens the pricing cart with the payment URL and finishes this
                    // activity instead of going back.
                    Intent pricingCartIntent = new Intent(getApplicationContext(), PricingCartActivity.class);
                    pricingCartIntent.putExtra("payment_url", payment_url);
                    startActivity(pricingCartIntent);
                    finish();
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    paramDialogInterface.cancel();
                    MockSolutionActivity.super.onBackPressed();
                }
            });
            dialogBuilder.show();
        }
    }

    private AlertDialog instDialog;
    private AlertDialog rateDialog;
    private AlertDialog feedbackDialog;

    /**
     * is_exit is true when called from the back flow and false from tracklastpage. It decides
     * whether finishing a prompt also leaves the screen. willShow is checked again here, so the
     * prompt is skipped if preferences changed since the caller's check.
     */
    protected void showrating(final Boolean is_exit) {

        if (willShow()) {
            final SharedPreferences shr = PreferenceManager.getDefaultSharedPreferences(this);
            // The time of this showing is stored as DISPLAYDATE. willShow then stops treating the
            // user as first-time, because it compares DISPLAYDATE with "First".
            DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            Date date = new Date();
            cal.setTime(date);
            String date_string = format.format(cal.getTime());
            SharedPreferences.Editor editor = shr.edit();
            editor.putString("DISPLAYDATE", date_string);
            // commit writes synchronously, so the date is stored before the dialog is built.
            editor.commit();

            View view = LayoutInflater.from(this).inflate(R.layout.opinion_layout, null);
            instDialog = new AlertDialog.Builder(this).create();
            // This dialog and the two it leads to cannot be cancelled, so the user must press a
            // button. Each button closes the current dialog and, where is_exit is set, leaves the
            // screen.
            instDialog.setCancelable(false);
            instDialog.setView(view);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_box);
            view.findViewById(R.id.irr_nudge_accept_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View nd) {
                    Helper.startTrackingIn(2, 1, "Yes", mCourseSlug, mMock.title, content_type, mMock.id);
                    // A ticked checkbox stores DONT_SHOW_RATE, which makes willShow return false
                    // from then on.
                    if (checkBox.isChecked()) {
                        SharedPreferences.Editor editor = shr.edit();
                        editor.putBoolean("DONT_SHOW_RATE", true);
                        editor.commit();
                        Helper.startTrackingIn(3, 1, "Yes", mCourseSlug, mMock.title, content_type, mMock.id);
                    }
                    View view = LayoutInflater.from(nd.getContext()).inflate(R.layout.rating_new_layout, null);
                    rateDialog = new AlertDialog.Builder(nd.getContext()).create();
                    rateDialog.setCancelable(false);
                    rateDialog.setView(view);
                    view.findViewById(R.id.irr_rate_accept_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = shr.edit();
                            // IS_RATED moves later checks in willShow onto the Raterscheduler
                            // branch.
                            editor.putBoolean("IS_RATED", true);
                            editor.commit();
                            // Opens the app's store listing through ACTION_VIEW.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.syvolix.app"));
                            startActivity(intent);
                            Helper.startTrackingIn(2, 2, "Rate", mCourseSlug, mMock.title, content_type, mMock.id);
                            if (is_exit) {
                                finish();
                            }
                            rateDialog.dismiss();
                        }
                    });
                    view.findViewById(R.id.irr_rate_decline_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rateDialog.dismiss();
                            Helper.startTrackingIn(2, 2, "Cancel", mCourseSlug, mMock.title, content_type, mMock.id);
                            if (is_exit) {
                                // Uses the parent's back handling directly, since this class's
                                // onBackPressed would start the prompt flow again.
                                MockSolutionActivity.super.onBackPressed();
                            }
                        }
                    });
                    rateDialog.show();
                    instDialog.dismiss();
                }
            });
            view.findViewById(R.id.irr_nudge_decline_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View nd) {
                    Helper.startTrackingIn(2, 1, "No", mCourseSlug, mMock.title, content_type, mMock.id);
                    if (checkBox.isChecked()) {
                        SharedPreferences.Editor editor = shr.edit();
                        editor.putBoolean("DONT_SHOW_RATE", true);
                        editor.commit();
                        Helper.startTrackingIn(3, 1, "No", mCourseSlug, mMock.title, content_type, mMock.id);
                    }
                    // Declining the first question leads to a feedback dialog instead of the
                    // rating dialog.
                    View view = LayoutInflater.from(nd.getContext()).inflate(R.layout.feedback_layout, null);
                    feedbackDialog = new AlertDialog.Builder(nd.getContext()).create();
                    feedbackDialog.setCancelable(false);
                    feedbackDialog.setView(view);
                    view.findViewById(R.id.irr_feedback_accept_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens ContactUsActivity, then finishes this screen only in the exit
                            // case.
                            Intent intent = new Intent(getApplicationContext(), ContactUsActivity.class);
                            startActivity(intent);
                            Helper.startTrackingIn(2, 3, "FeedBack", mCourseSlug, mMock.title, content_type, mMock.id);
                            if (is_exit) {
                                finish();
                            }
                            feedbackDialog.dismiss();
                        }
                    });
                    view.findViewById(R.id.irr_feedback_decline_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            feedbackDialog.dismiss();
                            Helper.startTrackingIn(2, 3, "Cancel", mCourseSlug, mMock.title, content_type, mMock.id);
                            if (is_exit) {
                                MockSolutionActivity.super.onBackPressed();
                            }
                        }
                    });
                    feedbackDialog.show();
                    instDialog.dismiss();
                }
            });

            instDialog.show();
        } else {
            // With no prompt due, an exit request falls through to normal back handling. A
            // non-exit call does nothing.
            if (is_exit) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Decides from default shared preferences whether the rating prompt is due. A ticked "don't
     * show" always wins. Otherwise Helper.clearFirstLevel must pass for the start date. A user
     * never shown the prompt (DISPLAYDATE still "First") qualifies immediately. Users who rated or
     * did not rate are checked by Raterscheduler or nonRaterscheduler respectively.
     */
    public boolean willShow() {
        boolean rows = false;
        SharedPreferences shr = PreferenceManager.getDefaultSharedPreferences(this);
        boolean is_dont = shr.getBoolean("DONT_SHOW_RATE", false);
        if (!is_dont) {
            String displaydate = shr.getString("DISPLAYDATE", "First");
            boolean israte = shr.getBoolean("IS_RATED", false);
            // STARTDATE defaults to an empty string when it has never been stored.
            String startdate = shr.getString("STARTDATE", "");
            Log.d(TAG,startdate);

            if (Helper.clearFirstLevel(startdate, this)) {
                if (displaydate.equals("First")) {
                    rows = true;
                } else if (israte) {
                    if (Helper.Raterscheduler(this)) {
                        rows = true;
                    }
                } else if (Helper.nonRaterscheduler(this)) {
                    rows = true;
                }
            }
        }

        return rows;
    }

    /**
     * The spinner lists the display names, which are the map's keys. Because languages is a
     * HashMap, the item order follows its iteration order, not insertion order. The preselected
     * item is found by mapping the language code back to its name through getValueKey.
     */
    private void setUpSpinner(HashMap<String, String> languages, String lan) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (String s : languages.keySet()) {
            adapter.add(s);
        }
        spinner.setAdapter(adapter);
        int position = adapter.getPosition(getValueKey(lan));
        spinner.setSelection(position);
        // The listener is attached after the initial selection is set, and the spinner is then
        // hidden until a Solutions tab request shows it.
        spinner.setOnItemSelectedListener(this);
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Works from the spinner's current item, not the position argument. A name is mapped back
        // to its code through mMock.languages before it is sent to the fragment.
        String languageName = spinner.getSelectedItem().toString();
        // An item named "Language", compared without regard to case, is treated as a placeholder
        // and changes nothing.
        if (languageName.equalsIgnoreCase("Language")) {
        } else {
            String lang = mMock.languages.get(languageName);
            if (mSolutionsFragment != null) {
                mSolutionsFragment.setLanFromActivity(lang);
            }
            Log.d("MockInstructionActivity", languageName);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.d("MockInstructionActivity", "");
    }

    /**
     * Reverse lookup from language code to display name by scanning the map and returning the
     * first match. Example: with {"English": "en", "Hindi": "hi"}, the code "hi" returns "Hindi".
     * An unknown code returns "English", even if the map has no such key.
     */
    public String getValueKey(String part) {
        for (String s : mMock.languages.keySet()) {
            if (mMock.languages.get(s).equals(part))
                return s;
        }
        return "English";
    }

    /**
     * Holds the pages and their titles in two parallel lists. addFrag appends to both together, so
     * index i always pairs a page with its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Fragments must be added before the adapter is set on the pager, because getCount reads
         * the list size directly.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
