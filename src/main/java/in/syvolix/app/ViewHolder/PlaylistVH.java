/*
 * Child row of an expandable playlist that shows one element's name, an icon for its content type
 * and a completion marker. bind stores the playlist id, position, course id and slug in fields.
 * The click listener is set once in the constructor and reads those fields only when the row is
 * tapped. A tap starts PlayListActivity with those four values as intent extras.
 */
package in.syvolix.app.ViewHolder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import in.syvolix.app.R;
import in.syvolix.app.activities.PlayListActivity;
import in.syvolix.app.models.PlayListElement;

public class PlaylistVH extends ChildViewHolder {

    TextView element_name;
    ImageView type_icon;
    ImageView complition_icon;
    int playlist_id;
    int position;
    int course_id;
    String course_slug;
    public PlaylistVH(View itemView) {
        super(itemView);
        element_name = (TextView) itemView.findViewById(R.id.ele_name);
        type_icon =(ImageView)itemView.findViewById(R.id.content_type);
        complition_icon =(ImageView)itemView.findViewById(R.id.complition_marker);


        // Registered once per holder; because it reads fields at click time, it always sends the
        // values from the latest bind, and 0s and null before any bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context,PlayListActivity.class);
                // Extras are read from the fields here, not captured when the listener was made.
                intent.putExtra("playlist_id",playlist_id);
                intent.putExtra("position",position);
                intent.putExtra("c_id",course_id);
                intent.putExtra("course_slug",course_slug);
                context.startActivity(intent);
            }
        });
    }
    /**
     * Must run before the row can be tapped usefully, since it fills every field the click handler
     * sends.
     */
    public void bind(PlayListElement element, int playlist_id, int position,int course_id,String course_slug) {
        this.playlist_id = playlist_id;
        this.course_id = course_id;
        this.course_slug = course_slug;
        this.position = position;
        element_name.setText(element.getName());

        // A string switch throws NullPointerException if the course type is null.
        switch (element.getCourse_type())
        {
            case "VID" :
                type_icon.setImageResource(R.drawable.ic_playlist_video_copy);
                break;
            case "TXT" :
                type_icon.setImageResource(R.drawable.ic_playlist_note);
                break;
            case "CT" :
                type_icon.setImageResource(R.drawable.ic_playlist_ct);
                break;
            case "QUE" :
                type_icon.setImageResource(R.drawable.ic_playlist_question);
                break;
            case "ES" :
                type_icon.setImageResource(R.drawable.ic_playlist_es);
                break;
            case "QG" :
                type_icon.setImageResource(R.drawable.ic_playlist_qg);
                break;
            // Any unrecognised type code gets the same icon as "CT".
            default :
                type_icon.setImageResource(R.drawable.ic_playlist_ct);

        }
        // Each bind sets one of the two markers, so a recycled row never keeps the old completion
        // state.
        if (element.is_complete())
        {
            complition_icon.setImageResource(R.drawable.ic_playlist_complete);
        }
        else
        {
            complition_icon.setImageResource(R.drawable.ic_playlist_incomplete);
        }
    }
}
