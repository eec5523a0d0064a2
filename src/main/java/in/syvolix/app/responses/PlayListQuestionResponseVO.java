/*
 * Carries a single Question, a list of Doubt objects and a can_ask_doubts flag, all final and set
 * only through the constructor.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Doubt;
import in.syvolix.app.models.Question;

import java.util.ArrayList;

public class PlayListQuestionResponseVO extends BaseResponseVO {
    public final Question question;
    public final ArrayList<Doubt> doubts;
    public final boolean can_ask_doubts;

    public PlayListQuestionResponseVO(Question question, ArrayList<Doubt> doubts, boolean can_ask_doubts) {
        this.question = question;
        this.doubts = doubts;
        this.can_ask_doubts = can_ask_doubts;
    }
}
