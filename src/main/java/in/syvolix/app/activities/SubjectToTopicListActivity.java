/*
 * Shows the video topics of one subject in one course in a list with pull-to-refresh. The course
 * slug, subject slug and title come from the launching intent's extras. onCreate builds the
 * toolbar, recycler and swipe layout, then either shows a saved list or asks the API for one.
 * topicsToDisplay is the shared state: a successful response sets it, onSaveInstanceState stores
 * it, and onCreate reads it back when the activity is recreated. A pull-to-refresh sets the
 * refresh flag, which decides how a failed request is reported.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.R;
import in.syvolix.app.adapters.VideoTopicRecycleAdapter;
import in.syvolix.app.models.VideoTopic;
import in.syvolix.app.responses.VideoseriseTopicResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubjectToTopicListActivity extends BaseLoggedInActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Both slugs are sent to the topics request, and subjectSlug also picks the adapter's flag.
     */
    String subjectSlug;
    String courseSlug;
    private RecyclerView mRecyclerView;
    private VideoTopicRecycleAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true by onRefresh; onFailure reads it to choose between the refresh bar and the
     * no-internet bar.
     */
    boolean refresh = false;
    private View rootView;
    /**
     * Holds the topics now shown, so they can be written to and read back from the saved-state
     * bundle.
     */
    private ArrayList<VideoTopic> topicsToDisplay = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);

        // The extras must be present and hold "subjectSlug", because the equals call on it below
        // would throw on null.
        Bundle extras = getIntent().getExtras();
        subjectSlug = extras.getString("subjectSlug");
        courseSlug = extras.getString("courseSlug");
        rootView = findViewById(R.id.swipe_refresh_layout);
        String subjectTitle = extras.getString("subjectTitle");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter's third argument is true only when the subject slug is exactly
        // "free-videos".
        if(subjectSlug.equals("free-videos")){
            mAdapter = new VideoTopicRecycleAdapter(new ArrayList<VideoTopic>(), courseSlug,true);

        }
        else{
            mAdapter = new VideoTopicRecycleAdapter(new ArrayList<VideoTopic>(), courseSlug,false);
        }
        mRecyclerView.setAdapter(mAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(new Runnable(
                                 ) {
                                     @Override
                                     public void run() {
                                                     }
                                 }
        );

        setTitle(subjectTitle);
        // On recreation a saved non-empty list is shown and no request is sent.
        ArrayList<VideoTopic> savedTopics = savedInstanceState != null
                ? savedInstanceState.<VideoTopic>getParcelableArrayList("topicsArray") : null;
        if (savedTopics != null && !savedTopics.isEmpty()) {
            topicsToDisplay = savedTopics;
            loadTopics(topicsToDisplay);
        } else {
            loadTopicsFromServer(courseSlug, subjectSlug);
        }

    }

    /**
     * Hands the adapter a new list, so later changes to one list do not show up in the other.
     */
    private void loadTopics(ArrayList<VideoTopic> topics) {
        mAdapter.setItems(new ArrayList<VideoTopic>(topics));
    }

    /**
     * Shows an indeterminate dialog, then sends the request asynchronously; both callbacks dismiss
     * the dialog.
     */
    private void loadTopicsFromServer(String course_slug, String subject_slug) {
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Topics");
        progressDialog.show();

        Call<VideoseriseTopicResponseVO> call = SyvolixService.getAPI().getvideotopics(course_slug, subject_slug);
        call.enqueue(new Callback<VideoseriseTopicResponseVO>() {
            @Override
            public void onResponse(Call<VideoseriseTopicResponseVO> call, Response<VideoseriseTopicResponseVO> response) {
                // The body is handled and the swipe spinner stopped only when checkForUpgrades
                // returns true; the dialog is dismissed either way.
                if (checkForUpgrades(response.code(), (Response<VideoseriseTopicResponseVO>) response)) {
                    if (response.body() != null) {
                        VideoseriseTopicResponseVO responseVO = response.body();
                        if (responseVO.topics != null) {
                            // Kept as a separate copy so a later save holds exactly the list from
                            // this response.
                            topicsToDisplay = new ArrayList<>(responseVO.topics);
                            mAdapter.setItems(new ArrayList<VideoTopic>(responseVO.topics));
                        }
                        else {
                            Toast.makeText(SubjectToTopicListActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SubjectToTopicListActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
                progressDialog.dismiss();
               }

            @Override
            public void onFailure(Call<VideoseriseTopicResponseVO> call, Throwable t) {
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
        // The list is widened to ArrayList<Parcelable> because putParcelableArrayList takes that
        // type, and it uses the key that onCreate reads.
        savedInstanceState.putParcelableArrayList("topicsArray", new ArrayList<Parcelable>(topicsToDisplay));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation closes the activity; every item is reported as handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        refresh = true;
        loadTopicsFromServer(courseSlug,subjectSlug);
    }
    @Override
    public void closeAllProgressDialog() {
        // The dialog exists only after a request has been sent; after a restore from saved state
        // it is still null.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
