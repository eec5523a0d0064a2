/*
 * Carries a Score and sets the inherited success and message fields.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Score;

public class TestSubmitResponseVO extends BaseResponseVO {
    public final Score score;

    public TestSubmitResponseVO(Score score, boolean success, String message){
        this.score = score;
        this.success = success;
        this.message = message;
    }
}
