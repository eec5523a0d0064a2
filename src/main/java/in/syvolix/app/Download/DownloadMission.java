package in.syvolix.app.Download;

import android.app.NotificationManager;

/**
 * One download: what to fetch, where to save it, the wrapped key and IV of its encryption, and whom to
 * tell. The concept id is the mission's id and its notification's id.
 */
public class DownloadMission {

    public final int mConceptId;
    public final String name;
    public final String vurl;
    public final String iurl;
    public final String vlocation;
    public final String ilocation;
    public final byte[] ekey;
    public final byte[] eiv;
    public final NotificationManager noticeManager;
    public final OndownloadListener ondownloadListener;

    public DownloadMission(int conceptId, String name, String videoUrl, String imageUrl, String videoFolder,
                           String imageFolder, byte[] encryptKey, byte[] encryptIv,
                           NotificationManager noticeManager, OndownloadListener listener) {
        this.mConceptId = conceptId;
        this.name = name;
        this.vurl = videoUrl;
        this.iurl = imageUrl;
        this.vlocation = videoFolder;
        this.ilocation = imageFolder;
        this.ekey = encryptKey;
        this.eiv = encryptIv;
        this.noticeManager = noticeManager;
        this.ondownloadListener = listener;
    }
}
