/*
 * Toggles a bookmark on one object, identified by the user answer, object id, content type and
 * course slug.
 */
package in.syvolix.app.requests;

public class ToggleBookmarkRequestVO extends JsonRequestVO {

    private int user_answer;
    private int object_id;
    private String content_type;
    private String course_slug;

    public ToggleBookmarkRequestVO(int user_answer, int object_id, String content_type, String course_slug) {
        this.user_answer = user_answer;
        this.object_id = object_id;
        this.content_type = content_type;
        this.course_slug = course_slug;
    }
}
