/*
 * Lists a subject's topics as practice cards in a RecyclerView and opens TopicPracticeActivity for
 * the tapped topic. Every holder is created with the adapter's course slug; onBindViewHolder
 * stores the bound Topic on the holder and fills the title, proficiency, answered/total question
 * count, tests taken and icon. A tap on the whole card or on its details section builds the intent
 * from the holder's current topic, which a bind must have set first. addItem, setItems and
 * deleteItem change the backing list and send the matching notify call.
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
import in.syvolix.app.activities.TopicPracticeActivity;
import in.syvolix.app.responses.SubjectHomeResponseVO;

import java.util.ArrayList;

/**
 * Provide views to RecyclerView with data from mDataset.
 */
public class TopicRecyclerViewAdapter
        extends RecyclerView.Adapter<TopicRecyclerViewAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<SubjectHomeResponseVO.Topic> mDataset;
    private String courseSlug;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        /**
         * Set on each bind and read by onClick, so a recycled holder always launches the topic it
         * shows now.
         */
        SubjectHomeResponseVO.Topic topic;
        TextView title;
        ImageView icon;
        TextView testsTaken;
        TextView totalQuestions;
        TextView proficiency;
        /**
         * Copied from the adapter when the holder is created; setItems does not change it.
         */
        String course;
        LinearLayout details;

        public DataObjectHolder(View itemView, String course) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.topic_icon);
            testsTaken = (TextView) itemView.findViewById(R.id.tests_taken);
            totalQuestions = (TextView) itemView.findViewById(R.id.questions_number);
            proficiency = (TextView) itemView.findViewById(R.id.ratings_lvl);
            this.course = course;
            details = (LinearLayout) itemView.findViewById(R.id.details);
            // Both the root and the details layout share this handler, so a tap on either opens
            // the practice screen.
            itemView.setOnClickListener(this);
            details.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            Intent intent = new Intent(context, TopicPracticeActivity.class);
            // Extras are keyed by these exact strings; renaming one changes what the practice
            // screen is handed.
            intent.putExtra("topic_id", topic.id);
            intent.putExtra("course_slug", course);
            intent.putExtra("topic_title", topic.title);
            intent.putExtra("topic_graph", topic.graphic);
            context.startActivity(intent);
        }
    }

    public TopicRecyclerViewAdapter(ArrayList<SubjectHomeResponseVO.Topic> myDataset, String courseSlug) {
        mDataset = myDataset;
        this.courseSlug = courseSlug;
    }

    @Override
    public TopicRecyclerViewAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_topic_list_practice, parent, false);
        return new DataObjectHolder(view, courseSlug);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        SubjectHomeResponseVO.Topic top = mDataset.get(position);
        holder.topic = top;
        holder.title.setText(top.title);
        // Float.toString keeps the leading space in the text, e.g. proficiency 3.5f shows as "
        // 3.5".
        holder.proficiency.setText(" " + Float.toString(top.proficiency));
        // Answered over total, e.g. 12 and 40 give "12/40".
        holder.totalQuestions.setText(Integer.toString(top.questions_answered) + "/" + Integer.toString(top.total_questions));
        holder.testsTaken.setText("Tests Taken: " + Integer.toString(top.tests_taken));

        // Only an exact empty string picks the bundled icon; any other value, null included, takes
        // the branch that loads top.graphic with the icon as placeholder.
        if ("".equals(top.graphic)) {
            Glide.with(holder.icon.getContext()).load(R.drawable.topic_icon).into(holder.icon);
        } else {
            Glide.with(holder.icon.getContext()).load(top.graphic).placeholder(R.drawable.topic_icon).into(holder.icon);
        }
    }

    /**
     * index must lie in 0..size or ArrayList.add throws; notifyItemInserted animates just that
     * row.
     */
    public void addItem(SubjectHomeResponseVO.Topic dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void setItems(ArrayList<SubjectHomeResponseVO.Topic> mDataset) {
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
}
