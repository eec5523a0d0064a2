/*
 * Shows a course's mock tests in a RecyclerView, either fetched asynchronously from the server by
 * slug or restored from saved state. Tapping an item opens the instruction screen.
 * CourseBaseFragment supplies the root view, the switching between progress, content and
 * no-internet containers, and the upgrade check run on each response. The list in mocksToDisplay
 * is shared by the network callback, state saving and the result handler, which writes a returned
 * score into the item at the reported position. Pull-to-refresh sets the refresh flag, so later
 * failures show a snackbar and stop the spinner.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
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
import in.syvolix.app.MockTestSubmission;
import in.syvolix.app.R;
import in.syvolix.app.activities.MockInstructionActivity;
import in.syvolix.app.adapters.MocksRecyclerViewAdapter;
import in.syvolix.app.models.Score;
import in.syvolix.app.responses.MocksResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MocksFragment extends CourseBaseFragment implements MockTestSubmission,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key under which newInstance stores the series slug that onCreate reads back.
     */
    private static final String ARG_SLUG = "slug";
    private RecyclerView mRecyclerView;
    private MocksRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private View rootView;
    /**
     * Set in onFailure from whether the content container was already showing, and decides whether
     * a failed fetch keeps the current list or switches to the no-internet view.
     */
    private boolean isinternet = false;

    private String slug;

    /**
     * Starts empty so onSaveInstanceState has a list to save even before the first response
     * arrives.
     */
    private ArrayList<MocksResponseVO.MockDetails> mocksToDisplay = new ArrayList<>();

    public MocksFragment() {
        // Required empty public constructor
    }

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param slug Slug
     * @return A new instance of fragment MocksFragment.
     */
    public static MocksFragment newInstance(String slug) {
        // The slug goes through the arguments Bundle, not a constructor, so it survives the
        // framework recreating the fragment through the empty constructor.
        MocksFragment fragment = new MocksFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = super.onCreateView(inflater, container, savedInstanceState);


        // The root view comes from the base class, so that layout must contain my_recycler_view
        // and swipe_refresh_layout or the lookups below return null.
        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MocksRecyclerViewAdapter();

        // Registers this fragment as the click target, so taps arrive at mockTestSubmission with
        // the item and its adapter position.
        mAdapter.setMockTestSubmission(this);

        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }
        );

        // After recreation the saved list is shown directly and no request is made, while a fresh
        // start fetches from the server instead.
        if (savedInstanceState != null) {
            // Restore mocks
            mocksToDisplay = savedInstanceState.getParcelableArrayList("mocksArray");
            loadMocks(mocksToDisplay);
        } else {
            loadMocksFromServer(slug);
        }


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts on the progress view; a response or a restored state later switches to content.
        setProgressContainer();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored state already has its list, so the progress view is replaced right away.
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

    private void loadMocks(ArrayList<MocksResponseVO.MockDetails> mocksArrayList) {
        mAdapter.setItems(mocksArrayList);
    }

    private void loadMocksFromServer(String slug) {
        // Retrofit runs the call off the main thread and on Android delivers the callbacks on the
        // main thread, so the views can be touched inside them.
        final Call<MocksResponseVO> request = SyvolixService.getAPI().getMocks(slug);
        request.enqueue(new Callback<MocksResponseVO>() {
            @Override
            public void onResponse(Call<MocksResponseVO> call, Response<MocksResponseVO> response) {
                // The body is handled and the spinner stopped only when checkForUpgrades returns
                // true; either way the content container is shown below if the view still exists.
                if (MocksFragment.this.checkForUpgrades(response.code(), response)) {
                    if (null != response.body()) {
                        MocksResponseVO mocksVO = response.body();
                        if (null != mocksVO.mocks) {
                            // Replacing the field keeps saved state and onActivityResult in step
                            // with what the adapter shows.
                            mocksToDisplay = mocksVO.mocks;
                            loadMocks(mocksToDisplay);
                        } else {
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
                // The response can arrive after the view is destroyed, and this check avoids
                // touching a layout that is gone.
                if (getView() != null)
                    setContentContainer();
            }

            @Override
            public void onFailure(Call<MocksResponseVO> call, Throwable t) {
                if (getView() != null) {
                    // If content was already on screen, the failure keeps the old list visible;
                    // from the progress or no-internet state the no-internet view with its retry
                    // is shown.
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
                    // The flag is set by onRefresh and not cleared here, so after the first pull
                    // any later failure also shows the snackbar and stops the spinner.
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
    public void onSaveInstanceState(final Bundle outState) {
        // Stored under mocksArray, the key onCreateView reads on recreation; copying into an
        // ArrayList of Parcelable compiles because MockDetails is Parcelable.
        super.onSaveInstanceState(outState);
        // Save mocks array
        outState.putParcelableArrayList("mocksArray", new ArrayList<Parcelable>(mocksToDisplay));
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void mockTestSubmission(MocksResponseVO.MockDetails mock, int position) {
        // Accessible mocks open the instructions with request code 102 and their position so
        // onActivityResult can find the same item; locked ones ask the host activity for the
        // premium popup, only if it implements the listener.
        if (mock.can_access) {


            Intent intent = new Intent(getActivity(), MockInstructionActivity.class);
            intent.putExtra("mockdetails", mock);
            intent.putExtra("position", position);
            startActivityForResult(intent, 102);
        } else {
            // Premium Content
            if (getContext() instanceof GoPremiumDialogFragment.PremiumDialogCloseListener) {
                ((GoPremiumDialogFragment.PremiumDialogCloseListener) getContext()).showPremiumPopup();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (null != data) {
                String result = data.getStringExtra("MESSAGE");
                // Defaults to 0 when the extra is missing. Example: a result with position 3 and a
                // score sets item 3's score, then the whole list redraws.
                int position = data.getIntExtra("position", 0);
                Score s = data.getParcelableExtra("score");
                if (s != null) {
                    mocksToDisplay.get(position).score = s;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Shows the spinner and marks the load as user-started before fetching again with the same
        // slug.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        loadMocksFromServer(slug);

    }
    /**
     * Set by onRefresh and read in onFailure to decide on the snackbar.
     */
    boolean refresh = false;
}
