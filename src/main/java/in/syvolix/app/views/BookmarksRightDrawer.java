/*
 * Builds a right-side filter drawer for bookmarked topics. It inflates its layout, pads it below
 * the status bar, colors the status bar, and lists the given topics in a RecyclerView through a
 * BookmarksAdapter. Topic check callbacks from the adapter and clicks on three attempt-type check
 * boxes collect into two lists that this view owns. The filter button hands both lists to the
 * hosting context and asks it to close the drawer. The clear button empties both lists and resets
 * the boxes and the adapter, and refreshDrawer swaps in new topics without rebuilding the view.
 */
package in.syvolix.app.views;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.BookmarksAdapter;
import in.syvolix.app.models.Topic;

import java.util.ArrayList;

public class BookmarksRightDrawer extends RelativeLayout {

	private static final String TAG = "BOOKMARKS RIGHTDRAWER";

	private RecyclerView topicsrecycleview;
	private TextView heading;
	private int topics_size;
	private ProgressBar mProgressBar;
	private FilterBtnPressedListener listner;
	Button filter_btn;
	Button clear;
	private RelativeLayout main;
	private ImageButton close;
	private CheckBox correct_check;
	private CheckBox incorrect_check;
	private CheckBox unattempted_check;
	private BookmarksAdapter adapter;
	private LinearLayoutManager mLinearLayoutManager;
	private LinearLayout attempts_layout;
	ArrayList<Topic> currentSelectedTopics = new ArrayList<Topic>();
	/**
	 * Attempt-type codes of the checked boxes; each click adds the box's code when the box becomes
	 * checked and removes it when the box is unchecked.
	 */
	ArrayList<Integer> selectedAttemptTypes = new ArrayList<>();

	/**
	 * Codes: 1 correct, -1 incorrect, 0 unattempted. They are Integer so remove() below takes the
	 * remove(Object) overload and deletes the value; with an int, remove(-1) would be read as an
	 * index and throw.
	 */
	public final Integer correct_type=1;
	public final Integer  incorrect_type=-1;
	public final Integer unattempted_type=0;
	public interface FilterBtnPressedListener {
		public void onFilterBtnPressed(ArrayList<Topic>  topics, ArrayList<Integer> types);
		public void closedrawer();
	}
	public BookmarksRightDrawer(Context context, ArrayList<Topic> topics) {
		this(context, null,topics);

	}

	public BookmarksRightDrawer(Context context, AttributeSet attrs, ArrayList<Topic> topics) {
		this(context, attrs, 0, topics);
	}

