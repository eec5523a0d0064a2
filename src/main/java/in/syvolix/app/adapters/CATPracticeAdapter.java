/*
 * Shows each topic as a practice card with its title, a solved-count line and an icon, and opens
 * TopicPracticeActivity for that topic when the card's test button is tapped. onCreateViewHolder
 * inflates the cat_practice layout, onBindViewHolder fills it from the Topic at that position, and
 * getItemCount reports zero for a null list, so the adapter can be attached before any data
 * exists. The intent built on a tap always carries the course slug "cat" alongside the topic's id,
 * title and graphic.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.syvolix.app.R;
import in.syvolix.app.activities.TopicPracticeActivity;
import in.syvolix.app.models.Topic;

import java.util.ArrayList;

public class CATPracticeAdapter extends RecyclerView.Adapter<CATPracticeAdapter.DataObjectHolder> {

    private ArrayList<Topic> topics;
    /**
     * Static, so every instance shares the context given to the most recently constructed adapter,
     * and the click handler starts the activity with that shared context.
     */
    private static Context mContext;

    public class DataObjectHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView test_btn, proficiency;

        public DataObjectHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            test_btn = (TextView) itemView.findViewById(R.id.test_btn);
            proficiency = (TextView) itemView.findViewById(R.id.prof);
        }
    }



    public CATPracticeAdapter(ArrayList<Topic> topics, Context context) {
        this.topics = topics;
        this.mContext = context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_practice, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        //add click listener---starting activity
        final Topic topic = topics.get(position);

        holder.title.setText(topic.title);

        // Example: a topic with questions_answered 7 and total_questions 20 shows "Solved 7 out of
        // 20 questions".
        holder.proficiency.setText("Solved "+ topic.questions_answered +" out of " + topic.total_questions+" questions");

        // A null or empty graphic falls back to the exam drawable; otherwise the remote image is
        // loaded with topic_icon shown until it arrives.
        if(topic.graphic!= null && !topic.graphic.isEmpty()) {

            Glide.with(holder.image.getContext())
                    .load(topic.graphic)
                    .placeholder(R.drawable.topic_icon)
                    .into(holder.image);

        }else {
            Glide
                    .with(holder.image.getContext())
                    .load(R.drawable.exam)
                    .into(holder.image);
        }

        holder.test_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, TopicPracticeActivity.class);
                intent.putExtra("topic_id", topic.id);
                intent.putExtra("course_slug","cat");
                intent.putExtra("topic_title",topic.title);
                intent.putExtra("topic_graph",topic.graphic);
                // Needed because mContext may not be an Activity, and starting an activity from a
                // non-Activity context requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        if(topics != null) {
            return topics.size();
        }else {
            return 0;
        }
    }
}
