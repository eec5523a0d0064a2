/*
 * Lists the test series for a slug, fetched from the server, in a RecyclerView whose adapter is
 * built with the label "cat". The slug starts as "snap" and is replaced by whatever the arguments
 * hold under ARG_SLUG whenever arguments exist. testSeriesToDisplay is the list last received and
 * is what onSaveInstanceState stores, so a recreated view with a non-empty saved list skips the
 * request. Network results move the inherited container state to the content screen or to the
 * no-internet screen.
 */
package in.syvolix.app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.adapters.OmetTestSeriesRecyclerViewAdapter;
import in.syvolix.app.responses.OmetTestSeriesHomeResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OmetPracticeFragment extends CourseBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_SLUG = "slug";
    private static final String COURSE_SLUG = "course_slug";

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private OmetTestSeriesRecyclerViewAdapter mAdapter;
    private View rootView;
    String practiceTest;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * This default is used only when the fragment has no arguments; with arguments it is
     * overwritten, even by null if ARG_SLUG is absent.
     */
    private String testsSlug = "snap";
    private String courseSlug;
    private boolean isinternet = false;
    boolean refresh = false;

    private ArrayList<OmetTestSeriesHomeResponseVO.TestSeries> testSeriesToDisplay = new ArrayList<>();


    public OmetPracticeFragment() {
        // Required empty public constructor
    }

    public static OmetPracticeFragment newInstance(String slug) {
        OmetPracticeFragment fragment = new OmetPracticeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SLUG, slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            testsSlug = getArguments().getString(ARG_SLUG);
            // newInstance writes only ARG_SLUG, so for fragments built through it this reads null.
            courseSlug = getArguments().getString(COURSE_SLUG);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);


        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter first gets the same list object as testSeriesToDisplay; later lists reach it
        // through setItems.
        mAdapter = new OmetTestSeriesRecyclerViewAdapter(testSeriesToDisplay, "cat");
        mRecyclerView.setAdapter(mAdapter);


        // A restored, non-empty list is shown and the content screen is set at once; an empty
        // saved list, or a first creation, sends a request instead.
        if (savedInstanceState != null && !savedInstanceState.getParcelableArrayList("testSeriesArray").isEmpty()) {
            testSeriesToDisplay = savedInstanceState.getParcelableArrayList("testSeriesArray");
            loadTestSeries(testSeriesToDisplay);
            setContentContainer();
        } else {
            loadTestSeriesFromServer(testsSlug);
        }

        return (rootView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field's current list is stored under "testSeriesArray", the key onCreateView reads
        // back.
        outState.putParcelableArrayList("testSeriesArray", testSeriesToDisplay);
    }

    private void loadTestSeries(ArrayList<OmetTestSeriesHomeResponseVO.TestSeries> testSeries) {
        mAdapter.setItems(testSeries);
    }

    private void loadTestSeriesFromServer(String slug) {
        SyvolixService.getAPI().gettestseries(slug).enqueue(new Callback<OmetTestSeriesHomeResponseVO>() {
            @Override
            public void onResponse(Call<OmetTestSeriesHomeResponseVO> call, Response<OmetTestSeriesHomeResponseVO> response) {
                // The body is read only when checkForUpgrades accepts the response; a body or list
                // that is null shows an error toast and leaves the adapter as it was.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        OmetTestSeriesHomeResponseVO ometTestSeriesHomeResponseVO = response.body();
                        if (ometTestSeriesHomeResponseVO.testSerieses != null) {
                            testSeriesToDisplay = ometTestSeriesHomeResponseVO.testSerieses;
                            mAdapter.setItems(testSeriesToDisplay);

                        } else {
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                // The content screen is shown after any response, provided the view still exists.
                if (getView() != null) {
                    setContentContainer();
                }
            }


            @Override
            public void onFailure(Call<OmetTestSeriesHomeResponseVO> call, Throwable t) {
                if (getView() != null) {
                    // handle execution failures like no internet connectivity

                    if (currentContainer == contentContainer) {
                        isinternet = true;
                    } else {
                        isinternet = false;
                    }
                    Log.w("in failure", "got");
                    if (isinternet) {
                        setContentContainer();

                    } else {
                        setNoInternetContainer();
                    }
                }
            }
        });
    }
}
