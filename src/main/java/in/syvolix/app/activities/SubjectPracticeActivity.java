/*
 * Lists the topics of one subject of a course in a RecyclerView; the course and subject are given
 * by the "courseSlug" and "subjectSlug" extras. On first creation the topics come from the
 * gettopics request. After recreation the list saved in onSaveInstanceState is shown again, and
 * the request is repeated only when that list is empty. topicsToDisplay holds the last loaded list
 * so it can be saved, while the adapter receives its own copy. A progress dialog covers each
 * request, and swipe-to-refresh sends the request again.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.R;
import in.syvolix.app.adapters.TopicRecyclerViewAdapter;
import in.syvolix.app.responses.SubjectHomeResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class SubjectPracticeActivity extends BaseLoggedInActivity implements SwipeRefreshLayout.OnRefreshListener {

    String subjectSlug;
    String courseSlug;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The last list received from the server or restored from state; it is written to the bundle
     * under "topicsArray".
     */
    private ArrayList<SubjectHomeResponseVO.Topic> topicsToDisplay = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private TopicRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressDialog progressDialog;

    /**
     * Set by a swipe and never cleared, so every failure after a swipe shows the refresh bar
     * instead of the no-internet bar.
     */
    boolean refresh = false;

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);

        // The subject title and both slugs come from the launching intent's extras.
        Bundle bundle = getIntent().getExtras();
        subjectSlug = bundle.getString("subjectSlug");
        courseSlug = bundle.getString("courseSlug");

        rootView = findViewById(R.id.swipe_refresh_layout);
        String subjectTitle = bundle.getString("subjectTitle");

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.my_recycler_view);

        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts empty; items arrive through setItems, from loadTopics or from the server
        // callback.
        mAdapter = new TopicRecyclerViewAdapter(new ArrayList<>(), courseSlug);

        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        setTitle(subjectTitle);

        // In case of screen rotation, the topics are passed in the saved instance state
        if (savedInstanceState == null) {
            // Loading from server when the activity is created for the first time
            loadTopicsFromServer(courseSlug, subjectSlug);
        } else {
            // If the state was saved before the server answered, the restored list is empty and the
            // topics are loaded from the server again.
            topicsToDisplay = savedInstanceState.getParcelableArrayList("topicsArray");
            if (topicsToDisplay.isEmpty()) {
                loadTopicsFromServer(courseSlug, subjectSlug);
            } else {
                loadTopics(topicsToDisplay);
            }
        }
    }

    private void loadTopics(ArrayList<SubjectHomeResponseVO.Topic> topics) {
        // The adapter gets its own list, so later reassignments of topicsToDisplay do not change
        // what it holds.
        mAdapter.setItems(new ArrayList<>(topics));
    }

    private void loadTopicsFromServer(String courseSlug, String subjectSlug) {

        // A new dialog is created for every request, so the field always refers to the latest one,
        // which the callbacks and closeAllProgressDialog dismiss.
        progressDialog = new ProgressDialog(SubjectPracticeActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Topics");
        progressDialog.show();
        SyvolixService.getAPI().gettopics(courseSlug, subjectSlug)
                .enqueue(new retrofit2.Callback<SubjectHomeResponseVO>() {
                    @Override
                    public void onResponse(Call<SubjectHomeResponseVO> call, Response<SubjectHomeResponseVO> response) {
                        Log.d("MainActivity", "Status Code = " + response.code());
                        // When checkForUpgrades returns false, the list and the swipe indicator
                        // are left as they are, but the progress dialog is still dismissed.
                        if (checkForUpgrades(response.code(), response)) {
                            if (response.body() != null) {
                                SubjectHomeResponseVO subjectHomeResponseVO = response.body();
                                if (subjectHomeResponseVO.topics != null) {
                                    // Kept as a separate copy for onSaveInstanceState; a null
                                    // topics list leaves the previous list in place.
                                    topicsToDisplay = new ArrayList<>(subjectHomeResponseVO.topics);
                                    mAdapter.setItems(new ArrayList<>(subjectHomeResponseVO.topics));
                                } else {
                                    Toast.makeText(SubjectPracticeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(SubjectPracticeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<SubjectHomeResponseVO> call, Throwable t) {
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved as a new ArrayList; an empty list here makes the next onCreate ask the server
        // again.
        savedInstanceState.putParcelableArrayList("topicsArray", new ArrayList<>(topicsToDisplay));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button has a case, and true is returned for every item, including ones that
        // are not handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The swipe indicator is hidden at once; the progress dialog from loadTopicsFromServer
        // shows the loading instead.
        swipeRefreshLayout.setRefreshing(false);
        refresh = true;
        loadTopicsFromServer(courseSlug, subjectSlug);
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
    }
}
