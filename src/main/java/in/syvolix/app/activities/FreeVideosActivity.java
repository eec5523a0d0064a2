/*
 * Lists a course's free videos in a paged RecyclerView with pull-to-refresh. loadFreeVideos
 * requests one page starting at a given offset, and its callback appends the results to the shared
 * videos list and passes them to the adapter along with the server's total count. Scrolling to the
 * end fires the load-more listener, which appends a null placeholder row for a bottom progress bar
 * and requests the next page; the callback removes that placeholder before adding results. A
 * refresh reloads from offset 0 and clears the list instead. The list and the total survive
 * activity recreation through the saved instance state.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.OnLoadMoreListener;
import in.syvolix.app.R;
import in.syvolix.app.adapters.FreeVideosAdapter;
import in.syvolix.app.responses.FreeVideosResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreeVideosActivity extends BaseLoggedInActivity implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    FreeVideosAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Shared by the activity and its adapter; a trailing null entry marks a page load in progress.
     */
    private ArrayList<FreeVideosResponseVO.FreeVideo> videos = new ArrayList<>();
    private ProgressDialog progressDialog;
    private String courseSlug;
    // Swipe Layout Fresh
    boolean refresh = false;
    // rows, from
    int start_number = 0;
    /**
     * Total number of videos reported by the server, passed to the adapter with every update.
     */
    int total_videos = 0;
    private String is_demo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recycler);
		Bundle extras = getIntent().getExtras();
		courseSlug    = extras.getString("course_slug");
		is_demo       = extras.getString("is_demo");

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// Built over the empty list first; data arrives later through setItems, either from the
		// first load or from the saved state.
		mAdapter = new FreeVideosAdapter(videos, false, mRecyclerView, is_demo);
		if(null == savedInstanceState){
			loadFreeVideos(courseSlug, start_number, false);
		} else {
			// Restores the saved list instead of calling the server; any null placeholder saved
			// mid-load is stripped so no stray progress row remains.
			videos = savedInstanceState.getParcelableArrayList("videosToDisplay");
			videos.removeAll(Collections.singleton(null));
			// Example: twelve restored videos set start_number to 12.
			start_number = videos.size();
			total_videos = savedInstanceState.getInt("totalVideos");
			mAdapter.setItems(videos, false, total_videos, is_demo);
		}
		mRecyclerView.setAdapter(mAdapter);

		mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				//add null , so the adapter will check view_type and show progress bar at bottom
				videos.add(null);
				mAdapter.notifyItemInserted(videos.size() - 1);
				int from_num = videos.size();
				// Example: with ten videos loaded the placeholder makes the size 11, so the
				// request starts at offset 10, the count of real videos.
				loadFreeVideos(courseSlug, from_num - 1, false);

			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}


	private void loadFreeVideos(String slug, int start, boolean refresh_or_not) {
		// Only a load from offset 0 shows the blocking dialog; later pages rely on the placeholder
		// row instead.
		if(start <= 0){
			progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading ...");
			progressDialog.show();
		}
		SyvolixService.getAPI().getFreeVidoes(slug, start, is_demo).enqueue(new Callback<FreeVideosResponseVO>() {
			@Override
			public void onResponse(Call<FreeVideosResponseVO> call, Response<FreeVideosResponseVO> response) {
				Log.d("MainActivity", "Status Code = " + response.code());
				if (checkForUpgrades(response.code(), response)) {
					// On a non-refresh load the last entry is taken to be the null placeholder
					// added by onLoadMore and is dropped before results are appended; on the first
					// load the list is empty, so nothing is removed.
					if (videos.size() > 0 && !refresh_or_not) {
						videos.remove(videos.size() - 1);
						mAdapter.notifyItemRemoved(videos.size());
					}
					// A refresh replaces the whole list, so the old entries are cleared before the
					// new page is added.
					if(refresh_or_not){
						videos.clear();
					}
					if (response.body() != null) {
						FreeVideosResponseVO result = response.body();
						if (result.videos != null ) {
							total_videos = result.total_videos;
							videos.addAll(result.videos);
							mAdapter.setItems(videos, false, total_videos, is_demo);

						} else {
							Toast.makeText(FreeVideosActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(FreeVideosActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
					}
					// Clears the adapter's loading state so the next scroll to the end can start
					// another load.
					mAdapter.setLoaded();
					swipeRefreshLayout.setRefreshing(false);
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Call<FreeVideosResponseVO> call, Throwable t) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// After a failed refresh the current list is kept and only the refresh spinner is
				// stopped.
				if(refresh_or_not) {
					refreshsBar();
					swipeRefreshLayout.setRefreshing(false);
					return;
				} else {
					// After a failed page load the placeholder is removed only if it is still the
					// last entry, then loading is re-enabled so the user can scroll again to
					// retry.
					if (!videos.isEmpty() && videos.get(videos.size() - 1) == null) {
						videos.remove(videos.size() - 1);
						mAdapter.notifyItemRemoved(videos.size());
					}
					mAdapter.setLoaded();
					Toast.makeText(FreeVideosActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		// A copy of the list is saved, so a placeholder present at this moment is included and
		// later stripped on restore.
		savedInstanceState.putParcelableArrayList("videosToDisplay", new ArrayList<>(videos));
		savedInstanceState.putInt("totalVideos", total_videos);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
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

	@Override
	public void onRefresh() {
		swipeRefreshLayout.setRefreshing(true);
		refresh = true;
		start_number = 0;
		// Passing true makes the callback clear the list and skip the placeholder removal.
		loadFreeVideos(courseSlug, 0, refresh);
	}


}
