/*
 * onCreate fills the description and related-videos sections from the extras and hides each one
 * that has nothing to show. It then waits for the player view: its onReady callback loads the
 * video from the start and only then adds the full-screen listener. That listener and
 * onBackPressed share the related-videos section and list. Full screen hides the section, and
 * leaving it brings the section back only when the list has entries. The player view is added as a
 * lifecycle observer, so it follows the activity's lifecycle without calls from here.
 */
package in.syvolix.app.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.RelatedVideosAdapter;
import in.syvolix.app.helpers.FullScreenHelper;
import in.syvolix.app.responses.FreeVideosResponseVO;

import java.util.ArrayList;

/**
 * Plays a YouTube video given by its code ("video_id"), with the optional title ("desc") and
 * related videos that the caller already has; FreeYoutubeVideoActivity is the one that loads by id.
 */
public class YoutubeVideoActivity extends BaseLoggedInActivity {
	private YouTubePlayerView youTubePlayerView;
	/**
	 * Built with no views, so it toggles only the system bars; the related section is hidden and
	 * shown by the listener itself.
	 */
	private FullScreenHelper fullScreenHelper = new FullScreenHelper(this);
	private View related_videos_sec;
	/**
	 * Kept as a field because the exit-full-screen handler checks it again.
	 */
	private ArrayList<FreeVideosResponseVO.FreeVideo> related_videos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_player_layout);
		Bundle extras = getIntent().getExtras();
		final String video_code = extras.getString("video_id");
		String desc = extras.getString("desc");
		// Null when the caller sends none; both checks below treat null the same as an empty list.
		related_videos = extras.getParcelableArrayList("related_videos");

		youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
		getLifecycle().addObserver(youTubePlayerView);
		if (desc != null) {
			((TextView) findViewById(R.id.description)).setText(desc);
		} else {
			findViewById(R.id.desc_card).setVisibility(View.GONE);
		}
		related_videos_sec = findViewById(R.id.related_section);
		if (related_videos != null && related_videos.size() > 0) {
			RecyclerView related_videos_view = (RecyclerView) findViewById(R.id.related_videos);
			related_videos_view.setLayoutManager(new LinearLayoutManager(this));
			related_videos_view.setAdapter(new RelatedVideosAdapter(related_videos));
		} else {
			related_videos_sec.setVisibility(View.GONE);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
			@Override
			public void onReady(YouTubePlayer youTubePlayer) {
				// The second argument is the start time in seconds, so playback begins at the
				// start.
				youTubePlayer.loadVideo(video_code, 0);
				addFullScreenListenerToPlayer();
			}
		});
	}

	private void addFullScreenListenerToPlayer() {
		youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
			@Override
			public void onYouTubePlayerEnterFullScreen() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				fullScreenHelper.enterFullScreen();
				// Set to GONE even when the section is already gone, so entering full screen needs
				// no check.
				related_videos_sec.setVisibility(View.GONE);
			}

			@Override
			public void onYouTubePlayerExitFullScreen() {
				// Restores the section only if it was shown in onCreate, e.g. an empty list keeps
				// it hidden after leaving full screen.
				if (related_videos != null && related_videos.size() > 0) {
					related_videos_sec.setVisibility(View.VISIBLE);
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				fullScreenHelper.exitFullScreen();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first leaves full screen; only a press outside full screen closes the activity.
		if (youTubePlayerView.isFullScreen())
			youTubePlayerView.exitFullScreen();
		else
			super.onBackPressed();
	}
}
