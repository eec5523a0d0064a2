/*
 * Lists a batch's playlists as dated, numbered cards and reads access and payment data from the
 * whole BatchesResponseVO. Each bind fills in the title, display date and one-based counter, marks
 * the card "PREMIUM" when the response denies access, and wires the tap through setAction. With
 * access the tap opens PlayListActivity using the response's course slug and course id. Without
 * access but with a payment URL, a host context that implements PremiumURLDialogCloseListener is
 * asked to show the payment pop-up with the response's payment title, amount and description.
 * addItem, setItems and deleteItem change the list and send the matching RecyclerView
 * notification.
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
import in.syvolix.app.activities.PlayListActivity;
import in.syvolix.app.fragments.GoPremiumURLDialogFragment;
import in.syvolix.app.responses.BatchesResponseVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BatchesRecyclerViewAdapter extends RecyclerView.Adapter<BatchesRecyclerViewAdapter.PlaylistHolder> {
    private static String LOG_TAG = "BatchesRecyclerViewAdapter";
    private ArrayList<BatchesResponseVO.Playlists> mDataset;
    Context m_context;
    /**
     * May be null; then rows get no badge and taps do nothing.
     */
    BatchesResponseVO m_response;

    public static final int FREE = 0;
    public static final int PREMIUM = 1;

    public class PlaylistHolder extends RecyclerView.ViewHolder {
        BatchesResponseVO.Playlists playlists;
        RelativeLayout root;


        TextView title;
        TextView start_date;
        TextView counter;
        TextView type;

        public PlaylistHolder(View itemView, int viewType) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            title = itemView.findViewById(R.id.title);
            start_date = itemView.findViewById(R.id.startdate);
            counter = itemView.findViewById(R.id.count);
            type = itemView.findViewById(R.id.type);
        }

    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.batches_card_all, parent, false);
        return new PlaylistHolder(view, viewType);
    }

    public void setAction(final BatchesResponseVO.Playlists playlists, PlaylistHolder holder, int position) {
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches require a non-null response. With no access and no payment URL,
                // the tap does nothing.
                if(m_response != null && m_response.has_access) {
                    Intent i = new Intent(m_context, PlayListActivity.class);
                    i.putExtra("playlist_id", playlists.id);
                    i.putExtra("course_slug", m_response.course_slug);
                    i.putExtra("c_id", m_response.course_id);
                    m_context.startActivity(i);
                } else if(m_response != null && m_response.payment_url != null && m_context instanceof GoPremiumURLDialogFragment.PremiumURLDialogCloseListener){
                    ((GoPremiumURLDialogFragment.PremiumURLDialogCloseListener) m_context).showPremiumPopupUrl(m_response.payment_url, m_response.payment_title, m_response.payment_amount, m_response.payment_description);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(final PlaylistHolder holder, int position) {
        BatchesResponseVO.Playlists playlists = mDataset.get(position);
        if(m_response != null) {
            // Access comes from the one response, so every row gets the same badge state. This
            // code only ever makes the badge visible, so its hidden state comes from the row
            // layout.
            if(!m_response.has_access) {
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText("PREMIUM");
                holder.type.setBackgroundResource(R.drawable.premium_bg);
            }
        }

        holder.playlists = playlists;

        holder.title.setText(playlists.title);
        // Same short weekday, month and day pattern as the schedule list; displayed_on must be a
        // Date or a Number for format to accept it.
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d");
        holder.start_date.setText(format.format(playlists.displayed_on));

        holder.counter.setText(Integer.toString(position+1));
        setAction(playlists, holder, position);
    }


    public BatchesRecyclerViewAdapter(ArrayList<BatchesResponseVO.Playlists> mDataset, BatchesResponseVO response, Context activity) {
        this.mDataset = mDataset;
        this.m_response = response;
        this.m_context = activity;
    }

    /**
     * The index must lie between 0 and the current size, as ArrayList.add requires. The list
     * passed in by the caller is modified directly.
     */
    public void addItem(BatchesResponseVO.Playlists model, int index) {
        mDataset.add(index, model);
        notifyItemInserted(index);
    }

    /**
     * Keeps the caller's list reference rather than copying it, then rebinds every row.
     */
    public void setItems(ArrayList<BatchesResponseVO.Playlists> batches) {
        this.mDataset = batches;
        notifyDataSetChanged();
    }

    /**
     * Removes by index, so the index must be below the current size; the remove notification lets
     * RecyclerView animate just that row.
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
