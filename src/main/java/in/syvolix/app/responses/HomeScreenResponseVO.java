/*
 * Response holding seven detail strings for home screen sections, plus the inherited success flag
 * that the constructor sets alongside them. No value is checked; each string is stored as passed,
 * null included.
 */
package in.syvolix.app.responses;

public class HomeScreenResponseVO extends BaseResponseVO {


    public String cat_quotient_detail;
    public String past_cat_detail;
    public String mock_cat_detail;
    public String video_cat_detail;
    public String practice_cat_detail;
    public String notes_cat_detail;
    public String puzzles_detail;

    /**
     * success comes first and the seven strings follow in field order, so positional callers must
     * keep exactly this sequence.
     */
    public HomeScreenResponseVO(boolean success, String cat_quotient_detail, String past_cat_detail, String mock_cat_detail,String video_cat_detail , String practice_cat_detail, String notes_cat_detail, String puzzles_detail) {
        this.success = success;
        this.cat_quotient_detail = cat_quotient_detail;
        this.past_cat_detail = past_cat_detail;
        this.mock_cat_detail = mock_cat_detail;
        this.video_cat_detail = video_cat_detail;
        this.practice_cat_detail = practice_cat_detail;
        this.notes_cat_detail = notes_cat_detail;
        this.puzzles_detail = puzzles_detail;
    }
}
