/*
 * Shows, for one course slug, a grid of video subjects with four progress circles, "done/total"
 * and percent labels, and an optional free-videos row, all filled from one SyvolixService request.
 * onCreate reads the slug from the arguments that newInstance sets. onCreateView binds the views,
 * installs an empty adapter and starts the request. The Retrofit callback fills the screen through
 * setUI and switches among the base class's progress, content and no-internet containers.
 * Pull-to-refresh repeats the request, and onSaveInstanceState stores the current subjects under
 * "videosArray" so that a recreated fragment can show them at once.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.activities.FreeVideosActivity;
import in.syvolix.app.adapters.VideoSubjectAdapter;
import in.syvolix.app.adapters.VideosRecyclerViewAdapter;
import in.syvolix.app.models.VideoStats;
import in.syvolix.app.models.VideoSubject;
import in.syvolix.app.responses.VideoSubjectResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.SyvolixCircularProgressBar;
import in.syvolix.app.views.SyvolixGridView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VideoPlayListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoPlayListFragment extends VideoFragmentBase implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Bundle key that newInstance writes and onCreate reads back, so both sides must use this same
     * constant.
     */
    private static final String ARG_SLUG = "slug";

    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout free_videos_layout;
    TextView free_videos_title;
    private RecyclerView mRecyclerView;
    private VideosRecyclerViewAdapter mAdapter;
    private VideoSubjectAdapter adapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SyvolixGridView mGridView;
    private SyvolixCircularProgressBar mProgressone;
    private SyvolixCircularProgressBar mProgresstwo;
    private SyvolixCircularProgressBar mProgressthree;
    private SyvolixCircularProgressBar mProgressfour;
    /**
     * These labels are bound by id in onCreateView as count/percent pairs for four stat groups.
     * setUI writes "done/total" into the count labels and "(n%)" into the percent labels.
     */
    TextView vidCountLabel,qvidCountLabel,tcCountLabel,esCountLabel,vidPercentLabel,qvidPercentLabel,tcPercentLabel,esPercentLabel;
    /**
     * Holds the subjects last shown. It is replaced by setUI on each accepted response and by the
     * saved list on recreation, and onSaveInstanceState copies it into the bundle.
     */
    private ArrayList<VideoSubject> subjectList = new ArrayList<>();
    private View rootView;
    private String slug; //used to retrieve video playlist
    /**
     * Written only in onFailure, where it records whether the content container was already
     * showing.
     */
    private Boolean isinternet=false;
    /**
     * Set true by onRefresh. onFailure shows the snackbar and stops the spinner only when this is
     * true.
     */
    boolean refresh=false;

    public VideoPlayListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment VideoPlayList.
     */
    public static VideoPlayListFragment newInstance(String slug) {
        // The slug travels in the arguments bundle because the framework recreates fragments
        // through the empty constructor and restores their arguments, not their fields.
        VideoPlayListFragment fragment = new VideoPlayListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SLUG,slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the slug stays null, and that null is passed on to the adapter and to
        // getVideoSubjects.
        if (getArguments() != null) {
            slug = getArguments().getString(ARG_SLUG);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates the layout, and every findViewById below searches the view
        // returned here.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mGridView = (SyvolixGridView)rootView.findViewById(R.id.grid_view);
        // The adapter starts empty and is filled later by loadVideos with a restored list or by
        // setUI with server data.
        adapter = new VideoSubjectAdapter(new ArrayList<VideoSubject>(), slug,getContext());
        mGridView.setAdapter(adapter);
        mProgressone = (SyvolixCircularProgressBar)rootView.findViewById(R.id.circularProgressbar);
        mProgresstwo = (SyvolixCircularProgressBar)rootView.findViewById(R.id.circularProgressbar1);
        mProgressthree = (SyvolixCircularProgressBar)rootView.findViewById(R.id.circularProgressbar2);
        mProgressfour = (SyvolixCircularProgressBar)rootView.findViewById(R.id.circularProgressbar3);
        free_videos_layout = (LinearLayout) rootView.findViewById(R.id.free_videos);
        free_videos_title = (TextView) rootView.findViewById(R.id.videos_title);
        vidCountLabel = (TextView)rootView.findViewById(R.id.a);
        vidPercentLabel= (TextView)rootView.findViewById(R.id.b);
        qvidCountLabel = (TextView)rootView.findViewById(R.id.c);
        qvidPercentLabel= (TextView)rootView.findViewById(R.id.d);
        tcCountLabel = (TextView)rootView.findViewById(R.id.e);
        tcPercentLabel= (TextView)rootView.findViewById(R.id.f);
        esCountLabel = (TextView)rootView.findViewById(R.id.g);
        esPercentLabel= (TextView)rootView.findViewById(R.id.h);


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // Pulling down calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        // On recreation the saved list is shown directly and a new request is made. The stats
        // labels, circles and free-videos row are filled again when that request returns.
        if(savedInstanceState!=null){
            // If the bundle has no "videosArray" entry, getParcelableArrayList returns null, and
            // that null is what reaches the adapter.
            subjectList = savedInstanceState.getParcelableArrayList("videosArray");
            loadVideos(subjectList);
            loadVideosFromServer(slug);
        }else {
            loadVideosFromServer(slug);
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the progress container on every creation. onViewStateRestored runs after this and
        // switches a restored fragment to content, so the restored list shows while it reloads.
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
     * Gives a list to the adapter without changing subjectList. Only the restore path in
     * onCreateView uses it.
     */
    private void loadVideos(ArrayList<VideoSubject> list) {
        adapter.setItems(list);
    }

    private void loadVideosFromServer(String slug) {
        // The call is asynchronous, so the callbacks below run after onCreateView has returned. A
        // refresh started while an earlier call is still pending enqueues a second call.
        SyvolixService.getAPI().getVideoSubjects(slug)
                .enqueue(new Callback<VideoSubjectResponseVO>() {
                    @Override
                    public void onResponse(Call<VideoSubjectResponseVO> call, Response<VideoSubjectResponseVO> response) {
                        // Only when checkForUpgrades returns true is the body handled and the
                        // refresh spinner stopped. Otherwise only the container switch below runs.
                        if(checkForUpgrades(response.code(),response)) {
                            if (response.body() != null) {

                                VideoSubjectResponseVO responseVO = response.body();
                                // Both subjects and video_stats must be present. If either is
                                // missing, a toast appears and the grid and stats keep their
                                // previous values.
                                if (responseVO.subjects != null && responseVO.video_stats != null) {

                                        if (responseVO.free_videos != null) {
                                            VideoSubject free_videos = responseVO.free_videos;
                                            // The row is shown only when free_videos exists and
                                            // has a playlist_count above zero. For example, a
                                            // playlist_count of 0 hides it with GONE, so it takes
                                            // no space.
                                            if (free_videos.playlist_count > 0) {
                                                free_videos_layout.setVisibility(View.VISIBLE);
                                                free_videos_layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(getContext(), FreeVideosActivity.class);
                                                        // These extras are fixed strings and do not come
                                                        // from the fragment's slug.
                                                        intent.putExtra("course_slug", "cat");
                                                        intent.putExtra("is_demo", "true");
                                                        startActivity(intent);
                                                    }
                                                });
                                                free_videos_title.setText(free_videos.title);
                                            } else {
                                                free_videos_layout.setVisibility(View.GONE);
                                            }
                                        } else {
                                            free_videos_layout.setVisibility(View.GONE);
                                        }

                                    // setUI runs whether or not the free-videos row was shown.
                                    setUI(responseVO);


                                } else {
                                    Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Content is shown after any response, including one that checkForUpgrades
                        // rejected. This happens only while the fragment still has a view, because
                        // the callback can arrive after the view is destroyed.
                        if (getView() != null) {
                            setContentContainer();
                        }

                    }

                    @Override
                    public void onFailure(Call<VideoSubjectResponseVO> call, Throwable t) {
                        if(getView()!=null) {
                            // If content was already showing, for example a restored list or an
                            // earlier success, a failure leaves it visible. Otherwise the
                            // no-internet container replaces the progress container.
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
                            // Only a failure that follows a pull-to-refresh gets a red snackbar
                            // and has its spinner stopped.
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
        ArrayList<VideoSubject> conList = new ArrayList<>(subjectList);
        // Saved under the same "videosArray" key that onCreateView reads back on recreation.
        outState.putParcelableArrayList("videosArray", conList);

    }

    private void setUI(VideoSubjectResponseVO vo) {
        // Replaces subjectList so that a later onSaveInstanceState stores the newest server list.
        subjectList = vo.subjects;
        adapter.setItems(subjectList);

        VideoStats stats = vo.video_stats;


        int vidComplete = stats.vid_complete;
        vidCountLabel.setText(vidComplete+ "/" + stats.vid_total);
        int qvidComplete = stats.qvid_complete;
        qvidCountLabel.setText(qvidComplete+ "/" + stats.qvid_total);
        int tcCompleted =  stats.tc_completed;
        tcCountLabel.setText(tcCompleted+ "/" + stats.tc_total);
        int esCompleted =  stats.es_completed;
        esCountLabel.setText(esCompleted+ "/" + stats.es_total);

        int vidPercent = 0;
        if (stats.vid_total != 0) {
            // The multiplication comes before the division, so integer truncation happens only
            // once. For example, 7 of 9 gives 700/9 = 77. A total of 0 skips the division and
            // leaves the value at 0. The product 100*complete exceeds int range once complete
            // passes 21,474,836.
            vidPercent = 100 * vidComplete/stats.vid_total;
        }
        int qvidPercent =  0;
        if (stats.qvid_total != 0) {
            qvidPercent = 100 * qvidComplete/stats.qvid_total;
        }
        int tcPercent =  0;
        if (stats.tc_total != 0) {
            tcPercent = 100 * tcCompleted/stats.tc_total;
        }
        int esPercent =  0;
        if (stats.es_total != 0) {
            esPercent= 100 * esCompleted/stats.es_total;
        }
        // The labels show the true percent. The values sent to the circles are remapped below.
        vidPercentLabel.setText("("+vidPercent+"%)");
        qvidPercentLabel.setText("("+qvidPercent+"%)");
        tcPercentLabel.setText("("+tcPercent+"%)");
        esPercentLabel.setText("("+esPercent+"%)");

        mProgressone.setProgressColor(SyvolixApplication.getContext().getResources().getColor(R.color.circle_zero_hard));
        mProgressone.setProgressWidth(30);
        mProgressone.showProgressText(false);
        mProgressone.setSecondaryColor(SyvolixApplication.getContext().getResources().getColor(R.color.circle_zero_soft));
        // The circle value is twice the percent, with a few exceptions. 0 becomes 1, so the circle
        // is never set to 0. Values from 96 to 99 all become 192. For example, 50% gives 100, 98%
        // gives 192 instead of 196, and 100% gives 200.
        if (vidPercent == 0) {
            vidPercent = 1;
        } else if ((vidPercent >= 96) && (vidPercent<100)) {
            vidPercent = 192;
        } else {
            vidPercent = vidPercent*2;
        }
        mProgressone.setProgress(vidPercent);

        mProgresstwo.setProgressColor(SyvolixApplication.getContext().getResources().getColor(R.color.circle_one_hard));
        mProgresstwo.setProgressWidth(30);
        mProgresstwo.showProgressText(false);
        mProgresstwo.setSecondaryColor(SyvolixApplication.getContext().getResources().getColor(R.color.circle_one_soft));
        if (qvidPercent == 0) {
            qvidPercent = 1;
        } else if ((qvidPercent >= 95) && (qvidPercent<100)) {
            qvidPercent = 190;
        } else {
            qvidPercent = qvidPercent*2;
        }
        mProgresstwo.setProgress(qvidPercent);

        mProgressthree.setProgressColor(SyvolixApplication.getContext().getResources().getColor(R.color.circle_playlist_hard));
        mProgressthree.setProgressWidth(30);
        mProgressthree.showProgressText(false);
        mProgressthree.setSecondaryColor(SyvolixApplication.getContext().getResources().getColor(R.color.circle_playlist_soft));
        if (tcPercent == 0) {
            tcPercent = 1;
        } else if ((tcPercent >= 93) && (tcPercent<100)) {
            tcPercent = 186;
        } else {
            tcPercent = tcPercent*2;
        }
        mProgressthree.setProgress(tcPercent);

        mProgressfour.setProgressColor(SyvolixApplication.getContext().getResources().getColor(R.color.circle_three_hard));
        mProgressfour.setProgressWidth(30);
        mProgressfour.showProgressText(false);
        mProgressfour.setSecondaryColor(SyvolixApplication.getContext().getResources().getColor(R.color.circle_three_soft));
        if (esPercent == 0) {
            esPercent = 1;
        } else if ((esPercent >= 90) && (esPercent<100)) {
            esPercent = 180;
        } else {
            esPercent = esPercent*2;
        }
        mProgressfour.setProgress(esPercent);
    }

    @Override
    public void onRefresh() {
        // Shows the spinner and marks the load as a refresh, so that a failure is reported by
        // snackbar. It then reloads the same slug.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        loadVideosFromServer(slug);
    }
}
