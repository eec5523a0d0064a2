/*
 * Reports whether a question was posted and the question number returned with it.
 */
package in.syvolix.app.responses;

public class AddaQuestionResponseVO extends BaseResponseVO {

    public AddaQuestionResponseVO(boolean success, int questionNumber) {
        this.success = success;
        this.questionNumber = questionNumber;
    }

    public int questionNumber;

}
