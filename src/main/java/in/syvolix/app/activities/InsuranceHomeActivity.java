/*
 * Home screen for the insurance course: it shows detail texts for the past-papers and mocks tiles,
 * taken either from the server's home-screen response or from a local cache. The load_or_not long
 * in the default preferences picks the path. A value of 1, the default, always asks the server. A
 * value of 0 reuses texts stored in the InsuranceHomeScreen preferences once a server answer has
 * been committed there. updateHomeScreen is the only network path; onCreate, pull-to-refresh and
 * onRestart all use it, and it fills the tiles and, in mode 0, writes the cache. The refresh field
 * records whether a failure came from a pull-to-refresh.
 */
package in.syvolix.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.R;
import in.syvolix.app.requests.HomeScreenRequestVO;
import in.syvolix.app.responses.HomeScreenResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InsuranceHomeActivity extends HomeActivity implements SwipeRefreshLayout.OnRefreshListener{


    CardView bookmarks;
    TextView PastInsuranceDetail;
    TextView MockInsuranceDetail;
    SharedPreferences mSharedPreferences;
    SwipeRefreshLayout swipeRefreshLayout;
    String insuranceMocksSlug;
    String insurancePastPapersSlug;
    /**
     * Only onCreate assigns this, from load_or_not. The response callback and onRestart read it
     * later, so the mode chosen at creation holds for the activity's life.
     */
    Long flag = 1L;
    boolean refresh = false;

    static final Long LOAD_OR_NOT = 1L;
    /**
     * Static, so every instance shares it; onCreate reassigns it each time, and the response
     * callback writes the cache through it.
     */
    static SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is in place when the inherited onCreate runs; it is set
        // again below with the same value.
        mCourseSlug = getResources().getString(R.string.insurance_course_slug);
        super.onCreate(savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        mCourseSlug = getResources().getString(R.string.insurance_course_slug);
        insurancePastPapersSlug = getResources().getString(R.string.insurance_previous_papers_slug);
        insuranceMocksSlug = getResources().getString(R.string.insurance_mock_slug);

        PastInsuranceDetail = (TextView) findViewById(R.id.tile_9_detail);
        MockInsuranceDetail = (TextView) findViewById(R.id.tile_3_detail);

        bookmarks = (CardView) findViewById(R.id.bookmarks);
        // Both tiles stay hidden until real text arrives from the server or the cache.
        PastInsuranceDetail.setVisibility(View.INVISIBLE);
        MockInsuranceDetail.setVisibility(View.INVISIBLE);
        sharedPreferences = getSharedPreferences("InsuranceHomeScreen", Context.MODE_PRIVATE);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        fetch(mSharedPreferences);

        bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BookmarkActivityNew.class);
                i.putExtra("course_slug", mCourseSlug);
                startActivity(i);
            }
        });

        // A stored value other than 0 or 1 takes neither branch below, so nothing is loaded and
        // the tiles stay hidden.
        flag =  mSharedPreferences.getLong("load_or_not", LOAD_OR_NOT);
        // flag 1: always load from the server; flag 0: use the cached details when they were stored
        if (flag == 1) {
            updateHomeScreen(mCourseSlug, insurancePastPapersSlug, insuranceMocksSlug);
        } else if (flag == 0) {
            String PastDetail = sharedPreferences.getString("insurancePastDetail", "None");
            String MockDetail = sharedPreferences.getString("insuranceMockDetail", "None");
            // insuranceCommitted becomes 1 only after a successful response has been cached in
            // mode 0. Before that, for example on a first launch, the server is asked instead.
            int Committed = sharedPreferences.getInt("insuranceCommitted", 0);
            if (Committed == 1) {
                PastInsuranceDetail.setText(PastDetail);
                MockInsuranceDetail.setText(MockDetail);

                PastInsuranceDetail.setVisibility(View.VISIBLE);
                MockInsuranceDetail.setVisibility(View.VISIBLE);
            }
            else{
                updateHomeScreen(mCourseSlug, insurancePastPapersSlug, insuranceMocksSlug);
            }
        }


    }

    @Override
    public void onRefresh() {
        // refresh is set before the request so that onFailure knows the user started it.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        updateHomeScreen(mCourseSlug, insurancePastPapersSlug, insuranceMocksSlug);
    }

    public void updateHomeScreen(String course_slug, String previous_papers_slug, String mock_tests_slug) {
        HomeScreenRequestVO homeScreenRequestVO = new HomeScreenRequestVO(course_slug, previous_papers_slug, mock_tests_slug, null);
        Call<HomeScreenResponseVO> updateHomeScreen = SyvolixService.getAPI().gethomescreen(homeScreenRequestVO);
        updateHomeScreen.enqueue(new Callback<HomeScreenResponseVO>() {
            @Override
            public void onResponse(Call<HomeScreenResponseVO> call, Response<HomeScreenResponseVO> response) {
                // The body is examined only when checkForUpgrades returns true. Either way, the
                // spinner is stopped after this block.
                if (checkForUpgrades(response.code(), response)){
                    if (response.isSuccessful()) {
                        //If getting 200 or other fine response.
                        if (response.body() != null) {
                            HomeScreenResponseVO homeStatsResponseVO = response.body();
                            // All five detail fields must be non-null, even though only the
                            // past-paper and mock texts are shown here. A single null shows the
                            // error toast and leaves the tiles as they were.
                            if (homeStatsResponseVO.cat_quotient_detail == null || homeStatsResponseVO.past_cat_detail == null ||
                                    homeStatsResponseVO.mock_cat_detail == null || homeStatsResponseVO.notes_cat_detail == null || homeStatsResponseVO.puzzles_detail == null) {
                                Toast.makeText(InsuranceHomeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                            } else {
                                //if all the response is successful then
                                PastInsuranceDetail.setText(homeStatsResponseVO.past_cat_detail);
                                MockInsuranceDetail.setText(homeStatsResponseVO.mock_cat_detail);
                                PastInsuranceDetail.setVisibility(View.VISIBLE);
                                MockInsuranceDetail.setVisibility(View.VISIBLE);
                                // The cache is written only in mode 0, the only mode in which
                                // onCreate reads it. commit writes synchronously on the main
                                // thread.
                                if (flag == 0) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("insurancePastDetail", homeStatsResponseVO.past_cat_detail);
                                    editor.putString("insuranceMockDetail", homeStatsResponseVO.mock_cat_detail);
                                    editor.putInt("insuranceCommitted", 1);
                                    editor.commit();
                                }
                            }
                        } else {
                            Toast.makeText(InsuranceHomeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<HomeScreenResponseVO> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                // refreshsBar runs only for a failed pull-to-refresh. When refresh is false, as
                // for the first load, the failure passes without any message.
                if (refresh ) {
                    refreshsBar();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    @Override
    protected int[] getCards() {
        // Card ids handed to the base class; the course activity those cards lead to is
        // InsuranceCourseActivity, returned below.
        return new int[]{R.id.mocks, R.id.previous_papers};
    }
    @Override
    protected Class getCourseActivityClass() {
        return InsuranceCourseActivity.class;
    }

    @Override
    protected void onRestart() {
        // Clearing refresh means a failed reload from here calls no refreshsBar. Only mode 1
        // reloads on restart; mode 0 keeps the tiles it already shows.
        refresh = false;
        if (flag == 1) {
            super.onRestart();
            updateHomeScreen(mCourseSlug, insurancePastPapersSlug, insuranceMocksSlug);
        } else {
            super.onRestart();
        }

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_insurance_home;
    }

    @Override
    protected int getSelection() {
        return  21;
    }
}
