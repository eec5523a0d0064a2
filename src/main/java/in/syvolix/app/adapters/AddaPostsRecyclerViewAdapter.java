/*
 * Shows a paged list of question cards, where a null entry in the dataset is drawn as a loading
 * spinner row instead of a card. When the RecyclerView uses a LinearLayoutManager, the constructor
 * adds a scroll listener. That listener calls onLoadMoreListener once the last visible position
 * comes within visibleThreshold of the item count. It then sets loading, which blocks further
 * calls until setLoaded clears it. Binding fills the counts and faculty badge, strips image tags
 * from the question HTML and parses the publish time. It also wires the like, follow, answer and
 * open-post clicks. The list passed to the constructor is held directly, and addItem, addItems and
 * deleteItem change it and notify the RecyclerView.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;

import in.syvolix.app.OnLoadMoreListener;
import in.syvolix.app.R;
import in.syvolix.app.activities.AddaAnswerActivity;
import in.syvolix.app.activities.AddaPostActivity;
import in.syvolix.app.fragments.AddaFragment;
import in.syvolix.app.responses.AddaHomeResponseVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class AddaPostsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String LOG_TAG = "AddaPostsRecyclerViewAdapter";
    private ArrayList<AddaHomeResponseVO.AddaQuestion> mDataset;
    /**
     * Static, so every instance of this adapter shares one listener; setOnItemClickListener on any
     * instance replaces it for all of them.
     */
    private static MyClickListener myClickListener;
    /**
     * View type codes returned by getItemViewType: a non-null entry gets VIEW_QUESTION (1), a null
     * entry VIEW_PROG (0).
     */
    private int VIEW_QUESTION = 1;
    private int VIEW_PROG = 0;

    Date post_pub_date;
    /**
     * Number of positions before the end that triggers a load: with 20 items, the load fires once
     * the last visible position reaches 10, since 20 <= 10 + 10.
     */
    private int visibleThreshold = 10;
    /**
     * True from the moment a page is requested until setLoaded is called; while true, scrolling
     * requests nothing.
     */
    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Keeps the views of one question card, found once when card_adda_post is inflated, so each
     * bind reuses them without searching the view tree again.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView image_icon;
        TextView user_name;
        TextView view_count;
        TextView answers_count;
        TextView upvotes_count;
        RelativeTimeTextView time_text;
        TextView question_text;
        Button answer;
        Button upvote;
        Button follow;
        LinearLayout root_view;
        TextView view_count_b;
        TextView answers_count_b;
        TextView upvotes_count_b;
        TextView faculty_btn;

        public DataObjectHolder(View itemView) {
            super(itemView);

            this.image_icon = (ImageView) itemView.findViewById(R.id.person_photo);
            this.user_name = (TextView) itemView.findViewById(R.id.name);
            this.view_count = (TextView) itemView.findViewById(R.id.views);
            this.answers_count = (TextView) itemView.findViewById(R.id.replies);
            this.upvotes_count = (TextView) itemView.findViewById(R.id.upvotes);
            this.time_text = (RelativeTimeTextView) itemView.findViewById(R.id.time);
            this.question_text = (TextView) itemView.findViewById(R.id.question);
            this.answer = (Button) itemView.findViewById(R.id.answer_button);
            this.upvote = (Button) itemView.findViewById(R.id.like_button);
            this.follow = (Button) itemView.findViewById(R.id.follow_button);
            this.root_view = (LinearLayout) itemView.findViewById(R.id.root_view);

            this.view_count_b = (TextView) itemView.findViewById(R.id.views_b);
            this.answers_count_b = (TextView) itemView.findViewById(R.id.replies_b);
            this.upvotes_count_b = (TextView) itemView.findViewById(R.id.upvotes_b);
            this.faculty_btn = (TextView) itemView.findViewById(R.id.faculty);

        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current adapter position, which can be RecyclerView.NO_POSITION
            // for an item already removed, to whichever listener was last set on any adapter.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }

    }

    /**
     * Row used for null entries; it only holds the progress bar of progress_item.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public AddaPostsRecyclerViewAdapter(ArrayList<AddaHomeResponseVO.AddaQuestion> myDataset,
                                        RecyclerView recyclerView) {
        mDataset = myDataset;
        // Load-more tracking is installed only for a LinearLayoutManager; with any other layout
        // manager, onLoadMoreListener is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Both values are re-read on each scroll event, whatever the scroll
                            // direction, so the check runs on every scroll while loading is false.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // Near the end of the list: request the next page
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so later scrolls stay
                                // blocked until setLoaded is called.
                                loading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null inserted through addItem shows the spinner row at that position.
        return mDataset.get(position) != null ? VIEW_QUESTION : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh;
        // Any view type other than VIEW_QUESTION inflates the progress layout.
        if (viewType == VIEW_QUESTION) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_adda_post, parent, false);
            vh = new DataObjectHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            vh = new AddaPostsRecyclerViewAdapter.ProgressViewHolder(v);
        }
        return vh;
    }

    @Override


    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        // Question rows are bound in full; every other holder is a ProgressViewHolder and only
        // gets its spinner made indeterminate.
        if (holder instanceof DataObjectHolder) {
            final AddaHomeResponseVO.AddaQuestion to_set = mDataset.get(position);
            if (to_set != null && !to_set.user_image.equals(""))
                ((DataObjectHolder) holder).image_icon.setImageResource(R.drawable.profile);
            else
                ((DataObjectHolder) holder).image_icon.setImageResource(R.drawable.profile);

            ((DataObjectHolder) holder).user_name.setText(to_set.user_name);

            ((DataObjectHolder) holder).view_count.setText(Integer.toString(to_set.view_count));
            ((DataObjectHolder) holder).answers_count.setText(Integer.toString(to_set.answers_count));
            ((DataObjectHolder) holder).upvotes_count.setText(Integer.toString(to_set.upvotes_count));

            ((DataObjectHolder) holder).view_count_b.setText(to_set.view_count + " Views");
            ((DataObjectHolder) holder).answers_count_b.setText(to_set.answers_count + " Answers");
            ((DataObjectHolder) holder).upvotes_count_b.setText(to_set.upvotes_count + " Likes");

            // The faculty badge is set on both branches because a recycled holder keeps the
            // visibility of the row it showed before.
            if(to_set.is_faculty){
                ((DataObjectHolder) holder).faculty_btn.setVisibility(View.VISIBLE);
            }
            else{
                ((DataObjectHolder) holder).faculty_btn.setVisibility(View.GONE);
            }

            String toprocess = to_set.question_text;
            // Removes closing img tags and every opening img tag, matching lazily up to its first
            // '>', so the TextView never shows image placeholders: "Hi <img src='a.png'> there"
            // becomes "Hi  there".
            toprocess = toprocess.replaceAll("(<(/)img>)|(<img.+?>)", "");
            // FROM_HTML_MODE_COMPACT exists from API 24 (N) on; older devices use the one-argument
            // fromHtml. LinkMovementMethod makes links in the HTML tappable in both branches.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((DataObjectHolder) holder).question_text.setMovementMethod(LinkMovementMethod.getInstance());
                ((DataObjectHolder) holder).question_text.setText(Html.fromHtml(toprocess,Html.FROM_HTML_MODE_COMPACT));
            } else {
                ((DataObjectHolder) holder).question_text.setMovementMethod(LinkMovementMethod.getInstance());
                ((DataObjectHolder) holder).question_text.setText(Html.fromHtml(toprocess));
            }
            ((DataObjectHolder) holder).question_text.setLinkTextColor(Color.BLUE);

            // Timestamps end with a literal 'Z' and are read as GMT. If parsing fails or pub_date
            // is null, the time view is hidden for this binding.
            SimpleDateFormat pub_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            pub_date_format.setTimeZone(TimeZone.getTimeZone("GMT"));

            // INVISIBLE rather than GONE in the catch keeps the time view's space, so the card
            // layout does not shift.
            try {
                // getTime gives epoch milliseconds, which RelativeTimeTextView shows as a span
                // relative to now.
                long time = pub_date_format.parse(to_set.pub_date).getTime();
                ((DataObjectHolder) holder).time_text.setReferenceTime(time);
                ((DataObjectHolder) holder).time_text.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ((DataObjectHolder) holder).time_text.setVisibility(View.INVISIBLE);
            }

            // Text and colours are set on both branches because recycled holders keep the previous
            // row's button state.
            if (to_set.is_upvoted) {
                ((DataObjectHolder) holder).upvote.setText("Liked");
                ((DataObjectHolder) holder).upvote.setBackgroundResource(R.color.colorRedAccent);
                ((DataObjectHolder) holder).upvote.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.whiteText));
            } else {
                ((DataObjectHolder) holder).upvote.setText("Like");
                ((DataObjectHolder) holder).upvote.setBackgroundResource(R.color.colorGreyBg);
                ((DataObjectHolder) holder).upvote.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.darkText));
            }

            ((DataObjectHolder) holder).root_view.setOnClickListener(new View.OnClickListener() {
                // The card root, the question text and the whole item view each get a listener
                // that opens the post through setOnclick.
                @Override
                public void onClick(View view) {
                    setOnclick(view, to_set.question_id);
                }
            });
            ((DataObjectHolder) holder).question_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setOnclick(view, to_set.question_id);
                }
            });

            ((DataObjectHolder) holder).upvote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button, count labels and to_set change only when
                    // AddaFragment.upvoteQuestion returns true. The flags and counts are written
                    // to to_set itself, the object held in mDataset, so a later rebind shows the
                    // same state.
                    if (AddaFragment.upvoteQuestion(to_set.question_id)) {
                        if (to_set.is_upvoted) {
                            ((DataObjectHolder) holder).upvote.setText("Like");
                            ((DataObjectHolder) holder).upvote.setBackgroundResource(R.color.colorGreyBg);
                            ((DataObjectHolder) holder).upvote.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.darkText));
                            to_set.is_upvoted = false;
                            // Example: a liked question with 5 likes becomes unliked with 4, and
                            // the labels read "4" and "4 Likes".
                            to_set.upvotes_count -= 1;
                            ((DataObjectHolder) holder).upvotes_count.setText(Integer.toString(to_set.upvotes_count));
                            ((DataObjectHolder) holder).upvotes_count_b.setText(to_set.upvotes_count + " Likes");
                        } else {
                            ((DataObjectHolder) holder).upvote.setText("Liked");
                            to_set.is_upvoted = true;
                            ((DataObjectHolder) holder).upvote.setBackgroundResource(R.color.colorRedAccent);
                            ((DataObjectHolder) holder).upvote.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.whiteText));
                            // Example: an unliked question with 4 likes becomes liked with 5, and
                            // the labels read "5" and "5 Likes".
                            to_set.upvotes_count += 1;
                            ((DataObjectHolder) holder).upvotes_count.setText(Integer.toString(to_set.upvotes_count));
                            ((DataObjectHolder) holder).upvotes_count_b.setText(to_set.upvotes_count + " Likes");
                        }
                    }
                }
            });

            // Follow styling is set on both branches for the same recycling reason as the like
            // button.
            if (to_set.is_followed) {
                ((DataObjectHolder) holder).follow.setText("Following");
                ((DataObjectHolder) holder).follow.setBackgroundResource(R.color.colorBlueAccent);
                ((DataObjectHolder) holder).follow.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.whiteText));
            } else {
                ((DataObjectHolder) holder).follow.setText("Follow");
                ((DataObjectHolder) holder).follow.setBackgroundResource(R.color.colorGreyBg);
                ((DataObjectHolder) holder).follow.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.darkText));
            }

            ((DataObjectHolder) holder).answer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), AddaAnswerActivity.class);
                    // The question id goes under the "questionNumber" key, the same key setOnclick
                    // uses for AddaPostActivity.
                    intent.putExtra("questionNumber", to_set.question_id);
                    v.getContext().startActivity(intent);
                }
            });

            ((DataObjectHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setOnclick(view, to_set.question_id);
                }
            });

            ((DataObjectHolder) holder).follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As with likes, nothing changes unless AddaFragment.followQuestion returns
                    // true. Following has no counter, so only the button and is_followed flip.
                    if (AddaFragment.followQuestion(to_set.question_id)) {
                        if (to_set.is_followed) {
                            ((DataObjectHolder) holder).follow.setText("Follow");
                            ((DataObjectHolder) holder).follow.setBackgroundResource(R.color.colorGreyBg);
                            ((DataObjectHolder) holder).follow.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.darkText));
                            to_set.is_followed = false;
                        } else {
                            ((DataObjectHolder) holder).follow.setText("Following");
                            ((DataObjectHolder) holder).follow.setBackgroundResource(R.color.colorBlueAccent);
                            ((DataObjectHolder) holder).follow.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.whiteText));
                            to_set.is_followed = true;
                        }
                    }
                }
            });
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Clears the flag set by the scroll listener; until this runs after a page arrives, no further
     * page is requested.
     */
    public void setLoaded() {
        loading = false;
    }


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * index must lie in 0..size. notifyItemInserted refreshes only the new row, and a null dataObj
     * shows the spinner row.
     */
    public void addItem(AddaHomeResponseVO.AddaQuestion dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * Appends at the end and refreshes every row, without per-item animations.
     */
    public void addItems(ArrayList<AddaHomeResponseVO.AddaQuestion> data) {
        mDataset.addAll(data);
        notifyDataSetChanged();
    }


    /**
     * index must name an existing entry; notifyItemRemoved lets the rows after it shift up by one.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Callback for item clicks; DataObjectHolder.onClick calls it with the holder's adapter
     * position and the clicked view.
     */
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    /**
     * Starts AddaPostActivity from the clicked view's context, with the question id under
     * "questionNumber".
     */
    public void setOnclick(View v, int id) {
        Context context = v.getContext();
        Intent intent = new Intent(context, AddaPostActivity.class);
        intent.putExtra("questionNumber", id);
        context.startActivity(intent);
    }
}
