package in.syvolix.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;

import in.syvolix.app.R;
import in.syvolix.app.activities.BatchActivity;
import in.syvolix.app.activities.BatchFeedActivity;
import in.syvolix.app.activities.DailyTestWindowActivity;
import in.syvolix.app.activities.MockIndividualSeriesActivityNew;
import in.syvolix.app.activities.MockInstructionActivity;
import in.syvolix.app.activities.PracticeTestseriesActivity;
import in.syvolix.app.fragments.BatchFeedFragment;
import in.syvolix.app.models.BatchFeed;
import in.syvolix.app.services.SyvolixService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Batches: the batch's tabs and feed (a post, a like), a poll answered, a comment and its like; tasks; a paid batch; its mocks; a crash course's daily targets and practice. */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {
    private static BatchFeed activity(int id) throws Exception {
        return SyvolixService.getAPI().getBatchActivity(id).execute().body().activity;
    }

    @Test
    public void theFeedTakesAPostALikeAPollAnswerAndAComment() throws Exception {
        try (Jobs jobs = new Jobs()) {
            FragmentActivity batch = jobs.open(BatchActivity.class, new Intent().putExtra("course_slug", "cat-foundation"));
            assertEquals(Arrays.asList("Schedule", "Tasks", "Mocks", "Batch Feed"), Jobs.texts(batch).subList(1, 5));
            ((ViewPager) batch.findViewById(R.id.container)).setCurrentItem(3);
            jobs.app.settle();
            View feed = null;
            for (Fragment f : batch.getSupportFragmentManager().getFragments())
                feed = f instanceof BatchFeedFragment ? f.getView() : feed;
            assertTrue(Jobs.texts(feed).containsAll(Arrays.asList("Quick poll: 40 is what percent of 160?", "20%", "25%")));
            ((EditText) feed.findViewById(R.id.input_doubt)).setText("Done with the Basics video!");
            jobs.tap(feed.findViewById(R.id.submit_doubt));
            List<String> shown = Jobs.texts(Jobs.row(feed, 0));
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Asha Rao", "Done with the Basics video!")));
            jobs.tap(Jobs.row(feed, 1).findViewById(R.id.like_btn));
            assertEquals(1, activity(2).upvotes_count);

            Activity poll = jobs.open(BatchFeedActivity.class, new Intent().putExtra("activity_id", 2));
            jobs.tap(((ViewGroup) poll.findViewById(R.id.options_layout)).getChildAt(1));
            assertTrue(activity(2).options.get(1).user_answer);
            assertEquals("100", activity(2).options.get(1).percentage);
            assertTrue(Jobs.texts(poll).contains("0 %")); // the results, drawn from the poll as it was loaded

            jobs.tap(poll.findViewById(R.id.reply_btn));
            Dialog comments = Jobs.dialog();
            ((EditText) comments.findViewById(R.id.commenttext)).setText("25, since 40/160 = 1/4.");
            jobs.tap(comments.findViewById(R.id.send));
            View comment = Jobs.row(comments.getWindow().getDecorView(), 0);
            assertTrue(Jobs.texts(comment).contains("25, since 40/160 = 1/4."));
            jobs.tap(comment.findViewById(R.id.like_btn));
            assertEquals("25, since 40/160 = 1/4.", activity(2).doubts.get(0).doubt_text);
            assertEquals(1, activity(2).doubts.get(0).upvotes_count);
        }
    }

    @Test
    public void aTaskIsMarkedDoneAndAPaidBatchGoesToTheCart() throws Exception {
        try (Jobs jobs = new Jobs()) {
            FragmentActivity batch = jobs.open(BatchActivity.class, new Intent().putExtra("course_slug", "cat-foundation"));
            ((ViewPager) batch.findViewById(R.id.container)).setCurrentItem(1);
            jobs.app.settle();
            View tasks = null;
            for (Fragment f : batch.getSupportFragmentManager().getFragments())
                tasks = f instanceof in.syvolix.app.fragments.BatchTaskFragment ? f.getView() : tasks;
            View today = Jobs.row(tasks.findViewById(R.id.today_tasks), 0);
            assertTrue(Jobs.texts(today).containsAll(Arrays.asList("Basics", "Mark As Done")));
            jobs.tap(today.findViewById(R.id.status_btn));
            assertTrue(SyvolixService.getAPI().getbatch("cat-foundation").execute().body().today_tasks.get(0).is_complete());

            FragmentActivity paid = jobs.open(BatchActivity.class, new Intent().putExtra("course_slug", "cat-2027"));
            assertTrue(!Jobs.texts(paid).contains("Batch Feed"));
            Activity cart = jobs.tap(paid.findViewById(R.id.price_card).findViewById(R.id.proceed_button));
            assertTrue(cart instanceof in.syvolix.app.activities.PricingCartActivity);
            assertTrue(Jobs.texts(cart).containsAll(Arrays.asList("CAT Complete", "Rs 4999.00", "Proceed to Pay")));
        }
    }

    @Test
    public void theMocksTabStartsAFreeMockOffersAPremiumOneAndOpensARelatedSeries() throws Exception {
        try (Jobs jobs = new Jobs()) {
            // as the CAT home's batch button opens it
            FragmentActivity batch = jobs.open(BatchActivity.class, new Intent().putExtra("course_slug", "cat"));
            View mocks = jobs.app.tab(batch, 2);
            assertTrue(Jobs.texts(mocks).containsAll(Arrays.asList("FREE", "CAT mock 1", "PREMIUM", "CAT mock 2 (timed sections)")));
            Activity instructions = jobs.tap(Jobs.row(mocks, 0).findViewById(R.id.root));
            assertTrue(instructions instanceof MockInstructionActivity);
            assertEquals("CAT mock 1", Jobs.texts(instructions).get(0));
            jobs.tap(Jobs.row(mocks, 1).findViewById(R.id.root));
            assertTrue(Jobs.texts(Jobs.dialog().getWindow().getDecorView()).containsAll(Arrays.asList("CAT Complete", "Rs 4999/-", "Go Premium")));
            Activity related = jobs.tap(Jobs.row(mocks.findViewById(R.id.my_recycler_releted), 0));
            assertTrue(related instanceof MockIndividualSeriesActivityNew);
            assertTrue(Jobs.texts(related).contains("CAT 2025 paper"));
        }
    }

    @Test
    public void aCrashCoursesDailyTargetStartsItsTestAndItsPracticeOpensTheSeries() throws Exception {
        try (Jobs jobs = new Jobs()) {
            // as the CAT home's crash course card opens it, by the crash course's exam
            FragmentActivity batch = jobs.open(BatchActivity.class, new Intent().putExtra("course_slug", "xat"));
            assertEquals(Arrays.asList("Schedule", "Tasks", "OMET Daily Targets", "Practice", "Batch Feed"), Jobs.texts(batch).subList(1, 6));
            View daily = jobs.app.tab(batch, 2);
            assertTrue(Jobs.texts(daily).containsAll(Arrays.asList("0/1", "XAT: percentages", "Start Test")));
            jobs.tap(Jobs.row(daily, 1));
            Activity window = jobs.tap(Jobs.dialog().findViewById(R.id.proceed_button));
            assertTrue(window instanceof DailyTestWindowActivity);
            assertEquals(7, window.getIntent().getIntExtra("testId", 0));

            View practice = jobs.app.tab(batch, 3);
            assertEquals(Arrays.asList("OMET daily targets", "0", " / ", "1"), Jobs.texts(practice));
            Activity series = jobs.tap(Jobs.row(practice, 0));
            assertTrue(series instanceof PracticeTestseriesActivity);
            assertTrue(Jobs.texts(series).containsAll(Arrays.asList("XAT: percentages", "Start Test")));
        }
    }
}
