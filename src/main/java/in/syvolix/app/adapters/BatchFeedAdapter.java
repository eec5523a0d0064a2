/*
 * Binds a list of BatchFeed items into a RecyclerView, where each inflated row holds two
 * containers and shows just one of them: a comment/question view for activity types 1 and 9, and a
 * post view for every other type. A question item with options gets one inflated row per option.
 * Before an answer these rows are clickable choices, and afterwards they show percentages and
 * correct, wrong or chosen styling. Tapping a choice goes through submitOption, which redraws the
 * same holder from the server's options. Like taps go through BatchFeedFragment.upvoteActivity,
 * reply taps open BatchCommentFragment through showCommentPopUp, and postComment sends a new
 * doubt.
 */
package in.syvolix.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import de.hdodenhof.circleimageview.CircleImageView;

import in.syvolix.app.R;
import in.syvolix.app.fragments.BatchCommentFragment;
import in.syvolix.app.fragments.BatchFeedFragment;
import in.syvolix.app.models.BatchFeed;
import in.syvolix.app.models.BatchOption;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.requests.AskDoubtRequestVO;
import in.syvolix.app.requests.SubmitOptionRequestVO;
import in.syvolix.app.responses.AskDoubtResponseVO;
import in.syvolix.app.responses.SubmitOptionResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements BatchCommentFragment.BatchCommentListener through showCommentPopUp, which every reply
 * and view-replies tap in this adapter also calls directly.
 */
public class BatchFeedAdapter extends RecyclerView.Adapter<BatchFeedAdapter.DataObjectHolder> implements BatchCommentFragment.BatchCommentListener {

    /**
     * Held by reference from the constructor, not copied, so addItem inserts into the caller's
     * list. getItemCount treats a null list as empty.
     */
    private ArrayList<BatchFeed> batch_feed;
    /**
     * The context this adapter was built with. showCommentPopUp casts it to Activity, so it must
     * be an Activity context.
     */
    private Context mContext;

