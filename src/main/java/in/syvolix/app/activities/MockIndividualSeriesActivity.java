/*
 * Shows the mock tests of one series as a list, loaded from the service by the series slug passed
 * in the intent extras or restored from saved state. The adapter calls mockTestSubmission when a
 * row is chosen; rows with can_access open MockInstructionActivity for a result under request code
 * 102, and other rows show the premium popup. The returned score is written into the shared
 * mocksToDisplay list at the returned position and the adapter is told to redraw. Pull-to-refresh
 * sets the refresh flag, so a network failure after it shows the refresh bar instead of the
 * no-internet bar.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.MockTestSubmission;
import in.syvolix.app.R;
import in.syvolix.app.adapters.MocksRecyclerViewAdapter;
import in.syvolix.app.models.Score;
import in.syvolix.app.responses.MocksResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class MockIndividualSeriesActivity extends BaseLoggedInActivity implements MockTestSubmission,SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private MocksRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds the rows last shown; it is saved on recreation and indexed by the position that comes
     * back from the instruction screen.
     */
    private ArrayList<MocksResponseVO.MockDetails> mocksToDisplay = new ArrayList<>();
    String mocksSlug;
    String courseSlug;
    private ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Only set to true, in onRefresh, so after the first pull every later failure takes the
     * refresh-bar path.
     */
    boolean refresh = false;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);
        Bundle b = getIntent().getExtras();
        mocksSlug = b.getString("mocksSlug");
        // Missing courseSlug becomes an empty string; it is not sent to the server, only forwarded
        // to the instruction screen.
        courseSlug = b.getString("courseSlug", "");
        rootView = findViewById(R.id.swipe_refresh_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MocksRecyclerViewAdapter();
        mAdapter.setMockTestSubmission(this);
        mRecyclerView.setAdapter(mAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        // On recreation a non-empty list saved under "mocksArray" is shown without calling the
        // server again. The key must match the one in onSaveInstanceState.
        if (savedInstanceState != null && !savedInstanceState.getParcelableArrayList("mocksArray").isEmpty()) {
            mocksToDisplay = savedInstanceState.getParcelableArrayList("mocksArray");
            loadMocks(mocksToDisplay);
        } else {
            loadMocksFromServer(mocksSlug, courseSlug);
        }
    }

    private void loadMocks(ArrayList<MocksResponseVO.MockDetails> mockDetails) {
        mAdapter.setItems(mockDetails);
    }

    /**
     * Each call creates and shows a new progress dialog and keeps it in the field, so
     * closeAllProgressDialog can only reach the latest one.
     */
    private void loadMocksFromServer(String mocksSlug, String coursesSlug) {
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading the papers");
        progressDialog.show();
        SyvolixService.getAPI().getMocks(mocksSlug).enqueue(new retrofit2.Callback<MocksResponseVO>() {
            @Override
            public void onResponse(Call<MocksResponseVO> call, Response<MocksResponseVO> response) {
                // When checkForUpgrades rejects the response, the list, title and swipe spinner
                // are left alone and only the dialog is dismissed below.
                if(checkForUpgrades(response.code(), response)) {

                    if (response.body() != null) {
                        MocksResponseVO mocksResponseVO = response.body();
                        if (mocksResponseVO.mocks != null) {
                            // The list reference is replaced, so onSaveInstanceState and
                            // onActivityResult work on the new server rows from here on.
                            mocksToDisplay = mocksResponseVO.mocks;
                            setTitle(mocksResponseVO.title);
                            loadMocks(mocksToDisplay);
                        } else {
                            Toast.makeText(MockIndividualSeriesActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MockIndividualSeriesActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Dismissed on every response, whether or not checkForUpgrades accepted it.
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(Call<MocksResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                if (refresh) {
                    refreshsBar();
                    swipeRefreshLayout.setRefreshing(false);
                } else {

                    nointernetBar();
                }

            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a new ArrayList of the current rows under the same key onCreate reads back.
        outState.putParcelableArrayList("mocksArray", new ArrayList<>(mocksToDisplay));
    }

    @Override
    public void mockTestSubmission(MocksResponseVO.MockDetails mockDetail, int position) {
        if (mockDetail.can_access) {
            Intent intent = new Intent(this, MockInstructionActivity.class);
            intent.putExtra("mockdetails", mockDetail);
            intent.putExtra("course_slug",courseSlug);
            intent.putExtra("position", position);
            // Code 102 is the one onActivityResult checks, and the position extra is how the
            // result finds its row again.
            startActivityForResult(intent, 102);
        } else {
            showPremiumPopup();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (data != null) {
                String message = data.getStringExtra("MESSAGE");
                // A result without a position extra falls back to 0, so a returned score would be
                // written to the first row.
                int position = data.getIntExtra("position", 0);
                Score score = data.getParcelableExtra("score");
                boolean startNextSectionAutomatically = data.getBooleanExtra("startNextSection", false);
                if (score != null) {
                    mocksToDisplay.get(position).score = score;
                    // The score is set on the MockDetails element in mocksToDisplay, and then all
                    // rows are redrawn.
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns true for every item, so every menu selection counts as handled; only home finishes
     * the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is hidden at once because the progress dialog shows the loading
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        refresh = true;
        loadMocksFromServer(mocksSlug, courseSlug);
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
