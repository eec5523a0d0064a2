/*
 * Shows posted doubts as rows with the author's name and avatar, a staff badge, the creation time
 * and the doubt text rendered from HTML. The adapter keeps the list it is given. deleteItem and
 * addItem change that list in place with matching item notifications, and setItems swaps it for a
 * full redraw.
 */
package in.syvolix.app.adapters;

import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.syvolix.app.R;
import in.syvolix.app.models.Doubts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DoubtAdapter extends RecyclerView.Adapter<DoubtAdapter.DataObjectHolder> {
    private static String LOG_TAG = "DoubtAd";
    private ArrayList<Doubts> mDataset;


    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView user_name;
        TextView doubt;
        TextView date;
        TextView admin_staus;
        CircleImageView profilePic;
        public DataObjectHolder(View view) {
            super(view);


            user_name = view.findViewById(R.id.user_name);
            doubt = view.findViewById(R.id.doubt);

            date = view.findViewById(R.id.date);

            admin_staus = view.findViewById(R.id.admin_status);
            profilePic = view.findViewById(R.id.user_image);
        }
    }


    public DoubtAdapter(ArrayList<Doubts> mDataset) {
        this.mDataset = mDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doubt_layout, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        final Doubts doubt = mDataset.get(position);

        // Visibility is set in both branches because holders are recycled. Setting it only for
        // staff would leave the badge showing on later non-staff rows.
        if(doubt.getUser().getIs_staff()){
            holder.admin_staus.setVisibility(View.VISIBLE);
        }else {
            holder.admin_staus.setVisibility(View.GONE);
        }

        //Time stamp
        long unix_seconds = doubt.getCreated_at();
        Date date = new Date(unix_seconds);
        // format of the date

        SimpleDateFormat jdf = new SimpleDateFormat("dd MMM,hh:mm a");
        // The pattern yields the day, the abbreviated month, a comma, then the 12-hour time with
        // an AM/PM marker, in the device's default locale.
        String java_date = jdf.format(date);

        holder.date.setText(java_date);

        int sdk = android.os.Build.VERSION.SDK_INT;
        // fromHtml with a mode flag exists from API 24 (N). Older devices use the one-argument
        // form, which is deprecated on newer ones.
        if(sdk >= android.os.Build.VERSION_CODES.N) {
            holder.doubt.setText(Html.fromHtml(doubt.getDoubt(), Html.FROM_HTML_MODE_COMPACT));
        }else{
            holder.doubt.setText(Html.fromHtml(doubt.getDoubt()));
        }
        holder.doubt.setVisibility(View.VISIBLE);
        holder.user_name.setText(doubt.getUser().getName());

        // A null picture path loads the bundled no_avatar image. Otherwise the path is appended to
        // a fixed base address, and no_avatar shows as a placeholder while the image loads.
        if (doubt.getUser().getPic_url() == null){
            Glide.with(holder.profilePic.getContext()).load(R.drawable.no_avatar).into(holder.profilePic);
        }else {
            Glide.with(holder.profilePic.getContext())
                    .load("https://media.example" + doubt.getUser().getPic_url())
                    .placeholder(R.drawable.no_avatar)
                    .into(holder.profilePic);
        }
    }



    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * The index must lie within the list, or remove throws. The single-item notification lets
     * RecyclerView animate just that row.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    public void setItems(ArrayList<Doubts> mDataset){
        this.mDataset = mDataset;
        notifyDataSetChanged();

    }

    /**
     * index may range from 0 to the list size inclusive; anything else makes ArrayList.add throw.
     */
    public void addItem(Doubts dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

}
