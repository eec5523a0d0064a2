/*
 * Builds a right-side playlist drawer: a heading with the course name, a "done/total" count with
 * an animated bar, and a list of videos shown through a PlayListAdapter. The hosting context must
 * implement the nested listener, and the close button reports to it. The constructor also pads the
 * content below the status bar and recolors the status bar. Callers then update the drawer through
 * the progress and current-item refresh methods. The percentage always uses the list size captured
 * at construction.
 */
package in.syvolix.app.views;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.PlayListAdapter;
import in.syvolix.app.models.PlayListElement;

import java.util.ArrayList;

public class PlaylistRightDrawer extends RelativeLayout {
    private static final String TAG = "PlaylistRightDrawer";
    private RelativeLayout main;
    private ImageButton close;
    private TextView heading;
    private TextView progress_text;
    private ProgressBar progress_indicator;
    private RecyclerView playlistrecycleview;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Video count taken once in the constructor; setProgress uses it as the denominator, so later
     * changes to the list do not change the total shown.
     */
    private int playlist_size;
    private PlayListAdapter adapter;
    private ProgressBar mProgressBar;
    /**
     * The hosting context, cast to the listener interface; it receives close taps.
     */
    private PlaylistpressedListener listner;
    public PlaylistRightDrawer(Context context, ArrayList<PlayListElement> video_list,int current,int per_progress,String course_name) {
        this(context, null,video_list,current,per_progress,course_name);
    }

    public PlaylistRightDrawer(Context context, AttributeSet attrs,ArrayList<PlayListElement> video_list,int current,int per_progress,String course_name) {
        this(context, attrs, 0,video_list,current,per_progress,course_name);
    }

    /**
     * Preconditions: the context must implement PlaylistpressedListener, or a RuntimeException is
     * thrown before anything is inflated. The status bar coloring casts the context to Activity on
     * API 21 and above.
     */
    public PlaylistRightDrawer(Context context, AttributeSet attrs, int defStyleAttr, ArrayList<PlayListElement> video_list, int current, int per_progress, String course_name) {
        super(context, attrs, defStyleAttr);
        playlist_size=video_list.size();
        if (context instanceof PlaylistpressedListener) {
            listner = (PlaylistpressedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PlaylistpressedListener");
        }
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout under the drawer, so the
        // findViewById calls below search inside it.
        mInflater.inflate(R.layout.playlist_drawer_layout, this);
        int h=getStatusBarHeight(context);
        main=(RelativeLayout)findViewById(R.id.main);
        Log.d(TAG, "The height is:"+h);
        // Top padding equal to the status bar height keeps the content from sitting under the
        // status bar.
        main.setPadding(0,h,0,0);
        setTaskBarColored(context);
        close=(ImageButton) findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listner.closedrawer();
            }});
        mLinearLayoutManager = new LinearLayoutManager(context);
        playlistrecycleview = (RecyclerView)  findViewById(R.id.plistRecyclerView);
        progress_indicator=(ProgressBar) findViewById(R.id.progress_in);
        progress_text=(TextView) findViewById(R.id.progress_text);
        heading=(TextView) findViewById(R.id.toolbar_title);
        heading.setText(course_name);
        // Runs only after the progress views and heading are looked up, since setProgress writes
        // into them.
        setProgress(per_progress);
        playlistrecycleview.setLayoutManager(mLinearLayoutManager);
        adapter=new PlayListAdapter(video_list,current,context);
        playlistrecycleview.setAdapter(adapter);

    }
    public void refreshProgress(int x){
        setProgress(x);
    }
    /**
     * Shows the raw count against the list size, then animates the bar from 0 over two seconds to
     * twice the integer percentage. For example, 3 of 12 gives 25 percent, so the bar animates to
     * 50. A count of zero animates to 1 instead, and each call restarts the animation from 0.
     */
    public void setProgress(int x){
        progress_text.setText(x+"/"+playlist_size);
        int per=0;
        if(0!=x) {
            per = (100 * x) / playlist_size;
        }
        ObjectAnimator anim = ObjectAnimator.ofInt(progress_indicator, "progress", 0, (per==0?1:(per)*2));
        anim.setDuration(2000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();

    }
    /**
     * Hands the new current index to the adapter; how it is marked is up to the adapter.
     */
    public void refreshDrawer_currentP(int x){
        adapter.setCurrent(x);
    }
    /**
     * Tells the adapter that every item may have changed, so the whole list is rebound.
     */
    public void refreshDrawer(){
        adapter.notifyDataSetChanged();
    }

    public interface PlaylistpressedListener {
        public void onPlaylistpressed(int position,String VideoID);
        public void closedrawer();
    }

    /**
     * Prefers the platform's status_bar_height dimension. If that lookup finds nothing, it falls
     * back to 24 dp, or 25 dp below API 23, scaled by screen density and rounded up. For example,
     * 24 at density 2.75 gives 66 pixels.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        // for API 23
        int i=24;
        if(Build.VERSION.SDK_INT < 23){
           i=25;
        }
        return (int) Math.ceil(i * resources.getDisplayMetrics().density);
    }
    /**
     * Does nothing below API 21. On newer versions the context must be an Activity, or the cast
     * fails.
     */
    public static void setTaskBarColored(Context context){
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = ((Activity) context).getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(context.getResources().getColor(R.color.primary));
        }
    }
}
