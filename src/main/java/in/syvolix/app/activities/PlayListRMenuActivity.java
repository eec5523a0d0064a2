/*
 * Base activity that gives a subclass a right-side (Gravity.END) material drawer. onCreate
 * inflates the layout named by getLayoutResourceId and builds a plain drawer locked closed. A
 * subclass can then call addrDrawer to replace it with a drawer holding the view from getrDrawer,
 * as wide as the display, and can use disableDrawerSlide to lock or unlock swiping. The back key
 * closes an open drawer before leaving the activity, and the drawer's state is added to the saved
 * instance bundle.
 */
package in.syvolix.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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

public class PlayListRMenuActivity extends BaseLoggedInActivity {
    /**
     * Null until onCreate builds it, then replaced wholesale by addrDrawer; the methods read the
     * field each time, so they act on whichever drawer was built last.
     */
    protected Drawer rdrawer = null;
	private boolean opened = false;

    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
            if (drawerItem instanceof Nameable) {
                Log.i("material-drawer", "DrawerItem: " + ((Nameable) drawerItem).getName() + " - toggleChecked: " + isChecked);
            } else {
                Log.i("material-drawer", "toggleChecked: " + isChecked);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        rdrawer = new DrawerBuilder()
                .withActivity(this)
                .withDrawerGravity(Gravity.END)
                .withShowDrawerOnFirstLaunch(false)
                .build();
        // Locked closed, this first drawer can't be swiped open by the user.
        rdrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

	@Override
	public void onBackPressed() {
        // The null check lets back work even if the drawer was never built.
        if (rdrawer != null && rdrawer.isDrawerOpen()) {
            rdrawer.closeDrawer();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = rdrawer != null ? rdrawer.saveInstanceState(outState) : outState;
        super.onSaveInstanceState(outState);
    }

	public static int getDeviceWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Width in pixels of the default display, used by addrDrawer so the drawer spans the whole
		// screen width.
		return wm.getDefaultDisplay().getWidth();
	}
    /**
     * Needs rdrawer to be non-null, which holds once onCreate has run.
     */
    protected void disableDrawerSlide(boolean disable){
		if(disable){
			rdrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}else{
			rdrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

    /**
     * Unlike onCreate, this sets no lock mode on the new drawer; call disableDrawerSlide
     * afterwards to choose one.
     */
    protected void addrDrawer() {
        rdrawer = null;
        rdrawer = new DrawerBuilder()
                .withActivity(this)
                .withCustomView(getrDrawer())
                .withDrawerGravity(Gravity.END)
                .withDrawerWidthPx(getDeviceWidth(getApplicationContext()))
                .withShowDrawerOnFirstLaunch(false)
                .build();
    }

    /**
     * Subclasses override this to supply their own layout, which onCreate inflates before building
     * the drawer.
     */
    protected int getLayoutResourceId(){
		return R.layout.activity_action_bar;
	}

    /**
     * Returns null here, so addrDrawer only gets drawer content when a subclass overrides this.
     */
    protected View getrDrawer() {
        return null;
    }
}
