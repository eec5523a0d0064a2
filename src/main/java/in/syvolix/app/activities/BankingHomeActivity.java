/*
 * Banking course home screen built on the shared home activity: it fills six tile detail labels
 * either from a home-screen API call or from text cached in a private preferences file. A long
 * flag, read from default preferences under "load_or_not", picks the source at creation: 1 always
 * calls the API, while 0 uses the cache and falls back to the API when nothing was committed.
 * Swipe-to-refresh and restarts call updateHomeScreen again, and the refresh field decides whether
 * a network failure shows a snackbar. Server status codes pass through the base class's
 * checkForUpgrades before any label changes.
 */
package in.syvolix.app.activities;

import android.content.Context;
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
import retrofit2.Callback;
import retrofit2.Response;

public class BankingHomeActivity extends HomeActivity implements
        SwipeRefreshLayout.OnRefreshListener{
    /**
     * Detail labels for tiles 1 to 6; they start invisible and become visible only together, once
     * all six have text.
     */
    TextView bankingQuotientDetail, pastBankingDetail, mockBankingDetail, puzzleBankingDetail, practiceBankingDetail,
            bankingVideoDetail;
    String bankingPastPapersSlug, bankingMocksSlug, bankingQuotientSlug;
    /**
     * Source selector: 1 fetches from the API every time, 0 uses the cached tiles when present. It
     * defaults to 1 and is replaced in onCreate from default preferences; any other stored value
     * leaves the labels hidden in onCreate.
     */
    Long flag = Long.valueOf(1);
    /**
     * Private "BankingHomeScreen" preferences holding the cached tile text; being static, it is
     * shared by all instances and reassigned in each onCreate.
     */
    static SharedPreferences sharedPreferences;
    static final Long LOAD_OR_NOT = 1L;
    /**
     * Set by onRefresh and cleared by onRestart; a failed request shows the no-connection snackbar
     * only while this is true.
     */
    boolean refresh=false;
    SharedPreferences mSharedPreferences;
    SwipeRefreshLayout swipeRefreshLayout;
    CardView bookmarks, downloads, formulas, free_vidoes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the superclass setup runs with the banking slug; when
        // the activity is recreated, BaseLoggedInActivity's onCreate replaces it with the value
        // saved in onSaveInstanceState.
        mCourseSlug = getResources().getString(R.string.banking_course_slug);
        super.onCreate(savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Swipe gestures are handled by this activity's onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        // Section slugs sent with every home-screen request, together with mCourseSlug.
        bankingPastPapersSlug = getResources().getString(R.string.banking_previous_papers_slug);
        bankingMocksSlug = getResources().getString(R.string.banking_mock_slug);
        bankingQuotientSlug = getResources().getString(R.string.banking_quotient_slug);

        bankingQuotientDetail = (TextView) findViewById(R.id.tile_1_detail);
        pastBankingDetail = (TextView) findViewById(R.id.tile_2_detail);
        mockBankingDetail = (TextView) findViewById(R.id.tile_3_detail);
        puzzleBankingDetail = (TextView) findViewById(R.id.tile_4_detail);
        practiceBankingDetail = (TextView) findViewById(R.id.tile_5_detail);
        bankingVideoDetail = (TextView) findViewById(R.id.tile_6_detail);
        bookmarks = (CardView) findViewById(R.id.bookmarks);
        downloads = (CardView) findViewById(R.id.downloads);
        formulas = (CardView) findViewById(R.id.formulas);
        free_vidoes = (CardView) findViewById(R.id.free_videos);
        // Labels stay hidden until text arrives from the cache or the API, so no empty tile is
        // shown.
        bankingQuotientDetail.setVisibility(View.INVISIBLE);
        pastBankingDetail.setVisibility(View.INVISIBLE);
        mockBankingDetail.setVisibility(View.INVISIBLE);
        puzzleBankingDetail.setVisibility(View.INVISIBLE);
        practiceBankingDetail.setVisibility(View.INVISIBLE);
        bankingVideoDetail.setVisibility(View.INVISIBLE);






        sharedPreferences = getSharedPreferences("BankingHomeScreen", Context.MODE_PRIVATE);
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.mSharedPreferences=mSharedPreferences;
        fetch(mSharedPreferences);
        // Read after fetch; with no stored value the default LOAD_OR_NOT gives 1, so a first
        // launch goes to the API.
        flag = mSharedPreferences.getLong("load_or_not", LOAD_OR_NOT);


        bookmarks.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Bookmarks get the course slug from resources, while the other three cards pass
                // the literal "banking".
                Intent intent = new Intent(getApplicationContext(), BookmarkActivityNew.class);
                intent.putExtra("course_slug", mCourseSlug);
                BankingHomeActivity.this.startActivity(intent);
            }
        } );

        downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OfflineVideosActivity.class);
                intent.putExtra("course_slug", "banking");
                BankingHomeActivity.this.startActivity(intent);
            }
        });

        formulas = (CardView) findViewById(R.id.formulas);
        formulas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FormulaTopicsActivity.class);
                intent.putExtra("course_slug", "banking");
                BankingHomeActivity.this.startActivity(intent);
            }
        });

        free_vidoes = (CardView) findViewById(R.id.free_videos);
        free_vidoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FreeVideosActivity.class);
                intent.putExtra("course_slug", "banking");
                BankingHomeActivity.this.startActivity(intent);
            }
        });

        // Example: flag 0 with bankingCommitted 1 shows the six cached strings with no network
        // call; flag 0 with bankingCommitted 0 calls the API, whose success handler then writes
        // the cache.
        if (flag == 1) {
            updateHomeScreen(mCourseSlug, bankingPastPapersSlug, bankingMocksSlug, bankingQuotientSlug);

        } else if (flag == 0) {
            // Missing keys read as "None", but they are shown only when the commit marker is 1,
            // and that marker is written in the same editor commit as all six strings.
            String bankingQuotient = sharedPreferences.getString("bankingQuotientDetail", "None");
            String bankingPast = sharedPreferences.getString("bankingPastDetail", "None");
            String bankingMock = sharedPreferences.getString("bankingMockDetail", "None");
            String bankingPuzzle = sharedPreferences.getString("bankingPuzzleDetail", "None");
            String bankingPractice = sharedPreferences.getString("bankingPracticeDetail", "None");
            String bankingVideo = sharedPreferences.getString("bankingVideoDetail", "None");
            int committed = sharedPreferences.getInt("bankingCommitted", 0);
            if (committed == 1) {
                bankingQuotientDetail.setText(bankingQuotient);
                pastBankingDetail.setText(bankingPast);
                mockBankingDetail.setText(bankingMock);
                practiceBankingDetail.setText(bankingPractice);
                puzzleBankingDetail.setText(bankingPuzzle);
                bankingVideoDetail.setText(bankingVideo);
                bankingQuotientDetail.setVisibility(View.VISIBLE);
                pastBankingDetail.setVisibility(View.VISIBLE);
                mockBankingDetail.setVisibility(View.VISIBLE);
                puzzleBankingDetail.setVisibility(View.VISIBLE);
                practiceBankingDetail.setVisibility(View.VISIBLE);
                bankingVideoDetail.setVisibility(View.VISIBLE);
            } else {
                updateHomeScreen(mCourseSlug, bankingPastPapersSlug, bankingMocksSlug, bankingQuotientSlug);
            }
        }
    }


    @Override
    public void onRefresh() {
        // The spinner stays on until one of the callbacks in updateHomeScreen turns it off.
        swipeRefreshLayout.setRefreshing(true);
        // Marks this request as user-initiated so onFailure reports the lost connection.
        refresh=true;
        updateHomeScreen(mCourseSlug, bankingPastPapersSlug, bankingMocksSlug, bankingQuotientSlug);

    }

    /**
     * Posts the course and section slugs to the home-screen endpoint and fills the tiles
     * asynchronously; the Retrofit callbacks run after this method returns, and each one ends by
     * stopping the refresh spinner.
     */
    public void updateHomeScreen(String mCourseSlug, String pastPaperSlug, String mockSlug, String quotientSlug) {
        HomeScreenRequestVO homeScreenRequestVO = new HomeScreenRequestVO(mCourseSlug, pastPaperSlug, mockSlug, quotientSlug);
        SyvolixService.getAPI().gethomescreen(homeScreenRequestVO).enqueue(new Callback<HomeScreenResponseVO>() {
            @Override
            public void onResponse(Call<HomeScreenResponseVO> call, Response<HomeScreenResponseVO > response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                // checkForUpgrades handles 426, 402, 403 and 423 with its own popups and returns
                // false for them; the labels then stay as they were.
                boolean proceed =  checkForUpgrades(response.code(), response);
                if (proceed && response.isSuccessful()) {
                    // Request was successful. Convert response body to ResponseVO object
                    if (response.body() != null) {
                        HomeScreenResponseVO homeScreenResponseVO = response.body();

                        // All six fields must be present; the response's cat_* and puzzles_detail
                        // fields feed the banking labels, and a partial response changes nothing
                        // and shows an error toast.
                        if (homeScreenResponseVO.cat_quotient_detail != null && homeScreenResponseVO.past_cat_detail != null && homeScreenResponseVO.mock_cat_detail != null
                                && homeScreenResponseVO.practice_cat_detail != null && homeScreenResponseVO.puzzles_detail != null && homeScreenResponseVO.video_cat_detail != null) {
                            bankingQuotientDetail.setText(homeScreenResponseVO.cat_quotient_detail);
                            pastBankingDetail.setText(homeScreenResponseVO.past_cat_detail);
                            mockBankingDetail.setText(homeScreenResponseVO.mock_cat_detail);
                            practiceBankingDetail.setText(homeScreenResponseVO.practice_cat_detail);
                            puzzleBankingDetail.setText(homeScreenResponseVO.puzzles_detail);
                            bankingVideoDetail.setText(homeScreenResponseVO.video_cat_detail);
                            bankingQuotientDetail.setVisibility(View.VISIBLE);
                            pastBankingDetail.setVisibility(View.VISIBLE);
                            mockBankingDetail.setVisibility(View.VISIBLE);
                            puzzleBankingDetail.setVisibility(View.VISIBLE);
                            practiceBankingDetail.setVisibility(View.VISIBLE);
                            bankingVideoDetail.setVisibility(View.VISIBLE);

                            // The cache is written only in flag 0 mode, the only mode that reads
                            // it back; commit writes synchronously before the callback returns.
                            if (flag == 0) {


                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("bankingQuotientDetail", homeScreenResponseVO.cat_quotient_detail);
                                editor.putString("bankingPastDetail", homeScreenResponseVO.past_cat_detail);
                                editor.putString("bankingMockDetail", homeScreenResponseVO.mock_cat_detail);
                                editor.putString("bankingPuzzleDetail", homeScreenResponseVO.puzzles_detail);
                                editor.putString("bankingPracticeDetail", homeScreenResponseVO.practice_cat_detail);
                                editor.putString("bankingVideoDetail", homeScreenResponseVO.video_cat_detail);
                                editor.putInt("bankingCommitted", 1);
                                editor.commit();

                            }
                        } else {
                            Toast.makeText(BankingHomeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(BankingHomeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }

                }
                // Runs on every response, including rejected ones, so the spinner does not stay
                // on.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<HomeScreenResponseVO> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                // Automatic loads from onCreate and onRestart fail silently; only a swipe refresh
                // shows the snackbar.
                if(refresh)
                {
                    refreshsBar();
                    swipeRefreshLayout.setRefreshing(false);

                }



            }
        });
    }

    @Override
    protected int[] getCards() {
        // Card view ids handed to the superclass, in this order.
        return new int[]{
                R.id.daily_tests,
                R.id.previous_papers,
                R.id.mocks,
                R.id.crashcourse,
                R.id.practice,
                R.id.computer_awar,
                R.id.videos,
                R.id.gktest
        };
    }
    @Override
    protected Class getCourseActivityClass() {
        return BankingCourseActivity.class;
    }


    @Override
    protected int getSelection() {
        // Fixed selection index returned to the superclass for this screen.
        return 2;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_banking_home;
    }

    @Override
    protected void onRestart() {
        // A restart begins with refresh off, so a failed reload here stays silent.
        refresh=false;
        // In flag 1 mode the tiles are fetched again after each restart; otherwise the labels keep
        // what was already shown.
        if (flag == 1) {
            super.onRestart();
            updateHomeScreen(mCourseSlug, bankingPastPapersSlug, bankingMocksSlug, bankingQuotientSlug);
        } else {
            super.onRestart();
        }
    }



}
