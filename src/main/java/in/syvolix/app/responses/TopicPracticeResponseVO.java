/*
 * Carries a list of Score objects and a has_cheatsheet flag, and sets the inherited success flag.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Score;

import java.util.List;

public class TopicPracticeResponseVO extends BaseResponseVO {

    public final List<Score> scores;
    public final boolean has_cheatsheet;

    public TopicPracticeResponseVO(List<Score> scores, boolean success, boolean has_cheatsheet) {
        this.success = success;
        this.scores = scores;
        this.has_cheatsheet = has_cheatsheet;
    }
}
