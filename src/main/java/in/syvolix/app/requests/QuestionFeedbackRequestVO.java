/*
 * Sends feedback text for one question, keyed question_id and feedback.
 */
package in.syvolix.app.requests;

public class QuestionFeedbackRequestVO extends JsonRequestVO {

    int question_id;
    String feedback;

    public QuestionFeedbackRequestVO(int question_id, String feedback){
        this.question_id = question_id;
        this.feedback = feedback;
    }
}
