/*
 * Shows offer cards with a title and image, and opens the pricing cart for an offer when its card
 * is tapped. onBindViewHolder stores each offer on its holder and loads the image with Glide. The
 * holder's click handler reads that stored offer to build the Intent. addItem, setItems and
 * deleteItem update the list and notify RecyclerView.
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
import in.syvolix.app.activities.PricingCartActivity;
import in.syvolix.app.models.Offer;

import java.util.ArrayList;

public class OffersRecycleViewAdaptor extends RecyclerView.Adapter<OffersRecycleViewAdaptor.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<Offer> mDataset;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView title;
        TextView proficiency;
        TextView totalQuestions;
        TextView testsTaken;
        /**
         * Assigned on every bind; onClick depends on it to know which offer the recycled card
         * shows.
         */
        Offer offer;
        LinearLayout details;
        ImageView icon;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.topic_icon);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            Context c = v.getContext();

            Intent intent = new Intent(c, PricingCartActivity.class);
            // The offer's slug is passed under the payment_url key for PricingCartActivity.
            intent.putExtra("payment_url", offer.slug);
            c.startActivity(intent);

        }
    }

    public OffersRecycleViewAdaptor(ArrayList<Offer> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_offer, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        Offer _offer = mDataset.get(position);
        holder.offer = _offer;
        holder.title.setText(_offer.title);

        // Empty media shows the bundled icon; any other value is loaded with that icon as
        // placeholder until the image arrives.
        if("".equals(_offer.media)){
            Glide.with(holder.icon.getContext()).load(R.drawable.topic_icon).into(holder.icon);
        } else {
            Glide.with(holder.icon.getContext()).load(_offer.media).placeholder(R.drawable.topic_icon).into(holder.icon);
        }
    }

    /**
     * index must lie in 0..size; only the inserted row is animated.
     */
    public void addItem(Offer _offer, int index) {
        mDataset.add(index, _offer);
        notifyItemInserted(index);
    }

    /**
     * Swaps the list reference and redraws every row.
     */
    public void setItems(ArrayList<Offer> _offers) {
        mDataset = _offers;
        notifyDataSetChanged();
    }

    /**
     * Later items shift up; an out-of-range index throws before notifying.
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
