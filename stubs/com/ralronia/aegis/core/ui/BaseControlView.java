// Stand-in for the video SDK (com.ralronia.aegis): a plain control bar (play/pause, seek bar, retry) for a VdoPlayer.
package com.ralronia.aegis.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;

public class BaseControlView extends FrameLayout {

    /** Gives fresh params for a retry after a playback error (an online otp is good for one load); asked off the main thread. */
    public interface VdoParamsGenerator {
        VdoInitParams getNewVdoInitParams();
    }

    private final Button playPause;
    private final SeekBar seekBar;
    private final Button retry;
    private VdoPlayer player;
    private VdoParamsGenerator vdoParamsGenerator;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                seekBar.setMax((int) player.getDuration());
                seekBar.setProgress((int) player.getCurrentTime());
            }
            postDelayed(this, 500);
        }
    };

    private final VdoPlayer.PlaybackEventListener playbackListener = new VdoPlayer.PlaybackEventListener() {
        @Override
        public void onLoaded(VdoInitParams params) {
            retry.setVisibility(View.GONE);
        }

        @Override
        public void onPlayStateChanged(boolean playing) {
            playPause.setText(playing ? "Pause" : "Play");
        }

        @Override
        public void onError(VdoInitParams params, String message) {
            retry.setVisibility(vdoParamsGenerator != null ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onCompleted() {
            playPause.setText("Play");
        }
    };

    public BaseControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        playPause = new Button(context);
        playPause.setText("Play");
        playPause.setOnClickListener(v -> {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        });
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        retry = new Button(context);
        retry.setText("Retry");
        retry.setVisibility(View.GONE);
        retry.setOnClickListener(v -> {
            if (player != null && vdoParamsGenerator != null) {
                retry.setVisibility(View.GONE);
                new Thread(() -> {
                    VdoInitParams params = vdoParamsGenerator.getNewVdoInitParams();
                    post(() -> player.load(params));
                }).start();
            }
        });
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(playPause);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(retry);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setPlayer(VdoPlayer player) {
        if (this.player != null) {
            this.player.removePlaybackEventListener(playbackListener);
        }
        this.player = player;
        if (player != null) {
            player.addPlaybackEventListener(playbackListener);
        }
    }

    protected void setVdoParamsGenerator(VdoParamsGenerator vdoParamsGenerator) {
        this.vdoParamsGenerator = vdoParamsGenerator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(progress);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progress);
        super.onDetachedFromWindow();
    }
}
