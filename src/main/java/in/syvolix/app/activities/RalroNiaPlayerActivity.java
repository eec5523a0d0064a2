/*
 * Picks one of two start paths in onCreate. A parcelled VdoInitParams in the extras goes straight
 * into player.load. Without it, the activity gives fetchNewParams to the control view and calls
 * loadPlaybackInfo, which fetches an OTP and playback info from the server and loads them. From
 * then on the player reports through the PlaybackEventListener methods: onLoaded starts playback
 * and onError shows a toast. The player is built in onCreate and released in onDestroy, and the
 * network callback and fetchNewParams load into that same field.
 */
package in.syvolix.app.activities;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.ui.view.VdoPlayerControlView;

import in.syvolix.app.R;
import in.syvolix.app.requests.RalroNiaRequestVO;
import in.syvolix.app.responses.RalroNiaInfoResponse;
import in.syvolix.app.services.SyvolixService;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays a video of the video SDK. Online ("video_code") it first asks the server for the playback
 * details of the code; offline ("vdo_params" of a finished download) it plays at once.
 */
public class RalroNiaPlayerActivity extends BaseLoggedInActivity implements VdoPlayer.PlaybackEventListener {

    /**
     * Created in onCreate before either load path runs; the asynchronous callback, fetchNewParams
     * and onLoaded all reach it through this field.
     */
    private VdoPlayer player;
    /**
     * Sent to the server by both loadPlaybackInfo and fetchNewParams; on the offline path neither
     * of them runs, so a null here is never used.
     */
    private String video_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ralronia_player);
        // FLAG_SECURE blocks screenshots and screen recording of the video.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Bundle extras = getIntent().getExtras();
        // mCourseSlug is not declared in this class; it is an inherited field filled from the
        // extras here.
        mCourseSlug = extras.getString("course_slug");
        video_code = extras.getString("video_code");
        // Set only for a finished download; whether it is null alone decides between the offline
        // and online paths below.
        VdoInitParams offlineParams = extras.getParcelable("vdo_params");
        ((TextView) findViewById(R.id.video_title)).setText(extras.getString("video_title", ""));

        // Surface, listener and control view are all wired before any load, so onLoaded and
        // onError already reach this activity.
        player = new VdoPlayer(this);
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.player_surface));
        player.addPlaybackEventListener(this);
        VdoPlayerControlView controlView = (VdoPlayerControlView) findViewById(R.id.player_control_view);
        controlView.setPlayer(player);

        if (offlineParams != null) {
            player.load(offlineParams);
        } else {
            // A retry after an error needs fresh details, as each set is good for one load.
            controlView.setVdoParamsGenerator(this::fetchNewParams);
            loadPlaybackInfo();
        }
    }

    private void loadPlaybackInfo() {
        // Same request as fetchNewParams sends, but enqueued so that onCreate does not wait for
        // the network.
        SyvolixService.getAPI().getRalroNiaInfo(new RalroNiaRequestVO(video_code, false)).enqueue(new Callback<RalroNiaInfoResponse>() {
            @Override
            public void onResponse(Call<RalroNiaInfoResponse> call, Response<RalroNiaInfoResponse> response) {
                // When checkForUpgrades returns false nothing more happens; a missing body or
                // missing playback info gives the toast instead of a load.
                if (checkForUpgrades(response.code(), response)) {
                    RalroNiaInfoResponse info = response.body();
                    if (info != null && info.vdo_playback_info != null) {
                        player.load(VdoInitParams.createParamsWithOtp(info.vdo_cipher_otp, info.vdo_playback_info));
                    } else {
                        Toast.makeText(RalroNiaPlayerActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<RalroNiaInfoResponse> call, Throwable t) {
                // A failed call leaves the player unloaded; only nointernetBar is called.
                nointernetBar();
            }
        });
    }

    /**
     * Asked by the control view off the main thread, so the call runs here; without an answer
     * the last details are tried again.
     */
    private VdoInitParams fetchNewParams() {
        // Fallback result: the params the player already holds, returned when the call throws or
        // brings no playback info.
        VdoInitParams params = player.getVdoInitParams();
        try {
            // execute() is the blocking form of the call in loadPlaybackInfo; on the main thread
            // Android would reject this network access.
            RalroNiaInfoResponse info = SyvolixService.getAPI().getRalroNiaInfo(new RalroNiaRequestVO(video_code, false)).execute().body();
            if (info != null && info.vdo_playback_info != null)
                params = VdoInitParams.createParamsWithOtp(info.vdo_cipher_otp, info.vdo_playback_info);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void onLoaded(VdoInitParams params) {
        // Runs after every successful load, the first or one after a retry, so playback always
        // starts on its own.
        player.play();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
    }

    @Override
    public void onError(VdoInitParams params, String message) {
        // The player's message is dropped; the user sees only the generic string.
        Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
