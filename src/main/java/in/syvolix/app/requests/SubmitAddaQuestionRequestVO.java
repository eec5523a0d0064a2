/*
 * Carries the text, category and subject of a question being posted.
 */
package in.syvolix.app.requests;

public class SubmitAddaQuestionRequestVO extends JsonRequestVO {


    private String questionCategory;
    private String questionText;
    private String questionSubject;

    /**
     * Text is the first parameter and category the second, unlike the field order, so check
     * argument order when calling.
     */
    public SubmitAddaQuestionRequestVO(String questionText, String questionCategory, String questionSubject) {
        this.questionCategory = questionCategory;
        this.questionText = questionText;
        this.questionSubject = questionSubject;
    }

}
