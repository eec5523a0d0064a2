/*
 * Lists blog posts page by page, where a null entry in the dataset stands for a loading row.
 * getItemViewType maps null to the progress layout and any post to category_row; posts show a
 * title, a date built from Helper parts and an image, and open BlogPostActivity on tap. A scroll
 * listener attached in the constructor asks onLoadMoreListener for more once the user nears the
 * end, then blocks further requests until setLoaded is called, so callers load, add the items and
 * call setLoaded in that order. setStop_progress hides the loading row once nothing more is
 * expected.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.syvolix.app.Helper;
import in.syvolix.app.OnLoadMoreListener;
import in.syvolix.app.R;
import in.syvolix.app.activities.BlogPostActivity;
import in.syvolix.app.models.CategoryPost;

import java.util.ArrayList;

public class CategoryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView date;
        ImageView icon;

        public DataObjectHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tv_title_rendered);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            icon = (ImageView) itemView.findViewById(R.id.imageView);

        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    private static String LOG_TAG = "CategoriViewAdapter";
    private ArrayList<CategoryPost> mDataset;

    private final int VIEW_POST = 1;
    private final int VIEW_PROG = 0;
    /**
     * True from the moment a load is requested until setLoaded; it keeps the stream of scroll
     * events from firing duplicate requests.
     */
    private boolean loading;

    private int lastVisibleItem, totalItemCount;
    /**
     * How many rows before the end a load is requested.
     */
    private int visibleThreshold = 5;
    private boolean stop_progress = false;

    private OnLoadMoreListener onLoadMoreListener;

    public CategoryRecyclerViewAdapter(ArrayList<CategoryPost> myDataset, RecyclerView recyclerView) {
        mDataset = myDataset;
        // Paging works only if a LinearLayoutManager is already set on the RecyclerView when the
        // adapter is built; otherwise no listener is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();


                    // Example: with 20 items and the last visible position 15, 20 <= 15 + 5 so a
                    // load starts; at position 14, 20 <= 19 fails and nothing happens.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so setLoaded is still needed
                        // before any later request can fire.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_POST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row, parent, false);
            return new DataObjectHolder(view);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            return new ProgressViewHolder(v);

        }

    }

    @Override
    public int getItemViewType(int position) {
        // A null element marks the progress row; adding null with addItem shows the spinner at
        // that index.
        return mDataset.get(position) != null ? VIEW_POST : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DataObjectHolder) {

            final CategoryPost post = mDataset.get(position);
            DataObjectHolder h = (DataObjectHolder) holder;

            h.title.setText(post.title_rendered);
            // The same formatted string is passed to BlogPostActivity as post_date.
            final String date = Helper.getDate(post.date) + " " + Helper.getMonth(post.date) + " " + Helper.getYear(post.date);
            h.date.setText(date);

            View.OnClickListener o = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, BlogPostActivity.class);

                    intent.putExtra("post_id", post.id);
                    intent.putExtra("post_title", post.title_rendered);
                    intent.putExtra("post_url", post.link);
                    intent.putExtra("post_date", date);

                    intent.putExtra("post_image", post.featured_media_url);
                    context.startActivity(intent);
                }
            };

            // Only the empty string skips loading; clearing Glide's request and the drawable keeps
            // a recycled row from showing the previous post's image.
            if(!"".equals(post.featured_media_url)) {
                Glide.with(h.icon.getContext())
                        .load(post.featured_media_url)
                        .into(h.icon);
            } else {
                Glide.clear(h.icon);
                h.icon.setImageDrawable(null);
            }
            h.itemView.setOnClickListener(o);
        } else if (holder instanceof ProgressViewHolder) {
            // When stop_progress is set the bar is made non-indeterminate and hidden, so the
            // spinner stops animating instead of only being covered.
            if(stop_progress){
                ProgressViewHolder vh = (ProgressViewHolder) holder;
                vh.progressBar.setIndeterminate(false);
                vh.progressBar.setVisibility(View.GONE);
            }else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }

    }

    /**
     * Inserting at i shifts later rows down by one; notifyItemInserted lets the list animate just
     * that row.
     */
    public void addItem(CategoryPost d, int i) {
        mDataset.add(i, d);
        notifyItemInserted(i);
    }

    /**
     * Appends to the end and rebinds the whole list rather than only the new range.
     */
    public void addItems(ArrayList<CategoryPost> postlist) {
        mDataset.addAll(postlist);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference, so later addItem, addItems and deleteItem act on the list given
     * here, not the one from the constructor.
     */
    public void setItems(ArrayList<CategoryPost> postlist) {
        mDataset = postlist;
        notifyDataSetChanged();
    }


    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setLoaded() {
        loading = false;
    }

    public void setStop_progress(boolean value){
        stop_progress = value;
    }


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
