/*
 * Shows a paged, pull-to-refresh list of puzzles loaded from the server API, and shares a puzzle's
 * thumbnail once storage-write permission is held. onCreateView either restores the list from
 * saved state or asks for the first page at offset 0. The adapter's load-more callback appends a
 * null placeholder row and asks for the next page. The response handlers then remove that
 * placeholder, clear the list on refresh, append the new page and notify the adapter. Sharing
 * stores the tapped row's holder, puzzle and thumbnail in fields, so the permission-result
 * callback can finish the share after the system dialog returns.
 */
package in.syvolix.app.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.android.material.snackbar.Snackbar;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.Helper;
import in.syvolix.app.OnLoadMoreListener;
import in.syvolix.app.R;
import in.syvolix.app.RequestPermissionShare;
import in.syvolix.app.adapters.PuzzleRecyclerViewAdapter;
import in.syvolix.app.models.Puzzle;
import in.syvolix.app.responses.PuzzleHomeResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PuzzleFragment extends CourseBaseFragment implements RequestPermissionShare,
        SwipeRefreshLayout.OnRefreshListener{
    private View rootView;
    private View v;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PuzzleRecyclerViewAdapter mAdapter;
    /**
     * Offset for the first-page or refresh request; after a restore it holds the number of
     * restored puzzles.
     */
    private int start_number;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * List handed to the adapter; while a next page is pending, a trailing null entry stands for
     * the loading row.
     */
    private ArrayList<Puzzle> puzzlesToDisplay = new ArrayList<>();
    private ImageView thumbnail;
    private Puzzle puzzleDetails;
    private PuzzleRecyclerViewAdapter.DataObjectHolder holder;
    private static final int PERMISSION_REQUEST_CODE = 1;
    boolean refresh = false;


    /**
     * Set in onFailure from whether the content container was already showing; it decides between
     * the content and no-internet containers.
     */
    private boolean isinternet = false;



    public static PuzzleFragment newInstance(String param1) {
        PuzzleFragment fragment = new PuzzleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A new view starts again from the first page.
        start_number = 0;
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new PuzzleRecyclerViewAdapter(puzzlesToDisplay, mRecyclerView);
        // Share taps from a row reach this fragment through requestPermissionShare.
        mAdapter.setRequestPermissionShare((PuzzleFragment.this));
        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }

        });
        // After recreation, the saved list is reused instead of refetched; for example, 20
        // restored puzzles set start_number to 20. The restored list replaces the field, so later
        // load-more and response handlers change this list, which loadPuzzles passes to the
        // adapter.
        if (savedInstanceState != null) {
            puzzlesToDisplay = savedInstanceState.getParcelableArrayList("puzzlesArray");
            start_number = puzzlesToDisplay.size();
            loadPuzzles(puzzlesToDisplay);
        }
        else
        {
            // The field list outlives view recreation on the same instance, so it is emptied
            // before the first page is added.
            puzzlesToDisplay.clear();
            loadPuzzlesFromServer(start_number, false);
        }

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Worked case: with 10 puzzles, the placeholder sits at index 10 and size becomes
                // 11, so the offset sent is 10, the count of real puzzles.
                puzzlesToDisplay.add(null);
                mAdapter.notifyItemInserted(puzzlesToDisplay.size() - 1);

                int size = puzzlesToDisplay.size();

                // Here call the async method to Load More Data
                loadPuzzlesFromServer(size - 1, false);
            }
        });

        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setProgressContainer();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null && getView() != null) {
            setContentContainer();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadPuzzles(ArrayList<Puzzle> moreData){
        mAdapter.setItems(moreData);
    }

    /**
     * Asynchronous: results arrive in the callbacks below. The refresh parameter, not the field of
     * the same name, decides whether the list is replaced.
     */
    private void loadPuzzlesFromServer(int start_number, final boolean refresh) {
        SyvolixService.getAPI().getpuzzles(start_number)
                .enqueue(new Callback<PuzzleHomeResponseVO>() {
                    @Override
                    public void onResponse(Call<PuzzleHomeResponseVO> call, Response<PuzzleHomeResponseVO> response) {

                    // The list is updated only when checkForUpgrades accepts the response; the
                    // content container is shown in either case once a view exists.
                    if (checkForUpgrades(response.code(),response)) {
                        // On a non-refresh response the last entry is removed; after onLoadMore
                        // that entry is the null placeholder. notifyItemRemoved gets the new size,
                        // which equals the removed index.
                        if (puzzlesToDisplay.size() > 0 && !refresh) {
                            puzzlesToDisplay.remove(puzzlesToDisplay.size() - 1);
                            mAdapter.notifyItemRemoved(puzzlesToDisplay.size());
                        }

                        // A refresh replaces the whole list with the page fetched from offset 0.
                        if (refresh) {
                            puzzlesToDisplay.clear();
                        }

                        // A missing body or puzzle list only shows a toast; notify and setLoaded
                        // still run, so the adapter's loading state is cleared either way.
                        if (response.body() != null) {
                            PuzzleHomeResponseVO moredata = response.body();
                            if (moredata.puzzleDetails != null) {
                                puzzlesToDisplay.addAll(moredata.puzzleDetails);
                            }
                            else{
                                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                        }
                        else{
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }

                        mAdapter.notifyDataSetChanged();
                        // Lets the adapter fire the next load-more.
                        mAdapter.setLoaded();

                        swipeRefreshLayout.setRefreshing(false);
                    }
                        if (getView()!=null) {
                            setContentContainer();
                        }

                    }

                    @Override
                    public void onFailure(Call<PuzzleHomeResponseVO> call, Throwable t) {
                        // The last entry is removed only when it is the null placeholder and this
                        // was not a refresh, so real puzzles stay.
                        if (!refresh && puzzlesToDisplay.size() > 0 && puzzlesToDisplay.get(puzzlesToDisplay.size() - 1) == null) {
                            puzzlesToDisplay.remove(puzzlesToDisplay.size() - 1);
                            mAdapter.notifyItemRemoved(puzzlesToDisplay.size());
                        }
                        mAdapter.setLoaded();

                        if (getView()!=null) {

                            // If content was already showing, it stays visible after a failed
                            // load. Otherwise, for example when the first page fails while the
                            // progress container shows, the no-internet container is shown.
                            if (currentContainer == contentContainer) {
                                isinternet = true;
                            } else {
                                isinternet = false;
                            }
                            Log.w("in failure", "got");

                            if(isinternet){
                                setContentContainer();
                            }
                            else {
                                setNoInternetContainer();
                            }

                            // Only a failed refresh shows the snackbar and stops the refresh
                            // spinner.
                            if (refresh) {

                                Snackbar snackbar = Snackbar.make(rootView, "No Internet Connection.", Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(Color.parseColor("#f44336"));
                                snackbar.show();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });

    }

    @Override
    public void requestPermissionShare(View view, PuzzleRecyclerViewAdapter.DataObjectHolder holder, Puzzle puzzleDetails, ImageView thumbnail) {
        // Kept in fields because onRequestPermissionsResult receives none of these values.
        this.holder = holder;
        this.puzzleDetails = puzzleDetails;
        this.thumbnail = thumbnail;
        this.v= view;
        checkPermission(view, holder, puzzleDetails, thumbnail);
    }

    public void request(View view){
            // Requested through the fragment, so the result comes back to this fragment's
            // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }
    private void checkPermission(View view, PuzzleRecyclerViewAdapter.DataObjectHolder holder, Puzzle puzzleDetails, ImageView thumbnail ){
        // If permission is granted, the share happens at once; otherwise a request is made and the
        // share resumes in onRequestPermissionsResult.
        int result = ContextCompat.checkSelfPermission(view.getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){
            if (thumbnail.getDrawable() != null) {
                // The drawable is cast to GlideBitmapDrawable to get its bitmap, so the thumbnail
                // must hold an image of that type.
                Helper.shareImage(((GlideBitmapDrawable) thumbnail.getDrawable()).getBitmap(), puzzleDetails, holder.itemView.getContext());
            }
        } else {
            request(view);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int []grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, shares nothing; index
                // 0 is the single storage permission requested.
                if (grantResults.length > 0) {
                    boolean locationAccepted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    if (locationAccepted){
                        if (thumbnail.getDrawable() != null) {
                            Helper.shareImage(((GlideBitmapDrawable) thumbnail.getDrawable()).getBitmap(), puzzleDetails, holder.itemView.getContext());
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreateView reads back.
        outState.putParcelableArrayList("puzzlesArray", puzzlesToDisplay);
    }

    @Override
    public void onRefresh() {
        // Shows the spinner and refetches from offset 0 with refresh set, so the response replaces
        // the list instead of appending.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        start_number = 0;
        loadPuzzlesFromServer(start_number, true);
    }

    public void onButtonPressed(Uri uri) {
    }
}
