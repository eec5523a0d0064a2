/*
 * Lists test series with their taken and total test counts and opens practice for a series when
 * tapped. Each bind stores the series on its holder and writes both counts as text. The holder is
 * an inner class, so its click handler reads the adapter's current courseSlug and sends it with
 * the series slug to PracticeTestseriesActivity. addItem, setItems and deleteItem update the list
 * and notify RecyclerView.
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

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.activities.PracticeTestseriesActivity;
import in.syvolix.app.responses.OmetTestSeriesHomeResponseVO;

import java.util.ArrayList;

public class OmetTestSeriesRecyclerViewAdapter extends RecyclerView.Adapter<OmetTestSeriesRecyclerViewAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<OmetTestSeriesHomeResponseVO.TestSeries> mDataset;
    /**
     * Public and read at click time, so a value assigned after construction applies to every later
     * tap.
     */
    public String courseSlug;


    /**
     * Non-static, so each holder keeps a reference to its adapter and can read courseSlug
     * directly.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView title;
        TextView totalTests;
        TextView testsTaken;
        OmetTestSeriesHomeResponseVO.TestSeries testSeries;
        LinearLayout details;
        ImageView icon;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.mock_series_icon);
            testsTaken = (TextView) itemView.findViewById(R.id.mocks_taken);
            totalTests = (TextView) itemView.findViewById(R.id.total_mocks);
            details = (LinearLayout) itemView.findViewById(R.id.details);

            // The card and its details block share one handler, so a tap on either opens the same
            // series.
            itemView.setOnClickListener(this);
            details.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            Context c = v.getContext();
            Intent intent = new Intent(c, PracticeTestseriesActivity.class);

            Log.d("practice", "test series " + this.testSeries.slug);
            intent.putExtra("series_slug", this.testSeries.slug);
            intent.putExtra("course_slug", courseSlug);
            c.startActivity(intent);

        }
    }
    /**
     * Takes a raw ArrayList without a check; every element must be a TestSeries, or the first bind
     * of a wrong element throws ClassCastException.
     */
    public OmetTestSeriesRecyclerViewAdapter(ArrayList myDataset, String courseSlug) {
        mDataset = myDataset;

        this.courseSlug = courseSlug;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_mock_series_list, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        OmetTestSeriesHomeResponseVO.TestSeries _testSeries = mDataset.get(position);
        holder.testSeries = _testSeries;
        holder.title.setText(_testSeries.title);
        // Both counts are int fields shown as decimal strings, e.g. 12 total and 3 taken.
        holder.totalTests.setText(Integer.toString(_testSeries.total_tests));
        holder.testsTaken.setText(Integer.toString(_testSeries.tests_taken));
    }

    /**
     * index must lie in 0..size; only the inserted row is animated.
     */
    public void addItem(OmetTestSeriesHomeResponseVO.TestSeries _testSeries, int index) {
        mDataset.add(index, _testSeries);
        notifyItemInserted(index);
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setItems(ArrayList<OmetTestSeriesHomeResponseVO.TestSeries> _testSeries) {
        mDataset = _testSeries;
        notifyDataSetChanged();
    }

    /**
     * Later items shift up; an out-of-range index throws.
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
