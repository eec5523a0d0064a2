/*
 * Lists purchasable packages as cards showing the title, current price, struck-through original
 * price, a byline, a set of feature rows and a buy button. A card opens PricingCartActivity with
 * the package id only while the package has no upgrade value and is not marked bought. Otherwise
 * the button shows the reason, and neither the button nor the card responds to clicks.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.DailyTestSubmission;
import in.syvolix.app.R;
import in.syvolix.app.activities.PricingCartActivity;
import in.syvolix.app.models.Package;
import in.syvolix.app.views.PricingFeatureItem;

import java.util.ArrayList;

public class PricingRecyclerViewAdapter extends RecyclerView.Adapter<PricingRecyclerViewAdapter.DataObjectHolder> {
    private ArrayList<Package> mDataset;
    private DailyTestSubmission dailyTestSubmission;

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView orignalPrice;
        TextView price;
        TextView title;
        TextView productByline;
        LinearLayout featuresContainer;
        Button button;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            button = (Button) itemView.findViewById(R.id.buy);
            orignalPrice = (TextView) itemView.findViewById(R.id.strikeprice);
            // The strike-through flag is added once per holder, because every recycled card shows
            // its original price this way.
            orignalPrice.setPaintFlags(orignalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            price = (TextView) itemView.findViewById(R.id.price);
            productByline = (TextView) itemView.findViewById(R.id.product_byline);
            featuresContainer = (LinearLayout) itemView.findViewById(R.id.features);
        }
    }

    public PricingRecyclerViewAdapter(ArrayList<Package> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public PricingRecyclerViewAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                          int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_product, parent, false);

        return new PricingRecyclerViewAdapter.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final Package _package = mDataset.get(position);
        holder.title.setText(_package.title);
        holder.price.setText(Integer.toString(_package.price));
        holder.orignalPrice.setText(Integer.toString(_package.original_price));
        // The first feature string serves as the byline, so features must hold at least one entry
        // or get(0) throws IndexOutOfBoundsException.
        holder.productByline.setText(_package.features.get(0));

        // A recycled holder still carries feature rows from its previous package, so they are
        // cleared before new ones are added.
        holder.featuresContainer.removeAllViews();

        // Features from index 1 onward become rows at index j - 1. With three features, the byline
        // takes entry 0, and entries 1 and 2 land at rows 0 and 1.
        for (int j = 1; j < _package.features.size(); j++) {
            PricingFeatureItem feature = new PricingFeatureItem(holder.itemView.getContext(), _package.features.get(j));
            holder.featuresContainer.addView(feature, j - 1);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, PricingCartActivity.class);
                intent.putExtra("packageId", _package.id);
                context.startActivity(intent);
            }
        };

            // status must not be null. A bought package shows Already Bought even when it also has
            // an upgrade value; otherwise a non-null upgrade of, for example, Pro yields Upgrade
            // to Pro.
            if (_package.upgrade == null && !_package.status.equals("bought")) {
                holder.button.setText("Enroll Now");
                holder.button.setEnabled(true);
                holder.button.setOnClickListener(listener);
                holder.button.setClickable(true);

                holder.itemView.setOnClickListener(listener);
                holder.itemView.setClickable(true);
            } else {
                if(_package.status.equals("bought")){
                    holder.button.setText("Already Bought");
                }else {
                    holder.button.setText("Upgrade to " + _package.upgrade);
                }
                holder.button.setEnabled(false);
                // Listeners are cleared because a recycled holder may still hold the click
                // listener set earlier for an enrollable package.
                holder.button.setOnClickListener(null);
                holder.button.setClickable(false);

                holder.itemView.setOnClickListener(null);
                holder.itemView.setClickable(false);
            }

    }

    public void addItem(Package dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void setItems(ArrayList<Package> myDataset) {
        mDataset = myDataset;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null dataset counts as empty, but addItem still needs a non-null list.
        if(mDataset==null)
            return 0;
        return  mDataset.size();
    }
}
