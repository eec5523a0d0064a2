/*
 * Renders a batch's playlist items as cards, each with a type icon, a title and a button that
 * toggles completion. Binding picks the icon from subject_type when it is set and otherwise from
 * the course type code. A card tap opens PlayListActivity at the item's position, and a button tap
 * sends a seen or unseen request through SyvolixService, changing the label only when the server
 * confirms. Without access, both taps show the premium pop-up of the host when it is a
 * CatHomeActivityNew or a BatchActivity, and otherwise do nothing. The PlayListElement objects are
 * the caller's own and are changed in place when a toggle succeeds.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.activities.BatchActivity;
import in.syvolix.app.activities.CatHomeActivityNew;
import in.syvolix.app.activities.PlayListActivity;
import in.syvolix.app.models.PlayListElement;
import in.syvolix.app.requests.PlayListSeenRequestVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BatchTaskAdapter extends RecyclerView.Adapter<BatchTaskAdapter.DataObjectHolder> {

    private ArrayList<PlayListElement> playlist;
    /**
     * Each adapter keeps the context that was passed to its own constructor.
     */
    private Context mContext;
    private int course_id;
    /**
     * Fixed at construction; it gates both the card tap and the completion button.
     */
    private boolean has_access;
    /**
     * Sent as the "course_slug" extra when a playlist is opened.
     */
    private String batch_course;


    public BatchTaskAdapter(ArrayList<PlayListElement> playlst, int id, String course, boolean has_access, Context context) {
        this.playlist = playlst;
        this.course_id = id;
        this.batch_course = course;
        this.has_access = has_access;
        mContext = context;

    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView status_btn;
        CardView cardView;
        ImageView image;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            status_btn = itemView.findViewById(R.id.status_btn);
            cardView = itemView.findViewById(R.id.card_view);
            image = itemView.findViewById(R.id.image);
        }

    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.batch_task, parent, false);
        return new DataObjectHolder(view);

    }

    public void onBindViewHolder(final DataObjectHolder holder, int position) {

        final PlayListElement playListElement = playlist.get(position);
        String type = playListElement.subject_type;

        // A non-empty subject_type overrides the course type for the icon: "quant" and "lrdi" have
        // their own icons, and any other subject value falls back to the verbal icon.
        if(playListElement.subject_type != null && !playListElement.subject_type.isEmpty()){

            if(playListElement.subject_type.equals("quant")){
                holder.image.setImageResource(R.drawable.batch_quant);
            }
            else if(playListElement.subject_type.equals("lrdi")){
                holder.image.setImageResource(R.drawable.batch_lrdi);
            }
            else{
                holder.image.setImageResource(R.drawable.batch_verbal);
            }
        }

        else{
            // Without a subject, the course type code picks the icon, and several codes share one:
            // "DT", "CRT" and "CT" map to batch_test, "CV" and "VID" to batch_video, and any
            // unlisted code, "TT" included, to img2.
            String ct =  playListElement.getCourse_type();
            switch (ct){
                case "QUE":
                    holder.image.setImageResource(R.drawable.batch_qus);
                    break;
                case "TXT":
                    holder.image.setImageResource(R.drawable.batch_notes);
                    break;
                case "QG":
                    holder.image.setImageResource(R.drawable.batch_qg);
                    break;
                case "ES":
                    holder.image.setImageResource(R.drawable.batch_es);
                    break;
                case "DT":
                    holder.image.setImageResource(R.drawable.batch_test);
                    break;
                case "CRT":
                    holder.image.setImageResource(R.drawable.batch_test);
                    break;
                case "CV":
                    holder.image.setImageResource(R.drawable.batch_video);
                    break;
                case "VID":
                    holder.image.setImageResource(R.drawable.batch_video);
                    break;
                case "CT":
                    holder.image.setImageResource(R.drawable.batch_test);
                    break;
                default:
                    holder.image.setImageResource(R.drawable.img2   );

            }
        }

        // "TT" items get no completion button. The else branch restores visibility because a
        // recycled holder may have been hidden for an earlier "TT" item.
        if(playListElement.getCourse_type().equals("TT")){
            holder.status_btn.setVisibility(View.GONE);
        }
        else {
            holder.status_btn.setVisibility(View.VISIBLE);
        }
        holder.title.setText(playListElement.getName());
        // The label offers the opposite of the current state: a completed item shows "Unmark" and
        // an incomplete one shows "Mark As Done".
        if (playListElement.is_complete())
            holder.status_btn.setText("Unmark");
        else
            holder.status_btn.setText("Mark As Done");

        holder.status_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(has_access) {
                    // The button is disabled before the request so repeated taps cannot send
                    // overlapping toggles; both callbacks in changeStausBtn enable it again.
                    holder.status_btn.setEnabled(false);
                    changeStausBtn(holder, playListElement);
                }
                else if (mContext instanceof CatHomeActivityNew) {
                    ((CatHomeActivityNew)mContext).showPremiumPopUp();
                } else if(mContext instanceof BatchActivity) {
                    ((BatchActivity)mContext).showPremiumPopUp();
                }
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(has_access) {
                    // Opening the item is gated by the same access check and fallback pop-ups as
                    // the completion button.
                    setOnClick(view, playListElement);
                } else if (mContext instanceof CatHomeActivityNew) {
                    ((CatHomeActivityNew)mContext).showPremiumPopUp();
                } else if(mContext instanceof BatchActivity) {
                    ((BatchActivity)mContext).showPremiumPopUp();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (playlist != null) ? playlist.size() : 0;
    }
    /**
     * Opens the playlist scrolled to this element's pos. FLAG_ACTIVITY_NEW_TASK lets startActivity
     * work even when mContext is not an Activity.
     */
    public void setOnClick(View itemView, PlayListElement playListElement){
        Intent intent = new Intent(mContext, PlayListActivity.class);
        intent.putExtra("playlist_id", playListElement.playlist_id);
        intent.putExtra("position", playListElement.pos);
        intent.putExtra("c_id", course_id);
        intent.putExtra("course_slug", batch_course);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Sends the opposite of the current state: an incomplete element sends "seen" and a completed
     * one sends "unseen", together with the playlist id, course type, element id and course id.
     * compltion_status records the state before the call so the failure paths can restore the
     * matching label.
     */
    public void changeStausBtn(final DataObjectHolder holder, final PlayListElement playListElement){

        final boolean compltion_status = playListElement.is_complete();
        String current_status = "seen";
        if(playListElement.is_complete()){
            current_status = "unseen";
        }

        PlayListSeenRequestVO playListSeenRequestVO = new PlayListSeenRequestVO(playListElement.playlist_id, playListElement.getCourse_type(), current_status, playListElement.getId(), course_id);
        Call<BaseResponseVO> responseCall = SyvolixService.getAPI().makeitseen(playListSeenRequestVO);
        // Retrofit's enqueue returns at once and delivers these callbacks on the Android main
        // thread, so the view updates below run on the UI thread.
        responseCall.enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                holder.status_btn.setEnabled(true);
                // Only a 2xx response whose body reports success flips is_complete. For example,
                // an incomplete item that the server accepts becomes complete, and its button then
                // reads "Unmark".
                if(response.isSuccessful()) {
                    if(response.body().success){
                        holder.status_btn.setEnabled(true);
                        playListElement.setIs_complete(!playListElement.is_complete());
                        if (playListElement.is_complete())
                            holder.status_btn.setText("Unmark");
                        else
                            holder.status_btn.setText("Mark As Done");
                    }
                    else {
                        // When the server rejects the change, the element stays as it was, the
                        // label is reset from the state recorded before the call, and a
                        // something_wrong toast is shown.
                        if (compltion_status) {
                            holder.status_btn.setText("Unmark");
                        } else {
                            holder.status_btn.setText("Mark As Done");
                        }
                        Toast.makeText(mContext, R.string.something_wrong, Toast.LENGTH_LONG).show();

                    }
                } else {
                    // A non-2xx status is handled like a rejection: the label is restored and the
                    // toast is shown.
                    if (compltion_status) {
                        holder.status_btn.setText("Unmark");
                    } else {
                        holder.status_btn.setText("Mark As Done");
                    }
                    Toast.makeText(mContext, R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                // On a network or conversion failure the button is enabled again and the label
                // restored, but no toast is shown.
                holder.status_btn.setEnabled(true);
                if (compltion_status) {
                    holder.status_btn.setText("Unmark");
                } else {
                    holder.status_btn.setText("Mark As Done");
                }

            }
        });
    }

}
