/*
 * Covers the screens that list mocks before one is taken: a course's series list, one series'
 * mocks with their free, premium and not-yet-open cards, and a course tab's mock list. A premium
 * card brings up a package dialog whose positive button leads to payment. From the series screen
 * it leads to the cart; from the course tab it leads to the pricing screen. A free card starts the
 * instructions screen for a result. Both tests run as a user with no purchase in the server state.
 */
package in.syvolix.app.mocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.CATMockSeriesActivity;
import in.syvolix.app.activities.InsuranceCourseActivity;
import in.syvolix.app.activities.PricingActivity;
import in.syvolix.app.fragments.MocksFragmentNew;
import in.syvolix.app.activities.MockIndividualSeriesActivityNew;
import in.syvolix.app.activities.MockInstructionActivity;
import in.syvolix.app.activities.PricingCartActivity;

/** Mock series: the course's series list, a series' mocks, and the premium and early-access checks on them. */
@RunWith(RobolectricTestRunner.class)
public class MockSeriesTest {
    @Test
    public void freeUserOpensTheSeriesTakesAFreeMockAndIsSentToPricingForAPremiumOne() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // The series list is opened by slug and type; the series it lists is reached later
            // under a different slug, cat-mocks.
            Intent tab = new Intent(RuntimeEnvironment.getApplication(), CATMockSeriesActivity.class)
                    .putExtra("series_slug", "mba-mocks").putExtra("type", "MOCK").putExtra("title", "CAT Mocks").putExtra("course_slug", "cat");
            Activity series = app.open(tab);
            RecyclerView seriesList = AppStart.list(series.findViewById(R.id.my_recycler_view));
            // This slug yields exactly one series.
            assertEquals(1, seriesList.getAdapter().getItemCount());
            List<String> card = AppStart.texts(AppStart.row(seriesList, 0));
            // The card shows the series title and two counts, 3 matching the three mocks listed
            // next.
            assertTrue(card.toString(), card.containsAll(List.of("CAT mocks", "3", "0")));
            // Settling before the icon check lets the image load finish.
            app.settle();
            assertNotNull(((ImageView) AppStart.row(seriesList, 0).findViewById(R.id.mock_series_icon)).getDrawable()); // the bundled icon, through Glide

            // Tapping the card goes on to that series' own mocks.
            AppStart.row(seriesList, 0).performClick();
            Activity mocks = app.follow();
            assertEquals(MockIndividualSeriesActivityNew.class, mocks.getClass());
            RecyclerView mockList = AppStart.list(mocks.findViewById(R.id.my_recycler_view));
            // Three mocks: a free one, a premium one with timed sections, and one that opens
            // later.
            assertEquals(3, mockList.getAdapter().getItemCount());
            assertTrue(AppStart.texts(mockList).toString(), AppStart.texts(AppStart.row(mockList, 0)).containsAll(List.of("FREE", "CAT mock 1")));
            assertTrue(AppStart.texts(AppStart.row(mockList, 1)).toString(), AppStart.texts(AppStart.row(mockList, 1)).containsAll(List.of("PREMIUM", "CAT mock 2 (timed sections)")));
            assertTrue(AppStart.texts(AppStart.row(mockList, 2)).toString(), AppStart.texts(AppStart.row(mockList, 2)).contains("Starts On: Tue, Jan 1"));
            RecyclerView related = AppStart.list(mocks.findViewById(R.id.my_recycler_releted));
            // Every related item must be laid out as a child, so none is missing from the view
            // tree.
            assertEquals(related.getAdapter().getItemCount(), related.getChildCount());
            assertTrue(AppStart.texts(related).toString(), related.getChildCount() > 0);

            // the premium mock: the package dialog, whose button goes to the cart
            AppStart.row(mockList, 1).findViewById(R.id.root).performClick();
            app.settle();
            Dialog premium = ShadowDialog.getLatestDialog();
            assertTrue(premium.isShowing());
            ((AlertDialog) premium).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent cart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PricingCartActivity.class.getName(), cart.getComponent().getClassName());
            // The payment URL carries the course slug.
            assertTrue(cart.getStringExtra("payment_url"), cart.getStringExtra("payment_url").contains("cat"));

            // a mock that opens later starts nothing; the free one opens its instructions
            AppStart.row(mockList, 2).findViewById(R.id.root).performClick();
            AppStart.row(mockList, 0).findViewById(R.id.root).performClick();
            // Started for a result from the series screen, which later gets the score back with
            // code 102.
            Intent instructions = shadowOf(mocks).getNextStartedActivityForResult().intent;
            assertEquals(MockInstructionActivity.class.getName(), instructions.getComponent().getClassName());
            // The series slug is passed on to the instructions screen.
            assertEquals("cat-mocks", instructions.getStringExtra("mock_series_slug"));
        }
    }

    @Test
    public void courseTabListsItsMocksAndAPremiumOneWithoutAPackageSendsToPricing() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // The course activity hosts a MocksFragmentNew among its fragments.
            Activity course = app.open(new Intent(RuntimeEnvironment.getApplication(), InsuranceCourseActivity.class));
            MocksFragmentNew tab = null;
            for (Fragment f : ((FragmentActivity) course).getSupportFragmentManager().getFragments())
                if (f instanceof MocksFragmentNew && tab == null)
                    tab = (MocksFragmentNew) f;
            RecyclerView mocks = AppStart.list(tab.getView().findViewById(R.id.my_recycler_view));
            // Two mocks for this course, the second one premium.
            assertEquals(2, mocks.getAdapter().getItemCount());
            assertTrue(AppStart.texts(AppStart.row(mocks, 1)).toString(), AppStart.texts(AppStart.row(mocks, 1)).containsAll(List.of("PREMIUM", "Insurance mock 2")));

            AppStart.row(mocks, 1).findViewById(R.id.root).performClick();
            app.settle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent pricing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // From the course tab, the premium dialog leads to the pricing screen with the course
            // slug, not to the cart.
            assertEquals(PricingActivity.class.getName(), pricing.getComponent().getClassName());
            assertEquals("insurance", pricing.getStringExtra("course_slug"));

            AppStart.row(mocks, 0).findViewById(R.id.root).performClick();
            // The fragment's request is recorded on its host activity, so it is read from course.
            Intent instructions = shadowOf(course).getNextStartedActivityForResult().intent;
            assertEquals(MockInstructionActivity.class.getName(), instructions.getComponent().getClassName());
        }
    }
}
