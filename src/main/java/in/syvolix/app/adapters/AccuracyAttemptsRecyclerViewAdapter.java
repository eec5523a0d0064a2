/*
 * Shows one row per section in a RecyclerView, each with the section title and its attempt and
 * accuracy percentages. Every bind reads the item at the given position from the adapter's list.
 * addItem, setItems and deleteItem change that list and then tell RecyclerView what changed, so
 * rows redraw without a full reload except after setItems.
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

public class AccuracyAttemptsRecyclerViewAdapter extends RecyclerView.Adapter<AccuracyAttemptsRecyclerViewAdapter.AccHolder> {
  /**
   * The caller's list is stored as is, not copied, so addItem and deleteItem also change the list
   * the caller passed in.
   */
  private List<mainObject> requiredList;

  public AccuracyAttemptsRecyclerViewAdapter(List<mainObject> sections) {
    this.requiredList = sections;
  }

  @Override
  public AccHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.card_analysis_attempt_accuracy, parent, false);

    return new AccHolder(view);
  }

  @Override
  public void onBindViewHolder(AccHolder holder, int i) {
     mainObject mainObject= requiredList.get(i);

    holder.mainObject = mainObject;
    holder.sectionName.setText(mainObject.title);
    // Double.toString writes 75 as "75.0", so the row reads "75.0%". Values below 0.001 or at or
    // above 10^7 come out in exponent form.
    holder.attemptText.setText(Double.toString(mainObject.attemptPercentage)+"%");
    holder.accuracyText.setText(Double.toString(mainObject.accuracyPercentage)+"%");
  }

  public void addItem(mainObject dataObj, int index) {
    requiredList.add(index, dataObj);
    // List.add throws IndexOutOfBoundsException unless index is between 0 and size.
    // notifyItemInserted redraws only the new row and shifts the rows after it.
    notifyItemInserted(index);
  }

  public void setItems(ArrayList<mainObject > mainObjectarray){
      // The list reference is swapped, so every position may map to a different item and all rows
      // are redrawn.
      requiredList=mainObjectarray;
      notifyDataSetChanged();
  }

  public void deleteItem(int index) {
    requiredList.remove(index);
    notifyItemRemoved(index);
  }
  @Override
  public int getItemCount() {
    return requiredList.size();
  }

  /**
   * Looks up the three TextViews once per inflated row; each bind reuses them.
   */
  public static class AccHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView sectionName, attemptText, accuracyText;
    mainObject mainObject;

    public AccHolder(View itemView) {
      super(itemView);

     sectionName = (TextView) itemView.findViewById(R.id.section_name);
      attemptText = (TextView) itemView.findViewById(R.id.attempt_value);
      accuracyText = (TextView) itemView.findViewById(R.id.accuracy_value);
    }

    @Override
    public void onClick(View view) {

    }
  }


}
