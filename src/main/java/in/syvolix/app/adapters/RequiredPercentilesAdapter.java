/*
 * Displays colleges alongside the percentile each requires, taken from a percentile predictor
 * response, one row per entry with two text fields. The list is used as given, and a null list
 * shows no rows.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.responses.PercentilePredictorResponseVO;

import java.util.ArrayList;

public class RequiredPercentilesAdapter extends RecyclerView.Adapter<RequiredPercentilesAdapter.DataObjectHolder> {
    private ArrayList<PercentilePredictorResponseVO.RequiredPercentile> percentiles;
    /**
     * Context held by this adapter instance only.
     */
    private Context mContext;

    public RequiredPercentilesAdapter(ArrayList<PercentilePredictorResponseVO.RequiredPercentile> percentiles, Context mContext) {
        this.percentiles = percentiles;
        // Sets this instance's context field.
        this.mContext = mContext;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.percentile_required, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        PercentilePredictorResponseVO.RequiredPercentile percentile = percentiles.get(position);
        holder.college.setText(percentile.college);
        holder.percentile.setText(percentile.req_percentile);
    }

    @Override
    public int getItemCount() {
        if (percentiles != null) {
            return percentiles.size();
        } else {
            return 0;
        }
    }

    /**
     * Looks up both text views once when the holder is created, so binding only sets their text.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView college, percentile;
        public DataObjectHolder(View itemView) {
            super(itemView);
            college = itemView.findViewById(R.id.college);
            percentile = itemView.findViewById(R.id.percentile);
        }
    }
}
