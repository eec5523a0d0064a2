/*
 * Submits a test's answers, its id, the seconds taken and whether the submit is final.
 */
package in.syvolix.app.requests;

import in.syvolix.app.models.UserAnswer;

import java.util.List;

public class TestSubmitRequestVO extends JsonRequestVO {
    List<UserAnswer> user_answers;
    int test_id;
    int seconds;
    boolean is_final;

    public TestSubmitRequestVO(List<UserAnswer> user_answers, int seconds, boolean is_final)
    {
        // Delegates with test_id 0. Since test_id is an int, the JSON still carries "test_id":0
        // rather than leaving the key out.
        this(user_answers,0, seconds, is_final);
    }

    public TestSubmitRequestVO(List<UserAnswer> user_answers, int test_id, int seconds, boolean is_final) {
        this.user_answers = user_answers;
        this.test_id = test_id;
        this.seconds = seconds;
        this.is_final = is_final;
    }
}
