/*
 * Records one user activity: its type, time, id and value, plus optional course and content
 * details.
 */
package in.syvolix.app.requests;

import java.util.Date;

public class TrackRequestVO extends JsonRequestVO {
    /**
     * Boxed Integers let the fields stay null, and Gson leaves null fields out of the JSON by
     * default.
     */
    private Integer activity_type;
    /**
     * Written in Gson's default Date format, since toJSON uses a plain Gson instance.
     */
    private Date created_at;
    private Integer activity_id;
    private String activity_value;
    private String course_slug;
    private String content_title;
    private Integer content_type;
    private Integer content_id;

    public TrackRequestVO(Integer activity_type, Date created_at, Integer activity_id, String activity_value
            , String course_slug, String content_title, Integer content_type, Integer content_id) {
        this.activity_type = activity_type;
        this.created_at = created_at;
        this.activity_id = activity_id;
        this.activity_value = activity_value;
        this.course_slug = course_slug;
        this.content_title = content_title;
        this.content_type = content_type;
        this.content_id = content_id;
    }

    /**
     * Leaves course_slug, content_title, content_type and content_id null, so these four keys are
     * missing from the JSON rather than sent as null.
     */
    public TrackRequestVO(Integer activity_type, Date created_at, Integer activity_id, String activity_value)
    {
        this.activity_type = activity_type;
        this.created_at = created_at;
        this.activity_id = activity_id;
        this.activity_value = activity_value;
    }
}
