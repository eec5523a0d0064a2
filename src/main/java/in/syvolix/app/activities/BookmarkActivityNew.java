/*
 * Splits a course's bookmarks into four tabs, Questions, Notes, Videos and Others, each a
 * BookmarksFragment built with the course slug and its type. Picking a tab swaps that fragment
 * into the container, empties the topic and attempt-type filters and clears the right drawer,
 * which shows the attempt filter only on the Questions tab. Filter choices from the drawer go to
 * the current tab's fragment, which is reset to page 1 and reloaded. Fragments can read the
 * filters through getSelectedTopics and getAttemptTypes, and can push topic lists back through
 * setTopics, which refreshes the drawer.
 */
package in.syvolix.app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.syvolix.app.R;
import in.syvolix.app.fragments.BookmarksFragment;
import in.syvolix.app.fragments.QuestionFragment;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.Score;
import in.syvolix.app.models.Topic;
import in.syvolix.app.views.BookmarksRightDrawer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BookmarkActivityNew extends BookmarksMenuActivity implements QuestionFragment.QuestionInteractionListener,BookmarksRightDrawer.FilterBtnPressedListener {


    private TabLayout tabLayout;
    protected Spinner spinner;
    /**
     * These default instances are replaced in onCreate by ones built with newInstance, which carry
     * the course slug and type.
     */
    private BookmarksFragment qusFragment = new BookmarksFragment();
    private BookmarksFragment notesFragment = new BookmarksFragment();
    private BookmarksFragment videosFragment = new BookmarksFragment();
    private BookmarksFragment othersFragment = new BookmarksFragment();
    protected BookmarksRightDrawer bookmarksRightDrawer;
    public String course_slug;
    /**
     * Index of the selected tab, 0 to 3, matching the positions getFragment understands.
     */
    private int current_tab = 0;
    TextView filter_btn;

    protected ArrayList<Topic> topics = new ArrayList<Topic>();
    protected ArrayList<Topic> selectedTopics = new ArrayList<Topic>();
    protected ArrayList<Integer> attemptTypes = new ArrayList<>();
    boolean add_drawer = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Here FLAG_SECURE is set before super.onCreate, so the window is secure from its first
        // frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        // This method sets no content view; the toolbar, tabs and filter button are looked up in
        // the layout set up during super.onCreate.
        course_slug = getIntent().getExtras().getString("course_slug");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Questions"));
        tabLayout.addTab(tabLayout.newTab().setText("Notes"));
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("Others"));

        qusFragment = BookmarksFragment.newInstance(course_slug, "questions");
        notesFragment = BookmarksFragment.newInstance(course_slug, "notes");
        videosFragment = BookmarksFragment.newInstance(course_slug, "videos");
        othersFragment = BookmarksFragment.newInstance(course_slug, "others");

        filter_btn = (TextView) findViewById(R.id.pl_button);
        filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdrawer.openDrawer();
            }
        });
        // The first tab is shown before the listener is attached, so opening the screen does not
        // run the filter reset and show_attempts call below.
        selectTab(current_tab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                current_tab = tab.getPosition();
                // Filters belong to one tab, so fresh empty lists are made before the new fragment
                // is shown and the drawer is cleared.
                selectedTopics = new ArrayList<>();
                attemptTypes = new ArrayList<>();
                selectTab(current_tab);
                // Attempt types only apply to questions, so the drawer shows that filter on tab 0
                // alone.
                if(current_tab == 0){
                    bookmarksRightDrawer.show_attempts(true);
                } else {
                    bookmarksRightDrawer.show_attempts(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void selectTab(int position) {
        // replace drops whatever fragment the container held, so only the chosen tab's fragment is
        // attached; tab switches are not put on the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerLayout, getFragment(position)).commit();
        // add_drawer stays set until getrDrawer runs, so the drawer is added once; clear_all then
        // wipes any choices left from the previous tab.
        if(add_drawer) {
            BookmarkActivityNew.this.addrDrawer();
        }
        bookmarksRightDrawer.clear_all();
        disableDrawerSlide(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    public void setTopics(ArrayList<Topic> topics){
        this.topics = topics;
        // The drawer is refreshed with the new list, so the drawer field must already be set when
        // a fragment calls this.
        bookmarksRightDrawer.refreshDrawer(this.topics);
    }

    public ArrayList<Topic> getSelectedTopics(){
        return this.selectedTopics;
    }

    public ArrayList<Integer> getAttemptTypes(){
        return this.attemptTypes;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_bookmarks;
    }

    /**
     * Builds the drawer once and clears add_drawer so selectTab does not add it again.
     */
    protected View getrDrawer() {
        if(bookmarksRightDrawer == null) {
            bookmarksRightDrawer = new BookmarksRightDrawer(this,topics);
        }
        add_drawer = false;
        return bookmarksRightDrawer;
    }

    @Override
    public void onDoubtAsked(String question, Question selectedQuestion, ImageView doubtImage, int score, String details) {

    }

    @Override
    public void onBookmarkChanged(int questionId) {

    }

    @Override
    public void onQuestionLoaded(int questionId) {

    }

    @Override
    public void onRequestVideo(int videoResourceId, CardView videoCTA) {

    }

    @Override
    public void onOptionChanged(int optionId) {

    }

    @Override
    public boolean canAskDoubts() {
        return false;
    }

    @Override
    public Score getSCore() {
        return null;
    }

    @Override
    public void onFilterBtnPressed(ArrayList<Topic> selectedTopics, ArrayList<Integer> attemptTypes) {
        if(rdrawer != null) {
            rdrawer.closeDrawer();
        }
        this.selectedTopics = selectedTopics;
        this.attemptTypes = attemptTypes;
        // getFragment returns null only outside positions 0 to 3; a filter change always restarts
        // the fragment at page 1 before reloading.
        if(getFragment(current_tab) != null) {
            BookmarksFragment bookmarksFragment = getFragment(current_tab);
            bookmarksFragment.setFilterTopics(this.selectedTopics,this.attemptTypes,1);
            bookmarksFragment.getBookmarkqus();
        }
    }

    @Override
    public void closedrawer() {
        if(rdrawer != null) {
            rdrawer.closeDrawer();
        }
    }

    @Override
    public void onBackPressed() {
        // Only back-stack entries are popped here; tab switches add none, so with an empty stack
        // the activity closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.commit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Adapter for the viewpager using FragmentPagerAdapter
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists kept in step by addFrag, so the title at an index belongs to the fragment
         * at that index.
         */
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

    /**
     * Moves the pager to the selected tab.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener(final ViewPager viewPager) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                viewPager.setCurrentItem(pos);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }

    /**
     * Create a linkedhashmap with name of fragment and the fragment.
     * @return a LinkedHashMap
     */
    protected LinkedHashMap getTabs() {
        // A LinkedHashMap keeps insertion order, so iteration yields Questions, Notes, Videos,
        // Others, the same order as the positions in getFragment.
        LinkedHashMap<String, Fragment> tabs = new LinkedHashMap<>();
        tabs.put("Questions",qusFragment);
        tabs.put("Notes", notesFragment);
        tabs.put("Videos",videosFragment);
        tabs.put("Others", othersFragment);
        return tabs;
    }

    /**
     * Maps a tab position to its fragment; for example 2 gives the videos fragment and 4 gives
     * null.
     */
    public BookmarksFragment getFragment(int pos) {
        if(pos == 0) {
            return qusFragment;
        } else if(pos == 1) {
            return notesFragment;
        } else if(pos == 2) {
            return videosFragment;
        } else if(pos == 3) {
            return othersFragment;
        } else {
            return null;
        }
    }
}
