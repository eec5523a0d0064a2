/*
 * Shows the leaderboard of one mock test, whose id arrives in the mockId extra. On a fresh start
 * the scores are fetched from the server behind a progress dialog. When the activity is recreated,
 * a non-empty saved list goes into the adapter instead, so the server is not asked again.
 * scoresToDisplay is the list that onSaveInstanceState saves, and only a non-empty server result
 * replaces it. Pull-to-refresh just stops the spinner and does not reload.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.R;
import in.syvolix.app.adapters.MockLeaderBoardRecyclerViewAdapter;
import in.syvolix.app.responses.MockLeaderBoardResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaderboardActivity extends BaseLoggedInActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MockLeaderBoardRecyclerViewAdapter mAdapter;
    int mockId;
    /**
     * Starts empty, so saving before any data arrives stores an empty list, and the next onCreate
     * fetches from the server again.
     */
    private ArrayList<MockLeaderBoardResponseVO.StudentScore> scoresToDisplay = new ArrayList<>();
    private ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);

        Bundle bundle = getIntent().getExtras();
        mockId = bundle.getInt("mockId");

        // Instantiate Recycler View
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        // The adapter starts with an empty list. Rows arrive later through addItems, either from
        // the saved list or from the server.
        mAdapter = new MockLeaderBoardRecyclerViewAdapter(new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // A non-empty restored list is used as is; otherwise the leaderboard is fetched from the
        // server.
        ArrayList<MockLeaderBoardResponseVO.StudentScore> scoresArray = savedInstanceState != null ? savedInstanceState.<MockLeaderBoardResponseVO.StudentScore>getParcelableArrayList("scoresArray") : null;
        if(scoresArray != null && !scoresArray.isEmpty()) {
            mockId = savedInstanceState.getInt("mockId");
            this.scoresToDisplay = scoresArray;
            loadLeaderBoard(scoresArray, mockId);
        }
        else {
            loadLeaderBoardFromServer(mockId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // Copied into an ArrayList of Parcelable to match the element type of
        // putParcelableArrayList. onCreate restores it under the same scoresArray key.
        savedInstanceState.putParcelableArrayList("scoresArray", new ArrayList<Parcelable>(this.scoresToDisplay));
    }

    private void loadLeaderBoard(ArrayList<MockLeaderBoardResponseVO.StudentScore> scoresArray, int mockId) {
        // mockId is not used here; the rows go to the adapter as they are.
        mAdapter.addItems(scoresArray);
    }


    private void loadLeaderBoardFromServer(int mockId) {
        // Kept in a field so that both callbacks and closeAllProgressDialog can dismiss it.
        progressDialog = new ProgressDialog(LeaderboardActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading LeaderBoard ...");
        progressDialog.show();

        Call<MockLeaderBoardResponseVO> mockLeaderBoard = SyvolixService.getAPI().getmockleaderboard(mockId);
        mockLeaderBoard.enqueue(new Callback<MockLeaderBoardResponseVO>() {
            @Override
            public void onResponse(Call<MockLeaderBoardResponseVO> call, Response<MockLeaderBoardResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                // The body is read only when checkForUpgrades returns true. The dialog is still
                // dismissed afterwards on every onResponse path.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        MockLeaderBoardResponseVO mockLeaderBoardResponseVO = response.body();
                        if (mockLeaderBoardResponseVO.studentScores == null) {
                            Toast.makeText(LeaderboardActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        } else {
                            // An empty list leaves the screen and scoresToDisplay unchanged and
                            // shows no message. The adapter receives its own copy of the list.
                            if (!mockLeaderBoardResponseVO.studentScores.isEmpty()){
                            scoresToDisplay = mockLeaderBoardResponseVO.studentScores;
                            mAdapter.addItems(new ArrayList<>(mockLeaderBoardResponseVO.studentScores));
                            }
                        }
                    } else {
                        Toast.makeText(LeaderboardActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                // Any exception from dismiss, for example when the window is already gone, is
                // swallowed so the callback can finish.
                try {
                    progressDialog.dismiss();
                }catch (Exception e){}
            }

            @Override
            public void onFailure(Call<MockLeaderBoardResponseVO> call, Throwable t) {
                // A failed call, such as one with no connectivity, dismisses the dialog and then
                // calls nointernetBar.
                progressDialog.dismiss();
                nointernetBar();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Stops the spinner straight away without fetching anything again.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void closeAllProgressDialog() {
        // progressDialog stays null until the first server load, hence the null check before
        // isShowing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
