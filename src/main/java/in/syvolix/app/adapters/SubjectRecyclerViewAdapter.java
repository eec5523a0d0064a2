/*
 * Lists practice subjects with title, proficiency, questions done out of total, tests taken and an
 * icon; tapping a card or its details area opens SubjectPracticeActivity for that subject. Each
 * holder is its own click listener and reads the subject stored on it during binding, so the
 * subject field must be set in onBindViewHolder before any click can arrive. The data list is held
 * by reference and changed in place by addItem and deleteItem.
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
import in.syvolix.app.activities.SubjectPracticeActivity;
import in.syvolix.app.responses.PracticeHomeResponseVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SubjectRecyclerViewAdapter extends RecyclerView.Adapter<SubjectRecyclerViewAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<PracticeHomeResponseVO.Subject> mDataset;

    public static class DataObjectHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        TextView title;
        TextView testsTaken;
        TextView totalQuestions;
        TextView proficiency;
        ImageView icon;

        LinearLayout details;

        /**
         * Reassigned on every bind, so a recycled holder opens the subject it currently shows.
         */
        PracticeHomeResponseVO.Subject subject;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.topic_icon);
            testsTaken = (TextView) itemView.findViewById(R.id.tests_taken);
            totalQuestions = (TextView) itemView.findViewById(R.id.questions_number);
            proficiency = (TextView) itemView.findViewById(R.id.ratings_lvl);
            details = (LinearLayout) itemView.findViewById(R.id.details);
            // Registering both the whole card and the details layout sends taps on either to the
            // same handler.
            itemView.setOnClickListener(this);
            details.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            Intent intent = new Intent(context, SubjectPracticeActivity.class);
            // The course slug comes from each subject, so subjects from different courses in one
            // list each open under their own course.
            intent.putExtra("subjectSlug", subject.slug);
            intent.putExtra("courseSlug", subject.courseSlug);
            intent.putExtra("subjectTitle", subject.title);
            context.startActivity(intent);
        }
    }

    public SubjectRecyclerViewAdapter(ArrayList<PracticeHomeResponseVO.Subject> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_subject_list_practice, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        PracticeHomeResponseVO.Subject dataObj = mDataset.get(position);
        holder.subject = dataObj;
        holder.title.setText(dataObj.title);
        // The leading space is part of the text; for example, 3.5 shows as " 3.5".
        holder.proficiency.setText(" " + Float.toString(dataObj.proficiency));
        // For example, 12 answered out of 40 shows "12/40 done".
        holder.totalQuestions.setText(Integer.toString(dataObj.questions_answered) + "/" + Integer.toString(dataObj.total_questions) + " done");
        holder.testsTaken.setText(" " + Integer.toString(dataObj.tests_taken));
        // An empty graphic string shows the bundled icon directly; any other value is loaded with
        // the icon shown while it loads.
        if ("".equals(dataObj.graphic)) {
            Glide.with(holder.icon.getContext())
                    .load(R.drawable.topic_icon)
                    .into(holder.icon);
        } else {
            Glide.with(holder.icon.getContext())
                    .load(dataObj.graphic)
                    .placeholder(R.drawable.topic_icon)
                    .into(holder.icon);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    }

    /**
     * index must lie between 0 and the current size; only the new row is notified.
     */
    public void addItem(PracticeHomeResponseVO.Subject dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void setItems(ArrayList<PracticeHomeResponseVO.Subject> myDataset){
        mDataset = myDataset;
        notifyDataSetChanged();
    }

    /**
     * Removes by position, shifting later rows up, and notifies only that row.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        // The list must not be null; there is no guard here.
        return mDataset.size();
    }
}
