/*
 * Home screen for the SSC course, built on HomeActivity, with three tiles whose detail texts come
 * either from a gethomescreen request or from a local cache. The "load_or_not" value in the
 * default preferences picks the source. With 1 the app always asks the server; with 0 it uses the
 * "SSCHomeScreen" cache once that cache has been written, and asks the server otherwise. Server
 * answers fill the three detail TextViews and are saved into that cache only when the flag is 0.
 * Swipe-to-refresh, and onRestart when the flag is 1, send the same request again, while three
 * more cards open bookmarks, formulas and free videos.
 */
package in.syvolix.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import retrofit2.Response;

/**
 * Overrides getCards, getLayoutResourceId, getSelection and getCourseActivityClass of HomeActivity
 * and adds the tile loading below.
 */
public class SscHomeActivity extends HomeActivity implements SwipeRefreshLayout.OnRefreshListener {
    CardView bookmarks, formulas, free_vidoes;

    //indicate whether the request should be made again or not
    static final Long LOAD_OR_NOT = 1L;
    /**
     * Copied from "load_or_not" in onCreate. Besides choosing the source there, it decides whether
     * updateHomeScreen caches a response and whether onRestart repeats the request. A value other
     * than 0 or 1 loads nothing in onCreate.
     */
    Long flag = 1L;
    /**
     * Set by onRefresh and cleared only in onRestart; while it is set, a failed request shows the
     * refresh bar.
     */
    boolean refresh = false;

    /**
     * Static, so every instance of this activity shares one reference to the "SSCHomeScreen" file,
     * and each onCreate reassigns it.
     */
    static SharedPreferences sharedPreferences;
    /**
     * Default preferences, read here for the "load_or_not" flag and passed to fetch.
     */
    SharedPreferences mSharedPreferences;

    SwipeRefreshLayout swipeRefreshLayout;

    //slugs for tiles
    String sscPastPapersSlug;
    String sscMocksSlug;
    String sscQuotientSlug;

    //detail textviews
    TextView SSCQuotientDetail;

    TextView PastSSCDetail;

    TextView MockSSCDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field already holds the SSC slug while the base
        // class's onCreate runs.
        mCourseSlug = getResources().getString(R.string.ssc_course_slug);
        super.onCreate(savedInstanceState);

        //initialise swipe to refresh and add listener
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        //get and set the slugs
        sscPastPapersSlug = getResources().getString(R.string.ssc_previous_papers_slug);
        sscMocksSlug = getResources().getString(R.string.ssc_mock_slug);
        sscQuotientSlug = getResources().getString(R.string.ssc_quotient_slug);

        //find tile details textview
        SSCQuotientDetail = findViewById(R.id.tile_1_detail);
        PastSSCDetail = findViewById(R.id.tile_2_detail);
        MockSSCDetail = findViewById(R.id.tile_3_detail);

        bookmarks = findViewById(R.id.bookmarks);
        formulas = findViewById(R.id.formulas);
        free_vidoes = findViewById(R.id.free_videos);

        //hide the detail textviews until loaded from server
        SSCQuotientDetail.setVisibility(View.INVISIBLE);
        PastSSCDetail.setVisibility(View.INVISIBLE);
        MockSSCDetail.setVisibility(View.INVISIBLE);

        // The private "SSCHomeScreen" file holds the cached tile texts and the "sscCommitted"
        // marker.
        sharedPreferences = getSharedPreferences("SSCHomeScreen", 0);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        fetch(mSharedPreferences);

