/*
 * Shows a list of notifications, marks one read when it is tapped and reports that to the server.
 * Each bind shows an open or closed envelope from readStatus and attaches a click listener that
 * captures that row's notification. The listener starts RoutingActivity, flips the local read
 * flag, redraws the list and posts a status update through SyvolixService. deleteItem and
 * deleteall shrink the list and call an optional OnListEmptyListener once nothing is left.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.OnListEmptyListener;
import in.syvolix.app.R;
import in.syvolix.app.activities.RoutingActivity;
import in.syvolix.app.models.Notification;
import in.syvolix.app.responses.notificationStatusResponseVO;
import in.syvolix.app.services.SyvolixService;

import io.realm.Realm;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationRecycleViewAdapter extends RecyclerView.Adapter<NotificationRecycleViewAdapter.DataObjectHolder>{
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<Notification> mDataset;
    /**
     * Optional callback run when a delete leaves the list empty; it stays null until
     * setOnListEmptyListener is called.
     */
    private OnListEmptyListener onListEmptyListener;

public void setOnListEmptyListener(OnListEmptyListener onListEmptyListener){
    this.onListEmptyListener=onListEmptyListener;


}


    Realm realm;
    /**
     * The holder only caches views; click handling is attached in onBindViewHolder because it
     * needs the notification bound at that moment.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
    {
        TextView title;
        TextView details;
        TextView date;
        LinearLayout linearLayout;
        ImageView icon;
        CardView cardView;

        public DataObjectHolder(final View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.card_view);
            title = (TextView) itemView.findViewById(R.id.title);
            linearLayout=(LinearLayout) itemView.findViewById(R.id.mainlinear);
            details = (TextView)itemView.findViewById(R.id.details);
            date = (TextView) itemView.findViewById(R.id.date);
            icon = (ImageView) itemView.findViewById(R.id.icon);

        }
    }
    public NotificationRecycleViewAdapter(ArrayList<Notification> myDataset) {
        mDataset = myDataset;

    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_elements, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // Declared final so the anonymous click listener below can capture this row's
        // notification.
        final Notification notification = mDataset.get(position);
        holder.title.setText(notification.title);
        holder.details.setText(notification.details);
        if (notification.readStatus){
            holder.icon.setImageResource(R.drawable.open_envelope);
        } else {
            holder.icon.setImageResource(R.drawable.closed_envelope);
        }
        holder.date.setText(notification.pub_date);

        // A new listener is attached on every bind and replaces the one a recycled holder carried
        // from its previous row.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = v.getContext();
                Intent intent = new Intent(c, RoutingActivity.class);
                intent.putExtra("not_url", notification.noti_url);
                intent.putExtra("from_note", false);
                // These extras are written before the flag is flipped below, so RoutingActivity
                // receives the state from before the tap: false for an unread notification.
                intent.putExtra("read_status",notification.readStatus);
                intent.putExtra("not_id",notification.id);
                c.startActivity(intent);

                // Only an unread item is changed; notifyDataSetChanged rebinds the rows so its
                // icon switches to the open envelope.
                if (!notification.readStatus){
                    notification.readStatus = true;
                    notifyDataSetChanged();
                }

                // Sent on every tap, including taps on items already read, and readStatus is true
                // by this point; both callbacks are empty, so a failed request leaves the local
                // read flag set.
                SyvolixService.getAPI().notificationstatus(new notificationStatusResponseVO(String.valueOf(notification.super_id),notification.readStatus,String.valueOf(notification.individual_notification_id))).enqueue(new Callback<notificationStatusResponseVO>() {
                    @Override
                    public void onResponse(Call<notificationStatusResponseVO> call, Response<notificationStatusResponseVO> response) {

                    }

                    @Override
                    public void onFailure(Call<notificationStatusResponseVO> call, Throwable t) {

                    }
                });

            }
        });

    }

    public void addItem(Notification notification, int index) {
        mDataset.add(index, notification);
        notifyItemInserted(index);
    }

    public void setItems(ArrayList<Notification> notifications) {
        mDataset = notifications;
        notifyDataSetChanged();
    }

    public void deleteItem(int index) {

        // getItem throws for an index outside the list; for an index inside it the item is found,
        // removed and its row animated out.
        Notification _notification = getItem(index);

        if (mDataset.contains(_notification)) {
            mDataset.remove(index);
            notifyItemRemoved(index);
        }
        Log.w("Size of mdata",""+mDataset.size());
        // For example, deleting index 0 from a one-item list brings the size to 0 and fires the
        // listener if one is set.
        if (mDataset.size()==0){

            if (onListEmptyListener!=null) {
                onListEmptyListener.OnListEmpty();
            }

        }
    }
    /**
     * Assigns a new empty list instead of clearing the old one, so the caller's original list
     * keeps its items; the size check that follows is then true, and a set listener is always
     * called.
     */
    public void deleteall(){

        mDataset=new ArrayList<>();
        notifyDataSetChanged();

        if (mDataset.size()==0){

            if (onListEmptyListener!=null) {
                onListEmptyListener.OnListEmpty();
            }

        }
    }
    public Notification getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
