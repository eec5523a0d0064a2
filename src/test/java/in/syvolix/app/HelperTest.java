/*
 * Each test gives Helper fixed inputs and expects an exact output. Robolectric supplies the
 * Android runtime, so the calls that need a Context or preferences use the test application. Two
 * tests change process-wide state, the default locale and a system property, and restore it in
 * finally so later tests see the defaults. The score board comes from the private score factory.
 * The rating test idles the main looper between two calls so queued work can finish.
 */
package in.syvolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import in.syvolix.app.models.CRScores;
import in.syvolix.app.models.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.preference.PreferenceManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Helper's conversions that the screens show (sizes and speeds, rounded scores, ranks, dates, blog links) and
 * the rating prompt's schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void sizesAndSpeedsChangeUnitAtEachPowerOf1024() {
        Locale saved = Locale.getDefault();
        // Locale.US fixes the decimal separator to a dot. Under a locale that writes a comma, 1.50
        // would come out as 1,50 and every assert would fail.
        Locale.setDefault(Locale.US);
        try {
            // 1023 is below 1024, so it stays in bytes with no decimals. 1536 / 1024 = 1.5, which
            // gives 1.50 kB.
            assertEquals("1023 B", Helper.formatBytes(1023));
            assertEquals("1.50 kB", Helper.formatBytes(1536));
            // 5L << 20 is 5 × 1048576 = 5242880 bytes, exactly 5 MB. 2L << 30 is exactly 2 GB.
            assertEquals("5.00 MB", Helper.formatBytes(5L << 20));
            assertEquals("2.00 GB", Helper.formatBytes(2L << 30));
            // Speeds keep two decimals even below 1024, so 512 gives 512.00 B/s. 2621440 / 1048576
            // = 2.5 gives 2.50 MB/s.
            assertEquals("512.00 B/s", Helper.formatSpeed(512));
            assertEquals("2.50 MB/s", Helper.formatSpeed(2621440));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void roundKeepsOneToThreePlacesAndFourForAnyOther() {
        // 200 / 3.0 is 66.666…, so each place count shows the last digit rounded up.
        double third = 200 / 3.0;
        assertEquals(66.7, Helper.round(third, 1), 0);
        assertEquals(66.67, Helper.round(third, 2), 0);
        assertEquals(66.667, Helper.round(third, 3), 0);
        // Seven is outside one to three, so the expected result has four places: 66.6667. A delta
        // of 0 demands exact double equality.
        assertEquals(66.6667, Helper.round(third, 7), 0);
    }

    @Test
    public void tiesShareARankAndAnUpdateReplacesTheUsersScore() {
        ArrayList<CRScores> board = new ArrayList<>(Arrays.asList(score(1, 90), score(2, 80), score(3, 80)));
        // 95 beats every score, so it ranks 1. For 80 one score is higher (90), so the two users
        // tied at 80 share rank 2.
        assertEquals(1, Helper.getTheRank(board, 95));
        assertEquals(2, Helper.getTheRank(board, 80));
        // The assert on index 2 expects user 3's entry to be replaced in place, not appended.
        Helper.updateNode(board, score(3, 99));
        assertEquals(99, board.get(2).getScore(), 0);
        // The board is now 90, 80, 99 in that order. 90 has one higher score, so it ranks 2 even
        // though the list is not sorted.
        assertEquals(2, Helper.getTheRank(board, 90));
    }

    @Test
    public void serverDatesReadAsDayMonthYearAndWholeDaysSince() {
        // The day keeps its leading zero, and month number 03 becomes its English name.
        assertEquals("05", Helper.getDate("2026-03-05T10:00:00"));
        assertEquals("March", Helper.getMonth("2026-03-05T10:00:00"));
        // A month number outside 1 to 12 comes back as the digits themselves.
        assertEquals("13", Helper.getMonth("2026-13-05"));
        assertEquals("2026", Helper.getYear("2026-03-05"));
        // 47 hours back is one day and 23 hours. The expected count of 1 shows that partial days
        // are dropped, not rounded up.
        String twoDaysLessAnHour = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 47 * 3600 * 1000L));
        assertEquals(1, Helper.dateSub(twoDaysLessAnHour));
        // Text that does not parse yields 0 rather than an exception.
        assertEquals(0, Helper.dateSub("not a date"));
    }

    @Test
    public void blogLinksResolveToTheirSlugOrToOpenHere() {
        String site = "learnhub.example";
        // A two-segment path on the given site resolves to its last segment, with the query or the
        // fragment dropped.
        assertEquals("slug-x", Helper.loadfromRest("https://learnhub.example/2026/slug-x?utm=app", site));
        assertEquals("slug-x", Helper.loadfromRest("https://learnhub.example/2026/slug-x#top", site));
        // Other paths on the site, a category page or a path three segments deep, give open_here.
        // A link to another host gives an empty string.
        assertEquals("open_here", Helper.loadfromRest("https://learnhub.example/category/news", site));
        assertEquals("open_here", Helper.loadfromRest("https://learnhub.example/a/b/c", site));
        assertEquals("", Helper.loadfromRest("https://elsewhere.example/2026/slug-x", site));
    }

    @Test
    public void ratingPromptWaitsForTheNumberOfDaysLastFetchedFromRemoteConfig() {
        Context context = RuntimeEnvironment.getApplication();
        String sixteenDaysAgo = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 16 * 24 * 3600 * 1000L));
        // commit writes synchronously, so the stored date is in place before the first check reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DISPLAYDATE", sixteenDaysAgo).commit();
        // The rater delay comes from this system property. It is cleared in finally so no other
        // test inherits 20 days.
        System.setProperty("remoteconfig.rater_time", "20");
        try {
            // With 16 days passed, the first check expects the prompt to be due. Idling then runs
            // the work that call queued. After that the 20 days apply, 16 is too soon, so the
            // rater check is false and the non-rater check is true.
            assertTrue(Helper.Raterscheduler(context));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(Helper.Raterscheduler(context));
            assertTrue(Helper.nonRaterscheduler(context));
        } finally {
            System.clearProperty("remoteconfig.rater_time");
        }
    }

    /**
     * Each score gets its own user id, so updateNode can tell the entries apart.
     */
    private static CRScores score(int userId, float value) {
        CRScores s = new CRScores();
        s.setUser(new User(userId, false, "user " + userId, null));
        s.setScore(value);
        return s;
    }
}
