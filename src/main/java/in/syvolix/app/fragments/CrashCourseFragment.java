/*
 * Shows the concepts of one crash course, identified by a slug, in a RecyclerView, using the panel
 * switching from CourseBaseFragment. On first creation it fetches the list with getconceptlist. On
 * recreation it reuses the list saved in onSaveInstanceState under "conceptsArray" instead.
 * Pull-to-refresh and the inherited retry button both run onRefresh, which fetches again. A reply
 * fills the adapter and shows the content panel. A failure keeps content visible if it was already
 * shown and otherwise shows the no-internet panel.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.adapters.CrashCourseRecyclerViewAdapter;
import in.syvolix.app.models.Concept;
import in.syvolix.app.responses.CrashCourseResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CrashCourseFragment extends CourseBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_SLUG = "slug";
    private String slug;
    private OnFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CrashCourseRecyclerViewAdapter mAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Once onRefresh sets this it stays true, so every later failure also shows the snackbar and
     * stops the spinner.
     */
    boolean refresh = false;
    private boolean isinternet = false;
    /**
     * Last list received from the server or restored from state; it is what onSaveInstanceState
     * saves.
     */
    private ArrayList<Concept> conceptsToDisplay = new ArrayList<>();
    private View rootView;
    public CrashCourseFragment() {
        // Required empty public constructor
    }
    public static CrashCourseFragment newInstance(String slug) {
        CrashCourseFragment fragment = new CrashCourseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SLUG, slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            slug = getArguments().getString(ARG_SLUG);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter starts empty and receives items from loadConcepts or from a server reply.
        mAdapter = new CrashCourseRecyclerViewAdapter(new ArrayList<Concept>());
        mRecyclerView.setAdapter(mAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }
        );

        // A restored instance reuses the saved list and makes no network call.
        // getParcelableArrayList returns null when the key is absent.
        if (savedInstanceState != null) {
            conceptsToDisplay = savedInstanceState.getParcelableArrayList("conceptsArray");
            loadConcepts(conceptsToDisplay);
        } else {
            loadConceptsFromServer(slug);
        }

        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so a fresh fragment shows the progress panel
        // until the reply switches it. On restore, onViewStateRestored follows at once and
        // switches to content.
        setProgressContainer();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // getView is non-null once onCreateView has returned its view.
        if (savedInstanceState != null && getView() != null) {
            setContentContainer();
        }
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

    private void loadConcepts(ArrayList<Concept> concepts) {
        mAdapter.setItems(concepts);
    }

    private void loadConceptsFromServer(String slug) {
        Call<CrashCourseResponseVO> call = SyvolixService.getAPI().getconceptlist(slug);

        call.enqueue(new Callback<CrashCourseResponseVO>() {
            @Override
            public void onResponse(Call<CrashCourseResponseVO> call, Response<CrashCourseResponseVO> response) {
                // When checkForUpgrades returns false, list handling and stopping the spinner are
                // skipped, but the content panel is still shown below.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        CrashCourseResponseVO crashCourseResponse = response.body();
                        if (crashCourseResponse.concepts != null) {
                            // Keeping this reference makes a later save store the server's list.
                            conceptsToDisplay = crashCourseResponse.concepts;
                            mAdapter.setItems(conceptsToDisplay);
                        } else {

                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {

                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }

                    // Stops the spinner whether or not the body held a usable list.
                    swipeRefreshLayout.setRefreshing(false);
                }

                //Things to do when we have the view
                if (getView() != null) {
                    setContentContainer();

                }
            }

            @Override
            public void onFailure(Call<CrashCourseResponseVO> call, Throwable t) {
                if (getView() != null) {
                    // Content already showing is taken to mean earlier data is on screen. A failed
                    // refresh after a successful load leaves the list visible, while a failed
                    // first load shows the no-internet panel with its retry button.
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

                    // The snackbar and spinner stop apply only after a user refresh, since only
                    // onRefresh starts the spinner.
                    if (refresh) {
                        Snackbar snackbar = Snackbar.make(rootView, "No Internet Connection.", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(Color.parseColor("#f44336"));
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
        // The list is copied into a new ArrayList before it is stored in the bundle.
        outState.putParcelableArrayList("conceptsArray", new ArrayList<Concept>(conceptsToDisplay));
    }

    @Override
    public void onRefresh() {
        // Setting refreshing here shows the spinner even when the retry button, not a swipe,
        // triggered the call.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        loadConceptsFromServer(slug);
    }

    /**
     * Callback a host can implement to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
