/*
 * Shows a course's adda questions as a paged list that loads from the server by offset and
 * supports pull to refresh. The shared list questionsToDisplay backs the adapter. The load-more
 * listener appends a null row, which the adapter shows as a progress bar, and the callbacks of
 * loadQuestionsFromServer remove that row before adding the next page or giving up. On recreation
 * the saved list is restored instead of fetched again. As loads finish or fail, the fragment
 * switches between the progress, content and no-internet containers of its base classes.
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
import in.syvolix.app.OnLoadMoreListener;
import in.syvolix.app.R;
import in.syvolix.app.adapters.AddaPostsRecyclerViewAdapter;
import in.syvolix.app.responses.AddaHomeResponseVO;
import in.syvolix.app.responses.AddaUpVoteResponseVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the paged list of adda questions of a course, with swipe to refresh.
 * Use the {@link AddaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddaFragment extends CourseBaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    // the fragment initialization parameters
    private static final String ARG_SLUG = "slug";

    /**
     * onButtonPressed forwards to this listener only when it is set, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;

    // Adapter Initializers
    private RecyclerView mRecyclerView;
    private AddaPostsRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private View rootView;

    /**
     * Offset of the first question to request. It is set to the number of kept questions after a
     * restore and reset to 0 on refresh.
     */
    int start_number;

    /**
     * Puts the course slug in the arguments, where onCreate reads it back, so the slug survives
     * the system recreating the fragment.
     */
    public static AddaFragment newInstance(String slug) {
        AddaFragment fragment = new AddaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SLUG, slug);
        fragment.setArguments(args);
        return fragment;
    }

    public AddaFragment() {
        // Required empty public constructor
    }

    /**
     * The adapter shares this list: it is changed here and the adapter is then notified, so it
     * must not be replaced. A null entry stands for the loading row at the bottom.
     */
    private ArrayList<AddaHomeResponseVO.AddaQuestion> questionsToDisplay = new ArrayList<AddaHomeResponseVO.AddaQuestion>();

    private String slug;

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
        // The base class builds the view. It is kept so the failure callback can anchor its
        // Snackbar to it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets this same list instance, so later changes here show up after a notify
        // call.
        mAdapter = new AddaPostsRecyclerViewAdapter(questionsToDisplay, mRecyclerView);

        start_number = 0;

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
            }

        });


        if(savedInstanceState != null) {
            //Restore the saved questions instead of loading them again.
            ArrayList<AddaHomeResponseVO.AddaQuestion> restoredQuestions = savedInstanceState.getParcelableArrayList("questionsArray");
            questionsToDisplay.addAll(restoredQuestions);
            // A page still loading when the state was saved left its null progress row.
            questionsToDisplay.removeAll(Collections.singleton(null));
            // The next page starts after the restored questions: 20 kept questions give offset 20.
            start_number = questionsToDisplay.size();
            mAdapter.notifyDataSetChanged();
        }
        // Nothing restored, e.g. rotated before the first page arrived: load it.
        if(savedInstanceState == null || questionsToDisplay.isEmpty()) {
            loadQuestionsFromServer(slug, start_number, false);
        }

        // The first load is only queued above. Retrofit delivers its response later on the main
        // thread, so the adapter is attached before that callback notifies it.
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom
                questionsToDisplay.add(null);
                mAdapter.notifyItemInserted(questionsToDisplay.size() - 1);
                // After the null row is appended, size minus one equals the number of real
                // questions, which is the next page's offset. With 10 loaded questions the null
                // sits at index 10 and the request starts at 10.
                int folderNumber = questionsToDisplay.size() - 1;
                loadQuestionsFromServer(slug, folderNumber, false);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the progress container first. Content replaces it when a load finishes or, for a
        // restored fragment, in onViewStateRestored.
        setProgressContainer();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restored questions are already in the list, so content can be shown at once without
        // waiting for a load.
        if(savedInstanceState != null && getView() != null) {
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

    /**
     * Called when the Fragment is no longer attached to its activity.  This
     * is called after {@link #onDestroy()}.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Hands the adapter a copy of the given questions, so later changes to the caller's list do
     * not reach it.
     */
    private void loadQuestions(ArrayList<AddaHomeResponseVO.AddaQuestion> questions) {
        ArrayList<AddaHomeResponseVO.AddaQuestion> tempQuestions = new ArrayList<>(questions);
        mAdapter.addItems(tempQuestions);
    }

    private boolean isInternet = false;
    SwipeRefreshLayout swipeRefreshLayout;
    boolean refresh = false;
    /**
     * Fetches one page starting at start_number. With refresh true the callback clears the list
     * before adding the page; otherwise it first drops the trailing loading row. The parameter
     * refresh shadows the field of the same name, so the callbacks see the value passed here.
     */
    private void loadQuestionsFromServer(String slug, int start_number, final boolean refresh) {
        /**
         * API call to load questions from server.
         */
        SyvolixService.getAPI().addahome(slug,start_number).enqueue(new Callback<AddaHomeResponseVO>() {
                    @Override
                    public void onResponse(Call<AddaHomeResponseVO> call, Response<AddaHomeResponseVO> response) {
                        // checkForUpgrades in BaseFragment decides whether the response is
                        // processed. It returns true unless the hosting BaseLoggedInActivity's own
                        // check says otherwise.
                        if(checkForUpgrades(response.code(), response)) {
                            //Remove the progress item added when loading more.
                            if(questionsToDisplay.size() >0 && !refresh) {
                                // Whenever the list is not empty, the last entry is taken to be
                                // the loading row and removed. On the very first load the list is
                                // empty, so nothing is removed.
                                questionsToDisplay.remove(questionsToDisplay.size() - 1);
                                mAdapter.notifyItemRemoved(questionsToDisplay.size());
                            }
                            if(refresh) {
                                // A refresh replaces everything, so the page loaded from offset 0
                                // becomes the whole list.
                                questionsToDisplay.clear();
                            }
                            if(response.body() != null) {
                                AddaHomeResponseVO addaHome = response.body();
                                if (addaHome.questions != null) {
                                    questionsToDisplay.addAll(addaHome.questions);
                                } else {
                                    Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                            // setLoaded lets the adapter call onLoadMore again. The spinner is
                            // stopped for both a refresh and a page load.
                            mAdapter.notifyDataSetChanged();
                            mAdapter.setLoaded();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // This runs even when checkForUpgrades returned false, as long as the view
                        // still exists.
                        if(getView() != null) {
                            setContentContainer();
                        }
                    }
                    @Override
                    public void onFailure(Call<AddaHomeResponseVO> call, Throwable t) {
                        if(getView() == null) {
                            //the fragment's view is gone, nothing to update
                            return;
                        }
                        //Remove the progress item added when loading more.
                        if(!refresh && questionsToDisplay.size() > 0 && questionsToDisplay.get(questionsToDisplay.size() - 1) == null) {
                            questionsToDisplay.remove(questionsToDisplay.size() - 1);
                            // Unlike onResponse, this path checks that the last entry really is
                            // null before removing it.
                            mAdapter.notifyItemRemoved(questionsToDisplay.size());
                        }
                        mAdapter.setLoaded();
                        // If content was already on screen it stays shown. Otherwise the
                        // no-internet container replaces the progress view.
                        if(currentContainer == contentContainer){
                            isInternet = true;
                        }else{
                            isInternet = false;
                        }
                        if(isInternet){
                            setContentContainer();
                        }else {
                            setNoInternetContainer();
                        }
                        // Only a pull to refresh gets the Snackbar and a stopped spinner. A failed
                        // page load only removes its loading row.
                        if(refresh){
                            Snackbar snackbar = Snackbar
                                    .make(rootView, "No Internet Connection.", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(Color.parseColor("#f44336"));
                            snackbar.show();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });


    }


    /**
     * Queues the upvote and returns true at once, before the server replies. The response body is
     * read but does not change the list.
     */
    public static Boolean upvoteQuestion(int questionId) {
        //Upvote the question on server
        SyvolixService.getAPI().upvote(questionId).enqueue(new Callback<AddaUpVoteResponseVO>() {
            @Override
            public void onResponse(Call<AddaUpVoteResponseVO> call, Response<AddaUpVoteResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                AddaUpVoteResponseVO addaUpVoteResponse = response.body();
            }

            @Override
            public void onFailure(Call<AddaUpVoteResponseVO> call, Throwable t) {
            }
        });
        return true;
    }

    /**
     * Works like upvoteQuestion: the follow request is queued and true is returned without waiting
     * for the result.
     */
    public static Boolean followQuestion(int questionId) {
        SyvolixService.getAPI().followquestion(questionId).enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                BaseResponseVO baseResponse = response.body();
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
            }
        });
        return true;
    }

    /**
     * Saves the loaded questions so they can be restored in {@link #onViewCreated}.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a copy of the list, which may still hold the null loading row; onViewCreated
        // strips it when restoring.
        outState.putParcelableArrayList("questionsArray", new ArrayList<>(questionsToDisplay));
    }

    /**
     * Lets this fragment pass interaction events on to a listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // The field refresh is set here, but the load learns about the refresh through its
        // argument. Offset 0 restarts paging from the top.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        start_number = 0;
        loadQuestionsFromServer(slug, start_number, true);
    }

}
