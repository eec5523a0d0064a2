/*
 * Reports that a piece of playlist content was seen, giving the playlist, content type, method,
 * content id and course.
 */
package in.syvolix.app.requests;

public class PlayListSeenRequestVO extends JsonRequestVO {
    private int playlist_id;
    private String content_type;
    private String method;
    private int content_id;
    private int course_id;


    /**
     * The type parameter is stored in content_type, so the JSON key is content_type.
     */
    public PlayListSeenRequestVO(int playlist_id, String type, String method, int content_id, int course_id) {
        this.playlist_id = playlist_id;
        this.content_type = type;
        this.method = method;
        this.content_id = content_id;
        this.course_id = course_id;
    }

}
