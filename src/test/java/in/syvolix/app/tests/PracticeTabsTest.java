package in.syvolix.app.tests;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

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
        try (Jobs jobs = new Jobs()) {
            Activity practice = jobs.open(CATMockSeriesActivity.class, new Intent().putExtra("series_slug", "cat")
                    .putExtra("type", "PRACTICE").putExtra("title", "Practice").putExtra("course_slug", "cat"));
            Jobs.list(practice.getWindow().getDecorView());
            System.out.println(Jobs.texts(practice));
            assertTrue(Jobs.texts(practice).containsAll(Arrays.asList("Quant", "Verbal")));
            Activity subject = jobs.tapRow(practice, 0);
            assertTrue(subject instanceof SubjectPracticeActivity);
            Jobs.list(subject.getWindow().getDecorView());
            assertTrue(Jobs.texts(subject).contains("Percentages"));
        }
    }
}
