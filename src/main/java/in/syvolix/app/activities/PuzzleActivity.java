/*
 * Pages through puzzles handed over in the launching intent and fetches more from the server as
 * the user nears the end. onCreate seeds PuzzlesPagerAdapter with the "puzzles" extra and jumps to
 * the "position" extra. A page listener requests the next batch, starting at the current count,
 * when fewer than callToServer pages remain and no request is in flight. Each response appends to
 * the adapter and refreshes numberPuzzles. The loading flag is cleared on any response or failure,
 * so requests go one at a time. onDestroy nulls the adapter, so a late response is dropped.
 */
package in.syvolix.app.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import in.syvolix.app.R;
import in.syvolix.app.adapters.PuzzlesPagerAdapter;
import in.syvolix.app.models.Puzzle;
import in.syvolix.app.responses.PuzzleHomeResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PuzzleActivity extends BaseLoggedInActivity {

    private PuzzlesPagerAdapter mPuzzlesPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Replaced in onCreate by the list from the intent extras.
     */
    public ArrayList<Puzzle> puzzleDetails = new ArrayList<>();
    /**
     * Current page count, used both as the base of the near-end test and as the start offset of
     * the next request.
     */
    int numberPuzzles;
    boolean loading = false;
    /**
     * Example: with 20 puzzles, selecting page 16 gives 20 - 16 = 4, below 5, so a fetch starts at
     * 20; page 15 gives 5, which does not fetch.
     */
    final int callToServer = 5;
    int position;
    int puzzleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with a "puzzles" list, or this and the size call
        // below fail.
        puzzleDetails = bundle.getParcelableArrayList("puzzles");
        position = bundle.getInt("position");
        numberPuzzles = puzzleDetails.size();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPuzzlesPagerAdapter = new PuzzlesPagerAdapter(getSupportFragmentManager());
        mPuzzlesPagerAdapter.addPuzzles(puzzleDetails);

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mPuzzlesPagerAdapter);
        mViewPager.setCurrentItem(position);

        ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // check if we are close to the end of the list and have not started
                // retrieving the latest data already (by testing the 'loading' var)
                if (!loading && (numberPuzzles - position) < callToServer) {
                    // Passing the loaded count as start asks the server for the puzzles after
                    // those already held.
                    loadPuzzlesFromServer(numberPuzzles);
                    // Callbacks come later on this same main thread, so setting the flag after
                    // enqueue still happens before any response clears it.
                    loading = true;
                }
            }
        };
        mViewPager.addOnPageChangeListener(listener);
        // The listener was added after setCurrentItem, so it is called by hand to apply the
        // near-end test to the starting page; opening near the end fetches at once.
        listener.onPageSelected(position);
    }

    private void loadPuzzlesFromServer(int start) {
        Call<PuzzleHomeResponseVO> responseVOCall = SyvolixService.getAPI().getpuzzles(start);
        responseVOCall.enqueue(new Callback<PuzzleHomeResponseVO>() {
            @Override
            public void onResponse(Call<PuzzleHomeResponseVO> call, Response<PuzzleHomeResponseVO> response) {
                // onDestroy sets the adapter to null, so a response that arrives after the
                // activity is gone is ignored.
                if (mPuzzlesPagerAdapter == null) {
                    return;
                }
                // Any response ends the request, also one the upgrade check rejects, so at most
                // one request is in flight.
                loading = false;
                // When the base class's upgrade check rejects the response, nothing is added and
                // the count is left unchanged.
                if (checkForUpgrades(response.code(), response)) {
                    if(response.body()!=null){
                        PuzzleHomeResponseVO puzzleHomeResponseVO = response.body();
                        if(puzzleHomeResponseVO.puzzleDetails!=null) {
                            mPuzzlesPagerAdapter.addPuzzles(puzzleHomeResponseVO.puzzleDetails);
                        } else {
                            Toast.makeText(PuzzleActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(PuzzleActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    // Runs even when nothing was added; re-reading the count from the adapter
                    // makes the next near-end test use the grown size.
                    mPuzzlesPagerAdapter.notifyDataSetChanged();
                    numberPuzzles = mPuzzlesPagerAdapter.getCount();
                }
            }

            @Override
            public void onFailure(Call<PuzzleHomeResponseVO> call, Throwable t) {
                // Clearing the flag lets the next page selection retry the same start offset.
                loading = false;
                nointernetBar();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar gets an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id==android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewPager.removeAllViews();
        mViewPager.removeAllViewsInLayout();
        // Nulling the adapter is what the response callback tests to drop late results.
        mPuzzlesPagerAdapter = null;
    }
}
