/*
 * Lists related free videos with a title and thumbnail; tapping one fetches that video's full
 * record by id through SyvolixService and, when the response holds at least one video, opens
 * YoutubeVideoActivity for the first. The call runs asynchronously, so the activity starts only
 * after the response arrives, and a network failure shows a generic toast instead. The list may be
 * null, in which case no rows are shown.
 */
package in.syvolix.app.adapters;

import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.activities.YoutubeVideoActivity;
import in.syvolix.app.responses.FreeVideosResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RelatedVideosAdapter extends RecyclerView.Adapter<RelatedVideosAdapter.DataObjectHolder> {
    private ArrayList<FreeVideosResponseVO.FreeVideo> videos;

    public RelatedVideosAdapter(ArrayList<FreeVideosResponseVO.FreeVideo> videos) {
        this.videos = videos;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.related_videos, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final FreeVideosResponseVO.FreeVideo video = videos.get(position);
        // The two-argument Html.fromHtml exists from API 24 (N) on; older devices use the
        // single-argument form. Either way HTML markup in the title is shown as styled text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.title.setText(Html.fromHtml(video.title, Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.title.setText(Html.fromHtml(video.title));
        }

        // A null or empty image URL falls back to the bundled video thumbnail.
        if(video.image!=null && !video.image.isEmpty()) {
            Glide.with(holder.image.getContext())
                    .load(video.image)
                    .into(holder.image);
        } else {
            Glide.with(holder.image.getContext())
                    .load(R.drawable.ytimg)
                    .into(holder.image);
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The list item's id is what is requested; the video_id handed to the player comes
                // from the fetched record.
                Call<FreeVideosResponseVO> call = SyvolixService.getAPI().getFreeVideo(video.id);
                call.enqueue(new Callback<FreeVideosResponseVO>() {
                    @Override
                    public void onResponse(Call<FreeVideosResponseVO> call, Response<FreeVideosResponseVO> response) {
                        // Retrofit gives a null body for unsuccessful responses, so those and
                        // responses with no videos do nothing and show no toast.
                        FreeVideosResponseVO res = response.body();
                        if(res != null) {
                            if (res.videos != null && res.videos.size()>0) {
                                // Only the first returned video is used, along with its own
                                // related-video list for the next screen.
                                FreeVideosResponseVO.FreeVideo new_video = res.videos.get(0);
                                Intent intent = new Intent(view.getContext(), YoutubeVideoActivity.class);
                                intent.putExtra("video_id", new_video.video_id);
                                intent.putExtra("desc", new_video.title);
                                intent.putParcelableArrayListExtra("related_videos", new_video.related_videos);
                                // Started from the tapped view's context.
                                view.getContext().startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FreeVideosResponseVO> call, Throwable t) {
                        // Uses the application context, so the toast does not depend on the tapped
                        // view.
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        if (videos != null) {
            return videos.size();
        } else {
            return 0;
        }
    }

    /**
     * Replaces the held reference and redraws every row.
     */
    public void setItems(ArrayList<FreeVideosResponseVO.FreeVideo> myDataset) {
        videos = myDataset;
        notifyDataSetChanged();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        CardView root;

        public DataObjectHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.card_view);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
        }
    }
}
