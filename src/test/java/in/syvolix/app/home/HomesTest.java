/*
 * Robolectric tests that sign a user into a course through AppStart, launch the app and check
 * which home screen opens and what it lists, then click through its cards, tiles and banner to the
 * screens they open. Each test opens its own AppStart in try-with-resources and calls signIn
 * before launch. After each click it calls follow to get the screen that opened, and it finishes
 * those screens when done with them. Two tests set the remoteconfig.load_or_not system property
 * before starting AppStart, and the @After method clears it again.
 */
package in.syvolix.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.github.islamkhsh.CardSliderViewPager;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.BankingCourseActivity;
import in.syvolix.app.activities.BankingHomeActivity;
import in.syvolix.app.activities.CATCourseActivity;
import in.syvolix.app.activities.CATMockSeriesActivity;
import in.syvolix.app.activities.CatHomeActivity;
import in.syvolix.app.activities.CatHomeActivityNew;
import in.syvolix.app.activities.VerificationSlideActivity;
import in.syvolix.app.activities.InsuranceHomeActivity;
import in.syvolix.app.activities.MockIndividualSeriesActivityNew;
import in.syvolix.app.activities.OthersHomeActiivty;
import in.syvolix.app.activities.RailwaysHomeActivity;
import in.syvolix.app.activities.SscHomeActivity;
import in.syvolix.app.activities.MockInstructionActivity;
import in.syvolix.app.activities.RoutingActivity;
import in.syvolix.app.responses.MocksResponseVO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The course homes the app opens for the stored course, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomesTest {
    /**
     * Runs after every test, so a load_or_not value set by the remote-config tests below never
     * reaches a test that expects the default.
     */
    @After
    public void noRemoteConfig() {
        System.clearProperty("remoteconfig.load_or_not");
    }

    @Test
    public void catHomeShowsTheMbaHomeAndItsBannerRoutesToTheMock() throws Exception {
        // The AppStart is closed when the try block ends; signIn comes before launch so launch has
        // a stored course to choose the home from.
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("cat");
            Activity home = start.launch();
            assertEquals(CatHomeActivityNew.class, home.getClass());
            // These are exact counts for the CAT home, so any change in what that home is given
            // must be matched here.
            assertEquals(2, AppStart.count(home, R.id.batch_tasks));
            assertEquals(1, AppStart.count(home, R.id.crash_courses));
            assertEquals(2, AppStart.count(home, R.id.practice));
            assertEquals(1, AppStart.count(home, R.id.success_stories));
            CardSliderViewPager banners = home.findViewById(R.id.banners);
            // Exactly one banner is expected, and the last step clicks the slider's first child,
            // so the slider must hold at least one page.
            assertEquals(1, banners.getAdapter().getItemCount());

            // Each screen a card opens is finished after its checks, so the next click starts from
            // the CAT home again.
            home.findViewById(R.id.mocks_card).performClick();
            Activity mocks = start.follow();
            assertEquals(MockIndividualSeriesActivityNew.class, mocks.getClass());
            // The card has to pass the course to the series screen as the courseSlug extra.
            assertEquals("cat", mocks.getIntent().getStringExtra("courseSlug"));
            assertTrue(AppStart.texts(mocks).contains("CAT mock test 1"));
            mocks.finish();

            // Past papers open the same series screen class as the mocks card; only the listed
            // title tells them apart.
            home.findViewById(R.id.previous_papers).performClick();
            Activity papers = start.follow();
            assertEquals(MockIndividualSeriesActivityNew.class, papers.getClass());
            assertTrue(AppStart.texts(papers).contains("CAT 2025 paper"));
            papers.finish();

            // The daily tests card opens CATMockSeriesActivity rather than the individual-series
            // screen the two cards above use.
            home.findViewById(R.id.card_view_cat_dt).performClick();
            Activity daily = start.follow();
            assertEquals(CATMockSeriesActivity.class, daily.getClass());
            assertTrue(AppStart.texts(daily).contains("Percentages, day 1"));
            daily.finish();

            // the OMET past papers and sectionals cards list their series
            for (int card : new int[]{R.id.omet_previous_papers, R.id.omet_sectionals}) {
                home.findViewById(card).performClick();
                Activity series = start.follow();
                // Only non-empty lists are required here, not exact counts.
                assertTrue(AppStart.count(series, R.id.my_recycler_view) > 0);
                series.finish();
            }

            // the banner's link goes through the router, which asks the server what it names
            banners.getChildAt(0).findViewById(R.id.image).performClick();
            Activity mock = start.follow();
            // screens holds the opened screens in order, so the entry just before the mock
            // instruction screen must be the router; a banner that opened the mock directly would
            // fail this check.
            assertEquals(RoutingActivity.class, start.screens.get(start.screens.size() - 2).getClass());
            assertEquals(MockInstructionActivity.class, mock.getClass());
            // The mock the server named reaches the instruction screen as a parcelable under
            // "mockdetails".
            MocksResponseVO.MockDetails details = mock.getIntent().getParcelableExtra("mockdetails");
            assertEquals("CAT mock 1", details.title);
        }
    }

    @Test
    public void bankingHomeShowsTileDetailsAndTilesOpenTheCourseTabs() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("banking");
            Activity home = start.launch();
            assertEquals(BankingHomeActivity.class, home.getClass());
            // A fresh user has taken no mocks, and the total must be positive: "0 of 12 mocks
            // taken" matches, but "0 of 0 mocks taken" and "0 of 012 mocks taken" do not.
            assertTrue(((TextView) home.findViewById(R.id.tile_3_detail)).getText().toString().matches("0 of [1-9]\\d* mocks taken"));

            home.findViewById(R.id.mocks).performClick();
            Activity tabs = start.follow();
            assertEquals(BankingCourseActivity.class, tabs.getClass());
            // Index 2 is the tab the mocks tile selects; the next line checks that the MOCKS title
            // and the IBPS PO list are on screen.
            assertEquals(2, ((androidx.viewpager.widget.ViewPager) tabs.findViewById(R.id.container)).getCurrentItem());
            assertTrue(AppStart.texts(tabs).containsAll(java.util.Arrays.asList("MOCKS", "IBPS PO mocks")));
            for (int tab : new int[]{1, 3, 5})     // PAST PAPERS, Sectional Tests, COMPUTER AWARENESS
                assertTrue(AppStart.list(start.tab(tabs, tab)).getAdapter().getItemCount() > 0);
        }
    }

    @Test
    public void slidesWithNothingToVerifyOpenTheCatHomeWhoseTilesOpenTheCatTabs() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("cat");
            start.launch();
            Context app = RuntimeEnvironment.getApplication();
            // Starting an activity from the application context rather than an activity needs
            // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
            app.startActivity(new Intent(app, VerificationSlideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Activity home = start.follow();
            // The last entry of screens is checked: the slides hand over to the older
            // CatHomeActivity, not the CatHomeActivityNew that launch opens for CAT.
            assertEquals(CatHomeActivity.class, start.screens.get(start.screens.size() - 1).getClass());
            assertTrue(((TextView) home.findViewById(R.id.tile_3_detail)).getText().toString().matches("0 of [1-9]\\d* mocks taken"));

            home.findViewById(R.id.mocks).performClick();
            Activity tabs = start.follow();
            assertEquals(CATCourseActivity.class, tabs.getClass());
            // CAT's course tabs open at index 3 for the mocks tile, where banking's open at 2.
            assertEquals(3, ((androidx.viewpager.widget.ViewPager) tabs.findViewById(R.id.container)).getCurrentItem());
            assertTrue(AppStart.texts(tabs).contains("CAT mocks"));
        }
    }

    @Test
    public void railwaysSscAndInsuranceOpenTheirHomesAndOthersOpensFromTheMenu() throws Exception {
        Class<?>[] homes = {RailwaysHomeActivity.class, SscHomeActivity.class, InsuranceHomeActivity.class};
        String[] courses = {"railways", "ssc", "insurance"};
        // Each course gets a fresh AppStart, so the sign-in of an earlier round does not carry
        // into the next.
        for (int i = 0; i < homes.length; i++)
            try (AppStart start = new AppStart(null, null)) {
                start.signIn(courses[i]);
                Activity home = start.launch();
                assertEquals(homes[i], home.getClass());
                assertTrue(((TextView) home.findViewById(R.id.tile_3_detail)).getText().toString().matches("0 of [1-9]\\d* mocks taken"));
                // Only the last round, insurance, goes on to open the Others home from menu entry
                // 27 and check its tabs.
                if (i == homes.length - 1) {
                    AppStart.tapMenu(home, 27);
                    Activity others = start.follow();
                    assertEquals(OthersHomeActiivty.class, others.getClass());
                    assertTrue(((TextView) others.findViewById(R.id.tile_3_detail)).getText().toString().matches("0 of [1-9]\\d* mocks taken"));
                    Activity tabs = start.tap(others.findViewById(R.id.mocks));
                    for (int tab = 0; tab < 2; tab++)     // MOCKS, PAST PAPERS
                        assertTrue(AppStart.list(start.tab(tabs, tab)).getAdapter().getItemCount() > 0);
                }
            }
    }

    @Test
    public void withRemoteConfigSayingTwoTheHomesStillRestart() throws Exception {
        // Set before AppStart is created, so the first launch reads 2 as the remote load_or_not
        // value.
        System.setProperty("remoteconfig.load_or_not", "2");
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("banking");
            start.launch();     // learns load_or_not = 2
            for (Class<? extends Activity> home : java.util.Arrays.asList(BankingHomeActivity.class, InsuranceHomeActivity.class,
                    RailwaysHomeActivity.class, SscHomeActivity.class, CatHomeActivity.class)) {
                // The test has no assertions: it passes when each of the five homes survives a
                // full create, pause, stop, restart and resume cycle under load_or_not 2 without
                // throwing.
                org.robolectric.Robolectric.buildActivity(home).setup().pause().stop().restart().start().resume();
                // settle lets whatever each home started finish before the next home is built.
                start.settle();
            }
        }
    }

    @Test
    public void withRemoteConfigSayingCacheTheBankingHomeIsKeptForTheNextStart() throws Exception {
        System.setProperty("remoteconfig.load_or_not", "0");
        Context app = RuntimeEnvironment.getApplication();
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("banking");
            start.launch();     // learns load_or_not = 0
            // The default passed is 1, so reading 0 shows the remote value really was stored in
            // the default preferences.
            assertEquals(0, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getLong("load_or_not", 1));
            start.launch();     // no cache yet: fetches and keeps it
            // After the second launch the banking home has fetched and committed its data, which
            // sets bankingCommitted to 1.
            assertEquals(1, app.getSharedPreferences("BankingHomeScreen", 0).getInt("bankingCommitted", 0));
            // commit writes synchronously, so the changed value is on disk before the third launch
            // reads it.
            app.getSharedPreferences("BankingHomeScreen", 0).edit().putString("bankingMockDetail", "kept").commit();
            Activity home = start.launch();
            // Seeing "kept" rather than a server count proves the third launch showed the cached
            // detail instead of fetching again.
            assertEquals("kept", ((TextView) home.findViewById(R.id.tile_3_detail)).getText().toString());
        }
    }
}
