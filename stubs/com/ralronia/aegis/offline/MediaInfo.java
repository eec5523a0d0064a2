// Stand-in for the video SDK (com.ralronia.aegis): the id and title of a downloaded video.
package com.ralronia.aegis.offline;

public class MediaInfo {
    public final String mediaId;
    public final String title;

    public MediaInfo(String mediaId, String title) {
        this.mediaId = mediaId;
        this.title = title;
    }
}
