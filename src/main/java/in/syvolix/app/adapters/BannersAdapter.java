/*
 * Supplies banner cards to a card slider. Each card shows the banner image loaded with Glide, or a
 * bundled avatar drawable when the URL is null or empty. Tapping the image starts RoutingActivity
 * with the banner's URL in the "not_url" extra. Only the image view is bound; the holder's text
 * views are looked up but left unchanged.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.islamkhsh.CardSliderAdapter;

import in.syvolix.app.R;
import in.syvolix.app.activities.RoutingActivity;
import in.syvolix.app.models.Banner;

import java.util.ArrayList;

public class BannersAdapter extends CardSliderAdapter<BannersAdapter.BannerViewHolder> {

    /**
     * Read on every getItemCount and bind; after changing it, the adapter needs a notify call for
     * the slider to show the change.
     */
    public ArrayList<Banner> banners;

    public BannersAdapter(ArrayList<Banner> banners){

        this.banners = banners;

    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public BannersAdapter.BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_banner, parent, false);

        return new BannersAdapter.BannerViewHolder(v);
    }

    @Override
    public void bindVH(BannersAdapter.BannerViewHolder holder, int position) {

        final Banner banner = banners.get(position);

        if(banner.banner_image != null && !banner.banner_image.isEmpty()) {
            Glide.with(holder.image.getContext()).load(banner.banner_image).into(holder.image);
        }else{
            // Setting the fallback explicitly stops a recycled card from keeping the previous
            // banner's image.
            holder.image.setImageResource(R.drawable.avatar2);
        }

        // A fresh listener on each bind captures the banner for the current position, so taps on a
        // recycled card open the right URL.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Context context = view.getContext();
                Intent intent = new Intent(context, RoutingActivity.class);
                intent.putExtra("not_url",banner.banner_url);
                context.startActivity(intent);

            }
        });

    }

    public class BannerViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        TextView text;
        TextView score;
        AppCompatImageView image;
        TextView read_more;

        public BannerViewHolder(View v) {
            super(v);

            name = v.findViewById(R.id.name);
            text = v.findViewById(R.id.text);
            score = v.findViewById(R.id.score);
            image = v.findViewById(R.id.image);
            read_more = v.findViewById(R.id.read_btn);

        }
    }

}
