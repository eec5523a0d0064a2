/*
 * Carries one page of bookmarks, which can be questions with the user's answers, topics or
 * concepts, labelled by bookmark_type. total_pages and start_number place this page within the
 * full set.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Concept;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.Topic;
import in.syvolix.app.models.UserAnswer;

import java.util.ArrayList;

public class BookmarkResponseVO extends BaseResponseVO {
    public int total_pages;
    public int start_number;


    public final ArrayList<Question> questions;
    public final ArrayList<UserAnswer> user_answers;
    public final ArrayList<Topic> topics;
    public final ArrayList<Concept> concepts;
    public String bookmark_type;

    /**
     * The userAnswers argument is stored in user_answers. Field assignment order differs from
     * argument order, so match arguments by position.
     */
    public BookmarkResponseVO(ArrayList<Question> questions, ArrayList<UserAnswer> userAnswers, ArrayList<Topic> topics, ArrayList<Concept> concepts, int total_pages, int start_number, String bookmark_type) {
        this.questions = questions;
        this.user_answers = userAnswers;
        this.total_pages = total_pages;
        this.start_number = start_number;
        this.topics = topics;
        this.concepts=concepts;
        this.bookmark_type = bookmark_type;
    }
}
