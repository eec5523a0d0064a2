/*
 * Group header of an expandable playlist that shows the playlist name, a finished/total count and
 * an animated progress bar. expand and collapse call the library's base behaviour first, then turn
 * the arrow the same way as the section header: the rotation value plus a 200 ms centred
 * animation. bind computes a percentage from the group's counts and animates the bar from 0 to a
 * scaled value each time it runs.
 */
package in.syvolix.app.ViewHolder;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import in.syvolix.app.R;
import in.syvolix.app.models.PlayListGroup;

public class PlaylistGroupVH extends GroupViewHolder {

    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;

    ImageView mArrowExpandImageView;
    TextView playlist_name;
    TextView progress_txt;
    ProgressBar progressBar;
    public PlaylistGroupVH(View itemView) {
        super(itemView);
        mArrowExpandImageView = (ImageView) itemView.findViewById(R.id.arrow_down);
        playlist_name = (TextView) itemView.findViewById(R.id.playlist_name);
        progress_txt = (TextView) itemView.findViewById(R.id.progress_text);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_in);
    }

    @Override
    public void collapse() {
        super.collapse();

        // Shown angle is 0 plus the animated -180 to 0, ending at rest.
        mArrowExpandImageView.setRotation(INITIAL_POSITION);
        RotateAnimation rotateAnimation = new RotateAnimation(-ROTATED_POSITION,
                INITIAL_POSITION,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        mArrowExpandImageView.startAnimation(rotateAnimation);
    }

    @Override
    public void expand() {
        super.expand();

        // Shown angle is 180 plus the animated 180 to 0, so it sweeps from 360 down to 180.
        mArrowExpandImageView.setRotation(ROTATED_POSITION);
        RotateAnimation rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                INITIAL_POSITION,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        mArrowExpandImageView.startAnimation(rotateAnimation);
    }

    public void bind(PlayListGroup group) {
        playlist_name.setText(group.getName());
        // For example "3/8" for three finished items out of eight.
        progress_txt.setText(group.getFinished_item()+"/"+group.getTotal_items());
        int progress;
        // Guards the division below, because an empty playlist has a total of 0.
        if (group.getTotal_items() !=0)
        {
         // Integer percentage rounded down: 3 of 8 gives 300/8 = 37.
         progress = (group.getFinished_item()*100/group.getTotal_items());
        }
        else
        {
            progress=0;
        }
        // A result of 0 becomes 1 so the bar shows a sliver; any other value is doubled, so 37
        // becomes 74 and a full 8 of 8 becomes 200.
        if(progress == 0) progress = 1;
        else
        progress *=2;

        // Animates the bar's progress property from 0 on every bind, so a recycled row replays the
        // fill.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
        animation.setDuration (2000); //in milliseconds
        animation.setInterpolator (new DecelerateInterpolator());
        animation.start ();
    }
}
