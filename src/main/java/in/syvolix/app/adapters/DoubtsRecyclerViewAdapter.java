/*
 * Shows a page of doubts as cards, each with an optional image, HTML-rendered doubt text, a solved
 * badge and a serial number that continues across pages. The serial number is worked out from the
 * page number and page size given to the constructor plus the row position. Tapping a card opens
 * the batch feed or the doubt view screen, depending on the doubt's content type. The list and
 * paging values are set once in the constructor and are only read afterwards.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.syvolix.app.R;
import in.syvolix.app.activities.BatchFeedActivity;
import in.syvolix.app.activities.DoubtViewActivity;
import in.syvolix.app.models.Doubt;

import java.util.ArrayList;

public class DoubtsRecyclerViewAdapter extends RecyclerView.Adapter<DoubtsRecyclerViewAdapter.DataObjectHolder> {


    /**
     * Held by reference as passed in, so a caller that changes this list must notify the adapter
     * before the next bind.
     */
    private final ArrayList<Doubt> doubts;
    private final Context mContext;
    /**
     * The page number counts from 1 and is paired with the page size in doubts_limit; together
     * they turn a row position into a serial number that runs across pages.
     */
    int page_no;
    int doubts_limit;


    public DoubtsRecyclerViewAdapter(ArrayList<Doubt> doubts, Context mContext, int page_no, int doubts_limit) {
        this.doubts = doubts;
        this.mContext = mContext;
        this.page_no = page_no;
        this.doubts_limit = doubts_limit;
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doubt_card, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {

        final Doubt doubt = doubts.get(position);

        // Visibility is set in both branches because holders are recycled and could otherwise keep
        // the image state of an earlier doubt.
        if (doubt.image != null && !doubt.image.isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(holder.image.getContext()).load(doubt.image).into(holder.image);
        }
        else  {
            holder.image.setVisibility(View.GONE);
        }

        // FROM_HTML_MODE_COMPACT exists only from API 24 (N), so older devices use the
        // one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.doubt_text.setText(Html.fromHtml(doubt.doubt_text,Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.doubt_text.setText(Html.fromHtml(doubt.doubt_text));
        }


        if (doubt.is_answered)
            holder.solvedtext_layout.setVisibility(View.VISIBLE);
        else
            holder.solvedtext_layout.setVisibility(View.GONE);

        // Example: on page 3 with 10 doubts per page, position 4 gives (3-1)*10+4+1 = 25.
        int serial_number = ((page_no-1)*doubts_limit) + position +1;
        holder.counter.setText("Sl.No " + serial_number);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap does nothing when content_type is missing or is not one of the types
                // checked below.
                if(doubt.content_type!=null && doubt.content_type!="") {

                    // A batch doubt passes its own id as activity_id. The four content kinds below
                    // send the doubt id, object_pk and content type to the doubt view.
                    if(doubt.content_type.equals("batch")) {
                        Intent intent = new Intent(v.getContext(), BatchFeedActivity.class);
                        intent.putExtra("activity_id", doubt.id);
                        v.getContext().startActivity(intent);

                    } else if (doubt.content_type.equals("question") || doubt.content_type.equals("classroomvideo") || doubt.content_type.equals("conceptvideo") || doubt.content_type.equals("notes")  ) {
                        Intent intent = new Intent(v.getContext(), DoubtViewActivity.class);
                        intent.putExtra("doubt_id", doubt.id);
                        intent.putExtra("object_pk", doubt.object_pk);
                        intent.putExtra("content_type", doubt.content_type);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list is counted as empty rather than failing.
        if(doubts!=null)
            return doubts.size();
        else
            return 0;
    }

    /**
     * Looks up each child view once per inflated card, so later binds reuse these references.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        CardView root;
        TextView doubt_text;
        TextView counter;
        LinearLayout solvedtext_layout;
        ImageView image;

        public DataObjectHolder(View itemView) {
            super(itemView);

            root = (CardView) itemView.findViewById(R.id.root);
            solvedtext_layout = (LinearLayout) itemView.findViewById(R.id.solved_text);
            image = (ImageView) itemView.findViewById(R.id.image);
            doubt_text = (TextView) itemView.findViewById(R.id.doubtText);
            counter = (TextView) itemView.findViewById(R.id.doubt_count);
        }
    }
}
