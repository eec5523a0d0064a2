/*
 * Checks that the question navigator buttons take exactly one custom drawable state, chosen from
 * the answer, and that each state has its own background colour. The mock-test button is tried for
 * the live test and for the solutions. The classroom adapter is tried with recycled views, where
 * the last answer given under a question's key decides its state. shown asserts the single state
 * and returns the colour, so each test can compare colours across states.
 */
package in.syvolix.app.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import in.syvolix.app.R;
import in.syvolix.app.adapters.CRButtonAdapter;
import in.syvolix.app.models.CRConcept;
import in.syvolix.app.models.ClassRoomQuestion;
import in.syvolix.app.models.ClassRoomUserAnswer;
import in.syvolix.app.models.FakeParceble;
import in.syvolix.app.models.UserAnswer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The question navigator buttons take the custom state that each answer gives, and the selector shows it in its own colour. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorButtonStatesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the seven custom states; every check asserts that only the expected one of them is
     * set.
     */
    private final int[] custom = {R.attr.state_unviewed, R.attr.state_attempted, R.attr.state_bookmarked,
            R.attr.state_skipped, R.attr.state_correct, R.attr.state_incorrect, R.attr.state_current};

    /** Asserts that the view holds exactly this one custom state and returns the colour its background shows. */
    private int shown(View view, int attr) {
        Set<Integer> states = new HashSet<>();
        for (int s : view.getDrawableState()) states.add(s);
        for (int c : custom) assertEquals("state " + c, c == attr, states.contains(c));
        return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /**
     * Every answer uses question id 1; is_correct is 1 for right, -1 for wrong and 0 for neither.
     */
    private UserAnswer answer(String text, boolean bookmarked, double timeSpent, int isCorrect) {
        UserAnswer ua = new UserAnswer(1);
        ua.answer = text;
        ua.is_bookmarked = bookmarked;
        ua.time_spent = timeSpent;
        ua.is_correct = isCorrect;
        return ua;
    }

    @Test
    public void mockButtonFollowsTheAnswer() {
        MockButtonView button = new MockButtonView(context);
        Set<Integer> colours = new HashSet<>();
        // during the test: a bookmark outranks the answer; an unanswered question looked at for a while is skipped
        button.setAnswer(answer("2", true, 9, 0), false);
        colours.add(shown(button, R.attr.state_bookmarked));
        button.setAnswer(answer(null, false, 3, 0), false);
        colours.add(shown(button, R.attr.state_skipped));
        button.setAnswer(answer("2", false, 3, 0), false);
        colours.add(shown(button, R.attr.state_attempted));
        // Same as the skipped case but with 0.2 time spent instead of 3, which gives unviewed.
        button.setAnswer(answer(null, false, 0.2, 0), false);
        colours.add(shown(button, R.attr.state_unviewed));
        // in the solutions: correctness outranks the bookmark
        button.setAnswer(answer("2", true, 3, 1), true);
        colours.add(shown(button, R.attr.state_correct));
        button.setAnswer(answer("3", true, 3, -1), true);
        colours.add(shown(button, R.attr.state_incorrect));
        button.setAnswer(answer(null, true, 3, 0), true);
        // With no answer and is_correct 0, the bookmark shows in the solutions; its colour is not
        // added because it is already in the set.
        shown(button, R.attr.state_bookmarked);
        // Six states were added and six distinct colours came back, so no two of them share a
        // colour.
        assertEquals(6, colours.size());
    }

    @Test
    public void classroomButtonsMarkRightAndWrongAnswers() {
        ClassRoomQuestion right = new ClassRoomQuestion(1, "g", "q1", "a", "b", "c", "d", "e", "b", "", 1, "k1");
        ClassRoomQuestion wrong = new ClassRoomQuestion(2, "g", "q2", "a", "b", "c", "d", "e", "c", "", 2, "k2");
        ClassRoomQuestion open = new ClassRoomQuestion(3, "g", "q3", "a", "b", "c", "d", "e", "a", "", 3, "k3");
        // The concept is the fourth item and is labelled "C 1" with no answer state of its own.
        ArrayList<FakeParceble> items = new ArrayList<>(Arrays.asList(right, wrong, open, new CRConcept("c", 1, "k4")));
        // the last answer given to a question counts
        ArrayList<ClassRoomUserAnswer> answers = new ArrayList<>(Arrays.asList(new ClassRoomUserAnswer("a", "k1"),
                new ClassRoomUserAnswer("b", "k1"), new ClassRoomUserAnswer("a", "k2")));
        CRButtonAdapter adapter = new CRButtonAdapter(context, items, answers);

        // A null convertView makes the adapter build a new CRQButtonView.
        View button = adapter.getView(0, null, null);
        int correct = shown(button, R.attr.state_correct);
        assertEquals("Q 1", ((CRQButtonView) button).getText().toString());
        // a recycled button drops its old state
        int incorrect = shown(adapter.getView(1, button, null), R.attr.state_incorrect);
        int unviewed = shown(adapter.getView(2, button, null), R.attr.state_unviewed);
        shown(adapter.getView(3, button, null), R.attr.state_unviewed);
        assertEquals("C 1", ((CRQButtonView) button).getText().toString());
        // Correct, incorrect and unviewed each show a different colour.
        assertEquals(3, new HashSet<>(Arrays.asList(correct, incorrect, unviewed)).size());
    }
}
