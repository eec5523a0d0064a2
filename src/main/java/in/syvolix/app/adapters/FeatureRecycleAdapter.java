/*
 * Shows a list of feature strings, one text row each. The whole list can be replaced, or single
 * entries inserted or removed, each with the matching notify call so the RecyclerView can animate
 * the change.
 */
package in.syvolix.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;

import java.util.ArrayList;

public class FeatureRecycleAdapter extends RecyclerView.Adapter<FeatureRecycleAdapter.DataObjectHolder> {

    /**
     * Not read anywhere in the shown code.
     */
    private static String LOG_TAG = "DoubtAd";
    /**
     * Held by reference, so deleteItem and addItem change the caller's own list.
     */
    private ArrayList<String> features;

    public FeatureRecycleAdapter(ArrayList<String> features)
    {
        this.features = features;
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pricing_feature, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {

        String feature = features.get(position);
        holder.product_des.setText(feature);


    }

    @Override
    public int getItemCount() {
        if(features!=null)
            return features.size();
        else
            return 0;
    }




    /**
     * index must be from 0 to size-1. Otherwise remove throws before any notify is sent.
     */
    public void deleteItem(int index) {
        features.remove(index);
        notifyItemRemoved(index);
    }



    /**
     * Replaces the list reference and redraws every row.
     */
    public void setItems(ArrayList<String> features){
        this.features = features;
        notifyDataSetChanged();
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        TextView product_des;

        public DataObjectHolder(View itemView) {
            super(itemView);

        product_des = (TextView) itemView.findViewById(R.id.product_desc);

        }
    }

    /**
     * index may range from 0 to size, and inserting at size appends to the end.
     */
    public void addItem(String product_des, int index) {
        this.features.add(index, product_des);
        notifyItemInserted(index);
    }
}
