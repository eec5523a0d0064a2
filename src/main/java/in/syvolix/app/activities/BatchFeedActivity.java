/*
 * Shows one batch feed item, fetched by the id passed in the launching intent, in one of two
 * layouts: a comment-style card that can carry an answerable poll, or a simpler post card.
 * onCreate binds every view and starts loadActivity, which fetches the item asynchronously and
 * fills the views in its response callback; pull-to-refresh runs the same fetch again. Tapping an
 * unanswered poll row calls submitOption, which rebuilds the rows from the server's reply. Reply
 * and view-replies taps open a comment dialog with the item's doubts. The fetched item lives in
 * the activity field, which click handlers read at tap time and which the like toggles and poll
 * submission change in place.
 */
package in.syvolix.app.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.PhotoView;

import de.hdodenhof.circleimageview.CircleImageView;

import in.syvolix.app.R;
import in.syvolix.app.fragments.BatchCommentFragment;
import in.syvolix.app.fragments.BatchFeedFragment;
import in.syvolix.app.models.BatchFeed;
import in.syvolix.app.models.BatchOption;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.requests.SubmitOptionRequestVO;
import in.syvolix.app.responses.BatchActivityResponseVO;
import in.syvolix.app.responses.SubmitOptionResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements BatchCommentListener so the comment dialog can route through showCommentPopUp, and
 * OnRefreshListener so a swipe gesture reaches onRefresh.
 */
public class BatchFeedActivity extends BaseLoggedInActivity implements BatchCommentFragment.BatchCommentListener,SwipeRefreshLayout.OnRefreshListener{
    SwipeRefreshLayout swipeRefreshLayout;
    TextView user_name,time_ago,message,post_mmessage,like_btn,reply_btn,view_replies,faculty,post_like_btn,post_reply_btn,post_replies;
    CircleImageView user_image,post_image;
    ImageView image;
    /**
     * Read from the intent extras in onCreate before the first fetch. The launching intent must
     * carry extras, because getExtras() returns null without them and the getInt call would then
     * throw; with extras present but no "activity_id" key, getInt yields 0.
     */
    public int activity_id;
    boolean refresh=false;

