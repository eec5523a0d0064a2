/*
 * Lists crash courses as cards showing each course's name, and a tap on a card opens BatchActivity
 * with that course's exam slug as course_slug. getItemCount treats a null list as empty.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.activities.BatchActivity;
import in.syvolix.app.models.CrashCourseElement;

import java.util.ArrayList;

public class CrashCourseAdapter extends RecyclerView.Adapter<CrashCourseAdapter.DataObjectHolder> {
    /**
     * May be null; getItemCount then reports zero rows.
     */
    private ArrayList<CrashCourseElement> crash_courses;
    /**
     * The context passed to this instance's constructor, used to start BatchActivity.
     */
    private Context mContext;

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView title;
        CardView cardView;

        public DataObjectHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

    public CrashCourseAdapter(ArrayList<CrashCourseElement> crash_courses, Context context) {
        this.crash_courses = crash_courses;
        this.mContext = context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_crash_course, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final CrashCourseElement crashCourseElement= crash_courses.get(position);
        holder.title.setText(crashCourseElement.getName());

        // The listener sits on the card view found by id, so only taps on that card start the
        // activity.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BatchActivity.class);
                intent.putExtra("course_slug", crashCourseElement.getExamSlug());
                // Needed because mContext may not be an Activity, and starting an activity from a
                // non-Activity context requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        if(crash_courses != null) {
            return crash_courses.size();
        }else {
            return 0;
        }
    }
}
