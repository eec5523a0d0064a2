/*
 * Lists doubts with their nested replies. Each row shows HTML text, a relative time, the author's
 * name and avatar, a faculty badge and an optional image. Each bind builds a fresh
 * BatchRepliesAdapter from the doubt's child_doubts, passing this adapter's context and the parent
 * doubt's id. A like tap updates the doubt at once, and likeDoubt sends the upvote through
 * SyvolixService; undoLike reverses the change and refreshes the rows if the request fails. Reply
 * taps pass the doubt id to BatchCommentFragment.postReply, and image taps open a zoomable dialog
 * through showImage.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import de.hdodenhof.circleimageview.CircleImageView;

import in.syvolix.app.R;
import in.syvolix.app.fragments.BatchCommentFragment;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.responses.AddaUpVoteResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BatchCommentsAdapter extends RecyclerView.Adapter<BatchCommentsAdapter.DataObjectHolder> {
    private List<Doubt> doubts;
    /**
     * The context given to this adapter, used by showImage and by every nested replies adapter.
     */
    private Context mContext;
    private int activity_id;

    /**
     * Keeps one row's views, including the RecyclerView that holds that doubt's replies.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        CircleImageView user_image;
        TextView user_name;
        TextView time_ago;
        TextView message;
        TextView like_btn;
        TextView reply_btn;
        ImageView image;
        TextView faculty;
        RecyclerView replies_view;

        public DataObjectHolder(View itemView) {
            super(itemView);

            user_image = (CircleImageView) itemView.findViewById(R.id.profile);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            time_ago = (TextView) itemView.findViewById(R.id.time_ago);
            message = (TextView) itemView.findViewById(R.id.message);
            like_btn = (TextView) itemView.findViewById(R.id.like_btn);
            reply_btn = (TextView) itemView.findViewById(R.id.reply_btn);
            image = (ImageView) itemView.findViewById(R.id.image);
            faculty = (TextView) itemView.findViewById(R.id.faculty);
            replies_view = (RecyclerView) itemView.findViewById(R.id.comments_recycler_view);

        }

    }

    public BatchCommentsAdapter(List<Doubt> doubts,Context context,int activity_id) {
        this.doubts = doubts;
        this.mContext= context;
        this.activity_id = activity_id;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_comment, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        final Doubt doubt = doubts.get(position);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.message.setText(Html.fromHtml(doubt.doubt_text, Html.FROM_HTML_MODE_COMPACT));
        }else{
            holder.message.setText(Html.fromHtml(doubt.doubt_text));
        }

        holder.replies_view.setVisibility(View.VISIBLE);

        // A new replies adapter is made on every bind, replacing the one a recycled row held, so
        // replies never carry over between doubts.
        BatchRepliesAdapter batchRepliesAdapter = new BatchRepliesAdapter(doubt.child_doubts,mContext,doubt.id);
        holder.replies_view.setAdapter(batchRepliesAdapter);

        // created_at is read as GMT with a literal 'Z'. On a parse failure time_ago is
        // cleared, so a recycled row does not keep its earlier text.
        SimpleDateFormat pub_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        pub_date_format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date post_pub_date = null;
        try {
            post_pub_date = pub_date_format.parse(doubt.created_at);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(post_pub_date != null){
            // The span is measured against the current clock, with abbreviated units; a
            // minResolution of 0 permits spans as small as seconds.
            String pretty_time = (String) DateUtils.getRelativeTimeSpanString(post_pub_date.getTime(), System.currentTimeMillis(), 0L, DateUtils.FORMAT_ABBREV_ALL);
            holder.time_ago.setText(pretty_time);
        }else{
            holder.time_ago.setText("");
        }

        holder.user_name.setText(doubt.user_name);

        // Badge visibility and like label are set on both branches because recycled rows keep
        // their earlier state.
        if(doubt.is_faculty){
            holder.faculty.setVisibility(View.VISIBLE);
        }else{
            holder.faculty.setVisibility(View.GONE);
        }

        if(doubt.is_liked) {
            holder.like_btn.setText("Liked");
        }else{
            holder.like_btn.setText("Like");
        }

        // The zoom click listener is attached only when an image exists; otherwise the view is
        // GONE, so nothing can be tapped.
        if(doubt.image != null && !doubt.image.isEmpty()) {

            holder.image.setVisibility(View.VISIBLE);
            Glide.with(holder.image.getContext()).load(doubt.image).into(holder.image);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImage(doubt.image);
                }
            });
        }
        else{
            holder.image.setVisibility(View.GONE);
        }

        if(doubt.pic_url != null && !doubt.pic_url.isEmpty()) {
            // The placeholder covers the load time; a missing URL gets the avatar directly.
            Glide.with(holder.user_image.getContext()).load(doubt.pic_url).placeholder(R.drawable.avatar).into(holder.user_image);
        }else{
            holder.user_image.setImageResource(R.drawable.avatar);
        }

        holder.like_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // likeDoubt returns true as soon as the request is queued, so the label and count
                // flip before any server reply; a failed reply flips them back.
                if(likeDoubt(doubt)){
                    // Only the label and the doubt's fields change here; upvotes_count is kept on
                    // the doubt, and no count view in this row shows it.
                    if(doubt.is_liked){
                        holder.like_btn.setText("Like");
                        doubt.is_liked = false;
                        doubt.upvotes_count -= 1;
                    }else{
                        holder.like_btn.setText("Liked");
                        doubt.is_liked = true;
                        doubt.upvotes_count += 1;
                    }
                }

            }
        });

        holder.reply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reply flow is handed to BatchCommentFragment's static postReply with the
                // doubt's id.
                BatchCommentFragment.postReply(doubt.id);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows rather than failing.
        if(doubts != null)
            return doubts.size();
        else
            return 0;
    }

    /**
     * Appends at the end and rebinds every row.
     */
    public void addItem(Doubt doubt) {
        doubts.add(doubt);
        notifyDataSetChanged();
    }

    /**
     * Sends the upvote asynchronously. A failed request undoes the local like change, and the
     * method always returns true.
     */
    public boolean likeDoubt(final Doubt doubt){
        int doubt_id = doubt.id;
        SyvolixService.getAPI().upvoteDoubt(doubt_id).enqueue(new Callback<AddaUpVoteResponseVO>() {
            @Override
            public void onResponse(Call<AddaUpVoteResponseVO> call, Response<AddaUpVoteResponseVO> response) {
                AddaUpVoteResponseVO result = response.body();
                // A non-2xx status undoes the like, just as a network failure does.
                if (!response.isSuccessful()) {
                    undoLike(doubt);
                }
            }

            @Override
            public void onFailure(Call<AddaUpVoteResponseVO> call, Throwable t) {
                undoLike(doubt);
            }

        });
        return true;
    }

    /**
     * Inverts whatever is_liked now holds, then moves the count to match: a tap that made a doubt
     * liked with 6 likes is undone to unliked with 5. notifyDataSetChanged rebinds the rows so the
     * label follows.
     */
    private void undoLike(Doubt doubt) {
        doubt.is_liked = !doubt.is_liked;
        doubt.upvotes_count += doubt.is_liked ? 1 : -1;
        notifyDataSetChanged();
    }

    /**
     * Shows image_url in a MyDialog-styled dialog built from zoom_image, whose PhotoView lets the
     * user pinch-zoom the Glide-loaded image. mContext has to be an activity context for the
     * dialog to show.
     */
    public void showImage(String image_url){

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialog);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.zoom_image,null);

        PhotoView image = mView.findViewById(R.id.image);

        Glide.with(image.getContext()).load(image_url).into(image);

        builder.setView(mView);
        builder.show();

    }

}
