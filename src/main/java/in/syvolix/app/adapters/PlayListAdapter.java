package in.syvolix.app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.models.PlayListElement;
import in.syvolix.app.views.PlaylistRightDrawer;

import java.util.ArrayList;

/**
 * Adapter for the playlist drawer. The row at current_position is drawn highlighted and the others
 * plain.
 */
public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.DataObjectHolder> {
    private static String LOG_TAG = "PlayListAdapter";
    private ArrayList<PlayListElement> playlist;
    /**
     * Each instance keeps the context passed to its constructor. Clicks cast it to
     * PlaylistpressedListener, so that context must implement the interface or a click
     * throws ClassCastException.
     */
    private Context mContext;
    private int current_position;
    /**
     * Each holder keeps the position and title it reports on click. Both are rewritten on every
     * bind.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView element_name;
        ImageView complition_icon,type_icon;
        RelativeLayout main;
        String title;
        int position;
        Context context;

        /**
         * The position and title given here are only initial values. onBindViewHolder overwrites
         * both before the row can be clicked.
         */
        public DataObjectHolder(View itemView, final int position, final String title) {
            super(itemView);
            this.position = position;
            this.title = title;
            this.element_name = (TextView) itemView.findViewById(R.id.ele_name);
            this.type_icon = (ImageView) itemView.findViewById(R.id.content_type);
            this.complition_icon = (ImageView) itemView.findViewById(R.id.complition_marker);
            this.main = (RelativeLayout) itemView.findViewById(R.id.main);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ((PlaylistRightDrawer.PlaylistpressedListener)context).onPlaylistpressed(position,title);
        }
    }

    /**
     * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(ViewHolder, int, List)}. Since it will be re-used to display
     * different
     * items in the data set, it is a good idea to cache references to sub views of
     * the View to
     * avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(ViewHolder, int)
     */
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_playlist_drawer_layout, parent, false);

        // current_position and the empty title are placeholders, replaced with the real row data
        // in onBindViewHolder.
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view, current_position, "");
        dataObjectHolder.context = mContext;
        return dataObjectHolder;
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link View} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike in {@link ListView}, adapters drive RecyclerView.
     * This means that even certain pre-computed state, such as the number of columns in a grid
     * layout, the sizes of views, or the width of any text lines, should be done within
     * this method
     * and its corresponding {@link ViewHolder}, rather than being precomputed in the adapter
     * or the View args.  In other words, in order to show items or layouts that depend on
     * precomputed calculations, that code should be a component of {@link LayoutManager}.
     * <p>
     * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
     * handle
     * efficient partial bind.
     *
     * @param holder   The holder in which to bind data to, maintains views.
     * @param position The position of the data in the data set.
     */
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        final PlayListElement  play_element = playlist.get(position);
        holder.element_name.setText(play_element.getName());

        // Holders are recycled across rows, so the click target is refreshed here. A click then
        // reports the row last bound, not the one the holder was created for.
        holder.position = position;
        holder.title = play_element.getName();
        // A String switch, so a null course type throws NullPointerException. Unknown codes fall
        // back to the CT icon.
        switch (play_element.getCourse_type()){
            case "VID":
                holder.type_icon.setImageResource(R.drawable.ic_playlist_video_copy);
                break;
            case "TXT":
                holder.type_icon.setImageResource(R.drawable.ic_playlist_note);
                break;
            case "QUE":
                holder.type_icon.setImageResource(R.drawable.ic_playlist_question);
                break;
            case "ES":
                holder.type_icon.setImageResource(R.drawable.ic_playlist_es);
                break;

            case "CT":
                holder.type_icon.setImageResource(R.drawable.ic_playlist_ct);
                break;
            case "QG":
                holder.type_icon.setImageResource(R.drawable.ic_playlist_qg);
                break;
            default:
                holder.type_icon.setImageResource(R.drawable.ic_playlist_ct);
        }
        if(play_element.is_complete()){
            holder.complition_icon.setImageResource(R.drawable.ic_playlist_complete);
        }else{
            holder.complition_icon.setImageResource(R.drawable.ic_playlist_incomplete);
        }


        // Both branches set background, text colour and marker visibility. A recycled holder would
        // otherwise keep the highlight or the hidden marker of its previous row.
        if(current_position==position){
            holder.main.setBackgroundColor(mContext.getResources().getColor(R.color.primary));
            holder.element_name.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.complition_icon.setVisibility(View.GONE);
            Log.d(LOG_TAG,""+current_position);
        }else{
            holder.main.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.element_name.setTextColor(mContext.getResources().getColor(R.color.darkText));
            holder.complition_icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return playlist.size();
    }

    /**
     * The list is kept by reference, so later changes to it appear after the next notify call.
     */
    public PlayListAdapter(ArrayList<PlayListElement> playlist, int current_position, Context context) {
        this.playlist = playlist;
        this.current_position = current_position;
        mContext = context;
    }
    /**
     * A full refresh rebinds every row, which both un-highlights the old row and highlights the
     * new one.
     */
    public void setCurrent(int pos){
        current_position = pos;
        this.notifyDataSetChanged();
    }
}
