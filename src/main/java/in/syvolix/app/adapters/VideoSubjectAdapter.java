/*
 * Supplies subject cards to an AdapterView such as a grid from a list of VideoSubject, each
 * showing the title, topic and playlist counts and an icon. getView reuses the convertView when
 * one is given, looks up the child views on every call and binds the subject at that position. A
 * tap on the card or its root layout starts SubjectToTopicListActivity with the subject's slug and
 * title and the adapter's course slug. setItems swaps the whole list and tells the view to redraw.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import in.syvolix.app.R;
import in.syvolix.app.activities.SubjectToTopicListActivity;
import in.syvolix.app.models.VideoSubject;

import java.util.ArrayList;

/**
 * Provide views to GridView with data from mDataset.
 */
public class VideoSubjectAdapter extends BaseAdapter {


    private static String LOG_TAG = "VideoSubjectAdapter";
    private ArrayList<VideoSubject> mDataset;
    private String mCourseSlug;
    /**
     * Used both to inflate each card and to start the next screen from the click handlers.
     */
    private final Context mContext;

    public VideoSubjectAdapter(ArrayList<VideoSubject> mDataset, String mCourseSlug, Context mContext) {
        this.mDataset = mDataset;
        this.mCourseSlug = mCourseSlug;
        this.mContext = mContext;
    }

    public void setItems(ArrayList<VideoSubject> mDataset) {
        this.mDataset = mDataset;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    /**
     * Returns null at every position, as getItemId returns 0, so no per-item object or id reaches
     * the AdapterView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoSubject subject = mDataset.get(position);
        // Inflated without a parent, so the grid's layout parameters are not applied at inflation;
        // a reused view is rebound in full below.
        final View view = (convertView == null) ? LayoutInflater.from(mContext).inflate(R.layout.card_video_subject,null) : convertView;
        ImageView subjectIcon = (ImageView) view.findViewById(R.id.subject_icon);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView topicCount = (TextView) view.findViewById(R.id.topic_count);
        TextView playlistCount = (TextView) view.findViewById(R.id.playlist_count);
        CardView cardView = (CardView) view.findViewById(R.id.card_view);
        LinearLayout rootView = (LinearLayout) view.findViewById(R.id.root_view);


        title.setText(subject.title);
        // e.g. topic_count 7 shows "Topics : 7".
        topicCount.setText("Topics : " + subject.topic_count);
        playlistCount.setText("Playlists : " + subject.playlist_count);
        // The equals is called on the literal, so a null subject_graph reaches the null test
        // without throwing; null and empty both load the bundled icon.
        if ("".equals(subject.subject_graph) || subject.subject_graph == null) {
            Glide.with(subjectIcon.getContext()).load(R.drawable.topic_icon).into(subjectIcon);
        } else {
            Glide.with(subjectIcon.getContext()).load(subject.subject_graph).placeholder(R.drawable.topic_icon).into(subjectIcon);
        }
        // Both click targets start the same intent; listeners are set again on every getView,
        // replacing those from the view's previous subject.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SubjectToTopicListActivity.class);
                // Extras are keyed by these exact strings; renaming one changes what the next
                // screen is handed.
                intent.putExtra("subjectSlug", subject.slug);
                intent.putExtra("courseSlug", mCourseSlug);
                intent.putExtra("subjectTitle",subject.title);
                mContext.startActivity(intent);
            }
        });
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SubjectToTopicListActivity.class);
                intent.putExtra("subjectSlug", subject.slug);
                intent.putExtra("courseSlug", mCourseSlug);
                intent.putExtra("subjectTitle",subject.title);
                mContext.startActivity(intent);
            }
        });

        return view;
    }
}
