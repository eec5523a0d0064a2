/*
 * Shows a list of passes fetched from the server in a RecyclerView, with pull-to-refresh and a
 * progress dialog while loading. onCreate sets up the toolbar, list and swipe layout, then either
 * restores the saved pass list from the Bundle or calls loadPassFromServer. The server callback
 * stores the list in passesToDispaly and sets passesLoaded, and onSaveInstanceState writes both
 * back out so a rotation can reuse them. The refresh flag, set by onRefresh, picks which bar
 * onFailure shows.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.R;
import in.syvolix.app.adapters.PassesRecycleViewAdapter;
import in.syvolix.app.models.Pass;
import in.syvolix.app.responses.PassesResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PassActivity extends BaseLoggedInActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Last list received from the server or restored from the Bundle; it is what
     * onSaveInstanceState saves.
     */
    private ArrayList<Pass> passesToDispaly = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private PassesRecycleViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    private ProgressDialog progressDialog;
    /**
     * Set by onRefresh and never cleared in this class, so after the first swipe every later
     * failure shows the refresh bar.
     */
    boolean refresh = false;
    private boolean passesLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers_recycle);

        rootView = this.findViewById(R.id.swipe_refresh_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        // The adapter starts empty so the list has an adapter before any data arrives; setItems
        // later replaces its contents.
        mAdapter = new PassesRecycleViewAdapter(new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        setTitle("Pass");

        // When restoring after the passes have loaded, the saved list is shown instead of fetching
        // again, so a rotation does not call the server. The keys must match the ones written in
        // onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getBoolean("passesLoaded", false)) {
            passesToDispaly = savedInstanceState.getParcelableArrayList("passesArray");
            passesLoaded = true;
            loadPasses(passesToDispaly);
        } else {
            loadPassFromServer();
        }
    }

    private void loadPasses(ArrayList<Pass> passes) {
        // Passes a copy so the adapter does not share the passesToDispaly list.
        mAdapter.setItems(new ArrayList<Pass>(passes));
    }


    private void loadPassFromServer() {
        // Each load creates a new dialog and overwrites this field, so closeAllProgressDialog only
        // reaches the latest one.
        progressDialog = new ProgressDialog(PassActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Passes");
        progressDialog.show();


        SyvolixService.getAPI().passes().enqueue(new Callback<PassesResponseVO>() {

            @Override
            public void onResponse(Call<PassesResponseVO> call, Response<PassesResponseVO> response) {
                // The body is handled and the swipe spinner stopped only when checkForUpgrades
                // returns true; the progress dialog is dismissed either way.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        PassesResponseVO passes = response.body();
                        if (passes.passes != null) {

                            // The saved list and the adapter's list are separate copies of the
                            // response, so neither changes the other.
                            passesToDispaly = new ArrayList<>(passes.passes);
                            passesLoaded = true;
                            mAdapter.setItems(new ArrayList<>(passes.passes));
                        } else {
                            // A missing list leaves the previous passes shown and passesLoaded
                            // unchanged, so a restore still fetches again if nothing had loaded.
                            Toast.makeText(PassActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(PassActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<PassesResponseVO> call, Throwable throwable) {
                progressDialog.dismiss();
                // A failed swipe refresh stops the spinner and shows the refresh bar; a failed
                // first load shows the no-internet bar instead.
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
        // Before any load succeeds this saves an empty list with passesLoaded false, so onCreate
        // fetches again rather than showing it.
        outState.putParcelableArrayList("passesArray", new ArrayList<>(passesToDispaly));
        outState.putBoolean("passesLoaded", passesLoaded);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item is reported as handled; only the home button does anything, closing the
        // activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
        }
        return true;
    }

    @Override
    public void onRefresh() {

        // The swipe spinner is stopped at once, and the progress dialog from loadPassFromServer
        // shows the loading state instead.
        swipeRefreshLayout.setRefreshing(false);
        refresh = true;
        loadPassFromServer();
    }

    @Override
    public void closeAllProgressDialog() {
        // The null check covers calls made before any load has created a dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }
}
