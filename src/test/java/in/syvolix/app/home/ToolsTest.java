/*
 * Robolectric tests of the percentile predictor's input checks and results, the calculator's order
 * of evaluation, and the offers and testimonials lists. The server-backed screens are built inside
 * a signed-in AppStart and settled before any assertion, while the calculator test runs without
 * one. The type helper fills an EditText by id, and the key helper finds a calculator button by
 * its label.
 */
package in.syvolix.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.CalculatorActivity;
import in.syvolix.app.activities.OffersActivity;
import in.syvolix.app.activities.PercentilePredictorActivity;
import in.syvolix.app.activities.PricingCartActivity;
import in.syvolix.app.activities.TestimonialsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu's percentile predictor, calculator and offers, and the testimonials list. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void percentilePredictorChecksItsInputsThenListsTheServersPercentiles() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("cat");
            Activity form = Robolectric.buildActivity(PercentilePredictorActivity.class).setup().get();
            // In the first round the name is empty, 101 is above 100 and 11 is above the 10-point
            // graduation scale, so only the 12th mark of 90 is valid.
            type(form, R.id.input_score10, "101");
            type(form, R.id.input_score12, "90");
            type(form, R.id.input_scoreug, "11");
            form.findViewById(R.id.submit).performClick();
            start.settle();
            assertNotNull(((EditText) form.findViewById(R.id.input_name)).getError());
            assertNotNull(((EditText) form.findViewById(R.id.input_score10)).getError());
            assertNull(((EditText) form.findViewById(R.id.input_score12)).getError());
            assertNotNull(((EditText) form.findViewById(R.id.input_scoreug)).getError());
            // A failed check keeps the results card hidden and submit enabled, so the form can be
            // sent again.
            assertEquals(View.GONE, form.findViewById(R.id.percentiles_card).getVisibility());
            assertTrue(form.findViewById(R.id.submit).isEnabled());
            // A lone "." is not a number, so it must raise an error on a field that just passed.
            type(form, R.id.input_score12, ".");
            form.findViewById(R.id.submit).performClick();
            assertNotNull(((EditText) form.findViewById(R.id.input_score12)).getError());
            // 90 is put back so that only the fields fixed below change before the second submit.
            type(form, R.id.input_score12, "90");

            type(form, R.id.input_name, "Asha");
            type(form, R.id.input_score10, "90");
            type(form, R.id.input_scoreug, "8");
            form.findViewById(R.id.submit).performClick();
            start.settle();
            assertEquals(View.VISIBLE, form.findViewById(R.id.percentiles_card).getVisibility());
            // The valid submit must show the card with three percentile rows.
            assertEquals(3, AppStart.count(form, R.id.percentiles));
            // IIM Ahmedabad asks 99.5, less 0.1 a mark above 60 in 10th (90), 12th (90) and graduation (8 of 10 = 80)
            List<String> shown = AppStart.texts(AppStart.row(form.findViewById(R.id.percentiles), 0));
            // 30 + 30 + 20 = 80 marks above 60, times 0.1 is 8, and 99.5 − 8 = 91.50, shown with
            // two decimals.
            assertTrue(shown.toString(), shown.contains("91.50"));
        }
    }

    @Test
    public void calculatorWorksOutWhatIsPendingBeforeTheNextOperator() {
        Activity calc = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        // 12 + 3 is worked out to 15 when * is pressed, so = gives 15 × 2 = 30 rather than 12 + 6
        // = 18; DEL after = must leave the 30 on the display.
        for (String key : new String[]{"1", "2", "+", "3", "*", "2", "=", "DEL"})
            key(calc.findViewById(R.id.calc_keys), key).performClick();
        assertEquals("30", ((TextView) calc.findViewById(R.id.calc_display)).getText().toString());
    }

    /**
     * Searches the key views depth-first in child order and returns the first Button whose label
     * matches, or null; a null makes the click in the calculator test throw.
     */
    private static Button key(View keys, String text) {
        if (keys instanceof Button && ((Button) keys).getText().toString().equals(text))
            return (Button) keys;
        if (keys instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) keys).getChildCount(); i++) {
                Button b = key(((ViewGroup) keys).getChildAt(i), text);
                if (b != null)
                    return b;
            }
        return null;
    }

    @Test
    public void offersListTheServersOffersAndOneOpensItsCart() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("cat");
            Activity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
            start.settle();
            // The server offers exactly one deal, with its code in the row text.
            assertEquals(1, AppStart.count(offers, R.id.my_recycler_view));
            View row = AppStart.row(offers.findViewById(R.id.my_recycler_view), 0);
            assertTrue(AppStart.texts(row).contains("CAT Complete: use SAVE20"));
            row.performClick();
            // Clicking the offer row starts the pricing cart.
            Intent cart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PricingCartActivity.class.getName(), cart.getComponent().getClassName());

            Activity stories = Robolectric.buildActivity(TestimonialsActivity.class,
                    new Intent().putExtra("course_slug", "cat")).setup().get();
            start.settle();
            assertEquals(1, AppStart.count(stories, R.id.my_recycler_view));
        }
    }
}
