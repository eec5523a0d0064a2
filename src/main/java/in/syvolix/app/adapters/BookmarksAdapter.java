/*
 * Shows topics as rows with a checkbox and reports checks and unchecks to an OnItemCheckListener,
 * which also decides which rows start checked. The check state lives with the listener: each bind
 * asks isTopicSelected, unless the clear_all flag is set, in which case every row binds unchecked.
 * Tapping a row toggles its checkbox and calls onItemCheck or onItemUncheck. clearAll, setCurrent
 * and updateItems set the flag, and the last two also rebind every row.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.models.Topic;

import java.util.ArrayList;

public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.DataObjectHolder> {
    private static String LOG_TAG = "BookmarksAdapter";
    private ArrayList<Topic> topics;
    private Context mContext;
    private int current_position;
    /**
     * Static, so this flag is shared by every BookmarksAdapter instance and not held per list.
     */
    private static boolean clear_all;
    OnItemCheckListener onItemClick;


    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        int position;
        String title;
        CheckBox element_name;
        RelativeLayout main;

        public DataObjectHolder(View itemView, int cur_position, String cur_title) {
            super(itemView);
            this.position = cur_position;
            this.title = cur_title;
            element_name = itemView.findViewById(R.id.ele_name);
            // With the box not clickable, a tap on it falls through to the row listener, which
            // toggles it in code.
            element_name.setClickable(false);
            main = itemView.findViewById(R.id.main);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            itemView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_bookmark_drawer_layout, parent, false);
        // The holder starts with current_position and an empty title; onBindViewHolder overwrites
        // both with the bound topic's values.
        return new DataObjectHolder(view, current_position, "");
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {

        final Topic topic = topics.get(position);
        holder.element_name.setText(topic.title);
        holder.position = position;
        holder.title = topic.title;
        // The listener is consulted only when clear_all is off, so a pending clear wins over any
        // saved selection.
        if(clear_all) {
            holder.element_name.setChecked(false);
        } else if (onItemClick.isTopicSelected(topic)) {
            holder.element_name.setChecked(true);
        } else {
            holder.element_name.setChecked(false);
        }

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box is toggled first and then read: an unchecked row becomes checked, and
                // onItemCheck receives its topic.
                holder.element_name.setChecked(!holder.element_name.isChecked());
                if(holder.element_name.isChecked()){
                    onItemClick.onItemCheck(topic);
                } else {
                    onItemClick.onItemUncheck(topic);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public BookmarksAdapter(ArrayList<Topic> topics, Context context, OnItemCheckListener listener) {
        this.topics = topics;
        this.mContext = context;
        onItemClick = listener;
    }

    public interface OnItemCheckListener {
        void onItemCheck(Topic topic);
        void onItemUncheck(Topic item);
        boolean isTopicSelected(Topic topic);
    }

    /**
     * notifyDataSetChanged only schedules the rebind, so resetting clear_all right after it still
     * takes effect before the rows are bound again.
     */
    public void setCurrent(int position) {
        this.current_position = position;
        notifyDataSetChanged();
        this.clear_all = false;
    }

    /**
     * Only sets the flag; rows change when they are next bound, so the caller must trigger a
     * rebind to see it.
     */
    public void clearAll(boolean clear) {
        this.clear_all = clear;
    }

    /**
     * Refills the existing list object in place, resets the clear flag and rebinds, so rows again
     * reflect isTopicSelected.
     */
    public void updateItems(ArrayList<Topic> new_topics) {
        topics.clear();
        topics.addAll(new_topics);
        this.clear_all = false;
        notifyDataSetChanged();
    }
}
