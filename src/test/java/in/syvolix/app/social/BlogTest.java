/*
 * Drives the blog screens inside a Robolectric run. A signed-in user opens BlogActivity, and the
 * test reads the category names from the screen text and checks that the first post row has its
 * picture. It taps that row into BlogPostActivity and checks the post's title and HTML body. It
 * then selects the share item and the open-in-browser item by id and inspects the intents
 * Robolectric records as started, in that order, since each getNextStartedActivity call takes one
 * recorded intent off the queue.
 */
package in.syvolix.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.BlogActivity;
import in.syvolix.app.activities.BlogPostActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The blog: its categories as tabs, a category's posts with their pictures, one post with its share and browser menu. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {
    @Test
    public void aPostOfACategoryOpensAndIsShared() throws Exception {
        // AppStart is closable, so try-with-resources releases it even when an assertion fails.
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            Activity blog = app.open(BlogActivity.class, new Intent());
            List<String> shown = AppStart.texts(blog);
            // the categories come by name, so the one the app leaves out is the last, Uncategorized
            assertEquals(Arrays.asList("Featured", "CAT", "Banking", "SSC", "Railways", "CAT in 100 days"), shown.subList(1, 7));
            assertNotNull(((ImageView) AppStart.row(blog, 0).findViewById(R.id.imageView)).getDrawable()); // the post's featured picture
            Activity post = app.tap(AppStart.row(blog, 0));
            assertTrue(post instanceof BlogPostActivity);
            assertTrue(AppStart.texts(post).contains("CAT in 100 days"));
            WebView page = AppStart.find(post.getWindow().getDecorView(), WebView.class);
            // The post body is loaded as data with a base URL rather than by URL, so its HTML is
            // read back from the shadow's last loadDataWithBaseURL call.
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>A day-by-day plan.</p>"));

            post.onOptionsItemSelected(new RoboMenuItem(R.id.share));
            // The share item starts a chooser whose wrapped target intent sits in EXTRA_INTENT,
            // and that target carries the post's address in EXTRA_TEXT.
            Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("https://learnsite.example/blog/cat-in-100-days"));
            post.onOptionsItemSelected(new RoboMenuItem(R.id.open_browser));
            // The browser item starts an intent whose data is a custom-scheme URI that wraps the
            // same post address.
            assertEquals("googlechrome://navigate?url=https://learnsite.example/blog/cat-in-100-days",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        }
    }
}
