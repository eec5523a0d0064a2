/*
 * Shows the user's doubts for one course in tabs. A single request for the "doubts" feed decides
 * which optional tabs exist: Batch Activities when the server says to show batch doubts, and
 * Recently Answered when the answered count is above zero. Selecting a tab builds a fresh
 * DoubtsFragment for the matching feed and swaps it into the container. getFragment shifts
 * positions so that a hidden Batch Activities tab is skipped. The course slug defaults to "cat"
 * when no extra is given.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.fragments.DoubtsFragment;
import in.syvolix.app.responses.DoubtsResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoubtsActivity extends BaseLoggedInActivity {
    private TabLayout tabLayout;

    protected Spinner spinner;

    private String course_slug;

    /**
     * Page number sent with the first request; nothing shown here changes it from 1.
     */
    private int start_number = 1;

    boolean show_batch_doubts = false;

    private int current_tab = 0;

    /**
     * These three instances are read only by getTabs; the fragments actually displayed are built
     * fresh by getFragment.
     */
    private DoubtsFragment doubtsFragment = new DoubtsFragment();

    private DoubtsFragment batchActivitiesFragment = new DoubtsFragment();

    private DoubtsFragment recentlyAnsweredFragment = new DoubtsFragment();

    private int answeredDoubtsCount = 0;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmarks);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        // A bundle without the key, or with a null value, gives "cat"; the check below covers a
        // launch with no extras at all.
        if (bundle != null) {
            this.course_slug = bundle.getString("course_slug", "cat");
        }

        if (course_slug == null) {
            course_slug = "cat";
        }

        ((TextView) findViewById(R.id.pl_button)).setVisibility(View.GONE);

        tabLayout = findViewById(R.id.tabs);
        // Each selection stores the position and swaps in a new fragment; reselecting the same tab
        // does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                current_tab = tab.getPosition();
                selectTab(current_tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        loadDoubts();
    }

    protected void loadDoubts() {
        SyvolixService.getAPI().getUserDoubts(this.course_slug, "doubts", this.start_number).enqueue(new Callback<DoubtsResponseVO>() {
            @Override
            public void onResponse(Call<DoubtsResponseVO> call, Response<DoubtsResponseVO> response) {

                // Tabs are added only after a good response, so a rejected or failed request
                // leaves the tab bar empty and shows only a toast.
                if (!checkForUpgrades(response.code(), response)) {
                    Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    return;
                }

                if (response.body() == null) {
                    Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    return;
                }

                DoubtsResponseVO doubtsResponseVO = response.body();

                show_batch_doubts = doubtsResponseVO.show_batch_doubts;

                answeredDoubtsCount = doubtsResponseVO.answered_doubts_count;

                // Tabs are added in a fixed order with Doubts first, so positions line up with
                // what getFragment expects after its shift.
                tabLayout.addTab(tabLayout.newTab().setText("Doubts"));
                if (show_batch_doubts) {
                    tabLayout.addTab(tabLayout.newTab().setText("Batch Activities"));
                }
                if (answeredDoubtsCount > 0) {
                    tabLayout.addTab(tabLayout.newTab().setText("Recently Answered"));
                }
                // current_tab is still 0 on the first load, so the Doubts feed is the one shown.
                selectTab(current_tab);
            }

            @Override
            public void onFailure(Call<DoubtsResponseVO> call, Throwable t) {
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void selectTab(int pos) {
        // replace drops whatever fragment the container held, so switching back to a tab reloads
        // its feed from page 1.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerLayout, getFragment(pos)).commit();
    }

    /**
     * Maps a tab position to a feed type, always starting at page 1. Positions after the first skip
     * "Batch Activities" when that tab is not shown. Any position past the last feed yields null.
     */
    public DoubtsFragment getFragment(int pos) {
        if (pos >= 1 && !show_batch_doubts) {
            pos++;
        }
        if (pos == 0) {
            return DoubtsFragment.newInstance(this.course_slug, "doubts", 1);
        } else if (pos == 1) {
            return DoubtsFragment.newInstance(this.course_slug, "batch-activities", 1);
        } else if (pos == 2) {
            return DoubtsFragment.newInstance(this.course_slug, "answered-doubts", 1);
        }
        return null;
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return (true);
    }

    /**
     * Builds a title-to-fragment map in insertion order. Unlike the tab bar, it always includes
     * Batch Activities.
     */
    protected LinkedHashMap getTabs() {
        LinkedHashMap<String, Fragment> tabs = new LinkedHashMap<>();
        tabs.put("Doubts", doubtsFragment);
        tabs.put("Batch Activities", batchActivitiesFragment);
        if (answeredDoubtsCount > 0) {
            tabs.put("Recently Answered", recentlyAnsweredFragment);
        }

        return tabs;
    }

    protected boolean isScrollable() {
        return false;
    }

    protected int getLayoutResourceId() {
        return R.layout.activity_bookmarks;
    }

    /**
     * A pager adapter over two parallel lists. addFrag appends to both, so one position indexes
     * the same fragment and title.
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
