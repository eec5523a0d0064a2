/*
 * Gives subclasses a base screen with two drawers that open from the end edge. onCreate sets the
 * layout from getLayoutResourceId and builds both drawers without custom views, so neither field
 * is null afterwards. addDrawer and addNewDrawer replace them with drawers holding the views from
 * getMockDrawer and getNewMockDrawer, which return null here, so subclasses supply those views by
 * overriding them. A back press closes the second drawer first, then the first, and only then
 * leaves the screen.
 */
package in.syvolix.app.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import in.syvolix.app.R;

public class MockMenuActivity extends BaseLoggedInActivity {

    /**
     * Both fields are built in onCreate, so the back handler and the lock methods, which do not
     * check for null, work even if addDrawer or addNewDrawer is never called.
     */
    protected Drawer drawer = null, newDrawer = null;
    private boolean opened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout comes from getLayoutResourceId, which subclasses can override.
        setContentView(getLayoutResourceId());
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withDrawerGravity(Gravity.END)
                .withShowDrawerOnFirstLaunch(false)
                .build();
        newDrawer = new DrawerBuilder()
                .withActivity(this)
                .withDrawerGravity(Gravity.END)
                .withShowDrawerOnFirstLaunch(false)
                .build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * newDrawer is checked first, so with both drawers open one back press closes only newDrawer.
     */
    @Override
    public void onBackPressed() {
        //handle the back press :D close the drawer first and if the drawer is closed close the activity
        if (newDrawer != null && newDrawer.isDrawerOpen()) {
            newDrawer.closeDrawer();
        } else if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces the empty drawer from onCreate with one that holds the view returned by
     * getMockDrawer.
     */
    protected void addDrawer() {
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withCustomView(getMockDrawer())
                .withDrawerGravity(Gravity.END)
                .withShowDrawerOnFirstLaunch(false)
                .build();
    }

    protected void addNewDrawer() {
        newDrawer = new DrawerBuilder()
                .withActivity(this)
                .withCustomView(getNewMockDrawer())
                .withDrawerGravity(Gravity.END)
                .withShowDrawerOnFirstLaunch(false)
                .build();

    }

    /**
     * Acts on whichever drawer the field holds at that moment, so a call made before addDrawer
     * locks the empty drawer built in onCreate.
     */
    protected void disableDrawerSlide(boolean flag) {
        // 1 = locked closed, 0 = unlocked
        if (flag)
            drawer.getDrawerLayout().setDrawerLockMode(1);
        else
            drawer.getDrawerLayout().setDrawerLockMode(0);
    }

    protected void disableNewDrawerSlide(boolean flag) {
        // 1 = locked closed, 0 = unlocked
        if (flag)
            newDrawer.getDrawerLayout().setDrawerLockMode(1);
        else
            newDrawer.getDrawerLayout().setDrawerLockMode(0);
    }

    /**
     * Subclasses override this to give the first drawer its view; it returns null here.
     */
    protected View getMockDrawer() {
        return null;
    }

    protected View getNewMockDrawer() {
        return null;
    }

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

    /**
     * Default content layout, set in onCreate before the drawers are built.
     */
    protected int getLayoutResourceId(){
        return R.layout.activity_action_bar;
    }
}
