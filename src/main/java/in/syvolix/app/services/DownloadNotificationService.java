/*
 * Turns download-manager events into system notifications. onStartCommand records the course slug
 * and, on the first start of an instance, creates the channel and registers the service as
 * listener. Each event then calls show, which titles the notification through titleOf and posts it
 * under the media id's hash, so later events for one video replace its notification. onDestroy
 * unregisters the listener, so events stop with the service.
 */
package in.syvolix.app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ralronia.aegis.offline.DownloadStatus;
import com.ralronia.aegis.offline.VdoDownloadManager;

import in.syvolix.app.realmDb.dbModels.Video;

import io.realm.Realm;

/**
 * Runs while the downloads screen of a course is not shown (that screen stops it in onCreate and starts
 * it in onStop with the "course_slug" extra): it follows the offline video downloads and shows their
 * progress, completion and failure as notifications, one per media id.
 */
public class DownloadNotificationService extends Service implements VdoDownloadManager.EventListener {

    /**
     * Used both to create the channel and by every builder; on Android 8 and later, notifications
     * posted to a channel that was never created are not shown.
     */
    private static final String CHANNEL_ID = "downloads";

    private NotificationManager notificationManager;
    private VdoDownloadManager downloadManager;
    /**
     * Taken from the latest intent; titleOf filters saved videos by it, so other courses'
     * downloads fall back to the manager's title.
     */
    private String courseSlug;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent keeps the previous slug.
        if (intent != null) {
            courseSlug = intent.getStringExtra("course_slug");
        }
        // The null check makes setup run once per instance, so repeated starts never add the
        // listener twice.
        if (downloadManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
            }
            downloadManager = VdoDownloadManager.getInstance(this);
            downloadManager.addEventListener(this);
        }
        // A killed service is not recreated, so notifications stop until the screen starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (downloadManager != null) {
            downloadManager.removeEventListener(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onQueued(String mediaId, DownloadStatus status) {
        show(mediaId, status, "Download in queue", 0, true);
    }

    @Override
    public void onChanged(String mediaId, DownloadStatus status) {
        // Example: at 42 percent the text reads "Downloading 42%" and the bar is filled 42 of 100.
        show(mediaId, status, "Downloading " + status.downloadPercent + "%", status.downloadPercent, true);
    }

    @Override
    public void onCompleted(String mediaId, DownloadStatus status) {
        // Percent -1 makes show leave out the bar; ongoing false lets the user swipe the
        // notification away.
        show(mediaId, status, "Download complete", -1, false);
    }

    @Override
    public void onFailed(String mediaId, DownloadStatus status) {
        show(mediaId, status, "Download fail", -1, false);
    }

    @Override
    public void onDeleted(String mediaId) {
        // Same hash-based id as show, so this removes the video's last notification.
        notificationManager.cancel(mediaId.hashCode());
    }

    private void show(String mediaId, DownloadStatus status, String text, int percent, boolean ongoing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(titleOf(mediaId, status))
                .setContentText(text)
                .setOngoing(ongoing);
        // Zero, as sent for a queued item, still draws an empty bar.
        if (percent >= 0) {
            builder.setProgress(100, percent, false);
        }
        notificationManager.notify(mediaId.hashCode(), builder.build());
    }

    /**
     * The title saved with the course's download, else the one the download manager holds.
     */
    private String titleOf(String mediaId, DownloadStatus status) {
        // A fresh instance per call, closed in finally even if the query throws; the title is read
        // before closing, because a managed object cannot be used once its Realm is closed.
        Realm realm = Realm.getDefaultInstance();
        try {
            Video video = realm.where(Video.class).equalTo("mediaId", mediaId).equalTo("course_slug", courseSlug).findFirst();
            if (video != null && video.getTitle() != null) {
                return video.getTitle();
            }
        } finally {
            realm.close();
        }
        // Example: no saved video and no media info leave the bare media id as the title.
        return status.mediaInfo != null ? status.mediaInfo.title : mediaId;
    }
}
