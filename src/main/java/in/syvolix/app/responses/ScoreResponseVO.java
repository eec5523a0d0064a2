/*
 * Carries a test result: a Score object, the test name, duration, concept_id, total_question, and
 * separate positive and negetive scores as doubles.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Score;

public class ScoreResponseVO extends BaseResponseVO {
    public final Score score;
    public final String test_name;
    public final int duration;
    public final int concept_id;
    public final double positive_score;
    public final double negetive_score;
    public final int total_question;

    /**
     * Stores each value unchanged; no total is computed here from positive_score and
     * negetive_score.
     */
    public ScoreResponseVO(Score score, String test_name, int duration, int concept_id, double positive_score, double negetive_score, int total_question) {
        this.score = score;
        this.test_name = test_name;
        this.duration = duration;
        this.concept_id = concept_id;
        this.positive_score = positive_score;
        this.negetive_score = negetive_score;
        this.total_question = total_question;
    }


}
