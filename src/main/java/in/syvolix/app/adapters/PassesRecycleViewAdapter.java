/*
 * Renders purchasable passes as product cards with a price, an optional struck-through original
 * price, a byline and a list of features. onBindViewHolder rebuilds the feature rows on each bind
 * and chooses between an extend and an enroll layout from the pass status. Taps on the button or
 * the card open PricingCartActivity with the pass and package ids. addItem and setItems change the
 * list, and getItemCount treats a null list as empty.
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

import in.syvolix.app.R;
import in.syvolix.app.activities.PricingCartActivity;
import in.syvolix.app.models.Pass;
import in.syvolix.app.views.PricingFeatureItem;

import java.util.ArrayList;

public class PassesRecycleViewAdapter extends RecyclerView.Adapter<PassesRecycleViewAdapter.DataObjectHolder> {
    private ArrayList<Pass> mDataset;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
    {
        TextView title;
        TextView productByline;
        LinearLayout featuresContainer;
        TextView price;
        TextView orignalPrice;
        TextView valid_upto;
        Button button;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            button = (Button) itemView.findViewById(R.id.buy);
            orignalPrice = (TextView) itemView.findViewById(R.id.strikeprice);
            // The strike-through flag is ORed once when the holder is created, keeps any flags
            // already set, and lasts across every rebind.
            orignalPrice.setPaintFlags(orignalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            price = (TextView) itemView.findViewById(R.id.price);
            productByline = (TextView) itemView.findViewById(R.id.product_byline);
            featuresContainer = (LinearLayout) itemView.findViewById(R.id.features);
            valid_upto = (TextView) itemView.findViewById(R.id.valid_upto);
        }
    }

    public PassesRecycleViewAdapter(ArrayList<Pass> myDataset) {
        this.mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_product, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // features must hold at least one entry and status must be non-null, because get(0) and
        // equals below run without checks.
        final Pass _pass = this.mDataset.get(position);

        holder.title.setText(_pass.title);

        holder.price.setText(Integer.toString(_pass.price));
        // The original price shows only when it is higher, e.g. price 499 with original 999 shows
        // 999 struck through; an equal or lower original hides the view.
        if(_pass.original_price > _pass.price) {
            holder.orignalPrice.setVisibility(View.VISIBLE);
            holder.orignalPrice.setText(Integer.toString(_pass.original_price));
        } else {
            holder.orignalPrice.setVisibility(View.GONE);
        }

        // The first feature serves as the byline, the rest are listed below it
        holder.productByline.setText(_pass.features.get(0));

        // Recycled holders still carry the previous pass's feature rows, so they are cleared
        // before new ones are added.
        holder.featuresContainer.removeAllViews();
        // Only the "extend" status shows a validity line; any other status hides it, so a reused
        // card keeps no stale date.
        if(_pass.status.equals("extend")){
            holder.valid_upto.setVisibility(View.VISIBLE);
            holder.valid_upto.setText("Your Pass Valid Upto :" + _pass.valid_upto);
        } else {
            holder.valid_upto.setVisibility(View.GONE);
        }
        // Starts at 1 because entry 0 is already the byline; e.g. four features give a byline and
        // three rows at container positions 0 to 2.
        for(int i = 1; i < _pass.features.size(); i++) {
            PricingFeatureItem feature = new PricingFeatureItem(holder.itemView.getContext(), _pass.features.get(i));
            holder.featuresContainer.addView(feature, i - 1);
        }

        // One listener serves both the button and the whole card, sending pass_id and pac_id.
        View.OnClickListener ocl = new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Context c = v.getContext();
                Intent intent = new Intent(c, PricingCartActivity.class);
                intent.putExtra("passId", _pass.pass_id);
                intent.putExtra("packageId", _pass.pac_id);
                c.startActivity(intent);
            }
        };
        // The two branches wire clicks identically; only the button label differs by status.
        if(_pass.status.equals("extend")) {
            holder.button.setText("Extend Your Pass");
            holder.button.setEnabled(true);
            holder.button.setOnClickListener(ocl);
            holder.button.setClickable(true);
            holder.itemView.setOnClickListener(ocl);
            holder.itemView.setClickable(true);
        }
        else{
            holder.button.setText("Enroll Now");
            holder.button.setEnabled(true);
            holder.button.setOnClickListener(ocl);
            holder.button.setClickable(true);
            holder.itemView.setOnClickListener(ocl);
            holder.itemView.setClickable(true);
        }
    }

    /**
     * Throws if the list is null, even though getItemCount tolerates null.
     */
    public void addItem(Pass _pass, int index) {
        mDataset.add(index, _pass);
        notifyItemInserted(index);
    }

    public void setItems(ArrayList<Pass> _passes) {
        mDataset = _passes;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView draws nothing instead of throwing.
        return mDataset == null? 0 : mDataset.size();
    }
}
