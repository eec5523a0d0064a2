/*
 * Carries a playlist as a list of PlayListElement objects, plus its name and a completed_count;
 * completed_count is stored as given and is not derived from the list.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.PlayListElement;

import java.util.ArrayList;

public class PlayListResponseVO extends BaseResponseVO {
    public final ArrayList<PlayListElement> playlist;
    public final int completed_count;
    public final String playlist_name;

    public PlayListResponseVO(ArrayList<PlayListElement> playlist, int completed_count, String playlist_name) {
        this.playlist = playlist;
        this.completed_count = completed_count;
        this.playlist_name = playlist_name;
    }
}
