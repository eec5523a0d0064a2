/*
 * Lists saved videos in a RecyclerView, each row showing the title, a saved date and a thumbnail,
 * and lets the user play or delete an entry. A row whose imagePath is empty shows an animated icon
 * and is disabled and grayed. Tapping a row plays the video in PlayerActivity when its file
 * exists, or offers to remove the entry; the row's menu icon opens a one-item popup for deleting.
 * Deletion goes out through OndeleteListener by concept_id, while getPosition, getItem and
 * deleteItem let callers find and remove rows, and OnListEmptyListener fires when a delete leaves
 * no rows.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.Download.OndeleteListener;
import in.syvolix.app.OnListEmptyListener;
import in.syvolix.app.R;
import in.syvolix.app.activities.PlayerActivity;
import in.syvolix.app.models.ContextMenuItem;
import in.syvolix.app.models.Video_save_model;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoSaveRecycleViewAdapter extends RecyclerView.Adapter<VideoSaveRecycleViewAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<Video_save_model> mDataset;
    /**
     * Used for the gray color and to build the context menu's adapter and popup.
     */
    Context context;
    Realm realm;
    /**
     * Optional; deleteItem calls it after a removal that leaves the list empty.
     */
    private  OnListEmptyListener onListEmptyListener;
    /**
     * Optional; without it neither the dialog's Ok nor the Delete Video item removes the entry.
     */
    private  OndeleteListener ondeleteListener;


    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        ImageView icon;
        CardView cardView;
        LinearLayout linearLayout;
        ImageView contextmenu;
        /**
         * Captured at inflation, before any bind changes it, so a row recycled from the disabled
         * gray state can get its original background back.
         */
        Drawable defaultBackground;


        public DataObjectHolder(View itemView) {
            super(itemView);
            cardView=(CardView) itemView.findViewById(R.id.card_view);
            title = (TextView) itemView.findViewById(R.id.title);
            linearLayout=(LinearLayout) itemView.findViewById(R.id.mainlinear);
            defaultBackground=linearLayout.getBackground();
            date = (TextView) itemView.findViewById(R.id.date);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            contextmenu=(ImageView)itemView.findViewById(R.id.iv_context_menu);
        }
    }

    /**
     * Display density, used to turn the popup width from dp into pixels.
     */
    private float scale;

    public VideoSaveRecycleViewAdapter(Context context, ArrayList<Video_save_model> myDataset) {
        mDataset = new ArrayList<>();
        // The adapter works on the caller's list itself, so addItem and deleteItem change that
        // list too.
        mDataset = myDataset;
        this.context = context;
        scale = context.getResources().getDisplayMetrics().density;
    }
    public void setOnListEmptyListener(OnListEmptyListener onListEmptyListener) {
        this.onListEmptyListener = onListEmptyListener;
    }
    public void setOndeleteListener(OndeleteListener ondeleteListener){
        this.ondeleteListener=ondeleteListener;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.videoelement, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        final Video_save_model videoSaveModel=mDataset.get(position);
        holder.title.setText(videoSaveModel.name_of_video);
        Date date=videoSaveModel.entry_date;
        // Formatters use the device's default locale and time zone.
        SimpleDateFormat dfmonth = new SimpleDateFormat("MMM");
        SimpleDateFormat dfday = new SimpleDateFormat("dd");
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a");

        // Built as month, day, time, e.g. 5 March at 14:07 shows as "Mar 05 02:07 PM".
        String s="";
        s+=dfmonth.format(date);
        s+=" ";
        s+=dfday.format(date);
        s+=" ";
        s+=time.format(date);
        holder.date.setText(s);
        // imagePath must not be null here, since equals is called on it; an empty value selects
        // the animated, disabled row.
        if(videoSaveModel.imagePath.equals("")){
            // Clearing the foreground image lets the animation set as background show through.
            holder.icon.setImageResource(0);
            holder.icon.setBackgroundResource(R.drawable.down_ani);
            // The cast holds only while this background resource is an AnimationDrawable.
            AnimationDrawable animationDrawable=(AnimationDrawable)holder.icon.getBackground();
            animationDrawable.start();
            // A disabled layout does not run the click listener set below, so the row cannot be
            // played.
            holder.linearLayout.setEnabled(false);
            holder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.darker_gray));
        }
        else {
            // decodeFile returns null for a missing or unreadable file, which leaves the icon
            // empty.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(videoSaveModel.imagePath).getAbsolutePath());
            Log.w("Image path",videoSaveModel.imagePath);

            holder.icon.setImageBitmap(bitmap);
            // Removes any download animation, disabled state and gray left from a recycled row.
            holder.icon.setBackgroundResource(0);
            holder.linearLayout.setEnabled(true);
            holder.linearLayout.setBackground(holder.defaultBackground);
        }

        // The listener captures the model bound here and is replaced on each bind.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context= view.getContext();
                File videofile=new File(videoSaveModel.videoPath);
                // The existence check only chooses between playing and the dialog; the player
                // itself receives just concept_id.
                if(videofile.exists()) {
                    Log.e("In click" , "hello");
                    Intent intent = new Intent(context, PlayerActivity.class).putExtra("concept_id", videoSaveModel.concept_id);

                    context.startActivity(intent);
                }
                else{
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
                    builder.setTitle("Video not found");
                    builder.setMessage("Please download the video again.");
                    builder.setIcon(R.drawable.roundlogo);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ok asks the listener to delete by concept_id and then removes the
                            // thumbnail file; this handler does not touch mDataset itself.
                            if(ondeleteListener!=null)
                                ondeleteListener.deleteItem(videoSaveModel.concept_id);
                            File imagefile=new File(videoSaveModel.imagePath);
                            if(imagefile.exists()){
                                imagefile.delete();
                            }
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
            }
            }
        });
          holder.contextmenu.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  Context context=view.getContext();
                  List<ContextMenuItem> items = new ArrayList<>();
                  items.add(new ContextMenuItem(R.drawable.ic_discart, "Delete Video"));
                  ContextMenuAdapter  contextMenuAdapter=new ContextMenuAdapter(VideoSaveRecycleViewAdapter.this.context, items);
                  final ListPopupWindow  listPopupWindow=new ListPopupWindow(VideoSaveRecycleViewAdapter.this.context);
                  listPopupWindow.setAdapter(contextMenuAdapter);
                  listPopupWindow.setAnchorView(view);
                  // 200dp to pixels with rounding, e.g. density 2.0 gives 400 and 1.5 gives 300.
                  listPopupWindow.setWidth((int) (200 * scale + 0.5f));
                  listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                      @Override
                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                          // Only one item is offered, so position 0 is Delete Video; the popup
                          // stays open when no delete listener is set.
                          if(position==0){
                              if(ondeleteListener!=null){
                                  ondeleteListener.deleteItem(videoSaveModel.concept_id);
                                  listPopupWindow.dismiss();
                              }
                          }
                      }
                  });
                  listPopupWindow.setModal(true);
                  // Makes the popup's own background fully transparent so only the list items
                  // show.
                  listPopupWindow.getBackground().setAlpha(0);
                  listPopupWindow.show();
              }
          });

    }

    public void addItem(Video_save_model dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void setItems(ArrayList<Video_save_model> mDataset) {
        this.mDataset = mDataset;
        notifyDataSetChanged();
    }

    /**
     * get throws on an out-of-range index before anything is removed.
     */
    public void deleteItem(int index) {
        Video_save_model videoSaveModel=mDataset.get(index);
        if(mDataset.contains(videoSaveModel)) {
            mDataset.remove(index);
            notifyItemRemoved(index);
        }
        Log.w("Size of mdata",""+mDataset.size());
        // Checked on every call, so deleting the only remaining row fires the empty-list callback.
        if(mDataset.size()==0){
            if(onListEmptyListener!=null){
                onListEmptyListener.OnListEmpty();
            }
        }
    }
    /**
     * Linear scan returning the first row with this concept_id; an id that is not found also
     * yields 0, the first row's index.
     */
    public int getPosition(int concept_id){
        for(Video_save_model videoSaveModel:mDataset){
            if(videoSaveModel.concept_id==concept_id){
                return mDataset.indexOf(videoSaveModel);
            }
        }
        return 0;
    }

    public Video_save_model getItem(int index) {
        return mDataset.get(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
