/*
 * Robolectric tests of how RoutingActivity turns web links and tapped push notifications into
 * screens, and of the in-app browser. The route helper opens a link through the router, waits with
 * settle for the server's reply, checks that the router finished and returns the intent it started
 * without launching it. target reduces that intent to a class name, or to its data string when it
 * names no component, as browser intents do. Every test signs in as a CAT user first and reads
 * started intents from Robolectric's shadow application.
 */
package in.syvolix.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.BankingCourseActivity;
import in.syvolix.app.activities.DailyTestWindowActivity;
import in.syvolix.app.activities.InHouseBrowser;
import in.syvolix.app.activities.OffersActivity;
import in.syvolix.app.activities.PercentilePredictorActivity;
import in.syvolix.app.activities.RoutingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Site links and notification links as RoutingActivity maps them, and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    /** Opens the link as a web link does and returns what the router started, once the server has answered. */
    private static Intent route(AppStart start, String link) throws Exception {
        // setup drives the router through create, start and resume, so it handles the link
        // straight away.
        Activity router = Robolectric.buildActivity(RoutingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        start.settle();
        // The link is the failure message, so a failing run names the link that left the router
        // open.
        assertTrue(link, router.isFinishing());
        // getNextStartedActivity takes the next started intent off Robolectric's queue, so each
        // route call reads only the intent its own link produced.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Screen intents are compared by class name; browser intents carry no component, so their
        // data string is compared instead.
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void linksOpenTheirScreensOrTheServersAnswerOrTheBrowser() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("cat");
            Intent tab = route(start, "https://learnsite.example/tab/banking/3");
            assertEquals(BankingCourseActivity.class.getName(), target(tab));
            // The last path segment of a tab link becomes the tab index: a path of /tab/banking/3
            // gives current_tab 3.
            assertEquals(3, tab.getIntExtra("current_tab", -1));

            // The query string after the path does not stop the link from matching the predictor
            // screen.
            assertEquals(PercentilePredictorActivity.class.getName(),
                    target(route(start, "https://learnsite.example/cat-percentile-required-for-iim-calls?utm=x")));

            Intent test = route(start, "https://learnsite.example/cat/dt-percentages-day-2/");
            assertEquals(DailyTestWindowActivity.class.getName(), target(test));
            assertEquals(2, test.getIntExtra("testId", 0));
            assertEquals("cat", test.getStringExtra("course_slug"));

            for (String series : new String[]{"mockcat", "previous-papers"}) {
                // route only returns the intent; open actually starts the series screen so its
                // list can be counted, once for each of the two series names.
                Activity mocks = start.open(route(start, "https://learnsite.example/cat/" + series + "/"));
                assertTrue(series, AppStart.count(mocks, R.id.my_recycler_view) > 0);
            }

            // the server knows no such test; an author page has no screen: both go to the browser
            assertEquals("googlechrome://navigate?url=https://learnsite.example/cat/dt-nothing",
                    target(route(start, "https://learnsite.example/cat/dt-nothing")));
            assertEquals("googlechrome://navigate?url=https://learnsite.example/blog/author/asha",
                    target(route(start, "https://learnsite.example/blog/author/asha")));
        }
    }

    @Test
    public void aTappedPushNotificationOpensItsLinkAndIsTracked() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("cat");
            // from_note marks the start as a tapped notification; not_url carries the link to
            // route, while not_id and super_id identify the notification.
            Intent push = new Intent(RuntimeEnvironment.getApplication(), RoutingActivity.class).putExtra("from_note", true)
                    .putExtra("not_url", "https://learnsite.example/offers/").putExtra("not_id", "n9").putExtra("super_id", 9);
            Robolectric.buildActivity(RoutingActivity.class, push).setup();
            start.settle();
            Intent offers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(OffersActivity.class.getName(), target(offers));
            // The notification's not_id reaches the offers screen as the "_id" extra.
            assertEquals("n9", offers.getStringExtra("_id"));
            // Exactly one tracking call must reach the server for one tap.
            assertEquals(1, start.server().state("tracks").size());
        }
    }

    @Test
    public void inHouseBrowserShowsThePageAndSharesItsLink() throws Exception {
        try (AppStart start = new AppStart(null, null)) {
            start.signIn("cat");
            Intent open = new Intent(RuntimeEnvironment.getApplication(), InHouseBrowser.class)
                    .putExtra("url_link", "https://learnsite.example/about");
            // After setup the WebView has already loaded the page given in url_link.
            Activity browser = Robolectric.buildActivity(InHouseBrowser.class, open).setup().get();
            assertEquals("https://learnsite.example/about",
                    shadowOf((android.webkit.WebView) browser.findViewById(R.id.browser)).getLastLoadedUrl());
            // Calling onOptionsItemSelected directly with a RoboMenuItem carrying the share id
            // needs no inflated menu.
            browser.onOptionsItemSelected(new RoboMenuItem(R.id.share));
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The started intent is a chooser; the share intent it wraps in EXTRA_INTENT carries
            // the page link as EXTRA_TEXT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("https://learnsite.example/about", share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
