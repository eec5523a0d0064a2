/*
 * Sends the text of an answer together with the id of the question it answers.
 */
package in.syvolix.app.requests;

public class SubmitAddaAnswerRequestVO extends JsonRequestVO {

    private String answer_text;
    private int question_id;

    public SubmitAddaAnswerRequestVO(String answer_text, int question_id) {
        this.answer_text = answer_text;
        this.question_id = question_id;
    }
}
