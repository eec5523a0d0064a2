/*
 * Shows free videos with endless scrolling. When the RecyclerView uses a LinearLayoutManager, the
 * constructor attaches a scroll listener that asks for more items once the user nears the end,
 * nothing is loading and fewer items are held than total_videos. The loading flag then stays set
 * until setLoaded is called. Null entries in the list are shown as progress rows. Tapping a video
 * opens FreeYoutubeVideoActivity, and view and like counts appear only when is_demo is "false" and
 * the list is not a related-videos list.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.syvolix.app.OnLoadMoreListener;
import in.syvolix.app.R;
import in.syvolix.app.activities.FreeYoutubeVideoActivity;
import in.syvolix.app.responses.FreeVideosResponseVO;

import java.util.ArrayList;

public class FreeVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {


    private ArrayList<FreeVideosResponseVO.FreeVideo> videos;
    /**
     * Guards against repeated load requests. It is set when a load fires and cleared only by
     * setLoaded.
     */
    private boolean loading;
    /**
     * These two fields are scratch values refreshed on every scroll event.
     */
    private int totalItemCount;
    Context mContext;
    private int lastVisibleItem;
    /**
     * A non-null entry uses VIEW_VIDEO and a null entry uses VIEW_PROG.
     */
    private final int VIEW_VIDEO = 1;
    private final int VIEW_PROG = 0;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set only by setItems and 0 until then, so no load-more request can fire before setItems is
     * called.
     */
    int total_videos;
    String is_demo;
    /**
     * How many rows from the end trigger the next page request.
     */
    private int visibleThreshold = 10;
    private boolean is_related_video;

    public FreeVideosAdapter(ArrayList<FreeVideosResponseVO.FreeVideo> videos, boolean is_related_video, RecyclerView videoRecyclerView, String is_demo) {
        this.videos = videos;
        this.is_demo = is_demo;
        this.is_related_video = is_related_video;

        // With any other layout manager, no listener is attached and more items are never
        // requested.
        if (videoRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) videoRecyclerView
                    .getLayoutManager();

            videoRecyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Example: with 50 total videos and 20 loaded, a last visible position
                            // of 10 gives 20 <= 20 and fires a request, while position 9 gives 20
                            // <= 19 and does not.
                            if (!loading
                                    && totalItemCount < total_videos
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, which blocks further
                                // triggers until setLoaded is called.
                                loading = true;
                            }
                        }
                    });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=null;
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType==VIEW_VIDEO) {
            // Related videos use their own card layout but the same holder and bind code.
            if(is_related_video)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_videos, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.free_vidoes, parent, false);
            viewHolder = new FreeVideosAdapter.DataObjectHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            // Progress rows reuse the holder type from AddaPostsRecyclerViewAdapter.
            // onBindViewHolder leaves them unbound because they are not a DataObjectHolder.
            viewHolder = new AddaPostsRecyclerViewAdapter.ProgressViewHolder(view);
            return viewHolder;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a spinner row, so a caller shows loading by adding null to the list.
        return videos.get(position) != null ? VIEW_VIDEO : VIEW_PROG;
    }

    /**
     * Clears the guard so the next scroll past the threshold can request another page.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FreeVideosAdapter.DataObjectHolder) {

            final FreeVideosAdapter.DataObjectHolder dataObjectHolder = (FreeVideosAdapter.DataObjectHolder) holder;
            final FreeVideosResponseVO.FreeVideo video = videos.get(position);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                dataObjectHolder.title.setText(Html.fromHtml(video.title, Html.FROM_HTML_MODE_COMPACT));
            }else {
                dataObjectHolder.title.setText(Html.fromHtml(video.title));
            }


            // Glide shows the placeholder while a remote thumbnail loads, and shows the stock
            // image when no URL is given.
            if(video.image!=null && !video.image.isEmpty()) {
                Glide.with(dataObjectHolder.image.getContext()).load(video.image).placeholder(R.drawable.ytimg).into(dataObjectHolder.image);
            }
            else {
                Glide.with(dataObjectHolder.image.getContext()).load(R.drawable.ytimg).into(dataObjectHolder.image);
            }

            dataObjectHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(v.getContext(), FreeYoutubeVideoActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing player activity forward instead
                    // of stacking a new copy above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("video_id", video.id);
                    v.getContext().startActivity(intent);

                }
            });

            // is_demo is compared as a string. For any value other than "false", or in related
            // mode, the count texts are not set here.
            if(is_demo.equals("false") && !is_related_video) {
                dataObjectHolder.views.setText(video.views + " Views");
                dataObjectHolder.likes.setText(video.likes + " Likes");
            }

        }

    }

    @Override
    public int getItemCount() {
        if(videos!=null)
            return videos.size();
        else
            return 0;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {

        CardView root;
        TextView title;
        ImageView image;
        TextView views;
        TextView likes;

        public DataObjectHolder(View itemView) {
            super(itemView);

            root = (CardView) itemView.findViewById(R.id.card_view);
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);
            views = (TextView) itemView.findViewById(R.id.views);
            likes = (TextView) itemView.findViewById(R.id.likes);


        }
    }

    /**
     * Replaces the list, total count and display options, then redraws. The loading flag is left
     * unchanged.
     */
    public void setItems(ArrayList<FreeVideosResponseVO.FreeVideo> videos, boolean is_related_video, int total_videos, String is_demo){
        this.videos = videos;
        this.total_videos = total_videos;
        this.is_related_video = is_related_video;
        this.is_demo = is_demo;
        notifyDataSetChanged();
    }


}
