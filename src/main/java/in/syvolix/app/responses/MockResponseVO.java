/*
 * Response carrying one Mock, the user's Score, a list of questions and an int current_section. It
 * also carries three strings: a Firebase URL, a token and a default language. The first four
 * fields are final, while the three strings are plain public fields that can be replaced after
 * construction.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Mock;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.Score;

import java.util.ArrayList;

public class MockResponseVO extends BaseResponseVO {

    public final Mock mock;
    public final Score score;
    public final ArrayList<Question> questions;
    public final int current_section;
    public String firebase_url;
    public String firebasejwt_token;
    public String default_language;

    public MockResponseVO(Mock mock, Score score, ArrayList<Question> questions,
                          int current_section, String firebase_url, String firebasejwt_token, String default_language) {
        this.mock = mock;
        this.score = score;
        this.questions = questions;
        this.current_section = current_section;
        this.firebase_url = firebase_url;
        this.firebasejwt_token = firebasejwt_token;
        this.default_language = default_language;
    }
}
