/*
 * Home screen for the insurance course. It requests two detail strings from SyvolixService and
 * shows them on the past-papers and mocks tiles, which start invisible and appear when a response
 * carries both. Requests run on create, on swipe refresh and, when flag is 1, on restart; every
 * reply or failure stops the refresh spinner. While flag equals LOAD_OR_NOT, a successful response
 * is also saved to the "InsuranceHomeScreen" preferences. The refresh field marks a swipe-started
 * request, so only those failures call refreshsBar.
 */
package in.syvolix.app.activities;

import android.content.Context;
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

public class OthersHomeActiivty extends HomeActivity implements SwipeRefreshLayout.OnRefreshListener{
    SharedPreferences mSharedPreferences;
    String insuranceMocksSlug;
    String insurancePastPapersSlug;
    TextView PastInsuranceDetail, MockInsuranceDetail;
    CardView bookmarks;
    static SharedPreferences sharedPreferences;
    /**
     * While flag holds this value, successful responses are cached and onRestart does not request
     * the tiles again.
     */
    static final Long LOAD_OR_NOT = 0L;
    Long flag = 0L;
    SwipeRefreshLayout swipeRefreshLayout;
    boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the insurance slug is already in place while HomeActivity's
        // onCreate runs.
        mCourseSlug = getResources().getString(R.string.insurance_course_slug);
        super.onCreate(savedInstanceState);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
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
        // Hidden until a response carrying both strings makes them visible.
        PastInsuranceDetail.setVisibility(View.INVISIBLE);
        MockInsuranceDetail.setVisibility(View.INVISIBLE);
        // Static, so every instance shares whichever preferences object was assigned last.
        sharedPreferences = getSharedPreferences("InsuranceHomeScreen", Context.MODE_PRIVATE);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        fetch(mSharedPreferences);

        bookmarks.setVisibility(View.GONE);
        updateHomeScreen(mCourseSlug, insurancePastPapersSlug, insuranceMocksSlug);

    }

    @Override
    public void onRefresh() {
        // Marks this request as swipe-started so that a failure calls refreshsBar; onRestart
        // clears the mark.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        updateHomeScreen(mCourseSlug, insurancePastPapersSlug, insuranceMocksSlug);
    }



    /**
     * Asynchronous; results are applied in the Retrofit callback. When checkForUpgrades returns
     * false or the response is unsuccessful, the tiles are left as they are.
     */
    public void updateHomeScreen(final String mainslug, String subslug1, String subslug2) {
        HomeScreenRequestVO homeScreenRequestVO = new HomeScreenRequestVO(mainslug, subslug1, subslug2, null);
        SyvolixService.getAPI().gethomescreen(homeScreenRequestVO).enqueue(new Callback<HomeScreenResponseVO>() {
            @Override
            public void onResponse(Call<HomeScreenResponseVO> call, Response<HomeScreenResponseVO> response) {
                if (checkForUpgrades(response.code(), response)) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            HomeScreenResponseVO homedata = response.body();
                            // Both shown detail fields must be present.
                            // Otherwise a generic error toast appears.
                            if (homedata.past_cat_detail != null && homedata.mock_cat_detail != null) {
                                PastInsuranceDetail.setText(homedata.past_cat_detail);
                                MockInsuranceDetail.setText(homedata.mock_cat_detail);
                                PastInsuranceDetail.setVisibility(View.VISIBLE);
                                MockInsuranceDetail.setVisibility(View.VISIBLE);
                                // commit() writes synchronously on the calling thread and also
                                // sets "railwaysCommitted" to 1 alongside the two strings.
                                if (flag.longValue() == LOAD_OR_NOT) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("insurancePastDetail", homedata.past_cat_detail);
                                    editor.putString("insuranceMockDetail", homedata.mock_cat_detail);
                                    editor.putInt("railwaysCommitted", 1);
                                    editor.commit();
                                }
                            } else {
                                Toast.makeText(in.syvolix.app.activities.OthersHomeActiivty.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(in.syvolix.app.activities.OthersHomeActiivty.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Reached on every response path, so the spinner is stopped once a reply arrives.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<HomeScreenResponseVO> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                // Only swipe-started requests report failure through refreshsBar; the load made in
                // onCreate fails without any message.
                if (refresh) {
                    refreshsBar();
                            swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Card ids handed to HomeActivity: the mocks and previous-papers tiles.
     */
    @Override
    protected int[] getCards() {
        return new int[]{R.id.mocks, R.id.previous_papers};
    }

    @Override
    protected Class getCourseActivityClass() {
        return OthersCourseActivity.class;
    }

    /**
     * Clears the swipe mark, so a failure of the requery here does not call refreshsBar. With flag
     * 1 the tiles are requested again; with flag equal to LOAD_OR_NOT only the superclass restart
     * runs.
     */
    @Override
    protected void onRestart() {
        refresh = false;
        if (flag == 1) {
            super.onRestart();
            updateHomeScreen(mCourseSlug, insurancePastPapersSlug, insuranceMocksSlug);
        } else if (flag.longValue() == LOAD_OR_NOT) {
            super.onRestart();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_insurance_home;
    }

    @Override
    protected int getSelection() {
        return 27;
    }
}
