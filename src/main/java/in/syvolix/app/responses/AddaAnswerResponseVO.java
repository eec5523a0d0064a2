/*
 * Carries one question together with its list of answers, plus the success flag inherited from
 * BaseResponseVO. The question reuses AddaHomeResponseVO.AddaQuestion, so the same question type
 * that fills the home list also describes the header here. Each answer is an AddaAnswer built with
 * either the short or the full constructor.
 */
package in.syvolix.app.responses;

import java.util.List;

public class AddaAnswerResponseVO extends BaseResponseVO {

    public final AddaHomeResponseVO.AddaQuestion addaQuestion;
    public final List<AddaAnswer> addaAnswers;

    public AddaAnswerResponseVO(AddaHomeResponseVO.AddaQuestion addaQuestion, List<AddaAnswer> addaAnswers, boolean success) {
        this.success = success;
        this.addaQuestion = addaQuestion;
        this.addaAnswers = addaAnswers;
    }


    /**
     * AddaAnswer is an inner (non-static) class, so creating one needs an enclosing
     * AddaAnswerResponseVO instance, for example outer.new AddaAnswer(...).
     */
    public class AddaAnswer {
        public String answer_text;
        public int upvotes_count;
        public String user_name;
        public int datapost_id;
        public Boolean is_upvoted;
        public Boolean is_question;
        public Boolean is_followed;
        public int view_count;
        public int answers_count;
        public String user_image;
        public String pub_date;
        public Boolean is_faculty;


        /**
         * Short form for plain answers: is_followed starts false and view_count and answers_count
         * start at 0, values that the full constructor takes from the caller instead.
         */
        public AddaAnswer(String answer_text, int upvotes_count, String user_name, int datapost_id, Boolean is_upvoted, Boolean is_question, String user_image, String pub_date, Boolean is_faculty) {
            this.answer_text = answer_text;
            this.upvotes_count = upvotes_count;
            this.user_name = user_name;
            this.datapost_id = datapost_id;
            this.is_upvoted = is_upvoted;
            this.is_question = is_question;
            this.is_followed = false;
            this.view_count = 0;
            this.answers_count = 0;
            this.user_image = user_image;
            this.pub_date = pub_date;
            this.is_faculty = is_faculty;
        }

        /**
         * Full form copies every argument as given, so any of the Boolean fields may end up null.
         */
        public AddaAnswer(String answer_text, int upvotes_count, String user_name, int datapost_id, Boolean is_upvoted, Boolean is_question, Boolean is_followed, int view_count, int answers_count, String user_image, String pub_date, Boolean is_faculty) {
            this.answer_text = answer_text;
            this.upvotes_count = upvotes_count;
            this.user_name = user_name;
            this.datapost_id = datapost_id;
            this.is_upvoted = is_upvoted;
            this.is_question = is_question;
            this.is_followed = is_followed;
            this.view_count = view_count;
            this.answers_count = answers_count;
            this.user_image = user_image;
            this.pub_date = pub_date;
            this.is_faculty = is_faculty;
        }
    }
}
