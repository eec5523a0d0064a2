/*
 * Holds a server response listing playlist groups for a video topic together with their course id;
 * both are fixed at construction.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.PlayListGroup;

import java.util.ArrayList;

public class VideoTopicPlaylistsResponseVO extends BaseResponseVO {

    public final ArrayList<PlayListGroup> playlists;
    public final int course_id;

    public VideoTopicPlaylistsResponseVO(ArrayList<PlayListGroup> playlists, int course_id) {
        this.playlists = playlists;
        this.course_id = course_id;
    }
}