        //assign each cardview an onclick listener to take user to appropriate activity
        bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SscHomeActivity.this.getApplicationContext(), BookmarkActivityNew.class);
                intent.putExtra("course_slug", mCourseSlug);
                SscHomeActivity.this.startActivity(intent);
            }
        });
        formulas = findViewById(R.id.formulas);

        formulas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SscHomeActivity.this.getApplicationContext(), FormulaTopicsActivity.class);
                // Bookmarks receive mCourseSlug, while the formulas and free video screens receive
                // the literal "ssc".
                intent.putExtra("course_slug",  "ssc");
                SscHomeActivity.this.startActivity(intent);
            }
        });
        free_vidoes = findViewById(R.id.free_videos);
        free_vidoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SscHomeActivity.this.getApplicationContext(), FreeVideosActivity.class);
                intent.putExtra("course_slug",  "ssc");
                SscHomeActivity.this.startActivity(intent);
            }
        });
        //get load or not flag
        flag = mSharedPreferences.getLong("load_or_not", LOAD_OR_NOT);
        // Example: a stored 0 with "sscCommitted" equal to 1 shows the cached texts with no
        // network call. A stored 0 with no commit yet falls through to the request, and its
        // response then writes the cache.
        if (flag == 1) {
            //if set to true then make the request
            updateHomeScreen(mCourseSlug,sscPastPapersSlug,sscMocksSlug,sscQuotientSlug);
        } else if (flag == 0) {
            //otherwise get data from shared preferences
            String sscQuotientDetail = sharedPreferences.getString("SSCQuotientDetail", "None");
            String pastSscDetail = sharedPreferences.getString("PastSSCDetail", "None");
            String mockSscDetail = sharedPreferences.getString("MockSSCDetail", "None");
            // sscCommitted becomes 1 only after a response has been saved under flag 0, so it
            // tells a filled cache apart from the "None" defaults.
            Integer sscflag = sharedPreferences.getInt("sscCommitted", 0);
            //and set those values to textviews
            if (sscflag == 1) {
                SSCQuotientDetail.setText(sscQuotientDetail);
                PastSSCDetail.setText(pastSscDetail);
                MockSSCDetail.setText(mockSscDetail);
                SSCQuotientDetail.setVisibility(View.VISIBLE);
                PastSSCDetail.setVisibility(View.VISIBLE);
                MockSSCDetail.setVisibility(View.VISIBLE);
            } else {
                updateHomeScreen(mCourseSlug,sscPastPapersSlug,sscMocksSlug,sscQuotientSlug);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until the response or failure callback of this request clears it.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        updateHomeScreen(mCourseSlug,sscPastPapersSlug,sscMocksSlug,sscQuotientSlug);
    }

    @Override
    protected int[] getCards() {
        // Five card ids returned to the base class; the bookmarks, formulas and free videos cards
        // are wired separately in onCreate.
        return new int[]{R.id.daily_tests, R.id.previous_papers, R.id.mocks, R.id.ssc_studyroom, R.id.gk};
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_ssc_home;
    }

    @Override
    protected int getSelection() {
        return 4;
    }

    @Override
    protected Class getCourseActivityClass() {
        return SSCCourseActivity.class;
    }

    //update the home screen with the slugs as parameters
    public void updateHomeScreen(String mCourseSlug,String sscPastPapersSlug,String sscMocksSlug,String sscQuotientSlug) {
        // All four slugs go in one request. The response fields cat_quotient_detail,
        // past_cat_detail and mock_cat_detail fill the quotient, past-paper and mock tiles in that
        // order.
        HomeScreenRequestVO homeScreenRequestVO = new HomeScreenRequestVO(mCourseSlug,sscPastPapersSlug,sscMocksSlug,sscQuotientSlug);
        SyvolixService.getAPI().gethomescreen(homeScreenRequestVO).enqueue(new retrofit2.Callback<HomeScreenResponseVO>() {
            @Override
            public void onResponse(Call<HomeScreenResponseVO> call, Response<HomeScreenResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                // When checkForUpgrades returns false, none of the branches below run, no toast is
                // shown and only the spinner is reset.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.isSuccessful()) {
                        //if got valid response
                        if (response.body() != null) {
                            HomeScreenResponseVO homeScreenResponseVO = response.body();
                            // All three details must be present. If any is null, no tile is
                            // changed and the tiles keep their previous text and visibility.
                            if (homeScreenResponseVO.cat_quotient_detail != null && homeScreenResponseVO.past_cat_detail != null && homeScreenResponseVO.mock_cat_detail != null) {
                                //set textview and update shared preferences with values returned
                                SSCQuotientDetail.setText(homeScreenResponseVO.cat_quotient_detail);
                                PastSSCDetail.setText(homeScreenResponseVO.past_cat_detail);
                                MockSSCDetail.setText(homeScreenResponseVO.mock_cat_detail);
                                SSCQuotientDetail.setVisibility(View.VISIBLE);
                                PastSSCDetail.setVisibility(View.VISIBLE);
                                MockSSCDetail.setVisibility(View.VISIBLE);
                                // Only cache mode writes the values; with flag 1 nothing is
                                // stored, since onCreate then asks the server on every start.
                                if (flag == 0) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("SSCQuotientDetail", homeScreenResponseVO.cat_quotient_detail);
                                    editor.putString("PastSSCDetail", homeScreenResponseVO.past_cat_detail);
                                    editor.putString("MockSSCDetail", homeScreenResponseVO.mock_cat_detail);
                                    editor.putInt("sscCommitted", 1);
                                    // commit writes synchronously, so the texts and the
                                    // sscCommitted marker are stored before the callback returns.
                                    editor.commit();
                                }

                            } else {
                                Toast.makeText(SscHomeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(SscHomeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SscHomeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                // The spinner is reset for every response.
                swipeRefreshLayout.setRefreshing(false);


            }

            @Override
            public void onFailure(Call<HomeScreenResponseVO> call, Throwable t) {
                // A failure always stops the spinner, but the refresh bar is shown only while
                // refresh is set, so a failed first load shows no message.
                swipeRefreshLayout.setRefreshing(false);
                if (refresh) {
                    refreshsBar();
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });
    }

    @Override
    protected void onRestart() {
        // Clearing refresh means later failures no longer show the refresh bar until the next
        // swipe.
        refresh = false;
        // With flag 1 the tiles are requested again each time the activity comes back; with flag 0
        // the texts already shown are kept.
        if (flag == 1) {
            super.onRestart();
            updateHomeScreen(mCourseSlug,sscPastPapersSlug,sscMocksSlug,sscQuotientSlug);
        } else {
            super.onRestart();
        }

    }


}
