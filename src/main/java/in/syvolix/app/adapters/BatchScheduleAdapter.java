/*
 * Shows a course's playlists as a numbered schedule in which each row's second label reads either
 * "Day N" or the playlist's display date. onCreateViewHolder inflates a row, and onBindViewHolder
 * fills its text and then calls setAction to wire the row tap. With has_access true a tap opens
 * PlayListActivity. Without access the tap shows the premium pop-up if the context is a
 * BatchActivity, and with any other context it does nothing.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.activities.BatchActivity;
import in.syvolix.app.activities.PlayListActivity;
import in.syvolix.app.responses.BatchesResponseVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BatchScheduleAdapter extends RecyclerView.Adapter<BatchScheduleAdapter.DataObjectHolder> {
    private final ArrayList<BatchesResponseVO.Playlists> playlists;
    private final Context mContext;
    private final int course_id;
    private final boolean has_access;
    private String course_slug;
    /**
     * Fixed at construction, so every row uses the same labelling: a date when true, a day number
     * when false.
     */
    private Boolean show_date;


    public BatchScheduleAdapter(ArrayList<BatchesResponseVO.Playlists> playlists, boolean has_access, boolean showDate, int course_id, String course_slug, Context context) {
        this.playlists = playlists;
        this.has_access = has_access;
        this.mContext = context;
        this.course_id = course_id;
        this.course_slug = course_slug;
        this.show_date = showDate;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_schedule, parent, false);
        return new DataObjectHolder(view);
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;


        TextView title;
        TextView start_date;
        TextView counter;

        public DataObjectHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            title = itemView.findViewById(R.id.title);
            start_date = itemView.findViewById(R.id.startdate);
            counter = itemView.findViewById(R.id.count);
        }

    }

    /**
     * The listener is replaced on every bind, so a recycled row always opens the playlist now
     * bound to it. The extras carry the playlist id, the course slug and the course id under
     * "c_id".
     */
    public void setAction(final BatchesResponseVO.Playlists playlist, DataObjectHolder holder) {
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (has_access) {
                    Intent i = new Intent(mContext, PlayListActivity.class);
                    i.putExtra("playlist_id", playlist.id);
                    i.putExtra("course_slug", course_slug);
                    i.putExtra("c_id", course_id);
                    mContext.startActivity(i);
                } else if (mContext instanceof BatchActivity) {
                    ((BatchActivity) mContext).showPremiumPopUp();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        BatchesResponseVO.Playlists playlist = playlists.get(position);
        holder.title.setText(playlist.title);
        // With show_date false the label comes from the adapter position, not the data: position 0
        // reads "Day 1" and position 4 reads "Day 5".
        if(!show_date) {
            holder.start_date.setText("Day " + Integer.toString(position+1));
        }
        else{
            // The pattern gives a short weekday, short month and day of month in the default
            // locale; displayed_on is handed to DateFormat.format, which accepts a Date or a
            // Number.
            SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d");
            holder.start_date.setText(format.format(playlist.displayed_on));
        }

        // The counter shows the one-based position whichever label mode is active.
        holder.counter.setText(Integer.toString(position + 1));
        setAction(playlist, holder);
    }

    @Override
    public int getItemCount() {

        // A null list yields zero rows instead of failing.
        return (playlists != null) ? playlists.size() : 0;
    }

}
