/*
 * Carries text content, a list of Question objects and a can_ask_doubts flag; unlike the other two
 * fields, can_ask_doubts is not final and can be reassigned after construction.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Question;

import java.util.ArrayList;

public class PlayListESResponseVO extends BaseResponseVO {
    public final String content;
    public final ArrayList<Question> questions;
    public boolean can_ask_doubts;

    public PlayListESResponseVO(String content, ArrayList<Question> questions, boolean can_ask_doubts) {
        this.content = content;
        this.questions = questions;
        this.can_ask_doubts = can_ask_doubts;
    }
}
