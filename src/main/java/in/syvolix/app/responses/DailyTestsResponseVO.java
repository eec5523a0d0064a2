/*
 * Returns a set of tests with a title, payment details, features and streak statistics.
 * TestDetails wraps each Test with attempt counts, a score, an access flag and per-language data,
 * and can travel between Android components as a Parcelable. StreakDetails is a plain holder of
 * four counts.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import in.syvolix.app.models.Test;

import java.util.ArrayList;
import java.util.HashMap;

public class DailyTestsResponseVO extends BaseResponseVO {
    public final ArrayList<TestDetails> tests;
    public final String title;
    public final String payment_url;
    public final String payment_title;
    public final String payment_description;
    public final int payment_amount;
    public final boolean show_payment;
    public ArrayList<String> features;
    public final ArrayList<StreakDetails> streak_details;

    /**
     * streakDetails is the only argument whose name differs from its field, streak_details.
     */
    public DailyTestsResponseVO(ArrayList<TestDetails> tests, boolean success, String title, String payment_url, String payment_title, String payment_description, int payment_amount, boolean show_payment, ArrayList<String> features, ArrayList<StreakDetails> streakDetails) {
        this.tests = tests;
        this.success = success;
        this.title = title;
        this.payment_url = payment_url;
        this.payment_title = payment_title;
        this.payment_description = payment_description;
        this.payment_amount = payment_amount;
        this.show_payment = show_payment;
        this.features = features;
        this.streak_details = streakDetails;
    }

    public static class TestDetails implements Parcelable {

        public int attempts;
        public int topScore;
        public Test test;
        public String score;
        public boolean can_access ;
        /**
         * Both keys and values are Strings; the second constructor replaces this empty map with
         * whatever it receives.
         */
        public HashMap<String,String> languages=new HashMap<>();

        /**
         * Reads attempts, topScore, the Test, the access flag and the languages map in the order
         * writeToParcel writes them. score is neither written nor read, so a TestDetails rebuilt
         * from a Parcel has a null score.
         */
        public TestDetails(Parcel in) {
            attempts = in.readInt();
            topScore = in.readInt();
            // Uses Test's own class loader so the nested Parcelable class can be found while
            // unmarshalling.
            test = in.readParcelable(Test.class.getClassLoader());
            can_access = in.readByte() != 0;
            // The unchecked cast relies on writeToParcel having stored a HashMap of Strings.
            languages = (HashMap<String, String>) in.readSerializable();
        }

        public TestDetails(Test test, String score, int attempts, int topScore, boolean can_access, HashMap<String,String> languages) {
            this.attempts = attempts;
            this.topScore = topScore;
            this.test = test;
            this.score = score;
            this.can_access = can_access;
            this.languages = languages;
        }

        public static final Creator<TestDetails> CREATOR = new Creator<TestDetails>() {
            @Override
            public TestDetails createFromParcel(Parcel in) {
                return new TestDetails(in);
            }

            @Override
            public TestDetails[] newArray(int size) {
                return new TestDetails[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(attempts);
            dest.writeInt(topScore);
            // Passing flags on gives the nested Test the same write options as its container.
            dest.writeParcelable(test, flags);
            dest.writeByte((byte) (can_access ? 1 : 0));
            // HashMap is Serializable, so the map goes through Java serialization.
            dest.writeSerializable(languages);
        }
    }

    /**
     * Unlike TestDetails, this class does not implement Parcelable and only holds the four counts.
     */
    public static class StreakDetails{

        public int streak_days;
        public int best_streak;
        public int test_scores_count;
        public int tests_count;

        public StreakDetails(int streak_days, int best_streak, int test_scores_count, int tests_count) {
            this.streak_days = streak_days;
            this.best_streak = best_streak;
            this.test_scores_count = test_scores_count;
            this.tests_count = tests_count;
        }
    }
}
