/*
 * Group header of an expandable list that shows a section name and an arrow that turns as the
 * group opens or closes. expand and collapse first run the library's base behaviour. They then set
 * the arrow's resting rotation and play a 200 ms rotation around the arrow's centre. bind only
 * sets the name.
 */
package in.syvolix.app.ViewHolder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import in.syvolix.app.R;
import in.syvolix.app.models.Sectional;

public class DrawerSectionVH extends GroupViewHolder {

    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;

    ImageView mArrowExpandImageView;
    TextView section_name;

    public DrawerSectionVH(View itemView) {
        super(itemView);

        mArrowExpandImageView = (ImageView) itemView.findViewById(R.id.arrow_down);
        section_name = (TextView) itemView.findViewById(R.id.section_name);
    }

    @Override
    public void collapse() {
        super.collapse();

        // The shown angle is the view rotation plus the animated angle: 0 + (-180 to 0) turns the
        // arrow from -180 back to 0.
        mArrowExpandImageView.setRotation(INITIAL_POSITION);
        RotateAnimation rotateAnimation = new RotateAnimation(-ROTATED_POSITION,
                INITIAL_POSITION,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(200);
        // Keeps the final animated angle of 0 in place after the animation ends, so only the
        // rotation set above stays visible.
        rotateAnimation.setFillAfter(true);
        mArrowExpandImageView.startAnimation(rotateAnimation);
    }

    @Override
    public void expand() {
        super.expand();

        // Here 180 + (180 to 0) runs from 360 down to 180, so the arrow ends half a turn from its
        // collapsed pose.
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

    public void bind(Sectional sectional) {
        section_name.setText(sectional.getName());
    }
}
