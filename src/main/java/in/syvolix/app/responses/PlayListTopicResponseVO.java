/*
 * Carries progress for one topic: a questions_answered count, a topic_completed flag, the title
 * and a proficiency_name, all final and set once by the constructor.
 */
package in.syvolix.app.responses;

public class PlayListTopicResponseVO extends BaseResponseVO {
    public final int questions_answered;
    public final boolean topic_completed;
    public final String title;
    public final String proficiency_name;

    public PlayListTopicResponseVO(int questions_answered, boolean topic_completed, String title, String proficiency_name) {
        this.questions_answered = questions_answered;
        this.topic_completed = topic_completed;
        this.title = title;
        this.proficiency_name = proficiency_name;
    }
}