    /**
     * Null until the first successful response, then replaced on each reload. The anonymous click
     * handlers read this field when tapped, not when created, so after a refresh they act on the
     * newest item.
     */
    public BatchFeed activity;
    LinearLayout options_layout;
    RelativeLayout comments_view,batch_posts_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must be set before loadActivity at the end of onCreate, since the request is
        // built from it.
        this.activity_id = this.getIntent().getExtras().getInt("activity_id");
        setContentView(R.layout.batch_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Batch Feed");

        // All views are looked up before loadActivity runs, because its callback writes to them
        // and would otherwise hit null fields.
        comments_view=(RelativeLayout)findViewById(R.id.comments_view);
        batch_posts_view=(RelativeLayout)findViewById(R.id.tasks_view);
        user_image = (CircleImageView) findViewById(R.id.profile);
        user_name=(TextView)findViewById(R.id.user_name);
        time_ago=(TextView)findViewById(R.id.time_ago);
        message=(TextView)findViewById(R.id.message);
        post_mmessage=(TextView)findViewById(R.id.post_text);
        post_image=(CircleImageView)findViewById(R.id.post_image);
        like_btn=(TextView)findViewById(R.id.like_btn);
        post_like_btn=(TextView)findViewById(R.id.post_like_btn);
        reply_btn=(TextView)findViewById(R.id.reply_btn);
        post_reply_btn=(TextView)findViewById(R.id.post_reply_btn);
        view_replies=(TextView)findViewById(R.id.view_replies);
        post_replies=(TextView)findViewById(R.id.view_post_replies);
        image=(ImageView)findViewById(R.id.photo_view);
        faculty=(TextView)findViewById(R.id.faculty);
        options_layout=(LinearLayout)findViewById(R.id.options_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pulling down calls onRefresh, which reloads the item.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        loadActivity();
    }



    /**
     * Fetches the item by activity_id and renders it inside the callback, which Retrofit delivers
     * on the main thread on Android, so views can be touched directly. Each call rebinds every
     * text and listener, so it can be repeated on refresh. Every onResponse path and the onFailure
     * path end by stopping the refresh spinner.
     */
    public void loadActivity() {
        SyvolixService.getAPI().getBatchActivity(activity_id).enqueue(new Callback<BatchActivityResponseVO>() {
            @Override
            public void onResponse(Call<BatchActivityResponseVO> call, Response<BatchActivityResponseVO> response) {
                // The body is read only when checkForUpgrades returns true for this status code
                // and response; otherwise, or when the body is null, a generic error toast is
                // shown.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        BatchActivityResponseVO vo = response.body();
                        // Replaces the shared item, so later taps and poll submissions use the
                        // newly fetched object.
                        activity = vo.activity;
                        // Activity types 1 and 9 are shown as comments with options
                        if(activity.activity_type==1 ||activity.activity_type==9){
                            comments_view.setVisibility(View.VISIBLE);
                            batch_posts_view.setVisibility(View.GONE);

                            // New replies pass true for dontFocus, while the view-replies link
                            // below passes false.
                            reply_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BatchFeedActivity.this.showCommentPopUp(activity.doubts, activity.id, true);
                                }
                            });

                            // The poll area appears only when options is non-null and non-empty;
                            // otherwise it is hidden so rows from an earlier load can't stay
                            // visible.
                            if(activity.options != null && activity.options.size() > 0){
                                options_layout.setVisibility(View.VISIBLE);
                                // Clearing first keeps a refresh from stacking a second set of
                                // rows under the old ones.
                                options_layout.removeAllViews();
                                for (int i=0; i<activity.options.size(); i++){
                                    final BatchOption option = activity.options.get(i);
                                    // Inflating against options_layout without attaching gives the
                                    // row that parent's layout params, while the explicit addView
                                    // at the end of the loop does the attaching.
                                    View optionView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.question_post , options_layout , false);
                                    TextView option_label = (TextView) optionView.findViewById(R.id.option_label);
                                    ImageView option_image = (ImageView) optionView.findViewById(R.id.option_image);
                                    TextView option_text = (TextView) optionView.findViewById(R.id.option);
                                    TextView stats_text = (TextView) optionView.findViewById(R.id.stats);
                                    LinearLayout border_layout = (LinearLayout) optionView.findViewById(R.id.border);

                                    option_text.setText(option.option);
                                    option_text.setTextColor(Color.GRAY);

                                    // An answered poll shows percentages and gets no click
                                    // listener, so it can't be submitted again from here. An
                                    // unanswered poll shows only the option names and makes each
                                    // row tappable.
                                    if(activity.option_answered){
                                        stats_text.setVisibility(View.VISIBLE);
                                        // The percentage is shown as is with a spaced sign, so 40
                                        // appears as "40 %".
                                        stats_text.setText(option.percentage+" %");
                                        // Branch order decides the styling. If the user picked B,
                                        // B is wrong and has_option_answer is true, B gets the red
                                        // stop icon and the correct A gets the green tick. An
                                        // option that is both correct and picked fails the first
                                        // test and lands in the green branch. If has_option_answer
                                        // is false, the user's pick gets blue styling. Every
                                        // remaining option shows just its name label.
                                        if(option.user_answer && !option.is_correct && activity.has_option_answer){
                                            option_label.setVisibility(View.GONE);
                                            option_image.setVisibility(View.VISIBLE);
                                            option_image.setImageResource(R.drawable.stop);
                                            stats_text.setBackgroundResource(R.drawable.progress);
                                            border_layout.setBackgroundResource(R.drawable.border_red);
                                        }else if(option.is_correct){
                                            option_label.setVisibility(View.GONE);
                                            option_image.setVisibility(View.VISIBLE);
                                            option_image.setImageResource(R.drawable.success);
                                            stats_text.setBackgroundResource(R.drawable.progress1);
                                            border_layout.setBackgroundResource(R.drawable.border_green);
                                        }else if(option.user_answer && !activity.has_option_answer){
                                            option_label.setVisibility(View.VISIBLE);
                                            option_image.setVisibility(View.GONE);
                                            option_image.setImageResource(R.drawable.stop);
                                            option_label.setText(option.name);
                                            border_layout.setBackgroundResource(R.drawable.border_blue);
                                            option_label.setBackgroundResource(R.drawable.circle_blue);
                                            stats_text.setBackgroundResource(R.drawable.progress4);
                                        }else if(!option.is_correct){
                                            option_label.setVisibility(View.VISIBLE);
                                            option_image.setVisibility(View.GONE);
                                            option_label.setText(option.name);
                                        }
                                    }else {
                                        stats_text.setVisibility(View.GONE);
                                        option_label.setVisibility(View.VISIBLE);
                                        option_image.setVisibility(View.GONE);
                                        option_label.setText(option.name);

                                        optionView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Passes the item held in the field at tap time,
                                                // which submitOption then updates in place.
                                                submitOption(option.id, activity);
                                            }
                                        });

                                    }
                                    options_layout.addView(optionView);
                                }
                            }else{
                                options_layout.setVisibility(View.GONE);
                            }
                            // The two-argument fromHtml with a mode flag exists from API 24; older
                            // devices use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                message.setText(Html.fromHtml(activity.message, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                message.setText(Html.fromHtml(activity.message));
                            }
                            // The 'Z' is matched as literal text, not read as a zone, so the GMT
                            // time zone set next is what makes the timestamp count as UTC instead
                            // of device local time.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                            Date parsedDate = null;
                            // On a parse failure parsedDate stays null and time_ago keeps whatever
                            // text it had before.
                            try {
                                parsedDate = formatter.parse(activity.created_at);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            if (parsedDate != null) {
                                // Produces an abbreviated relative phrase measured against the
                                // current clock, with no minimum resolution, so even a few
                                // seconds' difference is expressed.
                                String date = (String) DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), System.currentTimeMillis(), 0L, DateUtils.FORMAT_ABBREV_RELATIVE);
                                time_ago.setText(date);
                            }

                            user_name.setText(activity.user_name);
                            // With a count of 3 the link reads "View Replies (3)"; with 0 it is
                            // hidden so no stale link or listener stays visible.
                            if (activity.replies_count > 0) {
                                view_replies.setVisibility(View.VISIBLE);
                                view_replies.setText("View Replies " + "(" + activity.replies_count + ")");
                                view_replies.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BatchFeedActivity.this.showCommentPopUp(activity.doubts, activity.id, false);
                                    }
                                });
                            } else {
                                view_replies.setVisibility(View.GONE);
                            }
                            if (activity.is_faculty) {
                                faculty.setVisibility(View.VISIBLE);

                            } else {
                                faculty.setVisibility(View.GONE);
                            }

                            if (activity.is_liked) {
                                like_btn.setText("Liked");
                            } else {
                                like_btn.setText("Like");
                            }

                            // The local like state flips only when
                            // BatchFeedFragment.upvoteActivity returns true. For example, an item
                            // not yet liked with 10 upvotes becomes "Liked" with 11, and a second
                            // successful tap returns it to "Like" with 10.
                            like_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (BatchFeedFragment.upvoteActivity(activity.id)) {
                                        if (activity.is_liked) {
                                            like_btn.setText("Like");
                                            activity.is_liked = false;
                                            activity.upvotes_count = activity.upvotes_count - 1;
                                        } else {
                                            like_btn.setText("Liked");
                                            activity.is_liked = true;
                                            activity.upvotes_count = activity.upvotes_count + 1;
                                        }
                                    }
                                }
                            });

                            // A null or empty pic_url falls back to the default avatar; otherwise
                            // the avatar drawable is shown as a placeholder while the remote
                            // picture loads.
                            if (activity.pic_url != null && !activity.pic_url.isEmpty()) {
                                Glide.with(user_image.getContext())
                                        .load(activity.pic_url).placeholder(R.drawable.avatar)
                                        .into(user_image);
                            } else {
                                Glide.with(user_image.getContext())
                                        .load(R.drawable.avatar)
                                        .into(user_image);
                            }
                            // Shows the attached image and makes it tappable to open the zoom
                            // dialog; without an image the view is hidden so an earlier picture
                            // can't linger after a refresh.
                            if (activity.image != null && !activity.image.isEmpty()) {
                                image.setVisibility(View.VISIBLE);
                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showImage(activity.image);
                                    }
                                });
                                // Loads through the application context, which ties the Glide
                                // request to the application's lifetime rather than this screen's,
                                // and sets the decoded bitmap by hand through a SimpleTarget.
                                Glide
                                        .with(getApplicationContext())
                                        .load(activity.image)
                                        .asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                int width = resource.getWidth();
                                                int height = resource.getHeight();
                                                image.setImageBitmap(resource);
                                            }
                                        });
                            } else {
                                image.setVisibility(View.GONE);
                            }
                        }else{
                            // Every other activity type uses the post card. The poll area is
                            // hidden, and the message goes through the single-argument fromHtml on
                            // all API levels.
                            comments_view.setVisibility(View.GONE);
                            batch_posts_view.setVisibility(View.VISIBLE);
                            options_layout.setVisibility(View.GONE);
                            post_mmessage.setText(Html.fromHtml(activity.message));
                            post_reply_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BatchFeedActivity.this.showCommentPopUp(activity.doubts, activity.id, true);
                                }
                            });
                            // Same reply-count rule as the comment card: the link appears only
                            // when replies_count is above 0.
                            if(activity.replies_count>0){
                                post_replies.setVisibility(View.VISIBLE);
                                post_replies.setText("View Replies "+"("+activity.replies_count+")");
                                post_replies.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BatchFeedActivity.this.showCommentPopUp(activity.doubts, activity.id, false);
                                    }
                                });
                            }else{
                                post_replies.setVisibility(View.GONE);
                            }
                            if (activity.is_liked) {
                                post_like_btn.setText("Liked");
                            } else {
                                post_like_btn.setText("Like");
                            }
                            // Same success-gated like toggle as the comment card, updating this
                            // card's label instead.
                            post_like_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (BatchFeedFragment.upvoteActivity(activity.id)) {
                                        if (activity.is_liked) {
                                            post_like_btn.setText("Like");
                                            activity.is_liked = false;
                                            activity.upvotes_count = activity.upvotes_count-1;
                                        } else {
                                            post_like_btn.setText("Liked");
                                            activity.is_liked = true;
                                            activity.upvotes_count = activity.upvotes_count+1;
                                        }
                                    }
                                }
                            });
                            // Without a picture URL the post card shows the exam drawable rather
                            // than an avatar.
                            if(activity.pic_url!=null && !activity.pic_url.isEmpty()) {
                                Glide.with(post_image.getContext())
                                        .load(activity.pic_url)
                                        .into(post_image);
                            }
                            else{
                                post_image.setImageResource(R.drawable.exam);
                            }

                        }

                    } else {
                        Toast.makeText(BatchFeedActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BatchFeedActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
                // Runs after every onResponse outcome, success or error, so a pull-to-refresh
                // spinner never stays on.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<BatchActivityResponseVO> call, Throwable t) {
                // A network failure only stops the spinner; no message is shown and the views keep
                // their previous content.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public void showCommentPopUp(List<Doubt> comments, int activityId, boolean dontFocus) {
        BatchCommentFragment.showDialog(getFragmentManager(), comments, activityId, dontFocus, this.getApplicationContext());
    }

    /**
     * Sends the chosen option id together with the item's id. Only a response whose body and
     * options are both non-null changes anything; a null body or option list leaves the rows as
     * they were. A network failure shows the error toast.
     */
    public void submitOption(final int option_id, final BatchFeed activity) {
        SubmitOptionRequestVO request = new SubmitOptionRequestVO(option_id, activity.id);
        SyvolixService.getAPI().submitOption(request).enqueue(new Callback<SubmitOptionResponseVO>() {
            @Override
            public void onResponse(Call<SubmitOptionResponseVO> call, Response<SubmitOptionResponseVO> response) {
                SubmitOptionResponseVO vo = response.body();
                if (vo != null && vo.options != null) {
                    // Marks the poll answered locally so a later redraw from this object shows
                    // results. The rows below are built from the response's options, which the
                    // activity takes.
                    activity.option_answered = true;
                    activity.options = vo.options;
                    activity.has_option_answer = vo.has_answer;

                    // The rebuilt rows get no click listeners, so once the server accepts an
                    // answer the poll can't be answered again from this screen.
                    options_layout.setVisibility(View.VISIBLE);
                    options_layout.removeAllViews();
                    for (int i=0; i<activity.options.size(); i++){
                        final BatchOption option = activity.options.get(i);
                        View optionView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.question_post , options_layout, false);
                        TextView option_label = (TextView) optionView.findViewById(R.id.option_label);
                        ImageView option_image = (ImageView) optionView.findViewById(R.id.option_image);
                        TextView option_text = (TextView) optionView.findViewById(R.id.option);
                        TextView stats_text = (TextView) optionView.findViewById(R.id.stats);
                        LinearLayout border_layout = (LinearLayout) optionView.findViewById(R.id.border);
                        // Every row shows its percentage, since the poll is now answered.
                        option_text.setTextColor(Color.GRAY);
                        option_text.setText(option.option);
                        stats_text.setVisibility(View.VISIBLE);
                        stats_text.setText(option.percentage+" %");
                        // The user's pick is found by matching the submitted option_id against
                        // each option id, not by a user_answer flag. If the user sent 7, option 7
                        // is wrong and has_answer is true, option 7 turns red and the correct
                        // option turns green.
                        if(option_id == option.id && !option.is_correct && vo.has_answer){
                            option_label.setVisibility(View.GONE);
                            option_image.setVisibility(View.VISIBLE);
                            option_image.setImageResource(R.drawable.stop);
                            stats_text.setBackgroundResource(R.drawable.progress);
                            border_layout.setBackgroundResource(R.drawable.border_red);
                        }else if(option.is_correct){
                            option_label.setVisibility(View.GONE);
                            option_image.setVisibility(View.VISIBLE);
                            option_image.setImageResource(R.drawable.success);
                            stats_text.setBackgroundResource(R.drawable.progress1);
                            border_layout.setBackgroundResource(R.drawable.border_green);
                        } else if(option_id == option.id && !vo.has_answer){
                            option_label.setVisibility(View.VISIBLE);
                            option_image.setVisibility(View.GONE);
                            option_label.setText(option.name);
                            border_layout.setBackgroundResource(R.drawable.border_blue);
                            option_label.setBackgroundResource(R.drawable.circle_blue);
                            stats_text.setBackgroundResource(R.drawable.progress4);
                        } else {
                            option_label.setVisibility(View.VISIBLE);
                            option_image.setVisibility(View.GONE);
                            option_label.setText(option.name);
                        }
                        options_layout.addView(optionView);
                    }
                }
            }

            @Override
            public void onFailure(Call<SubmitOptionResponseVO> call, Throwable t) {
                Toast.makeText(BatchFeedActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        // Returns true for every item, so all menu selections count as handled here.
        return true;
    }

    /**
     * Opens the image full size in a dialog using the MyDialog style. The zoom layout is inflated
     * with no parent because the dialog supplies its own container, and the PhotoView provides
     * pinch-zoom.
     */
    public void showImage(String url) {
        //Creating the instance of AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(BatchFeedActivity.this,R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(BatchFeedActivity.this);
        View dialogView = inflater.inflate(R.layout.zoom_image, null);
        PhotoView photoView = (PhotoView) dialogView.findViewById(R.id.image);
        Glide.with(photoView.getContext())
                .load(url)
                .into(photoView);
        builder.setView(dialogView);
        // show() both builds and displays the dialog; it is dismissed through normal dialog
        // interaction, since no reference to it is kept.
        AlertDialog b = builder.show();
    }




    @Override
    public void onRefresh() {
        // Turns the spinner on and reloads; loadActivity's callbacks turn it off again on both
        // success and failure.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        loadActivity();
    }
}
