/*
 * Carries a question_id and sets the inherited success flag.
 */
package in.syvolix.app.responses;

public class SubmitAddaAnswerResponseVO extends BaseResponseVO {

    public final int question_id;

    public SubmitAddaAnswerResponseVO(int question_id, boolean success) {
        this.success = success;
        this.question_id = question_id;
    }
}
