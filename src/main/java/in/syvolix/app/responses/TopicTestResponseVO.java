/*
 * Carries a list of Question objects, a duration and a can_access flag, all final and set once by
 * the constructor.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Question;

import java.util.ArrayList;

public class TopicTestResponseVO extends BaseResponseVO {

    public final ArrayList<Question> questions;
    public final int duration;
    public final boolean can_access;

    public TopicTestResponseVO(ArrayList<Question> questions, int duration, boolean can_access) {
        this.questions = questions;
        this.duration = duration;
        this.can_access = can_access;
    }
}
