package in.syvolix.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import in.syvolix.app.R;
import in.syvolix.app.activities.AddAddaQuestion;
import in.syvolix.app.activities.AddaActivity;
import in.syvolix.app.activities.AddaPostActivity;
import in.syvolix.app.services.SyvolixService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The discussion (adda): asking a question, answering it, liking, following, and the lists that show them. */
@RunWith(RobolectricTestRunner.class)
public class AddaTest {
    @Test
    public void aQuestionAskedAndAnsweredShowsInTheLists() throws Exception {
        try (Jobs jobs = new Jobs()) {
            Activity home = jobs.open(AddaActivity.class, new Intent());
            Activity ask = jobs.tap(home.findViewById(R.id.fab));
            ((EditText) ask.findViewById(R.id.question_text)).setText("Is DILR harder than QA?");
            Activity post = jobs.tap(ask.findViewById(R.id.submit_button));
            assertTrue(post instanceof AddaPostActivity);
            assertTrue(Jobs.texts(post).containsAll(Arrays.asList("Is DILR harder than QA?", "0 Answers", "Following")));

            Activity answer = jobs.tap(Jobs.row(post, 0).findViewById(R.id.answer_button));
            ((EditText) answer.findViewById(R.id.write_answer)).setText("For most, yes.");
            post = jobs.tap(answer.findViewById(R.id.submitanswer));
            assertTrue(Jobs.texts(post).containsAll(Arrays.asList("1 Answers", "For most, yes.")));
            Jobs.row(post, 1).findViewById(R.id.upvotes).performClick(); // the answer's like
            Jobs.row(post, 0).findViewById(R.id.like_button).performClick(); // the question's
            jobs.app.settle();
            List<String> again = Jobs.texts(jobs.open(AddaPostActivity.class, new Intent().putExtra("questionNumber", 3)));
            assertEquals("1", again.get(again.size() - 1)); // the answer's likes

            List<String> latest = Jobs.texts(Jobs.row(jobs.open(AddaActivity.class, new Intent()), 0));
            assertTrue(latest.toString(), latest.containsAll(Arrays.asList("Is DILR harder than QA?", "1 Answers", "1 Likes", "Liked")));
            assertEquals(2, SyvolixService.getAPI().addahome("latest", 0).execute().body().questions.size());
            assertEquals(1, SyvolixService.getAPI().getAddaAnswers(3).execute().body().addaAnswers.get(0).upvotes_count);
        }
    }

    @Test
    public void aFollowedQuestionShowsInTheFollowingFeedUntilUnfollowed() throws Exception {
        try (Jobs jobs = new Jobs()) {
            Button follow = Jobs.row(jobs.open(AddaActivity.class, new Intent()), 0).findViewById(R.id.follow_button);
            assertEquals("Follow", follow.getText().toString());
            jobs.tap(follow);
            assertEquals("Following", follow.getText().toString());

            AddaActivity again = jobs.open(AddaActivity.class, new Intent());
            ((TabLayout) again.findViewById(R.id.tabs)).getTabAt(1).select();
            jobs.app.settle();
            for (Fragment f : again.getSupportFragmentManager().getFragments())
                if ("following".equals(f.getArguments().getString("slug"))) {
                    View followed = Jobs.row(f.getView(), 0);
                    assertTrue(Jobs.texts(followed).containsAll(Arrays.asList("How many mocks should I take before CAT?", "Following")));
                    jobs.tap(followed.findViewById(R.id.follow_button)); // a second tap unfollows
                    assertTrue(Jobs.texts(followed).contains("Follow"));
                }
            assertEquals(0, SyvolixService.getAPI().addahome("following", 0).execute().body().questions.size());
        }
    }

    @Test
    public void anEmptyQuestionOrAnswerIsNotSent() throws Exception {
        try (Jobs jobs = new Jobs()) {
            Activity ask = jobs.open(AddAddaQuestion.class, new Intent());
            ((EditText) ask.findViewById(R.id.question_text)).setText("   ");
            assertEquals(ask, jobs.tap(ask.findViewById(R.id.submit_button)));
            assertEquals("Question Text should not be empty", ShadowToast.getTextOfLatestToast());
            assertTrue(ask.findViewById(R.id.submit_button).isEnabled());

            Activity answer = jobs.open(in.syvolix.app.activities.AddaAnswerActivity.class, new Intent().putExtra("questionNumber", 1));
            assertEquals(answer, jobs.tap(answer.findViewById(R.id.submitanswer)));
            assertEquals("Answer should not be empty", ShadowToast.getTextOfLatestToast());
            assertEquals(1, SyvolixService.getAPI().addahome("latest", 0).execute().body().questions.size());
        }
    }
}
