/*
 * Loads a playlist from the service by course slug and playlist id, then shows its elements in a
 * view pager the user cannot swipe. Navigation uses next and previous buttons, a right drawer that
 * lists the items and progress, and a button that toggles an element's completion. goTo is the one
 * place the position changes: it updates the marker button, the arrow visibility, the pager page,
 * the title and the drawer highlight. The button listeners are attached only after the playlist
 * arrives. A completion toggle changes the element and finished_count locally only after the
 * server confirms it.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import in.syvolix.app.R;
import in.syvolix.app.adapters.CustomViewPager;
import in.syvolix.app.adapters.PlaylistPagerAdaptor;
import in.syvolix.app.models.PlayListElement;
import in.syvolix.app.requests.PlayListSeenRequestVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.responses.PlayListResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.PlaylistRightDrawer;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the drawer's item-press listener and the pager's page listener, so clicks in the drawer
 * and page changes both end in goTo.
 */
public class PlayListActivity extends PlayListRMenuActivity implements PlaylistRightDrawer.PlaylistpressedListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "PlayListActivity";
    ProgressDialog progressDialog;
    protected PlaylistPagerAdaptor mPlaylistAdapter;
    protected CustomViewPager mViewPager;
    protected CoordinatorLayout coordinatorLayout;
    protected RelativeLayout next, previous;
    /**
     * Starts empty and is replaced with the server's list in the playlist callback; every index
     * used by goTo and the buttons points into it.
     */
    protected ArrayList<PlayListElement> play_list = new ArrayList<PlayListElement>();
    protected int previous_postion;
    private int playlist_id;
    /**
     * Index of the element on screen. The next and previous handlers keep it between 0 and
     * play_list.size() - 1.
     */
    private int current_position;
    protected int course_id;

    /**
     * Taken from the response's completed_count, then raised or lowered by one after each
     * confirmed toggle and passed to the drawer's progress.
     */
    protected int finished_count;
    protected PlaylistRightDrawer playlistRightDrawer;
    protected String playlist_title;
    protected ImageButton play_list_btn;
    protected Button markerBtn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coordinatorLayout = findViewById(R.id.content_container);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys fall back to 0 for the ids and position and to "cat" for the slug. If
            // there are no extras at all, these fields keep their defaults.
            playlist_id = extras.getInt("playlist_id", 0);
            current_position = extras.getInt("position", 0);
            course_id = extras.getInt("c_id");
            mCourseSlug = extras.getString("course_slug", "cat");
        }
        Log.d(TAG, playlist_id + "");
        Log.d(TAG, current_position + "");
        Log.d(TAG, course_id + "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // One dialog is created here and reused by getPlayList.
        progressDialog = new ProgressDialog(PlayListActivity.this, R.style.TransparentProgressDialog);
        play_list_btn = (ImageButton) findViewById(R.id.pl_button);
        next = (RelativeLayout) findViewById(R.id.next);
        previous = (RelativeLayout) findViewById(R.id.prev);
        markerBtn = (Button) findViewById(R.id.mark_btn);

        // All three controls stay hidden until the playlist loads and goTo decides which ones
        // apply.
        markerBtn.setVisibility(View.GONE);
        next.setVisibility(View.GONE);
        previous.setVisibility(View.GONE);

        play_list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdrawer.openDrawer();
            }
        });


        mViewPager = (CustomViewPager) findViewById(R.id.container);
        // With swiping off, the page changes only through the arrows, the drawer or goTo. The
        // offscreen limit of 1 keeps one neighbouring page on each side.
        mViewPager.setPagingEnabled(false);
        mViewPager.setOffscreenPageLimit(1);

        getPlayList(playlist_id, savedInstanceState);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }


    public void getPlayList(int playlist_id,final Bundle savedInstanceState) {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Playlist...");
        progressDialog.show();
        final Callback<PlayListResponseVO> playlistCallback = new Callback<PlayListResponseVO>() {
            @Override
            public void onResponse(Call<PlayListResponseVO> call, Response<PlayListResponseVO> response) {
                if(checkForUpgrades(response.code(),response)){
                    if (response.body() != null) {
                        PlayListResponseVO responseVO = response.body();
                        if (responseVO.playlist != null) {
                            play_list = responseVO.playlist;
                            finished_count = responseVO.completed_count;
                            playlist_title = responseVO.playlist_name;
                            // goTo at the end of this block calls methods on playlistRightDrawer,
                            // which getrDrawer creates, so the drawer must exist before that call.
                            addrDrawer();
                            disableDrawerSlide(true);
                            setupViewPager();
                            previous.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The bounds checks stop at either end. With 5 elements,
                                    // previous does nothing at index 0 and next does nothing at
                                    // index 4.
                                    if (current_position != 0) {
                                        current_position--;
                                        goTo(current_position);
                                    }
                                }
                            });
                            next.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (current_position != play_list.size() - 1) {
                                        current_position++;
                                        goTo(current_position);
                                    }
                                }
                            });
                            markerBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The button stays disabled and reads "Marking..." until the
                                    // callback either applies the change or calls seenError.
                                    markerBtn.setEnabled(false);
                                    markerBtn.setText("Marking...");
                                    changeMarkerBtn();
                                }
                            });
                            goTo(current_position);
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(PlayListActivity.this,R.string.something_wrong,Toast.LENGTH_LONG).show();
                        }

                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(PlayListActivity.this,R.string.something_wrong,Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<PlayListResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                nointernetBar();
            }
        };
        SyvolixService.getAPI().getplayList(mCourseSlug,playlist_id).enqueue(playlistCallback);
    }

    public void changeMarkerBtn() {
        // Asks the server for the opposite of the element's current state: "unseen" if it is
        // complete, otherwise "seen". The element and its old status are captured so the callbacks
        // act on this element.
        final PlayListElement element = play_list.get(current_position);
        final boolean completionStatus = element.is_complete();
        String markingStatus;
        if (completionStatus)
            markingStatus = "unseen";
        else
            markingStatus = "seen";
        final PlayListSeenRequestVO playListSeenRequestVO = new PlayListSeenRequestVO(playlist_id,element.getCourse_type(),markingStatus,element.getId(),course_id);
        final Callback<BaseResponseVO> playListSeenCallback = new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                if(response.isSuccessful()){
                    if(response.body().success) {
                        markerBtn.setEnabled(true);
                        // Flips the local flag only after the server confirms, then moves
                        // finished_count the same way. For example, with 3 of 10 complete, marking
                        // an incomplete element makes the count 4.
                        element.setIs_complete(!element.is_complete());
                        playlistRightDrawer.refreshDrawer();
                        if (element.is_complete())
                            finished_count++;
                        else
                            finished_count--;
                        playlistRightDrawer.setProgress(finished_count);
                        // Redraws the button text and background for whichever element is now
                        // current.
                        setMarkerBtn(current_position);
                    }
                    else{
                        seenError(completionStatus);
                        Toast.makeText(PlayListActivity.this,R.string.something_wrong,Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    seenError(completionStatus);
                    Toast.makeText(PlayListActivity.this,R.string.something_wrong,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                seenError(completionStatus);
                nointernetBar();
            }
        };

        SyvolixService.getAPI().makeitseen(playListSeenRequestVO).enqueue(playListSeenCallback);

    }

    /**
     * Re-enables the button and resets its text from the current element's local status, which has
     * not changed because the request failed. Elements of type "TT" keep the button untouched.
     */
    public void seenError(boolean completionStatus) {
        // let the user retry after a failed marking request
        markerBtn.setEnabled(true);
        if (!play_list.get(current_position).getCourse_type().equals("TT")) {
            if (play_list.get(current_position).is_complete())
                markerBtn.setText("MARK AS INCOMPLETE");
            else
                markerBtn.setText("MARK AS COMPLETE");
        }
    }

    /**
     * Does nothing when no view has focus; otherwise hides the keyboard using that view's window
     * token.
     */
    public void hideSoftkeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public View retrieveView() {
        return coordinatorLayout;
    }


    @Override
    public void onBackPressed() {
        // Both branches hand the event to the superclass; the open-drawer case also hides the
        // keyboard first.
        if (rdrawer.isDrawerOpen()) {
            hideSoftkeyboard();
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected View getrDrawer() {
        // Built once, on the first call, from the list, position, count and title at that moment;
        // later calls return the same instance.
        if (playlistRightDrawer == null)
            playlistRightDrawer = new PlaylistRightDrawer(this, play_list, current_position, finished_count, playlist_title);
        return playlistRightDrawer;
    }


    /**
     * The marker button is set before current_position changes. The arrows follow the position:
     * with 3 elements, position 0 shows only next, 1 shows both, and 2 shows only previous. A
     * single-element list hides both.
     */
    public void goTo(int position) {
        setMarkerBtn(position);
        previous_postion = current_position;
        current_position = position;
        if (position == play_list.size() - 1) {
            next.setVisibility(View.GONE);
            if (current_position == 0) {
                previous.setVisibility(View.GONE);
            } else {
                previous.setVisibility(View.VISIBLE);
            }
        } else {
            if (current_position == 0) {
                next.setVisibility(View.VISIBLE);
                previous.setVisibility(View.GONE);
            } else {
                next.setVisibility(View.VISIBLE);
                previous.setVisibility(View.VISIBLE);
            }
        }
        // onPageSelected also routes into goTo, so a page change and a button or drawer press end
        // in the same state.
        mViewPager.setCurrentItem(position);
        if (play_list.size() >= position) {
            setTitle(play_list.get(position).getName());
        }
        // Moves the drawer's highlight to the new current element.
        playlistRightDrawer.refreshDrawer_currentP(current_position);
    }


    /**
     * Elements of type "TT" never show the marker button. Others show a label and background that
     * match their completion status.
     */
    public void setMarkerBtn(int position) {
        if (!play_list.get(position).getCourse_type().equals("TT")) {
            markerBtn.setVisibility(View.VISIBLE);
            if (play_list.get(position).is_complete()) {
                markerBtn.setText("MARK AS INCOMPLETE");
                markerBtn.setBackgroundResource(R.drawable.btn_incompleted);
            } else {
                markerBtn.setText("MARK AS COMPLETED");
                markerBtn.setBackgroundResource(R.drawable.btn_completed);
            }
        } else {
            markerBtn.setVisibility(View.GONE);
        }
    }

    protected void setupViewPager() {
        // The adapter gets the slug, id and title when it is built and receives the list only
        // after it is attached to the pager.
        mPlaylistAdapter = new PlaylistPagerAdaptor(getSupportFragmentManager(), mCourseSlug, playlist_id, playlist_title);
        mViewPager.setAdapter(mPlaylistAdapter);
        mViewPager.addOnPageChangeListener(this);
        mPlaylistAdapter.addPlaylist(play_list);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_playlist_layout;
    }

    @Override
    public void onPlaylistpressed(int pos, String type) {
        if (rdrawer != null)
            rdrawer.closeDrawer();
        goTo(pos);
    }

    @Override
    public void closedrawer() {
        if (rdrawer != null)
            rdrawer.closeDrawer();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        goTo(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();
    }

    /**
     * Nothing is written to outState, so when the activity is recreated, onCreate loads the
     * playlist again from the intent extras.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
