/*
 * Asks for a question's video and names a source string.
 */
package in.syvolix.app.requests;

public class VideoRequestVO extends JsonRequestVO {

    private int question_id;
    private String source;

    public VideoRequestVO(int question_id, String source)
    {
        this.question_id = question_id;
        this.source = source;
    }
}
