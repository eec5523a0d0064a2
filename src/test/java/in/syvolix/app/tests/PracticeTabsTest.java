/*
 * Opens the cat course's practice series screen and checks that it lists the Quant and Verbal
 * subjects. It then taps the first row and checks that this opens a subject practice screen
 * listing the Percentages topic.
 */
package in.syvolix.app.tests;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import in.syvolix.app.AppStart;
import in.syvolix.app.activities.CATMockSeriesActivity;
import in.syvolix.app.activities.SubjectPracticeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The practice tab: a course's subjects with the user's progress, on to a subject's topics. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTabsTest {
    @Test
    public void practiceListsTheCoursesSubjectsAndOpensOnesTopics() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity practice = app.open(CATMockSeriesActivity.class, new Intent().putExtra("series_slug", "cat")
                    .putExtra("type", "PRACTICE").putExtra("title", "Practice").putExtra("course_slug", "cat"));
            AppStart.list(practice.getWindow().getDecorView());
            // Prints the visible texts to the test output, which helps read a failure of the
            // assertion below.
            System.out.println(AppStart.texts(practice));
            assertTrue(AppStart.texts(practice).containsAll(Arrays.asList("Quant", "Verbal")));
            // Whichever subject the first row holds, tapping it must start a
            // SubjectPracticeActivity.
            Activity subject = app.tap(AppStart.row(practice, 0));
            assertTrue(subject instanceof SubjectPracticeActivity);
            AppStart.list(subject.getWindow().getDecorView());
            assertTrue(AppStart.texts(subject).contains("Percentages"));
        }
    }
}
