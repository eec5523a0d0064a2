/*
 * Two-argument submission callback variant that adds a boolean result flag.
 */
package in.syvolix.app;

import in.syvolix.app.responses.MocksResponseVO;

public interface MockTestSubmissionNew {
    void mockTestSubmission(MocksResponseVO.MockDetails mockDetails, int position, boolean result);
}
