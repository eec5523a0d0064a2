/*
 * PrimaryDrawerItem that differs only by inflating the syvolix_drawer_item row layout.
 */
package in.syvolix.app.views;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import in.syvolix.app.R;

public class SyvolixDrawerItem extends PrimaryDrawerItem {

    @Override
    public int getLayoutRes() {
        return R.layout.syvolix_drawer_item;
    }
}
