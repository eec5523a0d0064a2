/*
 * Carries a group of Question objects and a can_ask_doubts flag, which, unlike the list, is not
 * final.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Question;

import java.util.ArrayList;

public class QuestionGrpResponseVO extends BaseResponseVO {
    public final ArrayList<Question> questions;
    public boolean can_ask_doubts;

    public QuestionGrpResponseVO(ArrayList<Question> questions, boolean can_ask_doubts) {
        this.questions = questions;
        this.can_ask_doubts = can_ask_doubts;
    }
}
