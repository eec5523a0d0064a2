/*
 * Shows a list of Concept items as rows with a title, a publish date and an icon chosen by test
 * type, and opens a concept's notes when a row is tapped. The adapter keeps a reference to the
 * list it is given. addItem and deleteItem change that list in place and send the matching
 * single-item notification, while setItems swaps the list and redraws every row. Tapping a row or
 * its button opens NotesConceptActivity for an accessible concept; otherwise it asks the hosting
 * context to show a premium popup.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.activities.NotesConceptActivity;
import in.syvolix.app.fragments.GoPremiumDialogFragment;
import in.syvolix.app.models.Concept;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CrashCourseRecyclerViewAdapter extends RecyclerView.Adapter<CrashCourseRecyclerViewAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Same list object the caller passed in or set through setItems, with no copy made. Changes
     * made to it from outside show up only after a notify call.
     */
    private ArrayList<Concept> mDataset;


    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        ImageView icon;
        Button button;

        public DataObjectHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            button = view.findViewById(R.id.test_btn);
            icon = view.findViewById(R.id.icon);
        }

    }


    public CrashCourseRecyclerViewAdapter(ArrayList<Concept> mDataset) {
        this.mDataset = mDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.crash_element, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        final Concept concept = mDataset.get(position);
        holder.title.setText(concept.title);
        // Formats pub_date as day/month/four-digit year, building a new formatter on each bind.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        holder.date.setText(dateFormat.format(concept.pub_date));

        // Types 2, 3 and 4 get their own icons, and any other value, including 0 or 1, falls
        // through to the quant icon. Every branch sets an image, so a recycled row never keeps the
        // previous row's icon.
        int test_type = concept.test_type;
        if (test_type == 2 ) {

            holder.icon.setImageResource(R.drawable.verbal);

        }
        else if (test_type == 3 ) {

            holder.icon.setImageResource(R.drawable.gk);


        }

        else if (test_type == 4 ) {

            holder.icon.setImageResource(R.drawable.reasoning);


        } else {

           holder.icon.setImageResource(R.drawable.quant);


        }


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Context context = view.getContext();
                // An accessible concept opens the notes screen with its id, title and course slug
                // as extras.
                if (concept.can_access) {
                    Intent notesIntent = new Intent(context, NotesConceptActivity.class);
                    notesIntent.putExtra("concept_id", concept.id);
                    notesIntent.putExtra("concept_title", concept.title);
                    notesIntent.putExtra("courseSlug", concept.course_slug);
                    context.startActivity(notesIntent);
                } else {
                    // For a locked concept, a tap does nothing unless the context implements
                    // PremiumDialogCloseListener, in which case that host shows the premium popup.
                    if(context instanceof GoPremiumDialogFragment.PremiumDialogCloseListener) {
                        ((GoPremiumDialogFragment.PremiumDialogCloseListener) context).showPremiumPopup();
                    }
                }
            }
        };

        // The row and its button share one listener, so both taps behave the same way.
        holder.itemView.setOnClickListener(listener);
        holder.button.setOnClickListener(listener);


    }

    /**
     * index must be between 0 and the list size inclusive, or ArrayList.add throws
     * IndexOutOfBoundsException.
     */
    public void addItem(Concept dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void setItems(ArrayList<Concept> mDataset){
        this.mDataset = mDataset;
        notifyDataSetChanged();
    }
    public void deleteItem(int index) {
        // remove(int) removes by position rather than by object, and an out-of-range index throws.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


}
