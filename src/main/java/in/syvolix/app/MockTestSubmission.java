/*
 * Callback receiving a mock test's details and its list position.
 */
package in.syvolix.app;

import in.syvolix.app.responses.MocksResponseVO;

public interface MockTestSubmission {
    void mockTestSubmission(MocksResponseVO.MockDetails mockDetails, int position);
}
