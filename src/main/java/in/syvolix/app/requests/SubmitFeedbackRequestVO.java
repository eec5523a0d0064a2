/*
 * Sends feedback text, an id, other info and a rating.
 */
package in.syvolix.app.requests;

public class SubmitFeedbackRequestVO extends JsonRequestVO
{
    private String feedback;
    private String gcm_id;
    private String other_info;
    /**
     * A primitive float, so a rating of 0 is still written as 0.0.
     */
    private float rating;

    public SubmitFeedbackRequestVO(String feedback, String gcm_id, String other_info, float rating)
    {
        this.feedback = feedback;
        this.gcm_id = gcm_id;
        this.other_info = other_info;
        this.rating = rating;
    }
}
