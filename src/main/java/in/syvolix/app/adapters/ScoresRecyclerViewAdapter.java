/*
 * Shows per-section test results: title, score, percentile, correct and wrong counts and time
 * taken. The resultsOut flag fixed at construction decides whether real percentiles are shown or
 * replaced by "--". The adapter keeps the list it was given, changes it in place through addItem
 * and deleteItem, and setItems swaps in a new one.
 */
package in.syvolix.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.models.mainObject;

import java.util.ArrayList;
import java.util.List;

public class ScoresRecyclerViewAdapter extends RecyclerView.Adapter<ScoresRecyclerViewAdapter.ScoreHolder> {

    private List<mainObject> requiredList;
    /**
     * Set only in the constructor, so switching it requires a new adapter.
     */
    private boolean resultsOut;

    public ScoresRecyclerViewAdapter(List<mainObject> requiredList, boolean resultsOut) {
        this.requiredList = requiredList;
        this.resultsOut = resultsOut;
    }

    @Override
    public ScoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_analysis_score, parent, false);
        // Each holder also gets its own copy of the flag.
        return new ScoreHolder(view, this.resultsOut);
    }

    @Override
    public void onBindViewHolder(ScoreHolder holder, int position) {
        mainObject dataObj = requiredList.get(position);
        holder.mainObject = dataObj;
        holder.sectionName.setText(dataObj.title);
        // Double.toString shows whole scores with a trailing ".0", for example 12 becomes "12.0".
        holder.scoreText.setText(Double.toString(dataObj.score));
        // Both branches set the text, so a recycled row never keeps a percentile from an earlier
        // section.
        if(resultsOut == true) {
            holder.percentileText.setText(Double.toString(dataObj.percentile));
        } else {
            holder.percentileText.setText("--");
        }
        holder.correctqns.setText(Integer.toString(dataObj.correct));
        holder.incorrectqns.setText(Integer.toString(dataObj.wrong));
        // Minutes do not wrap at 60, so hours are counted as minutes. For example, 3725 s gives
        // 62 mins and 5 secs.
        int mins = dataObj.seconds/60;
        // For non-negative seconds the remainder is 0 to 59, for example 125 s gives 2 mins and 5
        // secs.
        int secs = dataObj.seconds % 60;
        holder.timetaken.setText(Integer.toString(mins) + " mins " + Integer.toString(secs) + "  secs");

    }

    public static class ScoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        boolean resultsOut;
        TextView sectionName;
        TextView scoreText;
        TextView percentileText, correctqns, incorrectqns, timetaken;

        mainObject mainObject;

        public ScoreHolder(View itemView, boolean resultsOut) {
            super(itemView);
            this.resultsOut = resultsOut;
            sectionName = (TextView) itemView.findViewById(R.id.section_name);
            scoreText = (TextView) itemView.findViewById(R.id.score_value);
            percentileText = (TextView) itemView.findViewById(R.id.percentile);
            correctqns = (TextView) itemView.findViewById(R.id.correctqns);
            incorrectqns = (TextView) itemView.findViewById(R.id.incorrectqns);
            timetaken = (TextView) itemView.findViewById(R.id.timetaken);
        }

        @Override
        public void onClick(View v) {


        }
    }


    public void addItem(mainObject dataObj, int index) {
        requiredList.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * Replaces the held list and redraws every row.
     */
    public void setItems(ArrayList<mainObject> myDataset){
        requiredList = myDataset;
        notifyDataSetChanged();
    }

    /**
     * Removes by position, shifting later rows up; index must be below the current size.
     */
    public void deleteItem(int index) {
        requiredList.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        // The list must not be null; there is no guard here.
        return requiredList.size();
    }
}
