/*
 * Each startMission call builds a DownloadMission from its arguments and the folders, notification
 * manager and listener fixed at construction. It pairs the mission with a DownloadRunnable, files
 * both under the same id, and posts the runnable. endMisson undoes this: it drops both entries,
 * takes a still-queued runnable off the Handler and calls its destroy. getCount and getMission
 * read only the missions map, so an ended mission no longer counts.
 */
package in.syvolix.app.Download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the service's missions by concept id and runs each one's DownloadRunnable on the main thread,
 * where its AsyncTask must start.
 */
public class DownloadManagerImpl implements DownloadManager {

    private final Context mContext;
    private final String mVideoLocation;
    private final String mImageLocation;
    private final NotificationManager mNotificationManager;
    private final OndownloadListener mListener;
    /**
     * Both maps are keyed by the concept id. A second startMission with the same id replaces both
     * entries, so endMisson can then reach only the newer runnable.
     */
    private final Map<Integer, DownloadMission> mMissions = new HashMap<>();
    private final Map<Integer, DownloadRunnable> mRunnables = new HashMap<>();
    /**
     * Bound to the main looper, so a posted runnable runs on the main thread whichever thread
     * called startMission.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DownloadManagerImpl(Context context, String videoLocation, String imageLocation,
                               NotificationManager notificationManager, OndownloadListener listener) {
        mContext = context;
        mVideoLocation = videoLocation;
        mImageLocation = imageLocation;
        mNotificationManager = notificationManager;
        mListener = listener;
    }

    @Override
    public int startMission(String videoUrl, String _thumbnair, int id, String subName, byte[] EncryptKey, byte[] EncryptIv) {
        DownloadMission mission = new DownloadMission(id, subName, videoUrl, _thumbnair, mVideoLocation,
                mImageLocation, EncryptKey, EncryptIv, mNotificationManager, mListener);
        DownloadRunnable runnable = new DownloadRunnable(mission, mContext);
        mMissions.put(id, mission);
        mRunnables.put(id, runnable);
        // post returns at once and the runnable runs on a later turn of the main loop, so the id
        // is returned before the download begins.
        mHandler.post(runnable);
        return id;
    }

    @Override
    public DownloadMission getMission(int id) {
        return mMissions.get(id);
    }

    @Override
    public int getCount() {
        return mMissions.size();
    }

    @Override
    public String getLocation() {
        return mVideoLocation;
    }

    @Override
    public void endMisson(int id) {
        // remove returns null for an unknown or already ended id; then only the mission entry is
        // dropped and nothing else happens.
        DownloadRunnable runnable = mRunnables.remove(id);
        mMissions.remove(id);
        if (runnable != null) {
            // This drops the runnable only if it is still waiting in the queue; destroy is called
            // whether it had run or not.
            mHandler.removeCallbacks(runnable);
            runnable.destroy();
        }
    }
}
