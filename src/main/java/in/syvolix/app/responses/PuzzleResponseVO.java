/*
 * Carries one puzzle as a URL string and four option strings, each stored unchanged, plus the
 * inherited success flag; nothing here records which option is correct.
 */
package in.syvolix.app.responses;

public class PuzzleResponseVO extends BaseResponseVO {
    public final String puzzleURL;
    public final String option1;
    public final String option2;
    public final String option3;
    public final String option4;

    public PuzzleResponseVO(String puzzleURL, String option1, String option2, String option3, String option4, boolean success) {
        this.success = success;
        this.puzzleURL = puzzleURL;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
    }
}
