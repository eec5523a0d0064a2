/*
 * Hosts a right-side (end-gravity) navigation drawer that subclasses can fill. onCreate sets the
 * layout and builds an empty drawer that starts locked closed. Subclasses supply a view through
 * getrDrawer() and call addrDrawer() to rebuild the drawer around it, then use disableDrawerSlide
 * to allow or block swiping it open. The Back button and saved state both go through the drawer
 * first.
 */
package in.syvolix.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import in.syvolix.app.R;

public class BookmarksMenuActivity extends BaseLoggedInActivity {
    /**
     * Holds the current drawer; addrDrawer replaces the one built in onCreate, so later calls
     * always act on the most recent build.
     */
    protected Drawer rdrawer = null;
    private boolean opened = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from an overridable hook and is set before the builder runs, so the
        // drawer is built against the subclass's own content.
        setContentView(getLayoutResourceId());
        rdrawer = new DrawerBuilder()
                .withActivity(this)
                .withDrawerGravity(Gravity.END)
                .withShowDrawerOnFirstLaunch(false)
                .build();
        // Locked closed so the empty drawer cannot be swiped open; disableDrawerSlide(false) later
        // unlocks it.
        rdrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen once the drawer is shut.
        if (rdrawer != null && rdrawer.isDrawerOpen()) {
            rdrawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle instate) {
        // The drawer writes its own state into the bundle before the platform saves it.
        super.onSaveInstanceState(rdrawer != null ? rdrawer.saveInstanceState(instate) : instate);
    }


    public static int getDeviceWidth(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Passing true locks the drawer closed, so swiping cannot open it. Passing false unlocks it so
     * it can be swiped open again.
     */
    protected void disableDrawerSlide(boolean disable) {
        if (disable) {
            rdrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            rdrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }


    /**
     * Hook for the drawer's content; here it returns null, so addrDrawer builds a drawer with no
     * custom view unless a subclass overrides this.
     */
    protected View getrDrawer() {
        return null;
    }

    /**
     * The rebuilt drawer is not locked, so it can be swiped open until disableDrawerSlide(true) is
     * called.
     */
    protected void addrDrawer() {
        rdrawer = null;
        rdrawer = new DrawerBuilder()
                .withActivity(this)
                .withCustomView(getrDrawer())
                .withDrawerGravity(Gravity.END)
                .withShowDrawerOnFirstLaunch(false)
                .build();
    }

    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
            // Only Nameable items expose a name, so other items log just the checked state.
            if (drawerItem instanceof Nameable) {
                Log.i("material-drawer", "DrawerItem: " + ((Nameable) drawerItem).getName() + " - toggleChecked: " + isChecked);
            } else {
                Log.i("material-drawer", "toggleChecked: " + isChecked);
            }
        }
    };

    protected int getLayoutResourceId() {
        return R.layout.activity_action_bar;
    }
}
