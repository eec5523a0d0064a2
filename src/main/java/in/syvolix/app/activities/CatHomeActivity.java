/*
 * Renders the CAT home screen: a batch title with the current year, a bookmarks card, and six tile
 * detail texts filled from the home-screen API or from a local cache. The "load_or_not" default
 * preference decides the source. At 1 (also the default) every start and restart fetches from the
 * server. At 0 the cached texts are shown once a full response has been committed, and a fetch
 * happens only until then. Swipe-to-refresh always refetches, and failures are surfaced only for
 * swipe-started requests.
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

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class CatHomeActivity extends HomeActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Default for "load_or_not" when the preference is absent, so a fresh install always fetches
     * from the server.
     */
    private static final Long LOAD_OR_NOT = 1L;
    CardView bookmarks;
Long flag=LOAD_OR_NOT;
    TextView CATBatchTitle;
    TextView CATQuotientDetail;
    TextView PastCATDetail;
    TextView MockCATDetail;
    TextView VideoCATDetail;
    TextView PracticeCATDetail;
    TextView NotesCATDetail;
    /**
     * Cache of the six detail texts under the "CATHomeScreen" file; it is static, so all instances
     * share the last assigned reference.
     */
    static SharedPreferences sharedPreferences;
    /**
     * Set only by a pull-to-refresh and cleared on restart, so onFailure can tell whether the user
     * started the request.
     */
    boolean refresh=false;
    String catPastPapersSlug;
    String catMocksSlug;
    String catQuotientSlug;
    SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences mSharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCourseSlug = getResources().getString(R.string.cat_course_slug);
        swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        catPastPapersSlug = "previous-mba-papers";
        catMocksSlug=getResources().getString(R.string.cat_mock_slug);
        catQuotientSlug=getResources().getString(R.string.cat_quotient_slug);
        CATBatchTitle=(TextView) findViewById(R.id.tile_10_header);
        Calendar calendar= Calendar.getInstance();
        int batchYear=calendar.get(Calendar.YEAR);
        // The title follows the device clock, so the year shown changes with the calendar year and
        // needs no server data.
        CATBatchTitle.setText("CAT "+batchYear+" Batch");
        CATQuotientDetail=(TextView) findViewById(R.id.tile_1_detail);
        PastCATDetail=(TextView) findViewById(R.id.tile_2_detail);
        MockCATDetail=(TextView) findViewById(R.id.tile_3_detail);
        VideoCATDetail=(TextView) findViewById(R.id.tile_4_detail);
        PracticeCATDetail=(TextView) findViewById(R.id.tile_5_detail);
        NotesCATDetail=(TextView) findViewById(R.id.tile_6_detail);
        bookmarks = (CardView) findViewById(R.id.bookmarks);
        // The details start invisible and become visible only when all six values are available,
        // either from the cache or from a complete response.
        CATQuotientDetail.setVisibility(View.INVISIBLE);
        PastCATDetail.setVisibility(View.INVISIBLE);
        MockCATDetail.setVisibility(View.INVISIBLE);
        VideoCATDetail.setVisibility(View.INVISIBLE);
        PracticeCATDetail.setVisibility(View.INVISIBLE);
        NotesCATDetail.setVisibility(View.INVISIBLE);
        sharedPreferences = getSharedPreferences("CATHomeScreen", 0);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        fetch(mSharedPreferences);
        bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BookmarkActivityNew.class);
                i.putExtra("course_slug",mCourseSlug);
                startActivity(i);

            }
        });

        // Values other than 0 and 1 fall through both branches, which leaves the details hidden
        // and makes no request.
        flag=mSharedPreferences.getLong("load_or_not",LOAD_OR_NOT);
        if(flag==1) {

            updateHomeScreen(mCourseSlug, catPastPapersSlug, catMocksSlug,catQuotientSlug);
        }
        else if(flag==0){
            String CATQuotientDetailLocal = sharedPreferences.getString("CATQuotientDetail","None");
            String PastCATDetailLocal = sharedPreferences.getString("PastCATDetail","None");
            String MockCATDetailLocal = sharedPreferences.getString("MockCATDetail","None");
            String VideoCATDetailLocal = sharedPreferences.getString("VideoCATDetail","None");
            String PracticeCATDetailLocal = sharedPreferences.getString("PracticeCATDetail","None");
            String NotesCATDetailLocal = sharedPreferences.getString("NotesCATDetail","None");
            // "catCommitted" is 1 only after a successful response was saved while the flag was 0.
            // Until then the "None" defaults are never shown and a fetch runs instead.
            int trigger = sharedPreferences.getInt("catCommitted", 0);
            if(trigger==1) {
                CATQuotientDetail.setText(CATQuotientDetailLocal);
                PastCATDetail.setText(PastCATDetailLocal);
                MockCATDetail.setText(MockCATDetailLocal);
                VideoCATDetail.setText(VideoCATDetailLocal);
                PracticeCATDetail.setText(PracticeCATDetailLocal);
                NotesCATDetail.setText(NotesCATDetailLocal);
                CATQuotientDetail.setVisibility(View.VISIBLE);
                PastCATDetail.setVisibility(View.VISIBLE);
                MockCATDetail.setVisibility(View.VISIBLE);
                VideoCATDetail.setVisibility(View.VISIBLE);
                PracticeCATDetail.setVisibility(View.VISIBLE);
                NotesCATDetail.setVisibility(View.VISIBLE);
            }
            else {
                updateHomeScreen(mCourseSlug, catPastPapersSlug, catMocksSlug,catQuotientSlug);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on by hand and turned off in both onResponse and onFailure.
        swipeRefreshLayout.setRefreshing(true);
        refresh=true;
        updateHomeScreen(mCourseSlug,catPastPapersSlug,catMocksSlug,catQuotientSlug);
    }

    public void updateHomeScreen(String catCourseSlug,String catPastPapersSlug,String catMocksSlug,String catQuotientSlug) {
        HomeScreenRequestVO requestVO = new HomeScreenRequestVO(catCourseSlug,catPastPapersSlug,catMocksSlug,catQuotientSlug);

        retrofit2.Call<HomeScreenResponseVO> call = SyvolixService.getAPI().gethomescreen(requestVO);
        call.enqueue(new retrofit2.Callback<HomeScreenResponseVO>() {
            @Override
            public void onResponse(retrofit2.Call<HomeScreenResponseVO> call, Response<HomeScreenResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                // The upgrade check runs on every response, whatever the status. When it returns
                // false no error toast is shown, on the assumption that it has handled the
                // response itself.
                boolean proceed = checkForUpgrades(response.code(), response);
                if (proceed && response.isSuccessful()) {
                    if (response.body() != null) {
                        HomeScreenResponseVO responseVO = response.body();
                        // All six fields must be non-null. If even one is missing, nothing is
                        // updated and an error toast appears, so partial data never reaches the
                        // tiles or the cache.
                        if(responseVO.cat_quotient_detail!=null&&responseVO.past_cat_detail!=null&&responseVO.mock_cat_detail!=null&&responseVO.practice_cat_detail!=null&&responseVO.notes_cat_detail!=null&&responseVO.video_cat_detail!=null) {
                            CATQuotientDetail.setText(responseVO.cat_quotient_detail);
                            PastCATDetail.setText(responseVO.past_cat_detail);
                            MockCATDetail.setText(responseVO.mock_cat_detail);
                            VideoCATDetail.setText(responseVO.video_cat_detail);
                            PracticeCATDetail.setText(responseVO.practice_cat_detail);
                            NotesCATDetail.setText(responseVO.notes_cat_detail);
                            CATQuotientDetail.setVisibility(View.VISIBLE);
                            PastCATDetail.setVisibility(View.VISIBLE);
                            MockCATDetail.setVisibility(View.VISIBLE);
                            VideoCATDetail.setVisibility(View.VISIBLE);
                            PracticeCATDetail.setVisibility(View.VISIBLE);
                            NotesCATDetail.setVisibility(View.VISIBLE);
                            // The cache is written only in cached mode (flag 0). In always-fetch
                            // mode the prefs stay untouched, and switching to 0 later still
                            // triggers one fetch before the cache is used.
                            if(flag==0) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("CATQuotientDetail", responseVO.cat_quotient_detail);
                                editor.putString("PastCATDetail", responseVO.past_cat_detail);
                                editor.putString("MockCATDetail", responseVO.mock_cat_detail);
                                editor.putString("VideoCATDetail", responseVO.video_cat_detail);
                                editor.putString("PracticeCATDetail", responseVO.practice_cat_detail);
                                editor.putString("NotesCATDetail", responseVO.notes_cat_detail);
                                editor.putInt("catCommitted",1);
                                // commit writes synchronously, so "catCommitted" and the six texts
                                // are stored together before the next launch reads them.
                                editor.commit();
                            }
                        }
                        else{
                            Toast.makeText(CatHomeActivity.this,R.string.something_wrong,Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        Toast.makeText(CatHomeActivity.this,R.string.something_wrong,Toast.LENGTH_LONG).show();

                    }
                }
                else if (proceed) {
                    Toast.makeText(CatHomeActivity.this,R.string.something_wrong,Toast.LENGTH_LONG).show();
                }
                // Runs after every branch, including non-success and upgrade cases, so the spinner
                // never stays on after a response.
                swipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void onFailure(retrofit2.Call<HomeScreenResponseVO> call, Throwable t) {
            swipeRefreshLayout.setRefreshing(false);
                // Failures from automatic loads are silent; only a user-started refresh gets the
                // refreshsBar notice.
                if(refresh) {
                    refreshsBar();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

        });
    }

    @Override
    protected int[] getCards() {
        // Nine card ids, in the same order as the nine tabs in CATCourseActivity's tab map.
        return new int[]{
                R.id.batches, R.id.daily_tests, R.id.previous_papers, R.id.mocks, R.id.videos, R.id.practice, R.id.notes, R.id.sectional_test, R.id.gk
        };
    }

    @Override
    protected Class getCourseActivityClass() {
        return CATCourseActivity.class;
    }

    @Override
    protected void onRestart() {
        // Clearing refresh makes any failure of the restart fetch silent. In cached mode (flag 0)
        // restart makes no request and keeps the current texts.
        refresh=false;
        if(flag==1) {
            super.onRestart();
            updateHomeScreen(mCourseSlug, catPastPapersSlug, catMocksSlug,catQuotientSlug);
        }
        else {
            super.onRestart();

        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_cat_home;
    }

    @Override
    protected int getSelection() {
        return 1;
    }
}
