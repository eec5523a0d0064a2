/*
 * Carries a list of BatchOption objects and a has_answer flag; both fields are non-final and are
 * set by the constructor.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.BatchOption;

import java.util.List;

public class SubmitOptionResponseVO extends BaseResponseVO {
    public List<BatchOption> options;
    public boolean has_answer;

    public SubmitOptionResponseVO(List<BatchOption> options, boolean has_answer) {
        this.options = options;
        this.has_answer = has_answer;
    }
}
