/*
 * Drives the adda screens through AppStart, which signs in a course user, opens activities, taps
 * views and lets pending work settle. The tests read the text on screen and confirm the results
 * through the API. They cover asking and answering a question, liking both, following and
 * unfollowing from the following tab, refusing blank input, and showing a new question after a
 * list restored from saved state is refreshed. Each test holds AppStart in try-with-resources, so
 * it is closed even when an assertion fails.
 */
package in.syvolix.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.AddAddaQuestion;
import in.syvolix.app.activities.AddaActivity;
import in.syvolix.app.activities.AddaPostActivity;
import in.syvolix.app.fragments.AddaFragment;
import in.syvolix.app.requests.SubmitAddaQuestionRequestVO;
import in.syvolix.app.services.SyvolixService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The discussion (adda): asking a question, answering it, liking, following, and the lists that show them. */
@RunWith(RobolectricTestRunner.class)
public class AddaTest {
    @Test
    public void aQuestionAskedAndAnsweredShowsInTheLists() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity home = app.open(AddaActivity.class, new Intent());
            // tap returns the activity that the click opened, here the ask screen.
            Activity ask = app.tap(home.findViewById(R.id.fab));
            ((EditText) ask.findViewById(R.id.question_text)).setText("Is DILR harder than QA?");
            Activity post = app.tap(ask.findViewById(R.id.submit_button));
            assertTrue(post instanceof AddaPostActivity);
            // A new question starts with no answers, and the asker already follows it.
            assertTrue(AppStart.texts(post).containsAll(Arrays.asList("Is DILR harder than QA?", "0 Answers", "Following")));

            // Row 0 of the post screen is the question itself, and its answer button opens the
            // answer screen.
            Activity answer = app.tap(AppStart.row(post, 0).findViewById(R.id.answer_button));
            ((EditText) answer.findViewById(R.id.write_answer)).setText("For most, yes.");
            post = app.tap(answer.findViewById(R.id.submitanswer));
            assertTrue(AppStart.texts(post).containsAll(Arrays.asList("1 Answers", "For most, yes.")));
            // Row 1 is the answer just written, shown below the question.
            AppStart.row(post, 1).findViewById(R.id.upvotes).performClick(); // the answer's like
            AppStart.row(post, 0).findViewById(R.id.like_button).performClick(); // the question's
            // Lets the two like requests finish before the screens are reopened.
            app.settle();
            // Question number 3 is the one just asked, as the answers call at the end confirms.
            List<String> again = AppStart.texts(app.open(AddaPostActivity.class, new Intent().putExtra("questionNumber", 3)));
            // The last text on the reopened post is the answer's like count.
            assertEquals("1", again.get(again.size() - 1)); // the answer's likes

