/*
 * Shows a list of Doubt replies in a RecyclerView, one batch_reply row each, with HTML text,
 * relative time, author, faculty badge, avatar and an optional image that opens a zoom dialog. A
 * like tap flips is_liked and upvotes_count on the Doubt at once, while likeDoubt sends the upvote
 * in the background. If that request fails or returns a non-2xx status, revertLike flips the model
 * back and rebinds the rows so the label follows. addItem appends new replies to the end of the
 * shared list.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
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

public class BatchRepliesAdapter extends RecyclerView.Adapter<BatchRepliesAdapter.DataObjectHolder> {

    /**
     * Held by reference from the constructor, so addItem appends to the caller's list. A null list
     * counts as empty in getItemCount.
     */
    private List<Doubt> doubts;
    private int parent_id;
    /**
     * Context of the activity that constructed this adapter.
     */
    private Context mContext;

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        CircleImageView user_image;
        TextView user_name, time_ago, message, faculty;
        TextView like_btn;
        ImageView image;

        public DataObjectHolder(View itemView) {
            super(itemView);

            user_image = (CircleImageView) itemView.findViewById(R.id.profile);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            time_ago = (TextView) itemView.findViewById(R.id.time_ago);
            message = (TextView) itemView.findViewById(R.id.message);
            like_btn = (TextView) itemView.findViewById(R.id.like_btn);
            faculty = (TextView) itemView.findViewById(R.id.faculty);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    public BatchRepliesAdapter(List<Doubt> doubts, Context activity, int parent_id) {
        this.doubts = doubts;
        this.mContext = activity;
        this.parent_id = parent_id;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.batch_reply, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        final Doubt doubt = doubts.get(position);

        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT needs API 24 (N). Older devices
        // fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.message.setText(Html.fromHtml(doubt.doubt_text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.message.setText(Html.fromHtml(doubt.doubt_text));
        }

        // Requires millisecond precision, as in .SSS before the Z. A timestamp without fractional
        // seconds fails to parse, and time_ago is then cleared.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The quoted 'Z' is only a literal, so the zone is set to GMT explicitly to read the time
        // as UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;

        try {
            date = dateFormat.parse(doubt.created_at);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            CharSequence time_ago = android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), 0L, android.text.format.DateUtils.FORMAT_ABBREV_MONTH);

            holder.time_ago.setText(time_ago);
        } else {
            holder.time_ago.setText("");
        }

        holder.user_name.setText(doubt.user_name);

        // The faculty badge is set either way so recycled rows do not keep an earlier reply's
        // badge.
        if (doubt.is_faculty == true) {
            holder.faculty.setVisibility(View.VISIBLE);
        } else {
            holder.faculty.setVisibility(View.GONE);
        }

        if (doubt.is_liked) {
            holder.like_btn.setText("Liked");
        } else {
            holder.like_btn.setText("Like");
        }

        // With no image the view is hidden, which also makes any listener left from an earlier
        // bind unreachable.
        if (doubt.image != null && !doubt.image.isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(holder.image.getContext()).load(doubt.image).into(holder.image);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImage(doubt.image);
                }
            });
        } else {
            holder.image.setVisibility(View.GONE);
        }


        if (doubt.pic_url != null && !doubt.pic_url.isEmpty()) {
            // Glide shows the avatar drawable while the profile picture loads. The else branch
            // resets it for recycled rows.
            Glide.with(holder.user_image.getContext()).load(doubt.pic_url).placeholder(R.drawable.avatar).into(holder.user_image);
        } else {
            holder.user_image.setImageResource(R.drawable.avatar);
        }

        holder.like_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // likeDoubt always returns true before the request completes, so this toggle
                // always runs. The label and model are reverted if the request fails.
                if (likeDoubt(doubt)) {
                    if (doubt.is_liked) {
                        holder.like_btn.setText("Like");
                        doubt.is_liked = false;
                        doubt.upvotes_count--;
                    } else {
                        holder.like_btn.setText("Liked");
                        doubt.is_liked = true;
                        doubt.upvotes_count++;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (doubts != null) {
            return doubts.size();
        }
        return 0;
    }

    /**
     * Appends at the end, and notifyDataSetChanged rebinds every row rather than animating the one
     * insert.
     */
    public void addItem(Doubt doubt) {
        doubts.add(doubt);
        notifyDataSetChanged();
    }

    /**
     * Fires the upvote request asynchronously. The response body is read but not used, and
     * failures revert the like toggle.
     */
    public boolean likeDoubt(final Doubt doubt) {

        // Retrofit on Android runs these callbacks on the main thread, which revertLike needs for
        // notifyDataSetChanged.
        SyvolixService.getAPI().upvoteDoubt(doubt.id).enqueue(new Callback<AddaUpVoteResponseVO>() {
            @Override
            public void onResponse(Call<AddaUpVoteResponseVO> call, Response<AddaUpVoteResponseVO> response) {
                AddaUpVoteResponseVO upVoteResponseVO = response.body();
                // Only the HTTP status is checked. A 2xx response keeps the optimistic toggle
                // whatever its body holds.
                if (!response.isSuccessful()) {
                    revertLike(doubt);
                }
            }

            @Override
            public void onFailure(Call<AddaUpVoteResponseVO> call, Throwable t) {
                revertLike(doubt);
            }
        });
        return true;
    }

    /**
     * Flips the same two fields as the click toggle, which undoes it. For example, an unliked
     * doubt with 4 upvotes becomes liked with 5 on tap, and goes back to unliked with 4 on
     * failure. notifyDataSetChanged then rebinds the rows so the label matches the model again.
     */
    private void revertLike(Doubt doubt) {
        if (doubt.is_liked) {
            doubt.is_liked = false;
            doubt.upvotes_count--;
        } else {
            doubt.is_liked = true;
            doubt.upvotes_count++;
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a MyDialog-styled dialog around a PhotoView and loads the URL into it with Glide,
     * inflating with a null root because the dialog provides the parent.
     */
    public void showImage(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialog);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.zoom_image, null);

        PhotoView image = (PhotoView) view.findViewById(R.id.image);

        Glide.with(image.getContext()).load(url).into(image);

        builder.setView(view);

        builder.show();
    }

}
