// Stand-in for the video SDK (com.ralronia.aegis): a snapshot of one offline download.
package com.ralronia.aegis.offline;

public class DownloadStatus {
    public static final int STATUS_QUEUED = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_FAILED = 6;

    public final MediaInfo mediaInfo;
    public final int status;
    public final int downloadPercent;
    /** For a failed download: the HTTP response code, or -1 when the fetch itself failed. */
    public final int reason;
    public final String poster;

    public DownloadStatus(MediaInfo mediaInfo, int status, int downloadPercent, int reason, String poster) {
        this.mediaInfo = mediaInfo;
        this.status = status;
        this.downloadPercent = downloadPercent;
        this.reason = reason;
        this.poster = poster;
    }
}
