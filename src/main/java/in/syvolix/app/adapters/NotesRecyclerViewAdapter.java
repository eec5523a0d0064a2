/*
 * Binds a list of note topics to cards and opens a topic's notes when a card is tapped.
 * onCreateViewHolder inflates a card and hands the course slug to each holder, and
 * onBindViewHolder fills it from the list entry at that position and remembers that entry on the
 * holder. When the card is tapped, the holder builds an Intent for TopicNotesActivity from the
 * remembered entry. addItem, setItems and deleteItem change the backing list and tell RecyclerView
 * which rows to redraw.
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
import in.syvolix.app.activities.TopicNotesActivity;
import in.syvolix.app.responses.NotesResponseVO.NotesConcepts;

import java.util.ArrayList;

public class NotesRecyclerViewAdapter extends RecyclerView.Adapter<NotesRecyclerViewAdapter.NotesHolder> {
    private static String LOG_TAG = "VideosRecyclerViewAdapter";
    /**
     * The constructor stores the caller's list reference rather than a copy, so addItem and
     * deleteItem change that same list, while setItems swaps in a different one.
     */
    private ArrayList<NotesConcepts> mDataset;
    private String mCourseSlug;

    public static class NotesHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView title;
        TextView number_of_notes;
        ImageView image_icon;
        TextView number_of_completed_notes;

        TextView videos_label;
        /**
         * Set on every bind and read by onClick, so a click always describes the topic last bound
         * to this recycled holder.
         */
        NotesConcepts notes;
        LinearLayout details;
        String mCourseSlug;

        /**
         * The holder class is static and cannot reach the adapter's fields, so the course slug is
         * passed in once at creation.
         */
        public NotesHolder(View itemView, String mCourseSlug) {
            super(itemView);
            this.mCourseSlug = mCourseSlug;
            image_icon = (ImageView) itemView.findViewById(R.id.topic_icon);
            title = (TextView) itemView.findViewById(R.id.title);
            number_of_notes = (TextView) itemView.findViewById(R.id.videos_number);
            number_of_completed_notes = (TextView) itemView.findViewById(R.id.completed_videos);
            videos_label = (TextView) itemView.findViewById(R.id.videos_label);
            details = (LinearLayout) itemView.findViewById(R.id.details);
            // Both the whole card and its details block route to the same onClick, so a tap on
            // either opens the topic.
            itemView.setOnClickListener(this);
            details.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Context c = v.getContext();

            Intent intent = new Intent(c, TopicNotesActivity.class);
            // Sends the topic id, course slug, title and graph URL under these exact keys.
            intent.putExtra("topicNumber", notes.topic_id);
            intent.putExtra("courseSlug", mCourseSlug);
            intent.putExtra("topic_title", notes.title);
            intent.putExtra("topic_graph", notes.topic_graph);
            c.startActivity(intent);
        }
    }
    public NotesRecyclerViewAdapter(ArrayList<NotesConcepts> myDataset, String courseSlug) {
        mDataset = myDataset;
        mCourseSlug = courseSlug;
    }

    @Override
    public NotesHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_topic_list_video, parent, false);


        return new NotesHolder(view, this.mCourseSlug);
    }

    @Override
    public void onBindViewHolder(NotesHolder holder, int position) {

        NotesConcepts _note = mDataset.get(position);
        holder.notes = _note;
        holder.title.setText(_note.title);
        holder.number_of_notes.setText(Integer.toString(_note.number));
        // The label text is set on every bind, replacing whatever the inflated layout shows.
        holder.videos_label.setText(holder.itemView.getContext().getResources().getString(R.string.notes_label));
        holder.number_of_completed_notes.setText(Integer.toString(_note.completed));

        // An empty topic_graph loads the bundled icon directly; any other value, null included, is
        // loaded as an image source with the bundled icon as placeholder.
        if("".equals(_note.topic_graph)){
            Glide.with(holder.image_icon.getContext()).load(R.drawable.topic_icon).into(holder.image_icon);
        } else {
            Glide.with(holder.image_icon.getContext()).load(_note.topic_graph).placeholder(R.drawable.topic_icon).into(holder.image_icon);
        }
    }

    /**
     * index must lie in 0..size; later items shift down one place and only the new row is animated
     * in.
     */
    public void addItem(NotesConcepts _note, int index) {
        mDataset.add(index, _note);
        notifyItemInserted(index);
    }

    /**
     * Replaces the list reference and redraws every row, since RecyclerView cannot tell what
     * changed.
     */
    public void setItems(ArrayList<NotesConcepts> _allNotes) {
        mDataset = _allNotes;
        notifyDataSetChanged();
    }

    /**
     * Removes by position and shifts later items up, so an index past the end throws before any
     * notification.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
