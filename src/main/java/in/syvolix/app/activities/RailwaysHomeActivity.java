/*
 * Shows the railways home screen, whose four tile labels come either from a home-screen API call
 * or, when the default-preferences key "load_or_not" is 0, from texts cached in the private
 * "RailwaysHomeScreen" preferences file. onCreate hides the tiles and wires the bookmark and
 * free-video cards. It then either calls updateHomeScreen or copies the cached strings onto the
 * tiles. updateHomeScreen enqueues a Retrofit call whose success path sets and reveals the tiles
 * and, only in cached mode, writes the texts back to the cache. Pull-to-refresh and onRestart
 * reuse updateHomeScreen, and the refresh field tells the failure path whether the user started
 * the request.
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

public class RailwaysHomeActivity extends HomeActivity implements SwipeRefreshLayout.OnRefreshListener {
    CardView bookmarks;
    TextView railwaysQuotientDetail, MockRailwaysDetail, PastRailwaysDetail,
            CrashRailwaysDetail,PuzzleRailwayDetail;
    SharedPreferences mSharedPreferences;
    String railwaysQuotientSlug, railwaysPastPapersSlug, railwaysMocksSlug, railwayPuzzleDetail;
    CardView free_vidoes;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so every instance of this activity reads and writes the same cache file; it is
     * assigned in onCreate before anything uses it.
     */
    static SharedPreferences sharedPreferences;
    /**
     * Copy of "load_or_not": 1 means always fetch from the server, 0 means prefer the cache; it
     * stays 1 until onCreate reads the preference.
     */
    Long flag = 1L;
    /**
     * True only after a swipe refresh, until onRestart clears it; while true, a failed request
     * also calls refreshsBar.
     */
    boolean refresh = false;
    static final Long LOAD_OR_NOT = 1L;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Assigned before super.onCreate so the inherited onCreate already runs with the railways
        // slug; the same value is assigned again below.
        mCourseSlug = getResources().getString(R.string.railways_course_slug);

        super.onCreate(savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }
        );

        mCourseSlug = getResources().getString(R.string.railways_course_slug);
        railwaysPastPapersSlug = getResources().getString(R.string.railways_previous_papers_slug);
        railwaysMocksSlug = getResources().getString(R.string.railways_mock_slug);
        railwaysQuotientSlug = getResources().getString(R.string.railways_quotient_slug);

        railwaysQuotientDetail = (TextView) findViewById(R.id.tile_1_detail);
        PastRailwaysDetail = (TextView) findViewById(R.id.tile_2_detail);
        MockRailwaysDetail = (TextView) findViewById(R.id.tile_3_detail);
        CrashRailwaysDetail = (TextView) findViewById(R.id.tile_4_detail);

        bookmarks = (CardView) findViewById(R.id.bookmarks);
        // The tiles stay hidden until the cache or a complete API response supplies their text, so
        // no empty labels appear.
        railwaysQuotientDetail.setVisibility(View.INVISIBLE);
        PastRailwaysDetail.setVisibility(View.INVISIBLE);
        MockRailwaysDetail.setVisibility(View.INVISIBLE);
        CrashRailwaysDetail.setVisibility(View.INVISIBLE);

        sharedPreferences = this.getSharedPreferences("RailwaysHomeScreen", Context.MODE_PRIVATE);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        fetch(mSharedPreferences);


        bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BookmarkActivityNew.class);
                intent.putExtra("course_slug", mCourseSlug);
                startActivity(intent);
            }
        });
        free_vidoes = (CardView) findViewById(R.id.free_videos);
        free_vidoes = (CardView) findViewById(R.id.free_videos);

        free_vidoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FreeVideosActivity.class);
                intent.putExtra("course_slug", "railways");
                startActivity(intent);
            }
        });

        // Example: with the key absent the default 1 applies and the server is queried. A key of 0
        // with railwaysCommitted at 1 shows the four cached strings without any request, and a key
        // of 0 without that marker fetches. Any other value takes neither branch, and the tiles
        // stay hidden.
        flag = mSharedPreferences.getLong("load_or_not", LOAD_OR_NOT);
        if (flag == 1) {
            updateHomeScreen(mCourseSlug, railwaysPastPapersSlug, railwaysMocksSlug, railwaysQuotientSlug);
        } else if (flag == 0) {
            // The "None" defaults are shown only if the marker is 1, and the marker is written in
            // the same commit as all four strings.
            String quotientSlug = sharedPreferences.getString("railwaysQuotientDetail", "None");
            String pastPaperSlug = sharedPreferences.getString("railwaysPastDetail", "None");
            String mocksSlug = sharedPreferences.getString("railwaysMockDetail", "None");
            String crashDetail = sharedPreferences.getString("railwaysCrashDetail", "None");

            if (sharedPreferences.getInt("railwaysCommitted", 0) == 1) {
                railwaysQuotientDetail.setText(quotientSlug);
                PastRailwaysDetail.setText(pastPaperSlug);
                MockRailwaysDetail.setText(mocksSlug);
                CrashRailwaysDetail.setText(crashDetail);

                railwaysQuotientDetail.setVisibility(View.VISIBLE);
                PastRailwaysDetail.setVisibility(View.VISIBLE);
                MockRailwaysDetail.setVisibility(View.VISIBLE);
                CrashRailwaysDetail.setVisibility(View.VISIBLE);
            } else {
                updateHomeScreen(mCourseSlug, railwaysPastPapersSlug, railwaysMocksSlug, railwaysQuotientSlug);
            }
        }
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // Marks this load as user-started so onFailure gives feedback.
        refresh = true;

        updateHomeScreen(mCourseSlug, railwaysPastPapersSlug, railwaysMocksSlug, railwaysQuotientSlug);

    }

    /**
     * The arguments are sent as given, and the first one shadows the field of the same name. The
     * call runs asynchronously, and Retrofit on Android delivers both callbacks on the main
     * thread, so the views are touched directly.
     */
    public void updateHomeScreen(String mCourseSlug, final String pastPaperSlug, final String mocksSlug, final String quotientSlug) {
        HomeScreenRequestVO homeScreenRequestVO = new HomeScreenRequestVO(mCourseSlug, pastPaperSlug, mocksSlug, quotientSlug);
        SyvolixService.getAPI().gethomescreen(homeScreenRequestVO)
                .enqueue(new Callback<HomeScreenResponseVO>() {
                    @Override
                    public void onResponse(Call<HomeScreenResponseVO> call, Response<HomeScreenResponseVO> response) {
                        // checkForUpgrades is inherited; when it returns false, or the response is
                        // unsuccessful, no tile changes and only the spinner is stopped below.
                        boolean isValidResponse = checkForUpgrades(response.code(), response);
                        if (isValidResponse) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    HomeScreenResponseVO homeScreenResponse = response.body();
                                    // All four texts must be present, or no tile changes and the
                                    // error toast shows. Mapping: cat_quotient_detail goes to tile
                                    // 1, past_cat_detail to tile 2, mock_cat_detail to tile 3 and
                                    // notes_cat_detail to tile 4.
                                    if(homeScreenResponse.cat_quotient_detail!=null&&
                                            homeScreenResponse.past_cat_detail!=null &&
                                            homeScreenResponse.mock_cat_detail !=null &&
                                            homeScreenResponse.notes_cat_detail !=null) {
                                        railwaysQuotientDetail.setText(homeScreenResponse.cat_quotient_detail);
                                        PastRailwaysDetail.setText(homeScreenResponse.past_cat_detail);
                                        MockRailwaysDetail.setText(homeScreenResponse.mock_cat_detail);
                                        CrashRailwaysDetail.setText(homeScreenResponse.notes_cat_detail);

                                        railwaysQuotientDetail.setVisibility(View.VISIBLE);
                                        PastRailwaysDetail.setVisibility(View.VISIBLE);
                                        MockRailwaysDetail.setVisibility(View.VISIBLE);
                                        CrashRailwaysDetail.setVisibility(View.VISIBLE);

                                        // The cache is written only in cached mode, with the
                                        // marker in the same edit so onCreate never finds the
                                        // marker without the four strings; commit() writes
                                        // synchronously.
                                        if (flag == 0L) {
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString("railwaysQuotientDetail", homeScreenResponse.cat_quotient_detail);
                                            editor.putString("railwaysPastDetail", homeScreenResponse.past_cat_detail);
                                            editor.putString("railwaysMockDetail", homeScreenResponse.mock_cat_detail);
                                            editor.putString("railwaysCrashDetail", homeScreenResponse.notes_cat_detail);
                                            editor.putInt("railwaysCommitted", 1);
                                            editor.commit();
                                        }
                                    }else{
                                        Toast.makeText(RailwaysHomeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(RailwaysHomeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        // Runs for every response, valid or not, so the indicator stops whenever
                        // the server answers.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<HomeScreenResponseVO> call, Throwable t) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Only a user-started refresh gets refreshsBar feedback; loads started by
                        // onCreate or onRestart run with refresh false and fail without it.
                        if (refresh) {
                            refreshsBar();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });

    }


    @Override
    protected int[] getCards() {
        return new int[]{
                R.id.daily_tests,
                R.id.previous_papers,
                R.id.mocks,
                R.id.rrb_studyroom,
                R.id.gk_test,
        };
    }

    @Override
    protected Class getCourseActivityClass() {
        return RailwaysCourseActivity.class;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the user-refresh mark so a failure of the reload below shows no refreshsBar; in
        // cached mode (flag 0) the screen keeps its current texts.
        refresh = false;
        if (flag == 1) {
            updateHomeScreen(mCourseSlug, railwaysPastPapersSlug, railwaysMocksSlug, railwaysQuotientSlug);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_railways_home;
    }

    @Override
    protected int getSelection() {
        return 3;
    }


}
