/*
 * Drives batch screens through AppStart and checks each action both on screen and on the server
 * through the API. The first test posts to a batch feed, likes, answers a poll in two places,
 * comments, and decodes a large picked photo at reduced size. The others mark a task done and send
 * a paid batch to the cart, use the Mocks tab, and follow a crash course's daily target and
 * practice tabs, including after a saved-state restore.
 */
package in.syvolix.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.BatchActivity;
import in.syvolix.app.activities.BatchFeedActivity;
import in.syvolix.app.activities.DailyTestWindowActivity;
import in.syvolix.app.activities.MockIndividualSeriesActivityNew;
import in.syvolix.app.activities.MockInstructionActivity;
import in.syvolix.app.activities.PracticeTestseriesActivity;
import in.syvolix.app.adapters.BatchFeedAdapter;
import in.syvolix.app.fragments.BatchFeedFragment;
import in.syvolix.app.fragments.OmetPracticeFragment;
import in.syvolix.app.models.BatchFeed;
import in.syvolix.app.services.SyvolixService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Batches: the batch's tabs and feed (a post, a like), a poll answered, a comment and its like; tasks; a paid batch; its mocks; a crash course's daily targets and practice. */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {
    /**
     * Fetches a feed item by id straight from the server, to confirm what the screens sent.
     */
    private static BatchFeed activity(int id) throws Exception {
        return SyvolixService.getAPI().getBatchActivity(id).execute().body().activity;
    }

    @Test
    public void theFeedTakesAPostALikeAPollAnswerAndAComment() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            FragmentActivity batch = app.open(BatchActivity.class, new Intent().putExtra("course_slug", "cat-foundation"));
            // Texts 1 to 4 of the batch screen are the tab titles, in order.
            assertEquals(Arrays.asList("Schedule", "Tasks", "Mocks", "Batch Feed"), AppStart.texts(batch).subList(1, 5));
            ((ViewPager) batch.findViewById(R.id.container)).setCurrentItem(3);
            app.settle();
            View feed = null;
            for (Fragment f : batch.getSupportFragmentManager().getFragments())
                feed = f instanceof BatchFeedFragment ? f.getView() : feed;
            assertTrue(AppStart.texts(feed).containsAll(Arrays.asList("Quick poll: 40 is what percent of 160?", "20%", "25%")));
            ((EditText) feed.findViewById(R.id.input_doubt)).setText("Done with the Basics video!");
            app.tap(feed.findViewById(R.id.submit_doubt));
            // The new post is shown at the top, in row 0, with the poster's name.
            List<String> shown = AppStart.texts(AppStart.row(feed, 0));
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Asha Rao", "Done with the Basics video!")));
            // Row 1 is the poll, activity 2, which the like count check below reads.
            app.tap(AppStart.row(feed, 1).findViewById(R.id.like_btn));
            assertEquals(1, activity(2).upvotes_count);

            Activity poll = app.open(BatchFeedActivity.class, new Intent().putExtra("activity_id", 2));
            app.tap(((ViewGroup) poll.findViewById(R.id.options_layout)).getChildAt(1));
            assertTrue(activity(2).options.get(1).user_answer);
            // This is the only answer given, so the chosen option holds 100 percent.
            assertEquals("100", activity(2).options.get(1).percentage);
            assertTrue(AppStart.texts(poll).contains("100 %")); // the results, drawn from the server's answer
            // the feed still shows the poll open: answered there, it shows the server's results
            app.tap(((ViewGroup) AppStart.row(feed, 1).findViewById(R.id.options_layout)).getChildAt(1));
            assertTrue(AppStart.texts(AppStart.row(feed, 1)).contains("100 %"));
            // bound again in the same holder, as when the list reuses it, the poll shows only its own options
            RecyclerView list = AppStart.list(feed);
            BatchFeedAdapter adapter = (BatchFeedAdapter) list.getAdapter();
            // Binding the same holder again must not append the options a second time, so the
            // child count still equals the option count.
            adapter.onBindViewHolder((BatchFeedAdapter.DataObjectHolder) list.findViewHolderForAdapterPosition(1), 1);
            assertEquals(activity(2).options.size(), ((ViewGroup) AppStart.row(feed, 1).findViewById(R.id.options_layout)).getChildCount());

            // The reply button opens the comment dialog that the next lines fill in.
            app.tap(poll.findViewById(R.id.reply_btn));
            Dialog comments = ShadowDialog.getLatestDialog();
            ((EditText) comments.findViewById(R.id.commenttext)).setText("25, since 40/160 = 1/4.");
            app.tap(comments.findViewById(R.id.send));
            // Row 0 of the dialog's window is the comment just sent.
            View comment = AppStart.row(comments.getWindow().getDecorView(), 0);
            assertTrue(AppStart.texts(comment).contains("25, since 40/160 = 1/4."));
            app.tap(comment.findViewById(R.id.like_btn));
            assertEquals("25, since 40/160 = 1/4.", activity(2).doubts.get(0).doubt_text);
            assertEquals(1, activity(2).doubts.get(0).upvotes_count);

            // a camera-sized photo picked for a comment is decoded sampled down to about the screen's size
            Uri photo = Uri.parse("content://media/external/images/media/1");
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // A 4000 by 3000 JPEG stands for a camera-sized photo.
            ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
            // Delivers request code 100 with RESULT_OK and the photo's URI to the Comment
            // fragment, as a gallery pick would.
            poll.getFragmentManager().findFragmentByTag("Comment").onActivityResult(100, Activity.RESULT_OK, new Intent().setData(photo));
            Bitmap picture = ((BitmapDrawable) ((ImageView) comments.findViewById(R.id.customView)).getDrawable()).getBitmap();
            DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
            // A width under twice the screen's longer side shows the photo was sampled down rather
            // than decoded at 4000 pixels.
            assertTrue(picture.getWidth() + "x" + picture.getHeight(), picture.getWidth() < 2 * Math.max(screen.widthPixels, screen.heightPixels));
        }
    }

    @Test
    public void aTaskIsMarkedDoneAndAPaidBatchGoesToTheCart() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            FragmentActivity batch = app.open(BatchActivity.class, new Intent().putExtra("course_slug", "cat-foundation"));
            ((ViewPager) batch.findViewById(R.id.container)).setCurrentItem(1);
            app.settle();
            View tasks = null;
            for (Fragment f : batch.getSupportFragmentManager().getFragments())
                tasks = f instanceof in.syvolix.app.fragments.BatchTaskFragment ? f.getView() : tasks;
            View today = AppStart.row(tasks.findViewById(R.id.today_tasks), 0);
            assertTrue(AppStart.texts(today).containsAll(Arrays.asList("Basics", "Mark As Done")));
            app.tap(today.findViewById(R.id.status_btn));
            // The server now reports today's first task as complete.
            assertTrue(SyvolixService.getAPI().getbatch("cat-foundation").execute().body().today_tasks.get(0).is_complete());

            FragmentActivity paid = app.open(BatchActivity.class, new Intent().putExtra("course_slug", "cat-2027"));
            // The paid batch shows no Batch Feed tab.
            assertTrue(!AppStart.texts(paid).contains("Batch Feed"));
            // The price card's proceed button opens PricingCartActivity.
            Activity cart = app.tap(paid.findViewById(R.id.price_card).findViewById(R.id.proceed_button));
            assertTrue(cart instanceof in.syvolix.app.activities.PricingCartActivity);
            assertTrue(AppStart.texts(cart).containsAll(Arrays.asList("CAT Complete", "Rs 4999.00", "Proceed to Pay")));
        }
    }

    @Test
    public void theMocksTabStartsAFreeMockOffersAPremiumOneAndOpensARelatedSeries() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // as the CAT home's batch button opens it
            FragmentActivity batch = app.open(BatchActivity.class, new Intent().putExtra("course_slug", "cat"));
            // Tab 2 of this batch is Mocks.
            View mocks = app.tab(batch, 2);
            assertTrue(AppStart.texts(mocks).containsAll(Arrays.asList("FREE", "CAT mock 1", "PREMIUM", "CAT mock 2 (timed sections)")));
            Activity instructions = app.tap(AppStart.row(mocks, 0).findViewById(R.id.root));
            assertTrue(instructions instanceof MockInstructionActivity);
            assertEquals("CAT mock 1", AppStart.texts(instructions).get(0));
            // A premium mock opens a dialog offering the pack, not the instructions screen.
            app.tap(AppStart.row(mocks, 1).findViewById(R.id.root));
            assertTrue(AppStart.dialogTexts().containsAll(Arrays.asList("CAT Complete", "Rs 4999/-", "Go Premium")));
            // The first row of the related series list opens that series.
            Activity related = app.tap(AppStart.row(mocks.findViewById(R.id.my_recycler_releted), 0));
            assertTrue(related instanceof MockIndividualSeriesActivityNew);
            assertTrue(AppStart.texts(related).contains("CAT 2025 paper"));
        }
    }

    @Test
    public void aCrashCoursesDailyTargetStartsItsTestAndItsPracticeOpensTheSeries() throws Exception {
        try (AppStart app = new AppStart(null, null)) {
            app.signIn("cat");
            // as the CAT home's crash course card opens it, by the crash course's exam
            FragmentActivity batch = app.open(BatchActivity.class, new Intent().putExtra("course_slug", "xat"));
            // For this slug the tabs are Daily Targets and Practice, where the CAT batch had
            // Mocks.
            assertEquals(Arrays.asList("Schedule", "Tasks", "OMET Daily Targets", "Practice", "Batch Feed"), AppStart.texts(batch).subList(1, 6));
            View daily = app.tab(batch, 2);
            // 0/1 means none of the one target is done yet.
            assertTrue(AppStart.texts(daily).containsAll(Arrays.asList("0/1", "XAT: percentages", "Start Test")));
            // Tapping the target row asks for confirmation in a dialog, whose proceed button opens
            // the test window.
            app.tap(AppStart.row(daily, 1));
            Activity window = app.tap(ShadowDialog.getLatestDialog().findViewById(R.id.proceed_button));
            assertTrue(window instanceof DailyTestWindowActivity);
            // The test window receives the target's test id, 7.
            assertEquals(7, window.getIntent().getIntExtra("testId", 0));

            View practice = app.tab(batch, 3);
            // The practice tab lists the series with 0 of 1 done.
            assertEquals(Arrays.asList("OMET daily targets", "0", " / ", "1"), AppStart.texts(practice));
            Activity series = app.tap(AppStart.row(practice, 0));
            assertTrue(series instanceof PracticeTestseriesActivity);
            assertTrue(AppStart.texts(series).containsAll(Arrays.asList("XAT: percentages", "Start Test")));

            Bundle state = new Bundle(); // as a rotation does: the tabs, Practice among them, come back from their saved state
            InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(batch, state);
            // Rebuilds the batch from saved state, so the Practice fragment comes back restored
            // rather than newly created.
            FragmentActivity again = Robolectric.buildActivity(BatchActivity.class, batch.getIntent()).setup(state).get();
            app.settle();
            View restored = null;
            for (Fragment f : again.getSupportFragmentManager().getFragments())
                restored = f instanceof OmetPracticeFragment ? f.getView() : restored;
            // The restored fragment's list shows the same series and the same counts as before.
            assertEquals(Arrays.asList("OMET daily targets", "0", " / ", "1"), AppStart.texts(AppStart.list(restored)));
        }
    }
}
