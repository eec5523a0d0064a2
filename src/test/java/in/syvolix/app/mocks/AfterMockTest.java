/*
 * Drives a taken mock's after-screens end to end against the test server that AppStart wraps. Two
 * accounts each take mock 1 through take, which writes answers straight into the realtime node and
 * then submits through the API, so the server scores each attempt. The second account then walks
 * the solutions screen (score cards, a doubt, the palette, a video request), the series list with
 * its leaderboard, including a rotation, and the standalone score screen. Each step reads back
 * both the views and the server's stored state, so the assertions hold only when both submissions
 * were stored before the screens opened.
 */
package in.syvolix.app.mocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.ServerRealtime;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.LeaderboardActivity;
import in.syvolix.app.activities.MockIndividualSeriesActivity;
import in.syvolix.app.activities.MockScoreActivity;
import in.syvolix.app.activities.MockSolutionActivity;
import in.syvolix.app.fragments.SolutionsFragment;
import in.syvolix.app.requests.MockSubmitRequestVO;
import in.syvolix.app.responses.MockResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.MocknewSolnDrawer;

/** After a mock: its score and analysis, the solutions with a doubt asked and a video asked for, the leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class AfterMockTest {
    /** Takes a whole mock as MockActivity does: the answers written to the live node the server seeded, then submitted. */
    @SuppressWarnings("unchecked")
    static void take(int mockId, String... answers) throws Exception {
        // Fetched synchronously; the mock's firebase_url locates the live node whose user_answers
        // list the server seeded, one map per question in order.
        MockResponseVO mock = SyvolixService.getAPI().getMock(mockId, null, false).execute().body();
        ServerRealtime tree = new ServerRealtime();
        String path = mock.firebase_url + "/user_answers";
        // The cast is unchecked because the node is read back as plain lists and maps.
        List<Map<String, Object>> given = (List<Map<String, Object>>) tree.get(path);
        // Answers fill questions by position. Fewer answers than questions leave the rest as
        // seeded, and more than the list holds throw IndexOutOfBoundsException.
        for (int i = 0; i < answers.length; i++)
            given.get(i).put("answer", answers[i]);
        // The whole list is written back at once, so the submit that follows finds every answer in
        // place.
        tree.set(path, given);
        // Nothing is set on the request, so the scores asserted below come only from the answers
        // written to the node.
        SyvolixService.getAPI().submitMock(mockId, new MockSubmitRequestVO()).execute();
    }

    @Test
    public void solutionsShowTheScoreTakeADoubtAndAVideoRequestAndTheLeaderboardRanksWhoTookIt() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("meera@example.com", "meera-pass");
            take(1, "2", "2", "2", "2", "3");                              // all right: 15
            app.signIn("asha@example.com", "asha-pass");
            // Signing in as the second user before take makes both the mock fetch and the submit
            // for that account, and every screen below belongs to this user.
            take(1, "2", "1");                                             // +3 -1: 2

            // Index 0 is mock 1, which both users took; with a score stored, the instructions
            // intent lands on MockSolutionActivity instead.
            Activity solutions = app.open(TakeMockTest.instructions("cat-mocks", 0)); // a taken mock's instructions open its solutions
            assertEquals(MockSolutionActivity.class, solutions.getClass());
            List<String> score = AppStart.texts(solutions);
            // 2.0 is the signed-in user's +3 for the right answer and -1 for the wrong one.
            assertTrue(score.toString(), score.containsAll(List.of("CAT mock 1", "2.0", "Quant", "Verbal", "66.67%")));
            RecyclerView cards = AppStart.list(solutions.findViewById(R.id.score_cards_container));
            // Rows 0 to 2 are the overall card and one card per section; with two takers and this
            // one behind, each reads 50.0.
            for (int i = 0; i < 3; i++)                                     // second of two, overall and in each section
                assertTrue(AppStart.texts(AppStart.row(cards, i)).contains("50.0"));

            ((TabLayout) solutions.findViewById(R.id.tabs)).getTabAt(1).select();
            app.settle();
            // The loop keeps the last SolutionsFragment the manager lists; if none is attached,
            // answers stays null and the next line throws.
            SolutionsFragment answers = null;
            for (Fragment f : ((FragmentActivity) solutions).getSupportFragmentManager().getFragments())
                if (f instanceof SolutionsFragment)
                    answers = (SolutionsFragment) f;
            // Page 0 is the first question, the one the doubt is asked on.
            View page = TakeMockTest.page(answers.getView(), 0).getView();

            // an empty doubt is refused on the phone; a written one is stored by the server
            page.findViewById(R.id.submit_doubt).performClick();
            // The empty check runs before any request, so the toast is already set without
            // settling.
            assertEquals("Doubt should not be empty", ShadowToast.getTextOfLatestToast());
            ((EditText) page.findViewById(R.id.input_doubt)).setText("Why not 25?");
            page.findViewById(R.id.submit_doubt).performClick();
            ((TabLayout) solutions.findViewById(R.id.tabs)).getTabAt(0).select(); // the reply comes while the Score tab shows
            // Settling only after the tab switch makes the doubt's reply arrive while the
            // solutions page is off screen; the success toast must still appear.
            app.settle();
            assertEquals("Your doubt submitted", ShadowToast.getTextOfLatestToast());
            ((TabLayout) solutions.findViewById(R.id.tabs)).getTabAt(1).select();
            app.settle();
            // The newest stored doubt is the last element of the server's doubts array.
            JsonObject doubt = app.server().state("doubts").get(app.server().state("doubts").size() - 1).getAsJsonObject();
            assertEquals("Why not 25?", doubt.get("doubt_text").getAsString());
            // object_pk must be 1 for a doubt asked on the first page.
            assertEquals(1, doubt.get("object_pk").getAsInt());

            // the solutions' palette marks right and wrong; its button opens the second question, which has no video yet
            List<View> palette = TakeMockTest.palette(TakeMockTest.find(solutions.getWindow().getDecorView(), MocknewSolnDrawer.class));
            // For this user Q1 was right, Q2 wrong and Q3 never answered, because take gave only
            // two answers.
            assertTrue(TakeMockTest.has(palette.get(0), R.attr.state_correct));
            assertTrue(TakeMockTest.has(palette.get(1), R.attr.state_incorrect));
            assertTrue(TakeMockTest.has(palette.get(2), R.attr.state_unviewed));
            // The palette button moves the solutions pager to index 1 once the app settles.
            palette.get(1).performClick();
            app.settle();
            View second = TakeMockTest.page(answers.getView(), 1).getView();
            // The request card shows until its button is pressed, then hides after the server has
            // answered.
            assertEquals(View.VISIBLE, second.findViewById(R.id.video_request_card).getVisibility());
            second.findViewById(R.id.vid_req_btn).performClick();
            app.settle();
            assertEquals(View.GONE, second.findViewById(R.id.video_request_card).getVisibility());
            JsonArray requests = app.server().state("video_requests");
            // The check reads index 0, so it expects this to be the first video request stored;
            // question_id must be 2 for the second question.
            assertEquals(2, requests.get(0).getAsJsonObject().get("question_id").getAsInt());

            // the series' mocks: the taken one offers its leaderboard, everyone who took it by score
            Activity series = app.open(new Intent(RuntimeEnvironment.getApplication(), MockIndividualSeriesActivity.class)
                    .putExtra("mocksSlug", "cat-mocks").putExtra("courseSlug", "cat"));
            // Row 0 is mock 1, the one this user took, so it carries this user's score.
            RecyclerView mocks = AppStart.list(series.findViewById(R.id.my_recycler_view));
            List<String> taken = AppStart.texts(AppStart.row(mocks, 0));
            assertTrue(taken.toString(), taken.containsAll(List.of("CAT mock 1", "2.0", "1/2")));
            AppStart.row(mocks, 0).findViewById(R.id.leaderboard).performClick();
            // The leaderboard click must start LeaderboardActivity.
            Activity board = app.follow();
            assertEquals(LeaderboardActivity.class, board.getClass());
            RecyclerView ranks = AppStart.list(board.findViewById(R.id.my_recycler_view));
            // Exactly the two accounts that submitted are listed, ranked by score: the 15-point
            // taker first and the 2-point one second.
            assertEquals(2, ranks.getAdapter().getItemCount());
            List<String> first = AppStart.texts(AppStart.row(ranks, 0)), second2 = AppStart.texts(AppStart.row(ranks, 1));
            assertTrue(first + " " + second2, first.contains("Meera Iyer") && second2.contains("Asha Rao"));
            // turned while it loads, the board still lists them
            ActivityController<LeaderboardActivity> turned = Robolectric.buildActivity(LeaderboardActivity.class, board.getIntent()).create().start().resume().recreate();
            app.settle();
            assertEquals(2, AppStart.list(turned.get().findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
            // This controller was built outside app.open, so it is torn down here explicitly.
            turned.pause().stop().destroy();

            // the score screen alone
            Activity scoreScreen = app.open(new Intent(RuntimeEnvironment.getApplication(), MockScoreActivity.class)
                    .putExtra("mockId", 1).putExtra("courseSlug", "cat").putExtra("mock_series_type", 1));
            List<String> analysis = AppStart.texts(scoreScreen);
            assertTrue(analysis.toString(), analysis.containsAll(List.of("CAT mock 1", "2.0")));
            // isFinishing false shows the screen did not close itself on these extras.
            assertFalse(scoreScreen.isFinishing());
        }
    }
}
