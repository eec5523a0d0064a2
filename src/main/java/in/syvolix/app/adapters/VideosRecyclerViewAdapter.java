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
import in.syvolix.app.activities.TopicVideosActivity;
import in.syvolix.app.responses.VideosResponseVO;

import java.util.ArrayList;

/**
 * Lists the topic cards of a course; tapping a card opens TopicVideosActivity for that topic.
 */
public class VideosRecyclerViewAdapter extends RecyclerView.Adapter<VideosRecyclerViewAdapter.VideoHolder> {
    private static String LOG_TAG = "VideosRecyclerViewAdapter";

    private ArrayList<VideosResponseVO.VideoConcepts> mDataset;
    private String mCourseSlug;

    // Holds the views of one topic card and opens the topic's videos on click
    public static class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Assigned in onBindViewHolder and read by onClick, so a holder must be bound before it
         * can be clicked.
         */
        VideosResponseVO.VideoConcepts video;
        ImageView image_icon;
        TextView title;
        TextView number_of_videos;
        TextView number_of_completed_videos;
        String mCourseSlug;
        LinearLayout details;
        public VideoHolder(View itemView, String courseSlug) {
            super(itemView);
            mCourseSlug = courseSlug;
            image_icon = (ImageView) itemView.findViewById(R.id.topic_icon);
            title = (TextView) itemView.findViewById(R.id.title);
            number_of_videos = (TextView) itemView.findViewById(R.id.videos_number);
            number_of_completed_videos = (TextView) itemView.findViewById(R.id.completed_videos);

            details = (LinearLayout) itemView.findViewById(R.id.details);

            itemView.setOnClickListener(this);
            // The details layout gets the same listener as the card, so a tap on it opens the same
            // topic.
            details.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            Intent intent = new Intent(context, TopicVideosActivity.class);
            // These extra keys are what TopicVideosActivity receives; renaming one here means
            // renaming it where it is read.
            intent.putExtra("topicNumber", video.topic_id);
            intent.putExtra("courseSlug", mCourseSlug);
            intent.putExtra("topic_title", video.title);
            intent.putExtra("topic_graph", video.topic_graph);
            context.startActivity(intent);
        }
    }

    /**
     * The list is kept by reference, so addItem and deleteItem also change the caller's list.
     */
    public VideosRecyclerViewAdapter(ArrayList<VideosResponseVO.VideoConcepts> myDataset, String courseSlug) {
        mDataset = myDataset;
        mCourseSlug = courseSlug;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_topic_list_video, parent, false);
        return new VideoHolder(v, mCourseSlug);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        VideosResponseVO.VideoConcepts concepts = mDataset.get(position);
        holder.video = concepts;
        holder.title.setText(concepts.title);
        holder.number_of_videos.setText(Integer.toString(concepts.number));
        holder.number_of_completed_videos.setText(Integer.toString(concepts.completed));
        // An empty topic_graph means there is no image to load, so the card's image is cleared instead.
        if(!"".equals(concepts.topic_graph)){
            Glide.with(holder.image_icon.getContext())
                    .load(concepts.topic_graph)
                    .into(holder.image_icon);
        } else {
            Glide.clear(holder.image_icon);
            holder.image_icon.setImageDrawable(null);
        }
    }

    /**
     * index must be in 0..size; notifying after the insert keeps the RecyclerView in step with the
     * list.
     */
    public void addItem(VideosResponseVO.VideoConcepts concept, int index) {
        mDataset.add(index, concept);
        notifyItemInserted(index);
    }

    /**
     * Swaps the list reference and rebinds everything, because individual positions are not
     * tracked here.
     */
    public void setItems(ArrayList<VideosResponseVO.VideoConcepts> concepts) {
        mDataset = concepts;
        notifyDataSetChanged();
    }

    /**
     * index must be in 0..size-1; the remove comes first so getItemCount already matches when
     * notified.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
