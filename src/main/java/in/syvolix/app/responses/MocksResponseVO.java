/*
 * Response describing a mock series: its MockDetails list, a title, payment details, related
 * series and feature strings, plus the inherited success flag. MockDetails is Parcelable. Its
 * writeToParcel writes nineteen values in a fixed order, and its Parcel constructor reads them
 * back in that order. Booleans travel as single bytes, the Score through writeParcelable, and the
 * start time and language map through Java serialization.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import in.syvolix.app.models.RelatedSeries;
import in.syvolix.app.models.Score;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MocksResponseVO extends BaseResponseVO {

    public final ArrayList<MockDetails> mocks;
    public final String title;
    public final String payment_url;
    public final String payment_title;
    public final String payment_description;
    public final int payment_amount;
    public final boolean show_payment;
    public final boolean is_previous;
    public final ArrayList<RelatedSeries> related_mocks;
    public final int mock_series_type;
    public final String course_slug;
    /**
     * The only field here that is not final, so the feature list can be replaced after
     * construction.
     */
    public ArrayList<String> features;

    public MocksResponseVO(ArrayList<MockDetails> mocks, String title, String payment_url, String payment_title, String payment_description,
                           int payment_amount, boolean show_payment, Boolean success, boolean is_previous, ArrayList<RelatedSeries> related_mocks,
                           int mock_series_type, String course_slug, ArrayList<String> features) {
        this.mocks = mocks;
        this.title = title;
        this.payment_url = payment_url;
        this.payment_title = payment_title;
        this.payment_description = payment_description;
        this.payment_amount = payment_amount;
        this.show_payment = show_payment;
        this.success = success;
        this.is_previous = is_previous;
        this.related_mocks = related_mocks;
        this.mock_series_type = mock_series_type;
        this.course_slug = course_slug;
        this.features = features;
    }

    /**
     * Fields are declared both above and below the methods. What writeToParcel and the Parcel
     * constructor must agree on is the parcel order, not the declaration order.
     */
    public static class MockDetails implements Parcelable {
        public int id;
        public String title;
        public int duration;
        public Score score;
        public final boolean can_access;
        public int mock_type;
        public String mock_instructions;
        public boolean is_started;
        public boolean video_solutions;
        public Date start_time;
        /**
         * Starts as an empty map, but both constructors overwrite it, so it ends up holding
         * whatever the caller passed or the parcel held, including null.
         */
        public HashMap<String, String> languages = new HashMap<>();

        /**
         * Stores user_score in score and mock_download in download. is_free, results_out and
         * can_access are final, so these constructors are the only places that set them.
         */
        public MockDetails(int id, String title, int test_taken, int duration, int total_questions, int total_attempts, int top_score, Score user_score, boolean can_access, int mock_type, boolean is_free, boolean results_out, String mock_instructions, boolean is_started, boolean video_solutions, Date start_time, HashMap<String, String> languages, boolean mock_download, String download_link) {
            this.id = id;
            this.title = title;
            this.test_taken = test_taken;
            this.duration = duration;
            this.total_questions = total_questions;
            this.total_attempts = total_attempts;
            this.top_score = top_score;
            this.score = user_score;
            this.can_access = can_access;
            this.mock_type = mock_type;
            this.is_free = is_free;
            this.results_out = results_out;
            this.mock_instructions = mock_instructions;
            this.is_started = is_started;
            this.video_solutions = video_solutions;
            this.start_time = start_time;
            this.languages = languages;
            this.download = mock_download;
            this.download_link = download_link;
        }

        /**
         * Reads in the same order as writeToParcel. Each boolean comes from one byte, and any
         * non-zero value counts as true.
         */
        public MockDetails(Parcel in) {
            id = in.readInt();
            title = in.readString();
            test_taken = in.readInt();
            duration = in.readInt();
            total_questions = in.readInt();
            total_attempts = in.readInt();
            top_score = in.readInt();
            // writeParcelable also records a null Score, so readParcelable with Score's class
            // loader returns either the rebuilt Score or null.
            score = in.readParcelable(Score.class.getClassLoader());
            can_access = in.readByte() != 0;
            mock_type = in.readInt();
            is_free = in.readByte() != 0;
            results_out = in.readByte() != 0;
            mock_instructions = in.readString();
            is_started = in.readByte() != 0;
            video_solutions = in.readByte() != 0;
            // readSerializable returns Object, so the casts restore the Date and the HashMap. A
            // null written on the other side is read back as null.
            start_time = (Date) in.readSerializable();
            languages = (HashMap<String, String>) in.readSerializable();
            download = in.readByte() != 0;
            download_link = in.readString();
        }

        public static final Creator<MockDetails> CREATOR = new Creator<MockDetails>() {
            @Override
            public MockDetails createFromParcel(Parcel in) {
                return new MockDetails(in);
            }

            @Override
            public MockDetails[] newArray(int size) {
                return new MockDetails[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeInt(test_taken);
            dest.writeInt(duration);
            dest.writeInt(total_questions);
            dest.writeInt(total_attempts);
            dest.writeInt(top_score);
            // Passes the same flags through, so the nested Score is written under the flags this
            // object received.
            dest.writeParcelable(score, flags);
            // Each boolean becomes one byte, 1 for true and 0 for false. For example, can_access
            // true writes 1, which the reader turns back into true through != 0.
            dest.writeByte((byte) (can_access ? 1 : 0));
            dest.writeInt(mock_type);
            dest.writeByte((byte) (is_free ? 1 : 0));
            dest.writeByte((byte) (results_out ? 1 : 0));
            dest.writeString(mock_instructions);
            dest.writeByte((byte) (is_started ? 1 : 0));
            dest.writeByte((byte) (video_solutions ? 1 : 0));
            // start_time and languages go through Java serialization rather than Parcelable, so
            // both types must stay Serializable.
            dest.writeSerializable(start_time);
            dest.writeSerializable(languages);
            dest.writeByte((byte) (download ? 1 : 0));
            dest.writeString(download_link);
        }

        /**
         * These fields are part of the parcel layout too. test_taken is third, total_questions,
         * total_attempts and top_score fifth to seventh, is_free and results_out eleventh and
         * twelfth, and download and download_link the last two.
         */
        public int total_attempts;
        public int total_questions;
        public int test_taken;
        public int top_score;
        public final boolean is_free;
        public final boolean results_out;
        public boolean download;
        public String download_link;
    }

}
