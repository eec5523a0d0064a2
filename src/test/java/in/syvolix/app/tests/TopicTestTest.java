package in.syvolix.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.List;

import in.syvolix.app.R;
import in.syvolix.app.activities.ScoreSolutionsActivity;
import in.syvolix.app.activities.SubjectPracticeActivity;
import in.syvolix.app.activities.TopicPracticeActivity;
import in.syvolix.app.activities.TopicTestWindowActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Topic practice: a subject's topics, a topic's history, its practice test scored by the server and its solutions. */
@RunWith(RobolectricTestRunner.class)
public class TopicTestTest {
    private static Activity topic(Jobs jobs, String course, String subject) throws Exception {
        Activity subjects = jobs.open(SubjectPracticeActivity.class,
                new Intent().putExtra("subjectSlug", subject).putExtra("courseSlug", course).putExtra("subjectTitle", "Quant"));
        return jobs.tapRow(subjects, 0);
    }

    private static Activity practise(Jobs jobs, Activity topic, int... options) throws Exception {
        topic.findViewById(R.id.practice_btn).performClick();
        Activity window = jobs.app.follow();
        jobs.pagesLoaded(window.getWindow().getDecorView());
        for (int i = 0; i < options.length; i++)
            Jobs.js(((FragmentActivity) window).getSupportFragmentManager().getFragments().get(i).getView().<WebView>findViewById(R.id.question), "onOptionClicked", options[i]);
        window.findViewById(R.id.submit_button).performClick();
        Jobs.tapDialog(DialogInterface.BUTTON_POSITIVE);
        jobs.app.settle();
        assertTrue(window.isFinishing());
        return jobs.returnResult(topic, window);
    }

    @Test
    public void topicTestIsScoredByTheServerAndOpensItsSolutions() throws Exception {
        try (Jobs jobs = new Jobs()) {
            Activity topic = topic(jobs, "cat", "quant");
            assertTrue(topic instanceof TopicPracticeActivity);
            assertTrue(Jobs.texts(topic).contains("Percentages"));
            Activity solutions = practise(jobs, topic, 2, 1);
            assertTrue(solutions instanceof ScoreSolutionsActivity);
            List<String> shown = Jobs.texts(solutions);
            assertEquals("0.75", shown.get(shown.lastIndexOf("Score") + 1));
            assertEquals("1", shown.get(shown.indexOf("Incorrect") + 1));
            assertTrue(Jobs.texts(topic).contains("Score: 0.75"));
            assertTrue(Jobs.texts(topic(jobs, "cat", "quant")).contains("Score: 0.75"));
        }
    }

    @Test
    public void aTopicAnsweredRightThroughoutSaysItIsCompleted() throws Exception {
        try (Jobs jobs = new Jobs()) {
            Activity topic = topic(jobs, "banking", "quant");
            practise(jobs, topic, 2, 1);
            topic.findViewById(R.id.practice_btn).performClick();
            Activity window = jobs.app.follow();
            assertTrue(window instanceof TopicTestWindowActivity);
            assertEquals(Arrays.asList("Practice Questions Completed In This Topic", "Exit"), Jobs.dialogTexts());
            Jobs.tapDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(window.isFinishing());
        }
    }
}