            List<String> latest = AppStart.texts(AppStart.row(app.open(AddaActivity.class, new Intent()), 0));
            assertTrue(latest.toString(), latest.containsAll(Arrays.asList("Is DILR harder than QA?", "1 Answers", "1 Likes", "Liked")));
            // A bare 1 would mean a count was drawn without its label.
            assertFalse(latest.toString(), latest.contains("1")); // each count reads once, with its label
            // The latest feed holds the one seeded question plus the new one.
            assertEquals(2, SyvolixService.getAPI().addahome("latest", 0).execute().body().questions.size());
            assertEquals(1, SyvolixService.getAPI().getAddaAnswers(3).execute().body().addaAnswers.get(0).upvotes_count);
        }
    }

    @Test
    public void aFollowedQuestionShowsInTheFollowingFeedUntilUnfollowed() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Button follow = AppStart.row(app.open(AddaActivity.class, new Intent()), 0).findViewById(R.id.follow_button);
            // The seeded question starts out not followed by this user.
            assertEquals("Follow", follow.getText().toString());
            app.tap(follow);
            assertEquals("Following", follow.getText().toString());

            // Opened again so that the following tab loads after the follow has been saved.
            AddaActivity again = app.open(AddaActivity.class, new Intent());
            ((TabLayout) again.findViewById(R.id.tabs)).getTabAt(1).select();
            app.settle();
            // Only the fragment whose slug argument is following is checked.
            for (Fragment f : again.getSupportFragmentManager().getFragments())
                if ("following".equals(f.getArguments().getString("slug"))) {
                    View followed = AppStart.row(f.getView(), 0);
                    assertTrue(AppStart.texts(followed).containsAll(Arrays.asList("How many mocks should I take before CAT?", "Following")));
                    // The follow button toggles, so this second tap unfollows.
                    app.tap(followed.findViewById(R.id.follow_button)); // a second tap unfollows
                    assertTrue(AppStart.texts(followed).contains("Follow"));
                }
            // The server confirms that the following feed is now empty.
            assertEquals(0, SyvolixService.getAPI().addahome("following", 0).execute().body().questions.size());
        }
    }

    @Test
    public void anEmptyQuestionOrAnswerIsNotSent() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity ask = app.open(AddAddaQuestion.class, new Intent());
            ((EditText) ask.findViewById(R.id.question_text)).setText("   ");
            // tap returns the same activity, meaning no new screen opened for whitespace-only
            // text.
            assertEquals(ask, app.tap(ask.findViewById(R.id.submit_button)));
            assertEquals("Question Text should not be empty", ShadowToast.getTextOfLatestToast());
            // The button stays enabled so the user can correct the text and send again.
            assertTrue(ask.findViewById(R.id.submit_button).isEnabled());

            // The answer count is taken first so the end of the test can show nothing was added.
            int answers = SyvolixService.getAPI().getAddaAnswers(1).execute().body().addaAnswers.size();
            Activity answer = app.open(in.syvolix.app.activities.AddaAnswerActivity.class, new Intent().putExtra("questionNumber", 1));
            // An empty field is tried first, then a whitespace-only one, and both are refused with
            // the same toast.
            assertEquals(answer, app.tap(answer.findViewById(R.id.submitanswer)));
            assertEquals("Answer should not be empty", ShadowToast.getTextOfLatestToast());
            ((EditText) answer.findViewById(R.id.write_answer)).setText("   ");
            assertEquals(answer, app.tap(answer.findViewById(R.id.submitanswer)));
            assertEquals("Answer should not be empty", ShadowToast.getTextOfLatestToast());
            assertEquals(answers, SyvolixService.getAPI().getAddaAnswers(1).execute().body().addaAnswers.size());
            // Only the seeded question exists, so the blank question was never sent.
            assertEquals(1, SyvolixService.getAPI().addahome("latest", 0).execute().body().questions.size());
        }
    }

    @Test
    public void aRestoredListShowsANewQuestionOnRefresh() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            FragmentActivity home = app.open(AddaActivity.class, new Intent());
            // Saved state is captured the way a configuration change would capture it.
            Bundle state = new Bundle(); // as a rotation does: the list comes back from its saved state
            InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, state);
            // setup(state) rebuilds the activity from the bundle, so its fragments come back from
            // saved state rather than being created anew.
            FragmentActivity again = Robolectric.buildActivity(AddaActivity.class, home.getIntent()).setup(state).get();
            app.settle();
            // The question is added on the server after the restored list has loaded, so only a
            // refresh can show it.
            SyvolixService.getAPI().addasubmitquestion(new SubmitAddaQuestionRequestVO("Is DILR harder than QA?", "CAT", "DILR")).execute();
            AddaFragment latest = null;
            for (Fragment f : again.getSupportFragmentManager().getFragments())
                latest = "latest".equals(f.getArguments().getString("slug")) ? (AddaFragment) f : latest;
            latest.onRefresh();
            app.settle();
            assertTrue(AppStart.texts(AppStart.row(latest.getView(), 0)).contains("Is DILR harder than QA?"));
        }
    }
}
