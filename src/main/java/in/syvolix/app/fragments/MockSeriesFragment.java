/*
 * Lists the mock series for one slug in a RecyclerView with pull-to-refresh. newInstance stores
 * the series slug and the course slug as arguments, and onCreate reads them. onCreateView then
 * wires up the swipe refresh and the adapter, and either restores the list from saved state or
 * fetches it from SyvolixService. mockSeriesToDisplay is shared by the fetch callback, the restore
 * path and onSaveInstanceState. The visible container moves from progress to content after a
 * response or a restore, or to a no-internet view on failure.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.adapters.MockSeriesRecyclerViewAdapter;
import in.syvolix.app.responses.MockSeriesHomeResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MockSeriesFragment extends CourseBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_SLUG = "slug";
    private static final String COURSE_SLUG = "course_slug";
    private String mocksSlug;
    private String courseSlug;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true by onRefresh; while it is true, a failed fetch shows the no-connection Snackbar
     * and stops the spinner.
     */
    boolean refresh=false;
    private OnFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private MockSeriesRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private View rootView;
    /**
     * Recomputed on every failure: true only when the content container was already showing.
     */
    private boolean isinternet=false;
    private ArrayList<MockSeriesHomeResponseVO.MockSeries> mockSeriesToDisplay = new ArrayList<>();

    public static MockSeriesFragment newInstance(String slug,String course_slug) {
        MockSeriesFragment fragment = new MockSeriesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SLUG, slug);
        args.putString(COURSE_SLUG, course_slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mocksSlug = getArguments().getString(ARG_SLUG);
            courseSlug = getArguments().getString(COURSE_SLUG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter starts with the current list and the course slug, and later data reaches it
        // through setItems.
        mAdapter = new MockSeriesRecyclerViewAdapter(mockSeriesToDisplay,courseSlug);
        mRecyclerView.setAdapter(mAdapter);

        // onSaveInstanceState always writes this key, so state saved by this fragment yields a
        // non-null list. An empty saved list triggers a new fetch rather than showing nothing.
        if (savedInstanceState == null || savedInstanceState.getParcelableArrayList("mockSeriesArray").isEmpty()) {
            loadMockSeriesFromServer(mocksSlug);
        } else {
            ArrayList<MockSeriesHomeResponseVO.MockSeries> mockSeriesArray = savedInstanceState.getParcelableArrayList("mockSeriesArray");
            // The field is replaced so that a later save writes out the restored list.
            mockSeriesToDisplay = mockSeriesArray;
            loadMockSeries(mockSeriesToDisplay);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress container is shown first, and the fetch callback or the restore path later
        // switches to content.
        setProgressContainer();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A restored fragment already has its list from the bundle, so content is shown without
        // waiting for the network.
        if (savedInstanceState != null)
            setContentContainer();
    }



    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Pushes the given list into the adapter without changing which container is visible.
     */
    private void loadMockSeries(final ArrayList<MockSeriesHomeResponseVO.MockSeries> mockSeries) {
        mAdapter.setItems(mockSeries);
    }

    private void loadMockSeriesFromServer(String mockSeriesSlug) {
        SyvolixService.getAPI().getmockseries(mockSeriesSlug).enqueue(new Callback<MockSeriesHomeResponseVO>() {
            @Override
            public void onResponse(Call<MockSeriesHomeResponseVO> call, Response<MockSeriesHomeResponseVO> response) {
                // The body is read, and the spinner stopped, only when the base class's
                // checkForUpgrades accepts the response code.
                if (checkForUpgrades(response.code(),response)) {
                    if (response.body() != null) {
                        MockSeriesHomeResponseVO mockSeriesHomeResponseVO = response.body();

                        if (mockSeriesHomeResponseVO.mockSerieses != null) {
                            mockSeriesToDisplay = mockSeriesHomeResponseVO.mockSerieses;
                            mAdapter.setItems(mockSeriesToDisplay);
                        } else {
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
                // The content container is shown after any response, but only while the view still
                // exists, since the callback can arrive after the view is gone.
                if ((MockSeriesFragment.this.getView() != null)) {
                    setContentContainer();
                }
            }

            @Override
            public void onFailure(Call<MockSeriesHomeResponseVO> call, Throwable t) {
                if ((MockSeriesFragment.this.getView() != null)) {
                    // When a list is already on screen, for example during a refresh after a
                    // successful load, a failure keeps that content. A failure on the first load
                    // shows the no-internet container instead.
                    if(currentContainer==contentContainer) {
                        isinternet = true;
                    }
                    else
                    {
                        isinternet=false;
                    }
                    Log.w("in failure", "got");
                    if(isinternet)
                        setContentContainer();
                    else
                        setNoInternetContainer();
                    if(refresh){
                        Snackbar snackbar = Snackbar.make(rootView, "No Internet Connection.", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.parseColor("#f44336"));
                        snackbar.show();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                }

            }
        });
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A copy of the current list is saved under the key that onCreateView reads back.
        outState.putParcelableArrayList("mockSeriesArray", new ArrayList<>(mockSeriesToDisplay));
    }

    @Override
    public void onRefresh() {
        // Shows the spinner, marks the fetch as user-started so that failures show a Snackbar, and
        // reloads the same slug.
        swipeRefreshLayout.setRefreshing(true);
        refresh=true;
        loadMockSeriesFromServer(mocksSlug);
    }
}
