/*
 * Takes a concept test and a classroom test through their window activities, hands the choices to
 * AppStart.submit, and reads the Score each window returns in its result intent. The take helper
 * checks that the window is finishing and has set result code 997 before it unpacks the score. The
 * concept score is also read back from the server to show it was stored.
 */
package in.syvolix.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import in.syvolix.app.AppStart;
import in.syvolix.app.activities.ClassroomTestWindowActivity;
import in.syvolix.app.activities.ConceptTestWindowActivity;
import in.syvolix.app.models.Score;
import in.syvolix.app.services.SyvolixService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The concept and classroom tests on TestWindowActivity: answers scored by the server, the score handed back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ConceptClassroomTestTest {
    /**
     * options are the chosen option per question in order; the returned Score is the parcelable
     * "score" extra of the result intent.
     */
    private static Score take(AppStart app, Class<? extends Activity> type, Intent intent, int... options) throws Exception {
        Activity window = app.open(type, intent);
        app.submit(window, options);
        assertTrue(window.isFinishing());
        assertEquals(997, shadowOf(window).getResultCode());
        return shadowOf(window).getResultIntent().getParcelableExtra("score");
    }

    @Test
    public void conceptAndClassroomTestsAreScoredByTheServer() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // concept 1: questions 1 and 6, +1/-0.25
            Score concept = take(app, ConceptTestWindowActivity.class, new Intent().putExtra("conceptId", 1).putExtra("courseSlug", "cat"), 2, 1);
            // Option 2 is right (+1) and option 1 wrong (-0.25): 1 - 0.25 = 0.75.
            assertEquals(0.75, concept.score, 0);
            assertTrue(concept.is_evaluated);
            // getConceptScore returns the same 0.75, so the score was saved on the server as well.
            assertEquals(0.75, SyvolixService.getAPI().getConceptScore("cat", 1).execute().body().score.score, 0);
            // classroom test 1: questions 2 and 3, +3/-1
            Score classroom = take(app, ClassroomTestWindowActivity.class, new Intent().putExtra("testId", 1).putExtra("courseSlug", "cat"), 2, 2);
            // Both answers are right at +3 each, so the score is 6 with 2 correct.
            assertEquals(6, classroom.score, 0);
            assertEquals(2, classroom.correct);
        }
    }
}
