/*
 * Response to a mock submission holding the resulting Score and setting the inherited success flag
 * and message.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Score;

public class MockSubmitResponseVO extends BaseResponseVO {
    public final Score score;

    public MockSubmitResponseVO(Score score, boolean success, String message) {
        this.score = score;
        this.success = success;
        this.message = message;
    }
}