    /**
     * Caches the views of activity_batchfeed. Both the comment views and the post views exist in
     * every row, and onBindViewHolder decides which container is visible.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        CircleImageView user_image, post_image;
        TextView user_name, time_ago, message, faculty, post_mmessage;
        TextView like_btn, post_like_btn, reply_btn, post_reply_btn, view_replies, post_replies;
        RelativeLayout comments_view, batch_posts_view;
        ImageView image;
        LinearLayout options_layout;

        public DataObjectHolder(View itemView) {
            super(itemView);

            comments_view = (RelativeLayout) itemView.findViewById(R.id.comments_view);
            // The post container is looked up under the id tasks_view.
            batch_posts_view = (RelativeLayout) itemView.findViewById(R.id.tasks_view);
            user_image = (CircleImageView) itemView.findViewById(R.id.profile);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            time_ago = (TextView) itemView.findViewById(R.id.time_ago);
            message = (TextView) itemView.findViewById(R.id.message);
            post_mmessage = (TextView) itemView.findViewById(R.id.post_text);
            post_image = (CircleImageView) itemView.findViewById(R.id.post_image);
            like_btn = (TextView) itemView.findViewById(R.id.like_btn);
            post_like_btn = (TextView) itemView.findViewById(R.id.post_like_btn);
            reply_btn = (TextView) itemView.findViewById(R.id.reply_btn);
            post_reply_btn = (TextView) itemView.findViewById(R.id.post_reply_btn);
            view_replies = (TextView) itemView.findViewById(R.id.view_replies);
            post_replies = (TextView) itemView.findViewById(R.id.view_post_replies);
            image = (ImageView) itemView.findViewById(R.id.photo_view);
            faculty = (TextView) itemView.findViewById(R.id.faculty);
            options_layout = (LinearLayout) itemView.findViewById(R.id.options_layout);
        }
    }

    /**
     * The context is used to inflate option rows, for toasts and dialogs, and for the Activity
     * cast in showCommentPopUp.
     */
    public BatchFeedAdapter(ArrayList<BatchFeed> batch_feed, Context activity) {
        this.batch_feed = batch_feed;
        this.mContext = activity;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_batchfeed, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        // Listeners capture this same list object, so like toggles and submitOption results stay
        // on it and show again on later binds.
        final BatchFeed activity = batch_feed.get(position);
        // Types 1 and 9 share the comment layout, and any other type falls through to the post
        // branch below.
        if (activity.activity_type == 1 || activity.activity_type == 9) {
            holder.comments_view.setVisibility(View.VISIBLE);
            holder.batch_posts_view.setVisibility(View.GONE);

            holder.reply_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reply button passes focus true and view-replies passes false. That flag
                    // is the only difference in how the two open the dialog.
                    showCommentPopUp(activity.doubts, activity.id, true);
                }
            });

            // A null or empty options list hides the options block completely.
            if (activity.options != null && activity.options.size() > 0) {

                holder.options_layout.setVisibility(View.VISIBLE);
                // Cleared first because a reused holder still has the rows of its last bind.
                holder.options_layout.removeAllViews();

                for (int i = 0;i < activity.options.size();i++) {

                    final BatchOption option = activity.options.get(i);

                    // The parent is passed only for layout params. The row is attached later by
                    // addView.
                    View v = LayoutInflater.from(mContext).inflate(R.layout.question_post, holder.options_layout, false);

                    TextView option_label = (TextView) v.findViewById(R.id.option_label);
                    TextView option_text = (TextView) v.findViewById(R.id.option);
                    ImageView option_image = (ImageView) v.findViewById(R.id.option_image);
                    TextView stats = (TextView) v.findViewById(R.id.stats);
                    LinearLayout border = (LinearLayout) v.findViewById(R.id.border);

                    option_text.setText(option.option);

                    // Once answered, every row shows its percentage and takes one of four styles,
                    // tested in order. For example, if the user picked B, C is correct and
                    // has_option_answer is true, then B turns red with the stop icon, C turns
                    // green with the success icon, and A keeps its plain label.
                    if (activity.option_answered == true) {
                        stats.setVisibility(View.VISIBLE);
                        stats.setText(option.percentage + " %");
                        // A user who picked the correct option skips this branch because
                        // is_correct is true, and that row gets the green style below.
                        if (option.user_answer == true && option.is_correct == false && activity.has_option_answer) {
                            option_image.setVisibility(View.VISIBLE);
                            option_label.setVisibility(View.GONE);
                            stats.setBackgroundResource(R.drawable.progress);
                            option_image.setImageResource(R.drawable.stop);
                            border.setBackgroundResource(R.drawable.border_red);
                        } else if (option.is_correct) {
                            option_image.setVisibility(View.VISIBLE);
                            option_label.setVisibility(View.GONE);
                            option_image.setImageResource(R.drawable.success);
                            stats.setBackgroundResource(R.drawable.progress1);
                            border.setBackgroundResource(R.drawable.border_green);
                        } else if (option.user_answer == true && activity.has_option_answer == false) {
                            option_label.setVisibility(View.VISIBLE);
                            option_image.setVisibility(View.GONE);
                            option_label.setText(option.name);
                            border.setBackgroundResource(R.drawable.border_blue);
                            option_label.setBackgroundResource(R.drawable.circle_blue);
                            stats.setBackgroundResource(R.drawable.progress4);
                        } else {
                            option_label.setVisibility(View.VISIBLE);
                            option_image.setVisibility(View.GONE);
                            option_label.setText(option.name);
                        }
                    } else {
                        stats.setVisibility(View.GONE);
                        option_label.setVisibility(View.VISIBLE);
                        option_image.setVisibility(View.GONE);
                        option_label.setText(option.name);

                        // Only unanswered rows get a click listener. After a successful
                        // submitOption, the rows are rebuilt without one.
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                submitOption(option.id, activity, holder);

                            }
                        });
                    }

                    holder.options_layout.addView(v);
                }

            } else {
                // Hidden here so a recycled holder that had options from an earlier item does not
                // show them.
                holder.options_layout.setVisibility(View.GONE);
            }

            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT needs API 24 (N). Older
            // devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.message.setText(Html.fromHtml(activity.message, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.message.setText(Html.fromHtml(activity.message));
            }

            // The quoted 'Z' is a literal, not a zone pattern. Values must have whole seconds and
            // nothing between ss and Z, so a value with fractional seconds fails to parse here.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // Because the Z is only a literal, the zone is set to GMT explicitly so the timestamp
            // is read as UTC.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = null;

            try {
                date = dateFormat.parse(activity.created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {
                // The span is measured against the current clock. A minimum resolution of 0 lets
                // very recent items be reported in seconds.
                CharSequence time_ago = android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), 0L, android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
                holder.time_ago.setText(time_ago);
            }

            holder.user_name.setText(activity.user_name);

            // The view-replies link appears only when replies_count is above 0. Otherwise it is
            // hidden, so a listener left from an earlier bind cannot be tapped.
            if (activity.replies_count > 0) {
                holder.view_replies.setVisibility(View.VISIBLE);
                holder.view_replies.setText("View Replies (" + activity.replies_count + ")");
                holder.view_replies.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCommentPopUp(activity.doubts, activity.id, false);
                    }
                });
            } else {
                holder.view_replies.setVisibility(View.GONE);
            }

            if (activity.is_faculty == true) {
                holder.faculty.setVisibility(View.VISIBLE);
            } else {
                holder.faculty.setVisibility(View.GONE);
            }

            if (activity.is_liked) {
                holder.like_btn.setText("Liked");
            } else {
                holder.like_btn.setText("Like");
            }

            // The label and model are flipped only when upvoteActivity returns true. upvotes_count
            // is adjusted on the model, but no view in this adapter displays it.
            holder.like_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BatchFeedFragment.upvoteActivity(activity.id)) {
                        if (activity.is_liked) {
                            holder.like_btn.setText("Like");
                            activity.is_liked = false;
                            activity.upvotes_count--;
                        } else {
                            holder.like_btn.setText("Liked");
                            activity.is_liked = true;
                            activity.upvotes_count++;
                        }
                    }
                }
            });

            // Glide shows the avatar drawable while loading. With no URL the avatar is set
            // directly so a recycled holder does not keep the previous user's picture.
            if (activity.pic_url != null && !activity.pic_url.isEmpty()) {
                Glide.with(holder.user_image.getContext()).load(activity.pic_url).placeholder(R.drawable.avatar).into(holder.user_image);
            } else {
                holder.user_image.setImageResource(R.drawable.avatar);
            }

            // An empty or null image hides the photo view. A non-empty one is loaded and opens the
            // zoom dialog on tap.
            if (activity.image != null && !activity.image.isEmpty()) {
                holder.image.setVisibility(View.VISIBLE);
                Glide.with(holder.image.getContext()).load(activity.image).into(holder.image);

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImage(activity.image);
                    }
                });
            } else {
                holder.image.setVisibility(View.GONE);
            }

        } else {
            // The post branch hides the options block whatever the item's options are.
            holder.comments_view.setVisibility(View.GONE);
            holder.batch_posts_view.setVisibility(View.VISIBLE);
            holder.options_layout.setVisibility(View.GONE);
            // Unlike the comment branch, this always uses the single-argument fromHtml, whatever
            // the API level.
            holder.post_mmessage.setText(Html.fromHtml(activity.message));

            if (activity.replies_count > 0) {
                holder.post_replies.setVisibility(View.VISIBLE);
                holder.post_replies.setText("View Replies (" + activity.replies_count + ")");
                holder.post_replies.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCommentPopUp(activity.doubts, activity.id, false);
                    }
                });
            } else {
                holder.post_replies.setVisibility(View.GONE);
            }

            if (activity.is_liked) {
                holder.post_like_btn.setText("Liked");
            } else {
                holder.post_like_btn.setText("Like");
            }

            holder.post_like_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BatchFeedFragment.upvoteActivity(activity.id)) {
                        if (activity.is_liked) {
                            holder.post_like_btn.setText("Like");
                            activity.is_liked = false;
                            activity.upvotes_count--;
                        } else {
                            holder.post_like_btn.setText("Liked");
                            activity.is_liked = true;
                            activity.upvotes_count++;
                        }
                    }
                }
            });

            if (activity.pic_url != null && !activity.pic_url.isEmpty()) {
                // No placeholder is set here. The exam drawable is used only when pic_url is null
                // or empty.
                Glide.with(holder.post_image.getContext()).load(activity.pic_url).into(holder.post_image);
            } else {
                holder.post_image.setImageResource(R.drawable.exam);
            }

            holder.post_reply_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the comment branch's reply button, this opens the dialog with focus
                    // true.
                    showCommentPopUp(activity.doubts, activity.id, true);
                }
            });

        }
    }

    /**
     * Sends the chosen option and, on a body with non-null options, marks the activity answered
     * and redraws every option row. The rows are rebuilt from the response's options, which the
     * activity takes. A failure or empty body leaves the rows as they were.
     */
    public void submitOption(final int option_id, final BatchFeed activity, final DataObjectHolder holder) {
        // The request carries the chosen option id and the activity id. Retrofit on Android
        // delivers this callback on the main thread, so it can touch the views directly.
        SyvolixService.getAPI().submitOption(new SubmitOptionRequestVO(option_id, activity.id)).enqueue(new Callback<SubmitOptionResponseVO>() {
            @Override
            public void onResponse(Call<SubmitOptionResponseVO> call, Response<SubmitOptionResponseVO> response) {
                SubmitOptionResponseVO submitOptionResponseVO = response.body();
                if (submitOptionResponseVO != null && submitOptionResponseVO.options != null) {
                    // Setting option_answered makes later binds through onBindViewHolder draw the
                    // answered styling from the stored options.
                    activity.option_answered = true;
                    activity.options = submitOptionResponseVO.options;
                    activity.has_option_answer = submitOptionResponseVO.has_answer;
                    holder.options_layout.setVisibility(View.VISIBLE);
                    holder.options_layout.removeAllViews();
                    // The same four styles as onBindViewHolder apply, but the user's pick is found
                    // by comparing with option_id rather than reading user_answer. For example,
                    // tapping option id 12 when the response marks id 14 correct gives row 12 red,
                    // row 14 green, and the rest plain.
                    for (int i = 0;i < activity.options.size();i++) {

                        final BatchOption option = activity.options.get(i);

                        View v = LayoutInflater.from(mContext).inflate(R.layout.question_post, holder.options_layout, false);

                        TextView option_label = (TextView) v.findViewById(R.id.option_label);
                        ImageView option_image = (ImageView) v.findViewById(R.id.option_image);
                        TextView option_text = (TextView) v.findViewById(R.id.option);
                        TextView stats = (TextView) v.findViewById(R.id.stats);
                        LinearLayout border = (LinearLayout) v.findViewById(R.id.border);

                        option_text.setText(option.option);
                        stats.setVisibility(View.VISIBLE);
                        // Percentages are shown on every row right away, since the response always
                        // counts as answered.
                        stats.setText(option.percentage + " %");

                        if (option_id == option.id && option.is_correct == false && submitOptionResponseVO.has_answer) {
                            option_label.setVisibility(View.GONE);
                            option_image.setVisibility(View.VISIBLE);
                            option_image.setImageResource(R.drawable.stop);
                            stats.setBackgroundResource(R.drawable.progress);
                            border.setBackgroundResource(R.drawable.border_red);
                        } else if (option.is_correct == true) {
                            option_label.setVisibility(View.GONE);
                            option_image.setVisibility(View.VISIBLE);
                            option_image.setImageResource(R.drawable.success);
                            stats.setBackgroundResource(R.drawable.progress1);
                            border.setBackgroundResource(R.drawable.border_green);
                        } else if (option_id == option.id && submitOptionResponseVO.has_answer == false) {
                            option_label.setVisibility(View.VISIBLE);
                            option_image.setVisibility(View.GONE);
                            option_label.setText(option.name);
                            border.setBackgroundResource(R.drawable.border_blue);
                            option_label.setBackgroundResource(R.drawable.circle_blue);
                            stats.setBackgroundResource(R.drawable.progress4);
                        } else {
                            option_label.setVisibility(View.VISIBLE);
                            option_image.setVisibility(View.GONE);
                            option_label.setText(option.name);
                        }

                        holder.options_layout.addView(v);
                    }
                }
            }

            // A failed request changes nothing, so the rows stay clickable and the user can tap
            // again.
            @Override
            public void onFailure(Call<SubmitOptionResponseVO> call, Throwable t) {

            }
        });
    }

    /**
     * Opens a dialog in the MyDialog style around a PhotoView, which supports pinch zoom, and
     * loads the URL into it with Glide. The layout is inflated with a null root because the dialog
     * supplies the parent.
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

    /**
     * Disables the submit button while a request is pending. parent is sent as the new doubt's
     * parent id, with the other request fields fixed as shown.
     */
    public void postComment(final ImageView submitComment, final EditText comment, final int parent) {

        submitComment.setEnabled(false);

        String doubt_text = comment.getText().toString();

        // getText().toString() gives the typed text, and the trim check rejects input made only of
        // whitespace as well as empty input.
        if (doubt_text == null || doubt_text.equals("") || doubt_text.trim().length() == 0) {

            Toast.makeText(mContext, "Doubt should not be empty", Toast.LENGTH_LONG).show();
            submitComment.setEnabled(true);
        } else {
            AskDoubtRequestVO askDoubtRequestVO = new AskDoubtRequestVO(doubt_text, parent, "Batch", 0, 0, "Batch",
                    "cat", null);

            SyvolixService.getAPI().askdoubt(askDoubtRequestVO).enqueue(new Callback<AskDoubtResponseVO>() {
                @Override
                public void onResponse(Call<AskDoubtResponseVO> call, Response<AskDoubtResponseVO> response) {
                    Log.d("MainActivity", "Status Code = " + response.code());
                    AskDoubtResponseVO askDoubtResponseVO = response.body();

                    // Success needs both an HTTP 2xx status and the body's own success flag.
                    // Anything else shows the something_wrong string and re-enables the button.
                    if (response.isSuccessful() && askDoubtResponseVO.success) {

                        // Top-level and child doubts get the same toast and the same re-enable.
                        if (askDoubtResponseVO.doubt.parent != 0) {
                            Toast.makeText(mContext, "Your doubt submitted", Toast.LENGTH_LONG).show();
                            submitComment.setEnabled(true);
                        } else {
                            Toast.makeText(mContext, "Your doubt submitted", Toast.LENGTH_LONG).show();
                            submitComment.setEnabled(true);
                        }

                    } else {
                        Toast.makeText(mContext, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        submitComment.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<AskDoubtResponseVO> call, Throwable t) {
                    // A network failure shows the same generic error toast as a rejected response.
                    Toast.makeText(mContext, R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (batch_feed != null) {
            return batch_feed.size();
        }
        return 0;
    }

    /**
     * Inserts at the top, and notifyItemInserted(0) animates just that row instead of rebinding
     * the whole list. batch_feed must not be null here.
     */
    public void addItem(BatchFeed batchFeed) {
        batch_feed.add(0, batchFeed);
        notifyItemInserted(0);
    }

    @Override
    public void showCommentPopUp(List<Doubt> doubts, int doubt_id, boolean focus) {
        // mContext must be an Activity. The framework getFragmentManager is used, not the androidx
        // one.
        BatchCommentFragment.showDialog(((Activity) mContext).getFragmentManager(), doubts, doubt_id, focus, mContext);
    }

}
