/*
 * Callback receiving a clicked ClassRoom, an int start_live and a Context.
 */
package in.syvolix.app.views;

import android.content.Context;

import in.syvolix.app.models.ClassRoom;

public interface ClassClickListener {
    void onClickListner(ClassRoom classRoom, int start_live, Context context);
}
