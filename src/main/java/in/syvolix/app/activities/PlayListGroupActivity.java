/*
 * Shows the playlists of one course topic in a list and reloads them on pull-to-refresh. onCreate
 * reads the course slug, topic slug and free-only flag from the intent extras, installs an empty
 * PlayListsGroupAdapter and starts loadPlaylistsFromServer. When the response arrives, the adapter
 * is replaced by one built from the server's playlists. Restored adapter state goes to the empty
 * adapter at once and is also kept in pendingAdapterState, so the adapter built from the response
 * gets it too. The refresh flag decides whether a network failure shows the refresh bar or the
 * no-internet bar.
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
import in.syvolix.app.adapters.PlayListsGroupAdapter;
import in.syvolix.app.models.PlayListGroup;
import in.syvolix.app.responses.VideoTopicPlaylistsResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayListGroupActivity extends BaseLoggedInActivity implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefreshLayout;
    List<PlayListGroup> playListGroupList;
    String topicSlug, courseSlug;
    PlayListsGroupAdapter madapter;
    /**
     * Set by the first pull-to-refresh and never cleared in this class, so after one refresh every
     * later load failure takes the refresh-bar branch in onFailure.
     */
    boolean refresh = false;
    /**
     * Read once from the extras in onCreate, defaulting to false, and sent with every playlist
     * request.
     */
    boolean is_only_free = false;
    /**
     * Bundle from onRestoreInstanceState, held until a successful response builds the real adapter
     * and then set back to null, so only one response adapter receives it.
     */
    Bundle pendingAdapterState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_group_layout);
        // The getString calls below assume the launching intent carries extras; getExtras returns
        // null when it has none.
        Bundle bundle = getIntent().getExtras();
        topicSlug = bundle.getString("topicSlug");
        courseSlug = bundle.getString("courseSlug");
        is_only_free = bundle.getBoolean("is_only_free", false);
        Log.d("PlayListGroupActivity", courseSlug);
        rootView = findViewById(R.id.swipe_refresh_layout);
        String topicTitle = bundle.getString("topicTitle");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Starts with an empty list and course id 0 so that the list has an adapter, one that can
        // take restored state, before the server answers.
        madapter = new PlayListsGroupAdapter(new ArrayList<>(), 0, courseSlug);
        mRecyclerView.setAdapter(madapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }
        );
        setTitle(topicTitle);
        loadPlaylistsFromServer(courseSlug, topicSlug);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whichever adapter is current: the empty placeholder before the first response, the
        // server-built one after it.
        madapter.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        madapter.onRestoreInstanceState(savedInstanceState);
        // Also kept because the first response replaces this adapter with a new one, which would
        // otherwise lose the restored state.
        pendingAdapterState = savedInstanceState;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item, handled here or not, is reported as consumed by returning true.
        switch (id) {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is hidden at once, and the progress dialog opened by
        // loadPlaylistsFromServer shows the reload instead.
        swipeRefreshLayout.setRefreshing(false);
        refresh = true;
        loadPlaylistsFromServer(courseSlug, topicSlug);
    }


    private void loadPlaylistsFromServer(String course, String topicSlug) {
        // Each call makes a new dialog and overwrites the field; the callbacks and
        // closeAllProgressDialog dismiss whatever dialog the field holds when they run.
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Topics");
        progressDialog.show();
        SyvolixService.getAPI().getplaylists(course,topicSlug,is_only_free).enqueue(new Callback<VideoTopicPlaylistsResponseVO>() {
            @Override
            public void onResponse(Call<VideoTopicPlaylistsResponseVO> call, Response<VideoTopicPlaylistsResponseVO> response) {
                // The body is handled only when checkForUpgrades returns true; otherwise only the
                // dialog is dismissed below and the swipe spinner is left as it is.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        VideoTopicPlaylistsResponseVO body = response.body();
                        if (body.playlists != null) {
                            // A new adapter is built with the course id from the response, rather
                            // than the old adapter's list being updated, so it must receive the
                            // pending state before it is attached.
                            PlayListsGroupAdapter adapter = new PlayListsGroupAdapter(body.playlists, body.course_id, courseSlug);
                            madapter = adapter;
                            if (pendingAdapterState != null) {
                                madapter.onRestoreInstanceState(pendingAdapterState);
                                pendingAdapterState = null;
                            }
                            mRecyclerView.setAdapter(madapter);

                        } else {
                            Toast.makeText(PlayListGroupActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(PlayListGroupActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<VideoTopicPlaylistsResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                // Choosing the bar depends on whether any refresh has happened in this activity,
                // not on whether this particular load came from a swipe.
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
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
