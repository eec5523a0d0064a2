/*
 * Picks an option within an activity, both as int ids, and both are always written.
 */
package in.syvolix.app.requests;

public class SubmitOptionRequestVO extends JsonRequestVO
{
    public int option_id;
    public int activity_id;

    public SubmitOptionRequestVO(int option_id, int activity_id) {
        this.option_id = option_id;
        this.activity_id = activity_id;
    }
}
