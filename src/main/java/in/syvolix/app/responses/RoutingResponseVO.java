/*
 * Carries routing data: a type and a course, numeric ids and a position, mock details and a mock
 * series slug, an is_previous flag, a mock_series_type, a course slug and a Question.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Question;

public class RoutingResponseVO extends BaseResponseVO {
    public final String type;
    public final String course;
    public final Integer course_id;
    public final Integer id;
    public final Integer position;
    public final boolean is_previous;
    public final int mock_series_type;
    public String mock_series_slug;
    public MocksResponseVO.MockDetails mock_details;
    public final Question question;
    public final String course_slug;
    /**
     * The int arguments id, position and course_id are boxed into Integer fields, so this
     * constructor never leaves them null. The parameters come in a different order from the
     * fields, and success is set on the inherited flag.
     */
    public RoutingResponseVO(String type, String course, int id, boolean success, MocksResponseVO.MockDetails mock_details, String mock_series_slug
                            , boolean is_previous, int mock_series_type, String course_slug, int position, int course_id, Question question) {
        this.type = type;
        this.course = course;
        this.id = id;
        this.success = success;
        this.mock_details = mock_details;
        this.mock_series_slug = mock_series_slug;
        this.is_previous = is_previous;
        this.mock_series_type = mock_series_type;
        this.course_slug = course_slug;
        this.position = position;
        this.course_id = course_id;
        this.question = question;
    }
}
