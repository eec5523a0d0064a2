/*
 * Fetches the offers from the server and shows them in a RecyclerView. Every load, the first one
 * or one started by a swipe, goes through loadOffersFromServer, which shows a progress dialog
 * until the call answers. The refresh flag, set by the first swipe, decides which bar a failed
 * call shows.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.R;
import in.syvolix.app.adapters.OffersRecycleViewAdaptor;
import in.syvolix.app.models.Offer;
import in.syvolix.app.responses.OffersResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the current offers, loaded from the server and refreshed by swiping. A tap opens the
 * offer's cart (OffersRecycleViewAdaptor).
 */
public class OffersActivity extends BaseLoggedInActivity implements SwipeRefreshLayout.OnRefreshListener {
    private OffersRecycleViewAdaptor mAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;
    /**
     * Stays false until the first swipe; after that, every failure is reported as a refresh
     * failure.
     */
    boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers_recycle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Offers");

        RecyclerView mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OffersRecycleViewAdaptor(new ArrayList<Offer>());
        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        loadOffersFromServer();
    }

    private void loadOffersFromServer() {
        // A new dialog is made on each load; the field refers only to the latest one, which is the
        // one closeAllProgressDialog can dismiss.
        progressDialog = new ProgressDialog(OffersActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Offers");
        progressDialog.show();

        SyvolixService.getAPI().getOffers().enqueue(new Callback<OffersResponseVO>() {
            @Override
            public void onResponse(Call<OffersResponseVO> call, Response<OffersResponseVO> response) {
                // When checkForUpgrades returns false the body is not read, but the dialog is
                // still dismissed below.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null && response.body().datalist != null) {
                        // The list is copied into a new ArrayList before the adapter gets it; a
                        // missing body or datalist leaves the current items shown.
                        mAdapter.setItems(new ArrayList<>(response.body().datalist));
                    } else {
                        Toast.makeText(OffersActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<OffersResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                // A failed swipe refresh shows refreshsBar, and a failed first load shows
                // nointernetBar.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once, and the progress dialog shown by the reload marks
        // the wait instead.
        swipeRefreshLayout.setRefreshing(false);
        refresh = true;
        loadOffersFromServer();
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
