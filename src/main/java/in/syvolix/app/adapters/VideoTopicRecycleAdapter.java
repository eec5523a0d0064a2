/*
 * Lists video topics in a RecyclerView and opens PlayListGroupActivity for the tapped topic. Each
 * holder gets the adapter's course slug and isOnlyFree flag when it is created, while
 * onBindViewHolder stores the bound VideoTopic on the holder and fills its title, playlist count
 * and icon. A tap on the card or its details section sends the holder's current topic together
 * with those two values. addItem, setItems and deleteItem edit the list and send the matching
 * notify call.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.syvolix.app.R;
import in.syvolix.app.activities.PlayListGroupActivity;
import in.syvolix.app.models.VideoTopic;

import java.util.ArrayList;

/**
 * Provide views to RecyclerView with data from mDataset.
 */
public class VideoTopicRecycleAdapter
        extends RecyclerView.Adapter<VideoTopicRecycleAdapter.DataObjectHolder> {
    private static String LOG_TAG = "VideoTopicRecycleAdapter";
    private ArrayList<VideoTopic> mDataset;
    private String courseSlug;
    /**
     * Fixed at construction; every holder copies it, so each topic tap passes the same value on.
     */
    boolean isOnlyFree;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        /**
         * Set on each bind and read by onClick, so a recycled holder launches the topic it shows
         * now.
         */
        VideoTopic topic;
        TextView title;
        ImageView icon;
        TextView playlistCount;
        String course;
        /**
         * Passed on unchanged as the is_only_free extra.
         */
        private boolean is_only_free;
        LinearLayout details;

        public DataObjectHolder(View itemView, String course, boolean is_only_free) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.topic_icon);
            playlistCount = (TextView) itemView.findViewById(R.id.playlist_count);
            this.course = course;
            this.is_only_free=is_only_free;
            details = (LinearLayout) itemView.findViewById(R.id.details);
            // Both the root and the details layout share this handler, so a tap on either opens
            // the playlist screen.
            itemView.setOnClickListener(this);
            details.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            Intent intent = new Intent(context, PlayListGroupActivity.class);
            // Extras are keyed by these exact strings; renaming one changes what the playlist
            // screen is handed.
            intent.putExtra("topicSlug", topic.slug);
            intent.putExtra("courseSlug", course);
            intent.putExtra("topicTitle", topic.title);
            intent.putExtra("is_only_free",is_only_free);
            context.startActivity(intent);

        }

    }

    /**
     * Keeps the caller's list, not a copy, so addItem and deleteItem change that list too.
     */
    public VideoTopicRecycleAdapter(ArrayList<VideoTopic> myDataset, String courseSlug,boolean isOnlyFree) {
        mDataset = myDataset;
        this.courseSlug = courseSlug;
        this.isOnlyFree = isOnlyFree;

    }

    /**
     * index must lie in 0..size or ArrayList.add throws; notifyItemInserted animates just that
     * row.
     */
    public void addItem(VideoTopic dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void setItems(ArrayList<VideoTopic> mDataset) {
        this.mDataset = mDataset;
        notifyDataSetChanged();
    }

    /**
     * An out-of-range index throws from remove before any notify is sent.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public VideoTopicRecycleAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_topic_video_series, parent, false);
        // Holders keep the slug and flag they get here for as long as they are reused.
        return new DataObjectHolder(view, courseSlug,isOnlyFree);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        VideoTopic top = mDataset.get(position);
        holder.topic = top;
        holder.title.setText(top.title);
        // Integer.toString keeps the leading space in the text, e.g. 4 playlists show as " 4".
        holder.playlistCount.setText(" " + Integer.toString(top.playlist_count));
        // The equals is called on the literal, so a null graphics_link reaches the null test
        // without throwing; null and empty both load the bundled icon.
        if ("".equals(top.graphics_link) || top.graphics_link == null) {
            Glide.with(holder.icon.getContext()).load(R.drawable.topic_icon).into(holder.icon);
        } else {
            Glide.with(holder.icon.getContext()).load(top.graphics_link).placeholder(R.drawable.topic_icon).into(holder.icon);
        }
    }
}
