/*
 * Shows puzzles in a RecyclerView with endless loading. A null entry in the dataset is drawn as a
 * progress row; every other entry is a card with solved status, title, date, difficulty, attempt
 * count and an image loaded through Glide. A scroll listener on a LinearLayoutManager asks
 * OnLoadMoreListener for more items when the last visible row nears the end, then blocks further
 * requests until the caller calls setLoaded. Tapping a card or its view button opens
 * PuzzleActivity with the whole list and the tapped position, and the share button hands off to
 * RequestPermissionShare when one is set.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.syvolix.app.OnLoadMoreListener;
import in.syvolix.app.R;
import in.syvolix.app.RequestPermissionShare;
import in.syvolix.app.activities.PuzzleActivity;
import in.syvolix.app.models.Puzzle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PuzzleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view types separate puzzle cards from the progress row that a null dataset entry
     * produces.
     */
    private final int VIEW_PUZZLE = 1;
    private final int VIEW_PROG = 0;
    private ArrayList<Puzzle> mDataset;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private RequestPermissionShare requestPermissionShare;


    /**
     * The number of rows from the end at which loading more is triggered.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    public PuzzleRecyclerViewAdapter(ArrayList<Puzzle> dataset, RecyclerView mRecyclerView) {
        mDataset = dataset;

        // Only a LinearLayoutManager gets the scroll listener; with any other layout manager, more
        // items are never requested.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 20 items and the last visible row at 15, the check 20 <= 20 triggers a
                    // load. The flag is set even when no listener is registered, so a listener
                    // added later still waits for setLoaded.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    public void setRequestPermissionShare(RequestPermissionShare requestPermissionShare) {
        this.requestPermissionShare = requestPermissionShare;
    }
    @Override
    public int getItemViewType(int position) {
        // A null entry selects the progress row instead of a puzzle card.
        return mDataset.get(position) != null ? VIEW_PUZZLE : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_PUZZLE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_puzzle, parent, false);

            viewHolder = new DataObjectHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof DataObjectHolder) {
            final Puzzle puzzleDetails = mDataset.get(position);
            final DataObjectHolder holder1 = (DataObjectHolder) holder;
            // A user_answer of 0 counts as not attempted; any other value is compared with answer
            // to pick the right or wrong icon.
            if (puzzleDetails.user_answer == 0){
                holder1.solvedStatus.setImageResource(R.drawable.notseen);
            }
            else{
                if (puzzleDetails.user_answer == puzzleDetails.answer){
                    holder1.solvedStatus.setImageResource(R.drawable.right);
                }
                else{
                    holder1.solvedStatus.setImageResource(R.drawable.wrong);
                }
            }
            holder1.title.setText(puzzleDetails.title);
            // Dates show as a two-digit day and month followed by a four-digit year, separated by
            // slashes.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            holder1.date.setText(df.format(puzzleDetails.pub_date));
            holder1.detail_value_1.setText(Integer.toString(puzzleDetails.difficulty_index));

            holder1.detail_value_2.setText(Integer.toString(puzzleDetails.attempts));

            Glide.with(holder1.thumbnail.getContext())
                    .load(puzzleDetails.question)
                    .into(holder1.thumbnail);

            holder1.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (requestPermissionShare != null)
                        requestPermissionShare.requestPermissionShare(view, holder1, puzzleDetails, holder1.thumbnail);
                }
            });

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, PuzzleActivity.class);
                    // The whole dataset goes into the intent along with the tapped index, so the
                    // activity receives every loaded puzzle, not only the one tapped.
                    intent.putParcelableArrayListExtra("puzzles", mDataset);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            };

            holder1.itemView.setOnClickListener(onClickListener);

            holder1.viewButton.setOnClickListener(onClickListener);

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }


    /**
     * Clearing the flag lets the scroll listener request the next batch on a later scroll.
     */
    public void setLoaded() {
        loading = false;
    }


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void addItem(Puzzle dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * Replaces the list reference without resetting the loading flag.
     */
    public void setItems(ArrayList<Puzzle> dataObj) {
        mDataset = dataObj;
        notifyDataSetChanged();
    }

    /**
     * Shifts later rows up by one; notifyItemRemoved lets RecyclerView animate just that row.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * Caches the card's child views once, so binding does not look them up again.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        Button shareButton;
        Button viewButton;
        TextView title;
        TextView date;
        TextView detail_value_1;
        TextView detail_value_2;
        ImageView thumbnail;
        ImageView solvedStatus;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            detail_value_1 = (TextView) itemView.findViewById(R.id.detail_value_1);
            detail_value_2 = (TextView) itemView.findViewById(R.id.detail_value_2);
            viewButton = (Button) itemView.findViewById(R.id.view_btn);
            shareButton = (Button) itemView.findViewById(R.id.share_btn);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            solvedStatus = (ImageView) itemView.findViewById(R.id.attemptstatus);
        }


    }

    /**
     * Holds the spinner shown for a null dataset entry; binding only sets it to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

}
