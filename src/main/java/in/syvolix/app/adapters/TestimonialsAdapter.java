/*
 * Shows testimonials as cards in a RecyclerView and opens a larger dialog for one entry when its
 * read button is tapped. onCreateViewHolder inflates a card and caches its child views in a
 * DataObjectHolder; onBindViewHolder fills them from the Testimonial at that position and attaches
 * the dialog's listener. The card and the dialog follow the same rules: a remote picture when
 * student_image is non-empty, otherwise the bundled avatar, and the edited text in place of the
 * original text when edited is non-empty, rendered as HTML.
 */
package in.syvolix.app.adapters;

import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.syvolix.app.R;
import in.syvolix.app.models.Testimonial;

import java.util.ArrayList;

public class TestimonialsAdapter extends RecyclerView.Adapter<TestimonialsAdapter.DataObjectHolder> {

    /**
     * The constructor keeps the caller's list itself, not a copy; getItemCount treats a null list
     * as empty.
     */
    public ArrayList<Testimonial> testimonials;

    public TestimonialsAdapter(ArrayList<Testimonial> testimonials) {
        this.testimonials = testimonials;
    }

    /**
     * Caches the five child views once per inflated card so each bind only sets their content.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView text;
        TextView score;
        CircleImageView image;
        TextView read_more;

        public DataObjectHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            text = (TextView) itemView.findViewById(R.id.text);
            score = (TextView) itemView.findViewById(R.id.score);
            image = (CircleImageView) itemView.findViewById(R.id.image);
            read_more = (TextView) itemView.findViewById(R.id.read_btn);
        }

    }

    @Override
    public TestimonialsAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_testimonial, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(TestimonialsAdapter.DataObjectHolder holder, int position) {
        // Final so the click listener below captures it; the dialog shows the testimonial bound at
        // this moment, not whatever the holder shows later.
        final Testimonial testimonial = testimonials.get(position);
        // Both branches set the image, so a recycled holder never keeps the previous student's
        // picture; null and "" both fall to the avatar.
        if(testimonial.student_image!=null && !testimonial.student_image.equals("")) {
            Glide.with(holder.image.getContext()).load(testimonial.student_image).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.avatar2);
        }
        holder.name.setText(testimonial.student_name);
        holder.score.setText(testimonial.score);

        String text = testimonial.text;
        // A non-empty edited value replaces the original text; e.g. text "<b>Good</b>" with edited
        // "" still shows Good in bold.
        if(testimonial.edited != null  && !testimonial.edited.equals("")) text = testimonial.edited;

        // Html.fromHtml(String, int) exists only from API 24 (N), so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.text.setText(Html.fromHtml(text,Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.text.setText(Html.fromHtml(text));
        }

        // A new listener is set on every bind, replacing the one from the holder's previous item.
        holder.read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inflated with no parent because the dialog supplies the container once setView
                // is called before show.
                View mView = LayoutInflater.from(view.getContext()).inflate(R.layout.testimonial_layout, null);
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(view.getContext());
                final AlertDialog mDialog = mBuilder.create();
                mDialog.setView(mView);
                CircleImageView testimonial_image = (CircleImageView) mView.findViewById(R.id.image);
                TextView testimonial_name = (TextView) mView.findViewById(R.id.name);
                TextView testimonial_score = (TextView) mView.findViewById(R.id.score);
                TextView testimonial_text = (TextView) mView.findViewById(R.id.message);

                if(testimonial.student_image!=null && !testimonial.student_image.equals("")) {
                    // Unlike the card, the dialog shows the avatar as a placeholder while Glide
                    // loads the remote picture.
                    Glide.with(testimonial_image.getContext()).load(testimonial.student_image).placeholder(R.drawable.avatar2).into(testimonial_image);
                } else {
                    testimonial_image.setImageResource(R.drawable.avatar2);
                }
                testimonial_name.setText(testimonial.student_name);
                testimonial_score.setText(testimonial.score);
                String text = testimonial.text;
                if(testimonial.edited != null  && !testimonial.edited.equals("")) text = testimonial.edited;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    testimonial_text.setText(Html.fromHtml(text,Html.FROM_HTML_MODE_COMPACT));
                } else {
                    testimonial_text.setText(Html.fromHtml(text));
                }
                mDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if(testimonials != null) return testimonials.size();
        else return 0;
    }


}
