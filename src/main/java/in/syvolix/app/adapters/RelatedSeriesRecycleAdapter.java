/*
 * Shows related test series as image cards in a RecyclerView; tapping a card opens
 * MockIndividualSeriesActivityNew with that series' slug and the course slug given at
 * construction. The adapter keeps a reference to the list it is given, so addItem and deleteItem
 * change the caller's list, and setItems swaps in a new one.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.syvolix.app.R;
import in.syvolix.app.activities.MockIndividualSeriesActivityNew;
import in.syvolix.app.models.RelatedSeries;

import java.util.ArrayList;

public class RelatedSeriesRecycleAdapter extends RecyclerView.Adapter<RelatedSeriesRecycleAdapter.SeriesHolder> {

    private ArrayList<RelatedSeries> mdatset;
    /**
     * One value shared by every card, passed along when any series is opened.
     */
    private String course_slug;

    @Override
    public SeriesHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.serise_card, parent, false);
        return new SeriesHolder(view);
    }

    @Override
    public void onBindViewHolder(SeriesHolder holder, final int position) {
        final RelatedSeries dataObj = mdatset.get(position);
        holder.series = dataObj;
        // An empty picture string shows the bundled icon directly; any other value is loaded as an
        // image source, with the icon shown while it loads.
        if("".equals(dataObj.series_pic)){
            Glide.with(holder.imageView.getContext())
                    .load(R.drawable.topic_icon)
                    .into(holder.imageView);
        } else {
            Glide.with(holder.imageView.getContext())
                    .load(dataObj.series_pic)
                    .placeholder(R.drawable.topic_icon)
                    .into(holder.imageView);
        }
        // The listener is set again on every bind and captures this position's dataObj, so a
        // recycled holder opens the series it currently shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, MockIndividualSeriesActivityNew.class);
                intent.putExtra("mocksSlug", dataObj.series_slug);
                intent.putExtra("courseSlug", course_slug);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Clicks are handled by the listener set on root in onBindViewHolder.
     */
    public static class SeriesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelatedSeries series;
        ImageView imageView;
        LinearLayout root;

        public SeriesHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.banner);
            root = (LinearLayout) itemView.findViewById(R.id.root);


        }

        @Override
        public void onClick(View v) {

        }
    }

    public RelatedSeriesRecycleAdapter(ArrayList<RelatedSeries> myDataset, String course_slug) {
        mdatset = myDataset;
        this.course_slug = course_slug;
    }

    /**
     * index must lie between 0 and the current size; only the inserted row is notified, so the
     * others keep their views.
     */
    public void addItem(RelatedSeries dataObj, int index) {
        mdatset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void setItems(ArrayList<RelatedSeries> myDataset){
        mdatset = myDataset;
        notifyDataSetChanged();
    }

    /**
     * Removes by position, shifting later items up, and notifies only that row.
     */
    public void deleteItem(int index) {
        mdatset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mdatset.size();
    }

}
