/*
 * Gives subclasses three side drawers built with the MaterialDrawer library: a right drawer and a
 * question drawer on the end edge, and a left drawer on the start edge. After onCreate all three
 * are locked closed, so a swipe cannot open them. A subclass supplies content by overriding
 * getrDrawer, getlDrawer or getQDrawer and calling the matching add method, which replaces that
 * drawer field with a newly built drawer. disableDrawerSlide then locks or unlocks all three
 * together, and back presses and saved state pass through the drawers before reaching the
 * activity.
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

public class RightMenuActivity extends BaseLoggedInActivity {

    protected Drawer rdrawer = null;
    private boolean opened = false;
    protected Drawer ldrawer = null;
    protected Drawer questionDrawer = null;
    /**
     * Logs each toggle, adding the item's name when the item implements Nameable.
     */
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
        // The layout is set before any DrawerBuilder.build call, which builds each drawer on this
        // activity's content.
        setContentView(getLayoutResourceId());
        rdrawer = new DrawerBuilder()
                .withActivity(this)
                .withDrawerGravity(Gravity.END)
                .withShowDrawerOnFirstLaunch(false)
                .build();
        ldrawer = new DrawerBuilder()
                .withActivity(this)
                .withDrawerGravity(Gravity.START)
                .withShowDrawerOnFirstLaunch(false)
                .build();
        questionDrawer = new DrawerBuilder()
                .withActivity(this)
                .withDrawerGravity(Gravity.END)
                .withShowDrawerOnFirstLaunch(false)
                .build();

        // Locked closed, so these empty default drawers cannot be swiped open.
        rdrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ldrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        questionDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (rdrawer != null) {
            // Each drawer adds its state to the same bundle in turn, and the combined bundle is
            // what the superclass saves.
            outState = rdrawer.saveInstanceState(outState);
        }
        if (ldrawer != null) {
            outState = ldrawer.saveInstanceState(outState);
        }
        if (questionDrawer != null) {
            outState = questionDrawer.saveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Checks the drawers in the order right, left, question and closes only the first open one per
     * press; the activity handles the press only when none is open.
     */
    @Override
    public void onBackPressed() {
        //handle the back press :D close the drawer first and if the drawer is closed close the activity
        if (rdrawer != null && rdrawer.isDrawerOpen()) {
            rdrawer.closeDrawer();
        } else if (ldrawer != null && ldrawer.isDrawerOpen()) {
            ldrawer.closeDrawer();
        } else if (questionDrawer != null && questionDrawer.isDrawerOpen()) {
            questionDrawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
    protected int getLayoutResourceId() {
        return R.layout.activity_action_bar;
    }

    /**
     * These return null here; a subclass overrides them to give the view that the matching add
     * method installs.
     */
    protected View getrDrawer() {
        return null;
    }

    protected View getlDrawer(){
        return null;
    }

    protected View getQDrawer(){
        return null;
    }

    /**
     * Replaces rdrawer with a drawer showing getrDrawer()'s view at full device width. This method
     * sets no lock mode on the new drawer, so call disableDrawerSlide to choose one.
     */
    protected void addrDrawer(){
        rdrawer = null;
        rdrawer = new DrawerBuilder()
                .withActivity(this)
                .withCustomView(getrDrawer())
                .withDrawerGravity(Gravity.END)
                .withDrawerWidthPx(getDeviceWidth(getApplicationContext()))
                .withShowDrawerOnFirstLaunch(false)
                .build();
    }

    protected void addlDrawer(){
        ldrawer = null;
        ldrawer = new DrawerBuilder()
                .withActivity(this)
                .withCustomView(getlDrawer())
                .withDrawerGravity(Gravity.START)
                .withDrawerWidthPx(getDeviceWidth(getApplicationContext()))
                .withShowDrawerOnFirstLaunch(false)
                .build();
    }

    /**
     * Unlike the other two add methods, this one gives the question drawer no explicit width, so
     * the library's default applies.
     */
    protected void addQDrawer(){
        questionDrawer = null;
        questionDrawer = new DrawerBuilder()
                .withActivity(this)
                .withCustomView(getQDrawer())
                .withDrawerGravity(Gravity.END)
                .withShowDrawerOnFirstLaunch(false)
                .build();
    }

    /**
     * Width of the default display in pixels, passed to withDrawerWidthPx so the right and left
     * drawers span the screen.
     */
    public static int getDeviceWidth(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Applies one lock mode to all three drawers at once; it expects all three fields to be set,
     * as they are after onCreate.
     */
    protected void disableDrawerSlide(boolean disable){
        if(disable){
            rdrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            ldrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            questionDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        else {
            rdrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ldrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            questionDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }


}
