/*
 * Carries a full test: the Test, its Score, the Question list, the UserAnswer list and a
 * can_ask_doubts flag. Only can_ask_doubts is non-final, and the constructor stores both lists by
 * reference as given.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Question;
import in.syvolix.app.models.Score;
import in.syvolix.app.models.Test;
import in.syvolix.app.models.UserAnswer;

import java.util.ArrayList;

public class TestResponseVO extends BaseResponseVO {
    public final Test test;
    public final Score score;
    public final ArrayList<Question> questions;
    public final ArrayList<UserAnswer> user_answers;
    public boolean can_ask_doubts;

    public TestResponseVO(Test test, Score score, ArrayList<Question> questions,
                          ArrayList<UserAnswer> user_answers, boolean can_ask_doubts) {
        this.test = test;
        this.score = score;
        this.questions = questions;
        this.user_answers = user_answers;
        this.can_ask_doubts = can_ask_doubts;
    }
}
