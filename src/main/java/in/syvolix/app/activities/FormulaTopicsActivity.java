/*
 * The activity reads the course slug from the intent and sets up a vertical list with an empty
 * FormulaTopicsViewAdapter. It fetches the course's formula topics while a progress dialog is
 * shown. If checkForUpgrades passes the response, the topics and this activity go to the adapter.
 * A missing body or topic list shows an error toast, and a network failure shows the no-internet
 * bar. The list loads once per creation, with pull-to-refresh switched off.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.FormulaTopicsViewAdapter;
import in.syvolix.app.responses.FormulaTopicsResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The formula topics of a course (from its home's formulas card); a topic opens its formulas in
 * FormulasActivity.
 */
public class FormulaTopicsActivity extends BaseLoggedInActivity {

    private FormulaTopicsViewAdapter mAdapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);
        // mCourseSlug is inherited. It must be set before loadTopics, which sends it in the
        // request.
        mCourseSlug = getIntent().getExtras().getString("course_slug");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Formulas");

        // The shared recycler layout wraps the list in a swipe-to-refresh view. Disabling it stops
        // pulls, since this screen loads only once.
        findViewById(R.id.swipe_refresh_layout).setEnabled(false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No topics are known yet; setItems supplies them when the response arrives.
        mAdapter = new FormulaTopicsViewAdapter(null, this);
        recyclerView.setAdapter(mAdapter);

        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        loadTopics();
    }

    private void loadTopics() {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading ...");
        progressDialog.show();

        SyvolixService.getAPI().getFormulaTopics(mCourseSlug).enqueue(new Callback<FormulaTopicsResponseVO>() {
            @Override
            public void onResponse(Call<FormulaTopicsResponseVO> call, Response<FormulaTopicsResponseVO> response) {
                // Dismissed on every response before the check, so the dialog never outlives the
                // call.
                progressDialog.dismiss();
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null && response.body().topics != null) {
                        // An empty topic list still goes to the adapter; only a missing body or a
                        // null list brings up the toast.
                        mAdapter.setItems(response.body().topics, FormulaTopicsActivity.this);
                    } else {
                        Toast.makeText(FormulaTopicsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<FormulaTopicsResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                nointernetBar();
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
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
