package in.syvolix.app;

import android.content.Context;

import in.syvolix.app.responses.DailyTestsResponseVO;

/**
 * Callback from the daily tests list to its host when a test is chosen, with the test, its position
 * and the list's context.
 */
public interface DailyTestSubmission {
    void dailyTestSubmission(DailyTestsResponseVO.TestDetails testDetails, int position, Context context);
}
