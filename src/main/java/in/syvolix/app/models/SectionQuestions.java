/*
 * Groups the answers of one test section with that section's title and id; it is a plain holder
 * and is not Parcelable.
 */
package in.syvolix.app.models;

import java.util.List;

public class SectionQuestions {
    public List<UserAnswer> userAnswers;
    public String section_title;
    public int section_id;

    public SectionQuestions(List<UserAnswer> userAnswers, String section_title, int section_id){
        this.userAnswers = userAnswers;
        this.section_title = section_title;
        this.section_id = section_id;
    }
}
