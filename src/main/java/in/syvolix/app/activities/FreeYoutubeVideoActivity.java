/*
 * Plays one free video in an embedded YouTube player, with its title and any related videos.
 * onCreate reads the video id from the intent, ties the player view to the activity lifecycle and
 * calls loadVideo, which fetches that video's record from the server. The first returned video
 * fills the description card and the related-videos list, then the player is set up; only once the
 * player reports ready is the video loaded and a full-screen listener attached. Full-screen mode
 * changes orientation and hides the related section, and the back button leaves full screen before
 * closing the activity.
 */
package in.syvolix.app.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.adapters.FreeVideosAdapter;
import in.syvolix.app.helpers.FullScreenHelper;
import in.syvolix.app.responses.FreeVideosResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreeYoutubeVideoActivity extends BaseLoggedInActivity {
	private YouTubePlayerView youTubePlayerView;
	private FullScreenHelper fullScreenHelper = new FullScreenHelper(this);
	int video_id;
	/**
	 * Passed to every adapter created here and never changed, so related videos are listed in
	 * non-demo mode.
	 */
	String is_demo = "false";
	private CardView desc_card;
	private TextView desc_view;
	LinearLayout related_videos_sec;
	RecyclerView related_videos_view;
	/**
	 * Kept so that leaving full screen can tell whether the related section should reappear.
	 */
	ArrayList<FreeVideosResponseVO.FreeVideo> related_videos = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_player_layout);
		Bundle extras = getIntent().getExtras();
		video_id = extras.getInt("video_id");
		youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
		// Registers the player view as a lifecycle observer so it receives this activity's
		// lifecycle events.
		getLifecycle().addObserver(youTubePlayerView);
		desc_card = (CardView) findViewById(R.id.desc_card);
		desc_view = (TextView) findViewById(R.id.description);
		related_videos_sec = (LinearLayout) findViewById(R.id.related_section);
		related_videos_view = (RecyclerView) findViewById(R.id.related_videos);
		// FLAG_SECURE blocks screenshots and keeps the window content out of screen recordings and
		// the recent-apps preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		loadVideo();
	}

	private void loadVideo() {
		SyvolixService.getAPI().getFreeVideo(video_id).enqueue(new Callback<FreeVideosResponseVO>() {

			@Override
			public void onResponse(Call<FreeVideosResponseVO> call, Response<FreeVideosResponseVO> response) {
				if(checkForUpgrades(response.code(), response)) {
					if (response.body() != null) {
						FreeVideosResponseVO result = response.body();
						// Only the first video of the response is used; an empty list leaves the
						// screen unchanged and shows no message.
						if (result.videos != null && result.videos.size() > 0) {
							FreeVideosResponseVO.FreeVideo video = result.videos.get(0);
							desc_card.setVisibility(View.VISIBLE);
							desc_view.setText(video.title);
							if(video.related_videos != null && video.related_videos.size() > 0){
								related_videos = video.related_videos;
								related_videos_sec.setVisibility(View.VISIBLE);
								// A separate adapter starts with an empty list and then gets the
								// related videos, with a total of 0, through setItems.
								FreeVideosAdapter mAdapter = new FreeVideosAdapter(new ArrayList<>(), false, related_videos_view, is_demo);
								mAdapter.setItems(video.related_videos, false, 0, is_demo);
								related_videos_view.setAdapter(mAdapter);
							}else{
								related_videos_sec.setVisibility(View.GONE);
							}
							// The player is set up only when a video was returned, after its
							// details are shown.
							initYouTubePlayerView(video.video_id);
						}
					} else {
						Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
					}
				} else {
					// Shown when checkForUpgrades rejects the response; the application context is
					// used for this and the other toasts.
					Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<FreeVideosResponseVO> call, Throwable t) {
				Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
			}
		});
	}


	private void initYouTubePlayerView(String video_code) {

		youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
			@Override
			public void onReady(YouTubePlayer youTubePlayer) {
				// Starts the returned video code from 0 seconds.
				youTubePlayer.loadVideo(video_code, 0);
				// The full-screen listener is attached only after the player is ready.
				addFullScreenListenerToPlayer();
			}
		});
	}

	private void addFullScreenListenerToPlayer() {
		youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
			@Override
			public void onYouTubePlayerEnterFullScreen() {
				// Entering full screen forces landscape and hides the related section.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				fullScreenHelper.enterFullScreen();
				related_videos_sec.setVisibility(View.GONE);
			}

			@Override
			public void onYouTubePlayerExitFullScreen() {
				// Related videos reappear only if the loaded video had at least one.
				if(related_videos != null && related_videos.size() > 0){
					related_videos_sec.setVisibility(View.VISIBLE);
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				fullScreenHelper.exitFullScreen();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Closes the player's menu whenever the activity handles a configuration change such as
		// rotation.
		youTubePlayerView.getPlayerUiController().getMenu().dismiss();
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
