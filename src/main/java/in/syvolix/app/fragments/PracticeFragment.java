/*
 * Shows the subjects for one course slug in a pull-to-refresh list. The root view comes from
 * CourseBaseFragment, which also supplies checkForUpgrades and the progress, content and
 * no-internet containers that this fragment switches between. On creation, the subject list is
 * either restored from saved state or fetched with getsubjects. Each later swipe fetches it again.
 * subjectsToDisplay is shared by the adapter setup, the network callback and onSaveInstanceState,
 * so it always holds the latest list that was loaded.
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
import in.syvolix.app.adapters.SubjectRecyclerViewAdapter;
import in.syvolix.app.responses.PracticeHomeResponseVO;
import in.syvolix.app.responses.PracticeHomeResponseVO.Subject;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PracticeFragment extends CourseBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_SLUG = "slug";

    /**
     * Read from the arguments in onCreate and sent as the only parameter of every getsubjects
     * request, including refreshes.
     */
    private String slug;

    private OnFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private SubjectRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true on the first swipe and never reset, so every failure after any refresh shows the
     * snackbar.
     */
    boolean refresh = false;
    private View rootView;
    /**
     * Recomputed on each failure from whichever container is current; it is not a live
     * connectivity check.
     */
    private Boolean isinternet = false;
    /**
     * Replaced rather than mutated when data arrives, so each new list must also be handed to the
     * adapter.
     */
    private ArrayList<Subject> subjectsToDisplay = new ArrayList<>();

    public PracticeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param slug content type
     * @return A new instance of fragment PracticeFragment.
     */
    public static PracticeFragment newInstance(String slug) {
        // The slug goes into the arguments Bundle, which the framework keeps across recreation, so
        // onCreate can read it back.
        PracticeFragment fragment = new PracticeFragment();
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
        // The layout built by the base class must contain swipe_refresh_layout and
        // my_recycler_view, or these lookups return null.
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter is created once per view; later loads go through setItems instead of
        // creating a new adapter.
        mAdapter = new SubjectRecyclerViewAdapter(subjectsToDisplay);
        mRecyclerView.setAdapter(mAdapter);

        // A non-empty saved list is shown without a request. A saved list that is empty falls
        // through to a fresh server load.
        if (savedInstanceState != null && !savedInstanceState.getParcelableArrayList("subjectsArray").isEmpty()) {
            subjectsToDisplay = savedInstanceState.getParcelableArrayList("subjectsArray");
            loadSubjects(subjectsToDisplay);
        } else {
            loadSubjectsFromServer(slug);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress container stays up until a response arrives. When restoring,
        // onViewStateRestored runs after this and switches to content.
        setProgressContainer();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState!=null)
            setContentContainer();
    }

    /**
     * Forwards to the host only while a listener is set; onDetach clears it.
     */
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

    private void loadSubjects(ArrayList<Subject> subjectsToDisplay) {
        mAdapter.setItems(subjectsToDisplay);
    }

    private void loadSubjectsFromServer(String slug) {
        // Runs asynchronously. Both callbacks can fire after the view is gone, which is why they
        // check getView before touching containers.
        SyvolixService.getAPI().getsubjects(slug).enqueue(new Callback<PracticeHomeResponseVO>() {
            @Override
            public void onResponse(Call<PracticeHomeResponseVO> call, Response<PracticeHomeResponseVO> response) {
                // The body is read and the spinner stopped only when checkForUpgrades returns
                // true; otherwise the refresh indicator keeps spinning.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        PracticeHomeResponseVO responseVO = response.body();

                        if (responseVO.subjects != null) {
                            // The field is assigned before the adapter is updated, so
                            // onSaveInstanceState saves the list that is actually displayed.
                            subjectsToDisplay = responseVO.subjects;
                            mAdapter.setItems(subjectsToDisplay);
                        }
                        else
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }

                // The content container is shown whenever a view exists, even when
                // checkForUpgrades returned false or the body was empty.
                if(getView() != null)
                    setContentContainer();
            }

            @Override
            public void onFailure(Call<PracticeHomeResponseVO> call, Throwable t) {
                if (getView() == null)
                    return;

                // If earlier data is already on screen, it stays visible; otherwise the
                // no-internet screen replaces the progress spinner. For example, a first launch
                // while offline goes from progress to no-internet.
                if (currentContainer==contentContainer)
                    isinternet = true;
                else

                    isinternet = false;
                Log.w("in failure", "got");
                if (isinternet == true)
                    setContentContainer();

                else
                    setNoInternetContainer();

                // The snackbar appears only once a swipe has happened; the initial automatic load
                // fails silently apart from the container switch.
                if (refresh) {

                    Snackbar snackbar = Snackbar.make(rootView, "No Internet Connection.", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(Color.parseColor("#f44336"));
                    snackbar.show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under the same key that onCreateView reads on recreation.
        outState.putParcelableArrayList("subjectsArray", new ArrayList<>(subjectsToDisplay));
    }

    @Override
    public void onRefresh() {
        // The indicator is set to spinning explicitly. The callbacks turn it off only on a checked
        // response or on a failure.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        loadSubjectsFromServer(slug);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Hosts receive a Uri from onButtonPressed, but only while mListener is non-null.
         */
        void onFragmentInteraction(Uri uri);
    }
}
