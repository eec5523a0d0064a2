/*
 * Shows the pricing packages for one course slug in a pull-to-refresh list. The fragment inflates
 * its own layout and uses BaseFragment's setContentShown to switch between hidden and shown
 * content; there is no separate no-internet screen. Packages come from saved state when the
 * fragment is recreated, and otherwise from the pricing endpoint. A swipe calls the same endpoint
 * again. The packages field is shared by the adapter setup, the callback and onSaveInstanceState.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import in.syvolix.app.adapters.PricingRecyclerViewAdapter;
import in.syvolix.app.responses.CoursePricingResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PricingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_SLUG = "slug";

    /**
     * Set from the arguments in onCreate and passed to every pricing request.
     */
    private String slug;

    private RecyclerView mRecyclerView;
    private PricingRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private View rootView;
    /**
     * Replaced by each server result and copied into the saved state under "packagesArray".
     */
    private ArrayList<in.syvolix.app.models.Package> packages = new ArrayList<>();

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Becomes true on the first swipe and stays true, so every failure after that shows the
     * snackbar.
     */
    boolean refresh = false;

    public PricingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param slug Content type
     * @return A new instance of fragment PricingFragment.
     */
    public static PricingFragment newInstance(String slug) {
        // Stores the slug in the arguments so it survives recreation by the framework.
        PricingFragment fragment = new PricingFragment();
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
        rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Built once per view over the current list; later data is pushed in through setItems in
        // loadPackages.
        mAdapter = new PricingRecyclerViewAdapter(packages);
        mRecyclerView.setAdapter(mAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        // On recreation, non-empty packages saved under "packagesArray" are shown with no request.
        // This key must match the one written in onSaveInstanceState.
        if (savedInstanceState != null && !savedInstanceState.getParcelableArrayList("packagesArray").isEmpty()) {
            packages = savedInstanceState.getParcelableArrayList("packagesArray");
            loadPackages(packages);
        } else {
            loadPackagesFromServer(slug);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the content until a response arrives. onViewStateRestored runs after this and
        // shows it again when restoring.
        setContentShown(false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // When restoring, no request is made, so the content has to be shown here instead of in a
        // callback.
        if (savedInstanceState != null && getView() != null)
            setContentShown(true);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadPackages(ArrayList<in.syvolix.app.models.Package> packages) {
        mAdapter.setItems(packages);
    }

    private void loadPackagesFromServer(String slug) {
        // The request is asynchronous, and its callbacks run after onCreateView has returned.
        SyvolixService.getAPI().pricing(slug).enqueue(new Callback<CoursePricingResponseVO>() {
            @Override
            public void onResponse(Call<CoursePricingResponseVO> call, Response<CoursePricingResponseVO> response) {
                // The spinner is stopped and the content shown only when checkForUpgrades returns
                // true. With any other result, the content stays hidden.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        CoursePricingResponseVO responseVO = response.body();

                        if (responseVO.packages != null) {
                            // Assigned before display so a later save captures the newest
                            // packages.
                            packages = responseVO.packages;
                            loadPackages(packages);
                        }
                        else
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    setContentShown(true);
                }
            }

            @Override
            public void onFailure(Call<CoursePricingResponseVO> call, Throwable t) {
                // A failure always reveals the content, which keeps whatever list was shown
                // before, or an empty one on first load.
                setContentShown(true);
                // The snackbar and the spinner stop happen only after a swipe, and only while the
                // view still exists.
                if(getView() != null && refresh) {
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

        // A copy of the current packages is saved, matching the key read in onCreateView.
        outState.putParcelableArrayList("packagesArray", new ArrayList<>(packages));
    }

    @Override
    public void onRefresh() {
        // Sets the flag before the request so that a failure of this request shows the snackbar.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        loadPackagesFromServer(slug);
    }
}
