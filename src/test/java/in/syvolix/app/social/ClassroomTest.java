/*
 * Exercises ClassRoomActivity against the realtime database as the app sees it. Each test signs
 * in, joins room 1 under the key cr-1, writes or reads nodes under classrooms/cr-1, and lets
 * AppStart settle so that listeners deliver. Helpers find the live question's fragment, drive its
 * page script to pick an option, open a drawer and measure where a text sits on screen.
 * ServerRealtime is read after actions to confirm what the app wrote to user_answers, user_scores
 * and messages.
 */
package in.syvolix.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerRealtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.ClassRoomActivity;
import in.syvolix.app.fragments.CRConceptFragment;
import in.syvolix.app.fragments.CRQuestionFragment;
import in.syvolix.app.models.CRScores;
import in.syvolix.app.models.User;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Classrooms: joined as ClassRoomsFragment joins one, the live concept and question come from the realtime database; answers score, the chat and the leaderboard follow it. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {
    /**
     * Runs before every test body, so anything an earlier test wrote under classrooms is gone
     * before AppStart is built.
     */
    @Before
    public void emptyRooms() {
        FirebaseDatabase.getInstance().getReference("classrooms").removeValue(); // the database stand-in outlives a test
    }

    /**
     * Starts ClassRoomActivity with classroom id 1, an empty startat value and the realtime key
     * cr-1; the key matches the classrooms/cr-1 paths the tests write and read, and each call
     * opens a new activity.
     */
    private static FragmentActivity join(AppStart app) throws Exception {
        return app.open(ClassRoomActivity.class, new Intent()
                .putExtra("classroom_id", 1).putExtra("startat", "").putExtra("firebase_key", "cr-1"));
    }

    /** The live question's page. */
    private static View question(FragmentActivity room) {
        // Returns the view of the first attached CRQuestionFragment; it throws AssertionError when
        // there is none, instead of handing back null for a later NullPointerException.
        for (Fragment f : room.getSupportFragmentManager().getFragments())
            if (f instanceof CRQuestionFragment)
                return f.getView();
        throw new AssertionError("no question page");
    }

    /** Taps option n on the live question's page, which its script hands to the screen. */
    private static void choose(AppStart app, FragmentActivity room, int n) throws Exception {
        // Calls onOptionClicked(n) in the question WebView's script, then settles so the resulting
        // write and screen update land before the caller asserts.
        AppStart.js(question(room).findViewById(R.id.question), "onOptionClicked", n);
        app.settle();
    }

    /** Opens a drawer with its button and lets it slide open; the screen's text. */
    private static List<String> open(AppStart app, FragmentActivity room, int button) throws Exception {
        app.tap(room.findViewById(button));
        AppStart.draw(room);
        // The texts are collected only after draw, so the returned list includes what the opened
        // drawer shows.
        return AppStart.texts(room);
    }

    /**
     * Returns the on-screen y of the first view whose text contains the string; with no match,
     * found.get(0) throws IndexOutOfBoundsException. A smaller y means the view sits higher on
     * screen.
     */
    private static int top(FragmentActivity room, String text) {
        ArrayList<View> found = new ArrayList<>();
        room.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        int[] at = new int[2];
        found.get(0).getLocationOnScreen(at);
        return at[1];
    }

    @Test
    public void aLiveClassroomShowsItsConceptAndQuestion() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            FragmentActivity room = join(app);
            // The message argument prints the whole screen text when the count line is missing.
            assertTrue(AppStart.texts(room).toString(), AppStart.texts(room).contains("Questions Added: 1"));
            for (Fragment f : room.getSupportFragmentManager().getFragments())
                if (f instanceof CRConceptFragment) {
                    WebView concept = AppStart.find(f.getView(), WebView.class);
                    // The concept may arrive as HTML data or as a URL, so the check reads the data
                    // call if there was one and otherwise the last loaded URL.
                    String shown = shadowOf(concept).getLastLoadDataWithBaseURL() != null
                            ? shadowOf(concept).getLastLoadDataWithBaseURL().data : shadowOf(concept).getLastLoadedUrl();
                    assertTrue(shown, shown.contains("Percent change"));
                    // Returning here ends the test at the first concept page; falling out of the
                    // loop means no concept page was attached.
                    return;
                }
            throw new AssertionError("no concept page");
        }
    }

    @Test
    public void aRightAnswerScoresOnTheProgressCardAndTheLeaderboard() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            FragmentActivity room = join(app);
            // A rival score of 6 is written straight into user_scores/3, so the signed-in user's 3
            // ranks second.
            CRScores meera = new CRScores(); // another student is ahead
            meera.setUser(new User(3, false, "Meera Iyer", null));
            meera.setScore(6);
            FirebaseDatabase.getInstance().getReference("classrooms/cr-1/user_scores/3").setValue(meera);
            choose(app, room, 2); // right: +3
            choose(app, room, 1); // a second choice on the question is not taken

            List<String> card = open(app, room, R.id.fab); // score, rank, attempted, a button a page
            // The card's last five texts are score, rank, attempted count and the two page
            // buttons. That gives 3.0 after one right answer, rank 2 behind the 6, and 1 attempted
            // because the second choice was ignored.
            assertEquals(Arrays.asList("3.0", "2", "1", "C 1", "Q 2"), card.subList(card.size() - 5, card.size()));
            // Back closes the progress drawer, and draw lets it finish before the leaderboard
            // opens.
            room.onBackPressed();
            AppStart.draw(room);
            List<String> board = open(app, room, R.id.lb);
            assertTrue(board.toString(), board.containsAll(Arrays.asList("Leaderboard", "Meera Iyer", "6.0", "Asha Rao", "3.0")));
            // top returns y positions, so the smaller value is the row drawn higher.
            assertTrue(top(room, "Meera Iyer") < top(room, "Asha Rao")); // the higher score on top
            ServerRealtime tree = new ServerRealtime();
            // The stored answer's values are turned into text with the list brackets stripped, so
            // one comparison checks option 2 and the question key -live0002 together under user 1.
            assertEquals("{answer=2, question=-live0002}", ((Map<?, ?>) tree.get("classrooms/cr-1/user_answers/1")).values().toString().replace("[", "").replace("]", ""));
            // The score is read as a Number because the database may return a Long or a Double;
            // 3.0 is the +3 from the right option.
            assertEquals(3.0, ((Number) tree.get("classrooms/cr-1/user_scores/1/score")).doubleValue(), 0);
        }
    }

    @Test
    public void aWrongAnswerCostsTheNegativeMarkAndIsKeptOnRejoining() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // Option 1 is wrong here and costs 1, so the score becomes -1.
            choose(app, join(app), 1); // wrong: -1
            // A second join opens a fresh activity, so the card below must show the earlier answer
            // as read back from the database.
            FragmentActivity again = join(app);
            List<String> card = open(app, again, R.id.fab);
            // The two trailing button texts are dropped, leaving score -1.0, rank 1 and 1
            // attempted.
            assertEquals(Arrays.asList("-1.0", "1", "1"), card.subList(card.size() - 5, card.size() - 2));
            assertEquals(View.VISIBLE, question(again).findViewById(R.id.doubtask).getVisibility()); // answered: the page offers its doubts
        }
    }

    @Test
    public void theChatCountsUnreadMessagesTellsOfDoubtsAndSendsWhatIsTyped() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            FragmentActivity room = join(app);
            Map<String, Object> hello = new HashMap<>(); // from another student, the chat closed
            hello.put("text", "Hi all");
            // created_at holds the current time in milliseconds, like a real message.
            hello.put("created_at", System.currentTimeMillis());
            hello.put("user", new User(3, false, "Meera Iyer", null));
            FirebaseDatabase.getInstance().getReference("classrooms/cr-1/messages").push().setValue(hello);
            app.settle();
            TextView unread = room.findViewById(R.id.chat_count);
            // Visibility and text are joined into one string so a failure shows both; the expected
            // value is visible with one unread.
            assertEquals(View.VISIBLE + " 1", unread.getVisibility() + " " + unread.getText());
            choose(app, room, 2); // a doubt asked on the answered question is told in the chat
            app.tap(question(room).findViewById(R.id.askdoubt));
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_doubt)).setText("Why not 20%?");
            app.tap(ShadowDialog.getLatestDialog().findViewById(R.id.doubt_button));
            assertEquals("2", unread.getText().toString());
            // The doubt dialog is dismissed so the chat button is tapped on the activity and not
            // behind a dialog.
            ShadowDialog.getLatestDialog().dismiss();

            List<String> chat = open(app, room, R.id.chat);
            // Opening the chat hides the unread badge.
            assertEquals(View.GONE, unread.getVisibility());
            assertTrue(chat.toString(), chat.containsAll(Arrays.asList("Chat", "1 Online", "Meera Iyer", "Hi all", "Asha Rao asked a doubt in Question No 2")));
            ((EditText) room.findViewById(R.id.messageEditText)).setText("Is it 25%?");
            app.tap(room.findViewById(R.id.sendButton));
            assertTrue(AppStart.texts(room).toString(), AppStart.texts(room).contains("Is it 25%? ")); // as the page's html renders it
            // The user's own sent message does not bring the badge back.
            assertEquals(View.GONE, unread.getVisibility());
            // The messages node is read back as a map's text, so the check looks for the message
            // text and the sender name as key=value pieces.
            String sent = new ServerRealtime().get("classrooms/cr-1/messages").toString();
            assertTrue(sent, sent.contains("text=Is it 25%?") && sent.contains("name=Asha Rao"));
        }
    }

    @Test
    public void backWhileTypingAnAnswerAsksToLeaveTheClassroom() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            FragmentActivity room = join(app);
            Map<String, Object> typed = new HashMap<>(); // a question with no options takes a typed answer
            typed.put("question", "<p>What is 25% of 80?</p>");
            typed.put("answer", "20");
            // sno 3 places this question after the others; the pager is then moved to index 2, the
            // third page, to reach it.
            typed.put("sno", 3L);
            FirebaseDatabase.getInstance().getReference("classrooms/cr-1/questions/-live0003").setValue(typed);
            app.settle();
            ((ViewPager) room.findViewById(R.id.container)).setCurrentItem(2);
            app.pagesLoaded(room.getWindow().getDecorView());
            // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>,
            // so this tag finds the page at position 2 without a scan.
            View answer = room.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":2").getView().findViewById(R.id.input_answer);
            // requestFocus returns true only if the answer field took focus, which the back press
            // below depends on.
            assertTrue(answer.requestFocus());
            room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the keyboard, if up, took an earlier back
            // A full back press is a down event followed by an up event.
            room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            app.settle();
            // The dialog texts are printed in the message so a missing prompt shows which dialog
            // did appear.
            assertTrue(AppStart.dialogTexts().toString(), AppStart.dialogTexts().contains("You want to exit the classroom?"));
        }
    }
}
