/*
 * Builds the mock test's section drawer from five answers split into two sections, two for VARC
 * and three for QA. A tap on a section expands its question grid, and a question button reports
 * that question's position to the Host. The sections hold sublist views of the same answer list.
 * An answer set afterwards is therefore seen by the drawer once refreshDrawer rebuilds it. layout
 * is called after each change so the RecyclerView rows exist before they are read.
 */
package in.syvolix.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.models.SectionQuestions;
import in.syvolix.app.models.Sectional;
import in.syvolix.app.models.UserAnswer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mock test's drawer lists the sections; a tapped section opens to the buttons of its own questions. */
@RunWith(RobolectricTestRunner.class)
public class MockNewDrawerTest {
    /**
     * Records the last position reported by a question button and whether submit was pressed; save
     * is ignored.
     */
    static class Host extends ContextWrapper implements MockNewDrawer.MockNewDrawerInteractionListener {
        int pressed = -1;
        boolean submitted;

        Host(Context base) {
            super(base);
        }

        public void onDrawerMockButton(int position) { pressed = position; }
        public void onDrawerSubmit() { submitted = true; }
        public void onDrawerSave() { }
    }

    /**
     * Wraps the answers in a single SectionQuestions and uses the title for both the section's
     * name and its last argument.
     */
    private static Sectional section(String title, List<UserAnswer> answers, int id) {
        return new Sectional(title, Collections.singletonList(new SectionQuestions(answers, title, id)), title);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    @Test
    public void sectionOpensToItsQuestions() {
        // the answers cut into sections by their question counts, as the mock screen does
        List<UserAnswer> answers = new ArrayList<>();
        // Answers get ids 100 to 104 and s_no values 0 to 4.
        for (int i = 0; i < 5; i++) {
            UserAnswer ua = new UserAnswer(100 + i);
            ua.s_no = i;
            answers.add(ua);
        }
        Host host = new Host(RuntimeEnvironment.getApplication());
        MockNewDrawer drawer = new MockNewDrawer(host,
                Arrays.asList(section("VARC", answers.subList(0, 2), 1), section("QA", answers.subList(2, 5), 2)));
        RecyclerView list = drawer.findViewById(R.id.my_recycler_view);
        layout(drawer);
        // Both sections are collapsed, so there is one row each.
        assertEquals(2, list.getChildCount());
        assertEquals("QA", ((TextView) list.getChildAt(1).findViewById(R.id.section_name)).getText().toString());

        list.getChildAt(1).performClick();
        layout(drawer);
        // The expanded QA section adds a third row holding its question grid.
        assertEquals(3, list.getChildCount());
        GridView grid = list.getChildAt(2).findViewById(R.id.btns_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        // The first QA button belongs to answer index 2, whose s_no is 2, and it is labelled "3".
        assertEquals("3", ((TextView) first).getText().toString());
        first.performClick();
        // The button reports position 2 to the host.
        assertEquals(2, host.pressed);

        // an answer given on the question's page shows once the drawer is refreshed
        answers.get(2).answer = "b";
        drawer.refreshDrawer();
        layout(drawer);
        // The grid is fetched again because the refresh rebinds the rows.
        grid = list.getChildAt(2).findViewById(R.id.btns_gridview);
        HashSet<Integer> states = new HashSet<>();
        for (int s : grid.getAdapter().getView(0, null, grid).getDrawableState()) states.add(s);
        assertTrue(states.contains(R.attr.state_attempted));

        drawer.findViewById(R.id.submit_button).performClick();
        assertTrue(host.submitted);
    }
}
