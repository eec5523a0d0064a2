/*
 * Shows the concept notes for one slug in a swipe-to-refresh list. The slug comes from the
 * arguments bundle. The list is fetched with an asynchronous Retrofit call and handed to the
 * adapter. notesToDisplay holds the last list received, so onSaveInstanceState can store it and a
 * recreated view can show it at once without waiting on the network. Switching between the
 * progress, content and no-internet screens uses methods and fields inherited from
 * CourseBaseFragment: onActivityCreated starts on progress, and each response or failure moves the
 * screen on to content or to no-internet.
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
import in.syvolix.app.adapters.NotesRecyclerViewAdapter;
import in.syvolix.app.responses.NotesResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotesFragment extends CourseBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_SLUG = "slug";
    /**
     * Set on each failure to record whether the content screen was already showing; it then picks
     * between keeping that content and showing the no-internet screen.
     */
    private Boolean isinternet = false;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced as a whole by each non-null concepts list from the server; this is the list
     * onSaveInstanceState writes to the bundle.
     */
    private ArrayList<NotesResponseVO.NotesConcepts> notesToDisplay = new ArrayList<>();
    private NotesRecyclerViewAdapter mAdapter;

    private View rootView;
    SwipeRefreshLayout swipeRefreshLayout;

    private String slug;
    /**
     * Set true by onRefresh and not reset anywhere here, so once the user has swiped, every later
     * failure also shows the snackbar.
     */
    boolean refresh = false;


    public NotesFragment() {
        // Required empty public constructor
    }

    /**
     * The slug is stored in the arguments bundle rather than a field so it survives recreation;
     * onCreate reads it back under the same key.
     */
    public static NotesFragment newInstance(String slug) {
        NotesFragment fragment = new NotesFragment();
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
        // The superclass supplies the inflated view, which must contain my_recycler_view and
        // swipe_refresh_layout for the lookups below to find them.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts empty; items arrive later through setItems, either from the saved
        // bundle or from the server reply.
        mAdapter = new NotesRecyclerViewAdapter(new ArrayList<NotesResponseVO.NotesConcepts>(), slug);
        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }
        );

        // On recreation the list comes from the bundle under "notesArray", the key written in
        // onSaveInstanceState; a request is sent only when it is empty.
        if (savedInstanceState != null) {
            notesToDisplay = savedInstanceState.getParcelableArrayList("notesArray");
            loadNotes(notesToDisplay);
            if (notesToDisplay.isEmpty()) {
                loadNotesFromServer(slug);
            }

        } else {
            loadNotesFromServer(slug);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Progress stays visible until a response or failure callback switches the screen.
        setProgressContainer();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // On recreation the saved list is already in the adapter, so the progress screen set
            // in onActivityCreated is replaced by content straight away.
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

    private void loadNotes(ArrayList<NotesResponseVO.NotesConcepts> notesConcepts) {
        mAdapter.setItems(notesConcepts);
    }

    private void loadNotesFromServer(String slug) {
        SyvolixService.getAPI().getconceptnotes(slug).enqueue(new Callback<NotesResponseVO>() {
            @Override
            public void onResponse(Call<NotesResponseVO> call, Response<NotesResponseVO> response) {
                // The body is read and the refresh spinner stopped only when checkForUpgrades
                // accepts the response; the content screen is shown in either case.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        NotesResponseVO notesResponseVO = response.body();
                        if (notesResponseVO.concepts != null) {
                            notesToDisplay = notesResponseVO.concepts;
                            mAdapter.setItems(notesToDisplay);
                        } else {
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    // Stops the spinner whether the body was usable or only produced the error
                    // toast.
                    swipeRefreshLayout.setRefreshing(false);

                }
                // The callback can arrive after the view is gone, so container changes run only
                // while a view exists.
                if (getView() != null) {
                    setContentContainer();
                }
            }

            @Override
            public void onFailure(Call<NotesResponseVO> call, Throwable t) {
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
                    // The red snackbar and the spinner stop happen only after a swipe has set
                    // refresh.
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

        // Save the current notes list
        outState.putParcelableArrayList("notesArray", new ArrayList<>(notesToDisplay));


    }


    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onRefresh() {
        // Shows the spinner at once and flags the refresh so a failure is reported with the
        // snackbar; the callback clears the spinner.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        loadNotesFromServer(slug);
    }

}
