/*
 * Shows classroom cards with a title, a start date and an icon that becomes a lock for rooms the
 * user cannot access. A tap on the card or on its join button goes to the same handler, which
 * passes the ClassRoom, its position and the view's context to the ClassClickListener set through
 * setClassListner. addItem, setItems and deleteItem change the list and send the matching change
 * notice.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.models.ClassRoom;
import in.syvolix.app.views.ClassClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ClassRoomsRecycleViewAdaptor extends RecyclerView.Adapter<ClassRoomsRecycleViewAdaptor.DataObjectHolder> {

    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind so the holder refers to the room it currently shows.
         */
        ClassRoom classRoom;
        TextView title;
        TextView date;
        Button button;
        ImageView icon;
        Drawable defaultIcon;

        public DataObjectHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            button = (Button) itemView.findViewById(R.id.join);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            // Captured once when the holder is created, before any bind can swap in the lock
            // image, so it always holds the layout's own icon.
            defaultIcon = icon.getDrawable();
        }
    }

    private static String LOG_TAG = "MyClassRoomsAdaptor";
    private ArrayList<ClassRoom> mDataset;

    private ClassClickListener clistener;

    public void setClassListner(ClassClickListener s) {
        clistener = s;
    }

    public ClassRoomsRecycleViewAdaptor(ArrayList<ClassRoom> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.classrooms_card, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {

        //add click listener---starting activity
        final ClassRoom classRoom = mDataset.get(position);

        holder.classRoom = classRoom;
        holder.title.setText(classRoom.title);
        //d-m-y

        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // Uses the device's default time zone; start_time must be a Date or a Number, the only
        // kinds DateFormat.format accepts.
        String date1 = df.format(classRoom.start_time);

        holder.date.setText(date1);

        // Rows with access show the image the icon was inflated with.
        if (!classRoom.can_access) {
            //show lock icon.
            holder.icon.setImageResource(R.drawable.locked);
        } else {
            holder.icon.setImageDrawable(holder.defaultIcon);
        }

        // One handler serves both the row and the join button; setClassListner must be called
        // before any tap, because clistener is used without a null check.
        View.OnClickListener o = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                clistener.onClickListner(classRoom, position, context);
            }
        };

        holder.itemView.setOnClickListener(o);
        holder.button.setOnClickListener(o);
    }

    public void addItem(ClassRoom d, int i) {
        mDataset.add(i, d);
        notifyItemInserted(i);
    }

    /**
     * Replaces the list reference, so later addItem and deleteItem change the list passed here.
     */
    public void setItems(ArrayList<ClassRoom> postlist) {
        mDataset = postlist;
        notifyDataSetChanged();
    }

    /**
     * Removing shifts later rows up by one; notifyItemRemoved animates just that row.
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
