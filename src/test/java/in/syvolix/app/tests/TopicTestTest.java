/*
 * Tests topic practice from the subject screen. Two helpers open a subject's first topic and take
 * its practice test: the chosen options are submitted, and the finished window's result is handed
 * back to the topic screen, which then starts the next screen. The first test checks the server's
 * score and solutions, a doubt sent from them, and the score shown on the topic afterwards. The
 * second checks that a topic answered right on its first practice answers a second attempt with a
 * dialog.
 */
package in.syvolix.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;




import java.util.Arrays;
import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.ScoreSolutionsActivity;
import in.syvolix.app.activities.SubjectPracticeActivity;
import in.syvolix.app.activities.TopicPracticeActivity;
import in.syvolix.app.activities.TopicTestWindowActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Topic practice: a subject's topics, a topic's history, its practice test scored by the server and its solutions. */
@RunWith(RobolectricTestRunner.class)
public class TopicTestTest {
    /**
     * Opens the subject screen for the given course and subject slugs and taps its first topic
     * row, returning the screen that tap starts.
     */
    private static Activity topic(AppStart app, String course, String subject) throws Exception {
        Activity subjects = app.open(SubjectPracticeActivity.class,
                new Intent().putExtra("subjectSlug", subject).putExtra("courseSlug", course).putExtra("subjectTitle", "Quant"));
        return app.tap(AppStart.row(subjects, 0));
    }

    /**
     * Taps practice, submits the given options in the test window and requires the window to be
     * finishing. It returns what the topic screen starts once the window's result is handed back
     * to it.
     */
    private static Activity practise(AppStart app, Activity topic, int... options) throws Exception {
        topic.findViewById(R.id.practice_btn).performClick();
        Activity window = app.follow();
        app.submit(window, options);
        assertTrue(window.isFinishing());
        return app.returnResult(topic, window);
    }

    @Test
    public void topicTestIsScoredByTheServerAndOpensItsSolutions() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity topic = topic(app, "cat", "quant");
            assertTrue(topic instanceof TopicPracticeActivity);
            assertTrue(AppStart.texts(topic).contains("Percentages"));
            Activity solutions = practise(app, topic, 2, 1);
            assertTrue(solutions instanceof ScoreSolutionsActivity);
            List<String> shown = AppStart.texts(solutions);
            // lastIndexOf reads the value after the last "Score" label, so if that word appears
            // more than once among the texts, the last one counts.
            assertEquals("0.75", shown.get(shown.lastIndexOf("Score") + 1));
            assertEquals("1", shown.get(shown.indexOf("Incorrect") + 1));

            // a doubt asked on a solution is taken in while the user is back on the Score tab
            app.askDoubtFromScoreTab(solutions, "Why 30?");
            assertEquals("Your doubt submitted", ShadowToast.getTextOfLatestToast());
            assertTrue(AppStart.texts(topic).contains("Score: 0.75"));
            // A topic screen opened afresh shows the same score, so the score is held beyond the
            // screen that received the result.
            assertTrue(AppStart.texts(topic(app, "cat", "quant")).contains("Score: 0.75"));
        }
    }

    @Test
    public void aTopicAnsweredRightThroughoutSaysItIsCompleted() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // Same subject in the banking course, where answers 2 and 1 are all right.
            Activity topic = topic(app, "banking", "quant");
            practise(app, topic, 2, 1);
            topic.findViewById(R.id.practice_btn).performClick();
            Activity window = app.follow();
            assertTrue(window instanceof TopicTestWindowActivity);
            assertEquals(Arrays.asList("Practice Questions Completed In This Topic", "Exit"), AppStart.dialogTexts());
            AppStart.tapDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(window.isFinishing());
        }
    }
}