	/**
	 * Throws a RuntimeException unless the context implements FilterBtnPressedListener;
	 * setTaskBarColored also casts the same context to Activity.
	 */
	public BookmarksRightDrawer(Context context, AttributeSet attrs, int defStyle, final ArrayList<Topic> refreshedtopics) {
		super(context, attrs, defStyle);
		topics_size = refreshedtopics.size();
		if (context instanceof FilterBtnPressedListener) {
			listner = (FilterBtnPressedListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement FilterBtnPressedListener");
		}

		// Inflation must come before every findViewById below, and the status-bar padding keeps
		// the content out from under the status bar.
		LayoutInflater.from(context).inflate(R.layout.bookmarks_drawer_layout, this);
		int statusbarheight = getStatusBarHeight(context);
		main = (RelativeLayout) findViewById(R.id.main);
        Log.d(TAG, "The height is:" + statusbarheight);
		main.setPadding(0, statusbarheight, 0, 0);
		setTaskBarColored(context);
		close = (ImageButton) findViewById(R.id.close);
		filter_btn = (Button) findViewById(R.id.filter_btn);
		filter_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("BOOKMARK SelectedTopics", String.valueOf(currentSelectedTopics));
				listner.onFilterBtnPressed(currentSelectedTopics,selectedAttemptTypes);
				listner.closedrawer();
				adapter.clearAll(false);
			}
		});

		clear = (Button) findViewById(R.id.clear);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clear_all();
			}
		});

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listner.closedrawer();
			}
		});

		attempts_layout = (LinearLayout) findViewById(R.id.attempt_types);
		correct_check = (CheckBox) findViewById(R.id.correct);
		incorrect_check = (CheckBox) findViewById(R.id.incorrect);
		unattempted_check = (CheckBox) findViewById(R.id.unattempted);

		correct_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(correct_check.isChecked()){
					selectedAttemptTypes.add(correct_type);
				}
				else{
					selectedAttemptTypes.remove(correct_type);
				}
			}
		});

		incorrect_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(incorrect_check.isChecked()){
					selectedAttemptTypes.add(incorrect_type);
				}
				else{
					selectedAttemptTypes.remove(incorrect_type);
				}
			}
		});

		unattempted_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(unattempted_check.isChecked()){
					selectedAttemptTypes.add(unattempted_type);
				}
				else{
					selectedAttemptTypes.remove(unattempted_type);
				}
			}
		});

		mLinearLayoutManager = new LinearLayoutManager(context);
		topicsrecycleview = (RecyclerView) findViewById(R.id.plistRecyclerView);
		heading = (TextView) findViewById(R.id.toolbar_title);
		heading.setText("Filter By");
		topicsrecycleview.setLayoutManager(mLinearLayoutManager);
		// These callbacks reach currentSelectedTopics through the field, so they keep working on
		// the new list after clear_all reassigns it.
		adapter = new BookmarksAdapter(refreshedtopics, context, new BookmarksAdapter.OnItemCheckListener() {
			// add to array after check to filter out the topics which alone need to be shown
			@Override
			public void onItemCheck(Topic topic) {
				currentSelectedTopics.add(topic);
			}
			// remove from array after un-check to filter out the topics which alone need to be shown
			@Override
			public void onItemUncheck(Topic topic) {
				currentSelectedTopics.remove(topic);
			}

			@Override
			public boolean isTopicSelected(Topic topic) {
				// Matches on the id field, not on the Topic reference, when the adapter asks
				// whether to show a topic as checked.
				for(int i=0;i<currentSelectedTopics.size();i++){
					if(currentSelectedTopics.get(i).id == topic.id)
						return true;
				}
				return false;
			}
		});
		topicsrecycleview.setAdapter(adapter);
	}

	public void refreshDrawer(ArrayList<Topic> refreshedtopics){
		adapter.updateItems(refreshedtopics);
	}

	/**
	 * Uses the platform status_bar_height dimension when it exists; otherwise 24 dp from API 23 on
	 * and 25 dp before that, times density, rounded up. Example at density 2.625: 24 gives 63 px,
	 * and 25 gives 65.625, which rounds up to 66 px.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		} else {
			int sbh;
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
				sbh = 24;
			}
			else{
				sbh = 25;
			}
			float heightDp =sbh*resources.getDisplayMetrics().density;
			result = (int) Math.ceil(heightDp);
		}
		return result;
	}

	public void clear_all() {
		// New lists rather than clear(), so lists already passed to onFilterBtnPressed keep their
		// contents.
		selectedAttemptTypes = new ArrayList<>();
		currentSelectedTopics = new ArrayList<>();

		// setChecked does not trigger the click listeners above, which is why the lists are reset
		// directly.
		correct_check.setChecked(false);
		incorrect_check.setChecked(false);
		unattempted_check.setChecked(false);
		adapter.clearAll(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Hides the attempt-type boxes with GONE, freeing their space; selectedAttemptTypes is left as
	 * it is.
	 */
	public void show_attempts(boolean flag){
		if(flag){
			attempts_layout.setVisibility(View.VISIBLE);
		}
		else{
			attempts_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * From Lollipop on, drops translucent status and has the window paint the status bar in
	 * R.color.primary; a context that is not an Activity throws ClassCastException there.
	 */
	public static void setTaskBarColored(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
