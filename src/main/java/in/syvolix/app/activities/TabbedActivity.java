/*
 * Base for activities that show a toolbar over a ViewPager of fragments with matching tabs.
 * Subclasses supply the tabs through getTabs and may override hooks for the layout, the Up button,
 * the tab mode and when the pager is built. onCreate sets the layout, reads the starting tab, sets
 * up the toolbar and then calls setupViewPager, unless delayViewPager returns true, in which case
 * a subclass must call it later.
 */
package in.syvolix.app.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.syvolix.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class TabbedActivity extends BaseLoggedInActivity {

    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    /**
     * The index of the tab first selected, taken from the "current_tab" extra; it is 0 when there
     * are no extras or that key is absent.
     */
    protected int current_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            current_tab = extras.getInt("current_tab",0);
        }
        else {
            current_tab = 0;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (setUpEnabled()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (!delayViewPager()) {
            setupViewPager();
        }
    }

    protected boolean setUpEnabled() {
        return true;
    }

    protected void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.container);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        LinkedHashMap<String, Fragment> tabs = getTabs();
        // The map's insertion order sets the tab order; its keys become the tab titles, so two
        // tabs cannot share a title.
        for (Map.Entry<String, Fragment> entry : tabs.entrySet()) {
            String title = entry.getKey();
            Fragment fragment = entry.getValue();
            mAdapter.addFrag(fragment, title);
        }
        viewPager.setAdapter(mAdapter);
        // Passing false selects the starting tab without the scroll animation.
        viewPager.setCurrentItem(current_tab, false);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        setScrollable(isScrollable());
    }

    protected void setScrollable(Boolean scrollable) {
        if (scrollable) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }


    protected boolean delayViewPager() {
        return false;
    }

    /**
     * The map is a raw type, but the loop in setupViewPager reads keys as String and values as
     * Fragment; entries of any other type fail there with a ClassCastException.
     */
    protected abstract LinkedHashMap getTabs();

    protected boolean isScrollable() {
        return true;
    }


    protected int getLayoutResourceId() {
        return R.layout.activity_tabbed;
    }


    protected ViewPagerAdapter mAdapter;

    /**
     * Keeps two parallel lists, so index i gives both the fragment and the title of tab i.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together, which keeps their indices aligned.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
