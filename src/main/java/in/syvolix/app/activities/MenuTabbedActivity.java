/*
 * Builds a tabbed screen inside the drawer activity. onCreate reads the starting tab from the
 * intent and, unless a subclass defers it, calls setupViewPager. setupViewPager fills a
 * ViewPagerAdapter from getTabs in map order, binds it to the pager and then attaches the
 * TabLayout. A subclass that returns true from delayViewPager must call setupViewPager later
 * itself, after onCreate has found the pager.
 */
package in.syvolix.app.activities;

import android.os.Bundle;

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

/**
 * TabbedActivity's ViewPager tabs under MenuActivity's drawer: subclasses supply the tabs through
 * getTabs, and the "current_tab" extra picks the starting one.
 */
public abstract class MenuTabbedActivity extends MenuActivity {

    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected int current_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // A missing "current_tab" extra and absent extras both start on the first tab, index 0.
        current_tab = extras != null ? extras.getInt("current_tab", 0) : 0;
        viewPager = (ViewPager) findViewById(R.id.container);

        // A subclass returning true from delayViewPager calls setupViewPager itself.
        if (!delayViewPager()) {
            setupViewPager();
        }
    }

    protected void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // A LinkedHashMap iterates in insertion order, so the first entry put becomes tab 0; two
        // tabs cannot share a title, because the later put replaces the earlier value.
        for (Map.Entry<String, Fragment> entry : getTabs().entrySet()) {
            adapter.addFrag(entry.getValue(), entry.getKey());
        }
        viewPager.setAdapter(adapter);
        // Set before setupWithViewPager so the tab strip picks up the page already selected; false
        // skips the scroll animation.
        viewPager.setCurrentItem(current_tab, false);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Scrollable tabs suit many or long titles, while fixed ones share the width equally.
        tabLayout.setTabMode(isScrollable() ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
    }

    protected boolean delayViewPager() {
        return false;
    }

    protected boolean isScrollable() {
        return true;
    }

    /**
     * Tab titles to fragments, in tab order.
     */
    protected abstract LinkedHashMap<String, Fragment> getTabs();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_menu_tabbed;
    }

    /**
     * Holds fragments and titles in two lists that addFrag keeps in step, so index i of one list
     * matches index i of the other.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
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

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
