/*
 * Lists the concept videos for one slug in a vertical RecyclerView, loaded from
 * SyvolixService.getConceptVideos, with pull-to-refresh. onCreate takes the slug from the
 * arguments that newInstance sets, and onCreateView builds the list and either shows a saved list
 * or starts a request. The Retrofit callback replaces videosToDisplay, feeds the adapter and
 * switches the base class's containers. onSaveInstanceState keeps the current list under
 * "videosArray" so that recreation can skip the request.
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
import in.syvolix.app.adapters.VideosRecyclerViewAdapter;
import in.syvolix.app.responses.VideosResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VideosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideosFragment extends CourseBaseFragment implements  SwipeRefreshLayout.OnRefreshListener{
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_SLUG = "slug";

    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private VideosRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Holds the concepts last shown. It is replaced on each response that has concepts and is
     * copied into the bundle on save.
     */
    private ArrayList<VideosResponseVO.VideoConcepts> videosToDisplay =new ArrayList<>();
    private View rootView;
    private String slug; //used to retrive videos concepts
    private Boolean isinternet=false;
    /**
     * Set true by onRefresh. onFailure shows a snackbar and stops the spinner only when it is
     * true.
     */
    boolean refresh=false;

    public VideosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment VideosFragment.
     */
    public static VideosFragment newInstance(String slug) {
        // The slug goes into arguments because the framework rebuilds fragments through the empty
        // constructor and keeps only their arguments.
        VideosFragment fragment = new VideosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SLUG,slug);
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
        rootView = super.onCreateView(inflater, container, savedInstanceState);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

            mLayoutManager = new LinearLayoutManager(getActivity());
            // A LinearLayoutManager gives a single vertical list, one concept per row.
            mRecyclerView.setLayoutManager(mLayoutManager);
            // The adapter starts empty and also receives the slug.
            mAdapter = new VideosRecyclerViewAdapter(new ArrayList<VideosResponseVO.VideoConcepts>(), slug);
            mRecyclerView.setAdapter(mAdapter);


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {

            @Override

            public void run() {


            }

        });

        // On recreation the saved list is shown directly; a request is made only when it is empty.
        if(savedInstanceState!=null){
            videosToDisplay = savedInstanceState.getParcelableArrayList("videosArray");
            loadVideos(videosToDisplay);
            // If the saved list was empty, for example because the first request failed before
            // rotation, the screen still loads from the server.
            if(videosToDisplay.isEmpty()){
                loadVideosFromServer(slug);
            }
        }else {
            loadVideosFromServer(slug);
        }

        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every creation starts on the progress container. onViewStateRestored, which runs
        // afterwards, switches a recreated fragment straight to content.
        setProgressContainer();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            setContentContainer();
        }
    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Only the restore path in onCreateView uses this.
     */
    private void loadVideos(ArrayList<VideosResponseVO.VideoConcepts> list) {
        mAdapter.setItems(list);
    }

    private void loadVideosFromServer(String slug) {
        // The call is asynchronous, so the results arrive in the callback after onCreateView has
        // returned.
        SyvolixService.getAPI().getConceptVideos(slug)
                .enqueue(new Callback<VideosResponseVO>() {
                    @Override
                    public void onResponse(Call<VideosResponseVO> call, Response<VideosResponseVO> response) {
                        // Only when checkForUpgrades returns true is the body handled and the
                        // spinner stopped. The container switch below runs in either case.
                        if(checkForUpgrades(response.code(),response)) {
                            if (response.body() != null) {
                                VideosResponseVO responseVO = response.body();
                                // Null concepts or a null body brings up a toast and leaves the
                                // current list unchanged.
                                if (responseVO.concepts != null) {
                                    videosToDisplay = responseVO.concepts;
                                    mAdapter.setItems(videosToDisplay);
                                } else {
                                    Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Content is shown after any response, but only while a view exists,
                        // because the callback can arrive after the view is destroyed.
                        if (getView() != null) {
                            setContentContainer();
                        }
                    }

                    @Override
                    public void onFailure(Call<VideosResponseVO> call, Throwable t) {
                        if(getView()!=null) {
                            // A failure keeps the content visible if it was already showing.
                            // Otherwise it shows the no-internet container.
                            if(currentContainer==contentContainer){
                                isinternet= true;
                            }else{
                                isinternet = false;
                            }
                            Log.w("in failure", "got");
                            if(isinternet){
                                setContentContainer();
                            }else {
                                setNoInternetContainer();
                            }
                            // Only a failure after a pull-to-refresh shows the red snackbar and
                            // stops the spinner.
                            if(refresh){
                                Snackbar snackbar=Snackbar.make(rootView,"No Internet Connection.", Snackbar.LENGTH_LONG);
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
        ArrayList<VideosResponseVO.VideoConcepts> conList =
                new ArrayList<VideosResponseVO.VideoConcepts>(videosToDisplay);
        // Saved under the key that onCreateView reads back on recreation.
        outState.putParcelableArrayList("videosArray", conList);

    }


    @Override
    public void onRefresh() {
        // Shows the spinner, marks the load as a refresh and reloads the same slug.
        swipeRefreshLayout.setRefreshing(true);
        refresh=true;
        loadVideosFromServer(slug);
    }
}
