/*
 * Reports a puzzle answer. The constructor maps id to puzzleId and ans to answer.
 */
package in.syvolix.app.requests;

public class PuzzleSubmitRequestVO extends JsonRequestVO {

    int puzzleId;
    int answer;
    /**
     * An int rather than a boolean, so it is sent as a number.
     */
    int isCorrect;

    public PuzzleSubmitRequestVO(int id, int ans, int isCorrect){
        this.puzzleId = id;
        this.answer = ans;
        this.isCorrect = isCorrect;
    }

}
