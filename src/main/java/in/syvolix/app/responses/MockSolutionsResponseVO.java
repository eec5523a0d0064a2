/*
 * Response for reviewing a finished mock. It carries the Mock, the overall Score, the questions,
 * the user's answers and per-section scores, plus access flags and a purchase message with a
 * payment URL. Most fields are final; can_ask_doubts and has_access are plain public fields that
 * can change after construction.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Mock;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.Score;
import in.syvolix.app.models.UserAnswer;

import java.util.ArrayList;

public class MockSolutionsResponseVO extends BaseResponseVO {

    public final Mock mock;
    public final Score score;
    public final ArrayList<Question> questions;
    public final ArrayList<UserAnswer> user_answers;
    public final ArrayList<Score> sectional_scores;
    public boolean can_ask_doubts;
    public boolean has_access;
    public final String purchase_message;
    public final String payment_url;

    /**
     * Arguments follow the field declaration order one to one.
     */
    public MockSolutionsResponseVO(Mock mock, Score score, ArrayList<Question> questions,
                                   ArrayList<UserAnswer> user_answers, ArrayList<Score> sectional_scores, boolean can_ask_doubts, boolean has_access,
                                   String purchase_message, String payment_url) {
        this.mock = mock;
        this.score = score;
        this.questions = questions;
        this.user_answers = user_answers;
        this.sectional_scores = sectional_scores;
        this.can_ask_doubts = can_ask_doubts;
        this.has_access = has_access;
        this.purchase_message = purchase_message;
        this.payment_url = payment_url;
    }
}
