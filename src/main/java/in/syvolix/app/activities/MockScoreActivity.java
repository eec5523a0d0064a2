/*
 * Shows the result of a finished mock test. onCreate reads the launch extras, works out a tracking
 * code, and starts an asynchronous fetch of the solutions. When the response is complete, the
 * callback stores the mock and score, builds an analysis fragment and a one-tab pager. After any
 * response that passes the upgrade check, the solution drawer is attached. Once the score has
 * loaded, pressing back goes through willShow, which reads default shared preferences and Helper
 * schedulers. It may then open an opinion dialog that leads to a rate dialog or a feedback dialog.
 * Their buttons save flags, send tracking events through Helper.startTrackingIn using mMock,
 * mCourseSlug and content_type, and leave the screen.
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
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.adapters.CustomViewPager;
import in.syvolix.app.fragments.AnalysisFragment;
import in.syvolix.app.models.Mock;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.Score;
import in.syvolix.app.models.UserAnswer;
import in.syvolix.app.responses.MockSolutionsResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.MockDrawer;
import in.syvolix.app.views.MockSolnDrawer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MockScoreActivity extends MockMenuActivity implements MockDrawer.MockDrawerInteractionListener {

    /**
     * Set only in the success branch of the callback; the rating dialogs read mMock.title and
     * mMock.id, which is sound because showrating is reached only when all_loaded is true.
     */
    private Mock mMock;
    private Score mScore;
    private MockSolnDrawer mockDrawer;
    private List<Question> questions;
    private List<UserAnswer> userAnswers;
    /**
     * Becomes true only when the body and its mock, score and sectional_scores are all non-null;
     * it gates building the pager and the rating flow on back.
     */
    private boolean all_loaded = false;
    private AnalysisFragment mAnalysisFragment;
    private ProgressDialog progressDialog;
    private FloatingActionButton fab;
    private TabLayout tabLayout;
    private CustomViewPager mViewPager;
    /**
     * Kept as fields so the nested click handlers can dismiss the dialog that opened them.
     */
    private AlertDialog instDialog, rateDialog, feedbackDialog;
    /**
     * Tracking code passed as an argument to every Helper.startTrackingIn call in the rating flow.
     */
    private int content_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableDrawerSlide(true);
        Bundle extras = getIntent().getExtras();
        // getExtras() is used without a null check, so the launching intent must carry these
        // extras.
        int mockId = extras.getInt("mockId");
        mCourseSlug = extras.getString("courseSlug", "");
        int mock_series_type = extras.getInt("mock_series_type");
        boolean is_previous = extras.getBoolean("is_previous");
        // Example: is_previous true gives 4 whatever the series type; false with series type 1
        // gives 2; false with series type 5 gives 3.
        if(is_previous){
            content_type = 4;
        }else{
            if(mock_series_type == 1){
                content_type = 2;
            }else{
                content_type = 3;
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.hide();

        loadMockSolutions(mockId);
    }

    /*
        * Load the mock score
        * Make an Analysis Fragment
        * Make the Drawer
        * Set the View Pager
        */
    private void loadMockSolutions(int mockId) {

        // Stored in a field so closeAllProgressDialog can also dismiss it from outside this
        // callback.
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading the Solutions ...");
        progressDialog.show();

        Call<MockSolutionsResponseVO> call = SyvolixService.getAPI().getMockSolutions(mockId);

        call.enqueue(new Callback<MockSolutionsResponseVO>() {
            @Override
            public void onResponse(Call<MockSolutionsResponseVO> call, Response<MockSolutionsResponseVO> response) {

                //Jump out when its not the latest version
                if (!checkForUpgrades(response.code(), response)) {
                    progressDialog.dismiss();
                    return;
                }

                if (response.body() == null) {
                    Toast.makeText(MockScoreActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                } else {
                    MockSolutionsResponseVO mockSolutionsResponseVO = response.body();
                    // A partial body is treated the same as an empty one: a toast is shown and
                    // all_loaded stays false.
                    if (mockSolutionsResponseVO.mock == null || mockSolutionsResponseVO.score == null || mockSolutionsResponseVO.sectional_scores == null) {
                        Toast.makeText(MockScoreActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    } else {
                        mMock = mockSolutionsResponseVO.mock;
                        mScore = mockSolutionsResponseVO.score;
                        mAnalysisFragment = AnalysisFragment.newInstance(mMock, mScore, mockSolutionsResponseVO.sectional_scores, false);
                        all_loaded = true;
                    }
                }
                // The drawer is built after every response, including both error branches. The
                // pager is built only once the score has loaded.
                if (all_loaded) {
                    setupViewPager();
                }
                addDrawer();
                disableDrawerSlide(true);

                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MockSolutionsResponseVO> call, Throwable t) {
                // On a transport failure nothing is built; the inherited nointernetBar reports the
                // problem.
                progressDialog.dismiss();
                nointernetBar();
            }
        });
    }

    /*
    * Setup the view pager, add the fragments
    * */
    protected void setupViewPager() {
        // Requires mAnalysisFragment to be set, which is why the callback calls this only when
        // all_loaded is true.
        mViewPager = (CustomViewPager) findViewById(R.id.container);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // LinkedHashMap keeps insertion order, so the tabs appear in the order getTabs puts them.
        LinkedHashMap<String, Fragment> tabs = getTabs();
        for (Map.Entry<String, Fragment> entry : tabs.entrySet()) {
            String key = entry.getKey();
            adapter.addFrag(entry.getValue(), key);
        }

        mViewPager.setAdapter(adapter);
        mViewPager.setPagingEnabled(false);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Protected so a subclass can return more tabs; here the map holds only the score analysis.
     */
    protected LinkedHashMap<String, Fragment> getTabs() {
        LinkedHashMap<String, Fragment> tabs = new LinkedHashMap<>();
        tabs.put("Score", mAnalysisFragment);
        return tabs;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_solution;
    }

    @Override
    protected View getMockDrawer() {
        // Created lazily with an empty list and reused on every later call.
        if (mockDrawer == null) {
            mockDrawer = new MockSolnDrawer(this, new ArrayList<>());
        }
        return mockDrawer;
    }

    @Override
    public void onDrawerMockButton(int mockButton) {
        // Any drawer button just closes the drawer here; there are no questions to jump to.
        drawer.closeDrawer();
    }

    @Override
    protected boolean closeOnPremiumClosed() {
        return true;
    }

    @Override
    public void onDrawerSubmit() {

    }

    @Override
    public void onDrawerSave() {

    }

    /**
     * Holds fragments and titles in two parallel lists, where index i of each list describes the
     * same page.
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
         * Appends to both lists together so positions stay aligned. Nothing notifies the pager, so
         * every page must be added before setAdapter.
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
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it can also open the rating
        // prompt.
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void closeAllProgressDialog() {
        // Null-checked because the dialog is created only once loadMockSolutions has run.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Either shows the rating prompt or, when willShow says no, falls back to the normal back
     * behaviour.
     */
    protected void showrating(){

        if(willShow()) {

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Saving any value here replaces the "First" default that willShow checks, so the
            // prompt is only offered again when a Helper scheduler allows it.
            DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            String displaytime = sdf.format(cal.getTime());

            SharedPreferences.Editor editor = prefs.edit();
            // remember when the rating prompt was last shown
            editor.putString("DISPLAYDATE", displaytime);
            // commit writes synchronously, so the value is stored before the dialog appears.
            editor.commit();

            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.opinion_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            instDialog = builder.create();
            // Not cancelable, so the user must choose one of the buttons and the flow always ends
            // by leaving the screen.
            instDialog.setCancelable(false);
            instDialog.setView(dialogView);

            // If ticked when either button is pressed, DONT_SHOW_RATE is saved and willShow
            // returns false from then on.
            final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.chk_box);


            dialogView.findViewById(R.id.irr_nudge_accept_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The opinion answer is tracked first; a second event is sent only when the
                    // opt-out box is ticked.
                    Helper.startTrackingIn(2, 1, "Yes", mCourseSlug, mMock.title, content_type, mMock.id);

                    if (checkBox.isChecked()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("DONT_SHOW_RATE", true);
                        editor.commit();
                        Helper.startTrackingIn(3, 1, "Yes", mCourseSlug, mMock.title, content_type, mMock.id);

                    }

                    LayoutInflater inflater = LayoutInflater.from(view.getContext());
                    View rateView = inflater.inflate(R.layout.rating_new_layout, null);
                    AlertDialog.Builder rBuilder = new AlertDialog.Builder(view.getContext());
                    rateDialog = rBuilder.create();
                    rateDialog.setCancelable(false);
                    rateDialog.setView(rateView);

                    rateView.findViewById(R.id.irr_rate_accept_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // IS_RATED later makes willShow use Helper.Raterscheduler instead of
                            // Helper.nonRaterscheduler.
                            SharedPreferences.Editor editor1 = prefs.edit();
                            editor1.putBoolean("IS_RATED", true);
                            editor1.commit();

                            // Opens the app's store page with a view intent and then finishes this
                            // activity.
                            Intent playstoreintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.syvolix.app"));
                            startActivity(playstoreintent);
                            Helper.startTrackingIn(2,2, "Rate", mCourseSlug, mMock.title, content_type, mMock.id);
                            finish();
                            rateDialog.dismiss();
                        }
                    });

                    rateView.findViewById(R.id.irr_rate_decline_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rateDialog.dismiss();
                            Helper.startTrackingIn(2,2, "Cancel", mCourseSlug, mMock.title, content_type, mMock.id);
                            // Calls the superclass back handler directly, skipping this class's
                            // override, so the rating flow is not started again.
                            MockScoreActivity.super.onBackPressed();

                        }
                    });
                    rateDialog.show();
                    // The opinion dialog is dismissed only after the follow-up dialog is on
                    // screen.
                    instDialog.dismiss();




                }

            });

            dialogView.findViewById(R.id.irr_nudge_decline_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Helper.startTrackingIn(2, 1, "No", mCourseSlug, mMock.title, content_type, mMock.id);

                    if (checkBox.isChecked()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("DONT_SHOW_RATE", true);
                        editor.commit();
                        Helper.startTrackingIn(3, 1, "No", mCourseSlug, mMock.title, content_type, mMock.id);
                    }
                    LayoutInflater inflater = LayoutInflater.from(view.getContext());
                    View feedbackView = inflater.inflate(R.layout.feedback_layout, null);
                    AlertDialog.Builder rBuilder = new AlertDialog.Builder(view.getContext());
                    feedbackDialog = rBuilder.create();
                    feedbackDialog.setCancelable(false);
                    feedbackDialog.setView(feedbackView);

                    feedbackView.findViewById(R.id.irr_feedback_accept_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The feedback path opens ContactUsActivity and finishes this screen,
                            // tracked as "FeedBack".
                            Intent intent = new Intent(getApplicationContext(), ContactUsActivity.class);
                            startActivity(intent);
                            Helper.startTrackingIn(2,3,"FeedBack", mCourseSlug, mMock.title, content_type, mMock.id);
                            finish();
                            feedbackDialog.dismiss();
                        }
                    });

                    feedbackView.findViewById(R.id.irr_feedback_decline_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            feedbackDialog.dismiss();
                            Helper.startTrackingIn(2,3,"Cancel", mCourseSlug, mMock.title, content_type, mMock.id);
                            MockScoreActivity.super.onBackPressed();
                        }
                    });
                    feedbackDialog.show();
                    instDialog.dismiss();

                }


            });


            instDialog.show();

        }

     else {
            // The prompt is not due, so the screen closes as usual.
            super.onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        // Before the score loads, or after a failed load, back works normally with no prompt.
        if(all_loaded)
         showrating();
        else
            super.onBackPressed();


    }

    /**
     * If DONT_SHOW_RATE is set, the result is false. Otherwise Helper.clearFirstLevel must pass
     * for STARTDATE. If it does, the result is true when DISPLAYDATE still holds the "First"
     * default. Otherwise the rater or non-rater scheduler decides, based on IS_RATED. Example: no
     * opt-out, first level cleared and a saved display date with IS_RATED false means
     * Helper.nonRaterscheduler decides.
     */
    public boolean willShow(){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean dontShow = pref.getBoolean("DONT_SHOW_RATE", false);

        if(dontShow) {
            return false;
        }
        String displayDate = pref.getString("DISPLAYDATE", "First");
        boolean isRated = pref.getBoolean("IS_RATED",false);

        String StartDate = pref.getString("STARTDATE","");
        Log.d("MockScoreActivity",StartDate);

        boolean clearFirstLevel =  Helper.clearFirstLevel(StartDate,this);

        if(clearFirstLevel){
            if (displayDate.equals("First")) {
                return true;
            } else if(isRated) {
                return Helper.Raterscheduler(this);

            } else {
                return Helper.nonRaterscheduler(this);
            }
        }

        return false;

    }
}
