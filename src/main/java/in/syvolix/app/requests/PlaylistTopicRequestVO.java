/*
 * Names a course slug, a playlist, a topic and a topic_qus count. All three ints are always
 * written, zero included.
 */
package in.syvolix.app.requests;

public class PlaylistTopicRequestVO extends JsonRequestVO {

    private String course_slug;
    private int playlist_id;
    private int topic_id;
    private int topic_qus;


    public PlaylistTopicRequestVO(String course_slug, int playlist_id, int topic_id, int topic_qus) {
        this.course_slug = course_slug;
        this.playlist_id = playlist_id;
        this.topic_id = topic_id;
        this.topic_qus = topic_qus;
    }
}
