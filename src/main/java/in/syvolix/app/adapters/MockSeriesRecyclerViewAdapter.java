/*
 * Lists mock test series as cards, each with a title, an icon, and how many of the series' mocks
 * are taken out of the total. Tapping a card or its details area opens
 * MockIndividualSeriesActivityNew for that series, passing the series slug and the adapter-wide
 * course slug as extras. The bound series is stored on each holder at bind time, so a click reads
 * whichever row the recycled holder currently shows.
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
import in.syvolix.app.activities.MockIndividualSeriesActivityNew;
import in.syvolix.app.responses.MockSeriesHomeResponseVO;

import java.util.ArrayList;

public class MockSeriesRecyclerViewAdapter extends RecyclerView.Adapter<MockSeriesRecyclerViewAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<MockSeriesHomeResponseVO.MockSeries> mDataset;
    /**
     * Shared by every row and read only when a card is tapped, so changing it after construction
     * affects later taps.
     */
    public String courseSlug;

    /**
     * Not static, so onClick can read the enclosing adapter's courseSlug.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        MockSeriesHomeResponseVO.MockSeries mockSeries;
        TextView title;
        ImageView icon;
        TextView mocksTaken;
        TextView totalMocks;
        LinearLayout details;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.mock_series_icon);
            mocksTaken = (TextView) itemView.findViewById(R.id.mocks_taken);
            totalMocks = (TextView) itemView.findViewById(R.id.total_mocks);
            details = (LinearLayout) itemView.findViewById(R.id.details);
            // The whole card and the details layout share one onClick, so a tap on either opens
            // the same series.
            itemView.setOnClickListener(this);
            details.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            Intent startIndividualSeries = new Intent(context, MockIndividualSeriesActivityNew.class);
            startIndividualSeries.putExtra("mocksSlug", mockSeries.slug);
            startIndividualSeries.putExtra("courseSlug", courseSlug);
            context.startActivity(startIndividualSeries);
        }
    }

    public MockSeriesRecyclerViewAdapter(ArrayList<MockSeriesHomeResponseVO.MockSeries> myDataset, String courseSlug) {
        mDataset = myDataset;
        this.courseSlug = courseSlug;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mock_series_list, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        MockSeriesHomeResponseVO.MockSeries mockSeries = mDataset.get(position);
        // Stored here so the click handler launches the series this recycled view now shows, not
        // the one it was first bound to.
        holder.mockSeries = mockSeries;
        holder.title.setText(mockSeries.title);
        holder.totalMocks.setText(Integer.toString(mockSeries.total_mocks));
        holder.mocksTaken.setText(Integer.toString(mockSeries.mocks_taken));

        // Only an empty graphic loads the bundled topic_icon directly. Any other value goes to the
        // else branch and is passed to Glide with topic_icon as the placeholder; this includes
        // null, because "".equals(null) is false.
        if("".equals(mockSeries.graphic)){
            Glide.with(holder.icon.getContext())
                    .load(R.drawable.topic_icon)
                    .into(holder.icon);
        } else {
            Glide.with(holder.icon.getContext())
                    .load(mockSeries.graphic)
                    .placeholder(R.drawable.topic_icon)
                    .into(holder.icon);
        }
    }

    public void addItem(MockSeriesHomeResponseVO.MockSeries dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void setItems(ArrayList<MockSeriesHomeResponseVO.MockSeries> dataObj) {
        // Swaps in the caller's list instead of copying it, so later addItem and deleteItem calls
        // also change the caller's list.
        mDataset = dataObj;
        notifyDataSetChanged();
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
