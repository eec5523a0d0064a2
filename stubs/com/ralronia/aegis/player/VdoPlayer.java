// Stand-in for the video SDK (com.ralronia.aegis): a player that plays through media3's ExoPlayer (no DRM).
package com.ralronia.aegis.player;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ralronia.aegis.offline.VdoDownloadManager;
import com.ralronia.aegis.player.internal.cache.VideoPreloadWorker;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Used on the thread that made it, like ExoPlayer. Times are in milliseconds. */
public class VdoPlayer {

    public interface PlaybackEventListener {
        void onLoaded(VdoInitParams params);

        void onPlayStateChanged(boolean playing);

        void onError(VdoInitParams params, String message);

        void onCompleted();
    }

    private final Context context;
    private final ExoPlayer player;
    private final List<PlaybackEventListener> listeners = new CopyOnWriteArrayList<>();
    private VdoInitParams params;
    private boolean loaded;

    public VdoPlayer(Context context) {
        this.context = context.getApplicationContext();
        player = new ExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && !loaded) {
                    loaded = true;
                    for (PlaybackEventListener listener : listeners) {
                        listener.onLoaded(params);
                    }
                } else if (state == Player.STATE_ENDED) {
                    for (PlaybackEventListener listener : listeners) {
                        listener.onCompleted();
                    }
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                for (PlaybackEventListener listener : listeners) {
                    listener.onPlayStateChanged(isPlaying);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                fail(error.getMessage());
            }
        });
    }

    /** Offline params play the download's file; online ones play the URL in playbackInfo. */
    public void load(VdoInitParams params) {
        this.params = params;
        loaded = false;
        Uri uri;
        if (params.offlineMediaId != null) {
            File file = VdoDownloadManager.getInstance(context).getLocalFile(params.offlineMediaId);
            if (file == null) {
                fail("not downloaded: " + params.offlineMediaId);
                return;
            }
            uri = Uri.fromFile(file);
        } else {
            uri = Uri.parse(params.playbackInfo);
            preload(params.playbackInfo);
        }
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
    }

    /** Starts caching the start of an online video through its DASH manifest, which lies beside the media under .mpd. */
    private void preload(String mediaUrl) {
        String manifest = mediaUrl.substring(0, mediaUrl.lastIndexOf('.')) + ".mpd";
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(VideoPreloadWorker.class)
                .setInputData(new Data.Builder().putString("manifest_url", manifest).build()).build());
    }

    private void fail(String message) {
        for (PlaybackEventListener listener : listeners) {
            listener.onError(params, message);
        }
    }

    public VdoInitParams getVdoInitParams() {
        return params;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        player.setVideoSurfaceView(surfaceView);
    }

    public void play() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentTime() {
        return player.getCurrentPosition();
    }

    /** 0 while the duration is not known. */
    public long getDuration() {
        long duration = player.getDuration();
        return duration > 0 ? duration : 0;
    }

    public void addPlaybackEventListener(PlaybackEventListener listener) {
        listeners.add(listener);
    }

    public void removePlaybackEventListener(PlaybackEventListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        listeners.clear();
        player.release();
    }
}
