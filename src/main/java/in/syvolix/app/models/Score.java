/*
 * Holds the outcome of one test attempt (answer counts, timing, score, rank, video access and
 * payment details) and moves it through a Parcel. writeToParcel and the Parcel constructor share
 * one fixed field order. The normal constructor and writeToParcel both replace a null is_evaluated
 * with true and a null percentile with 0, so the primitive writes never see null.
 * attemptPercentage and accuracyPercentage derive percentages from the answer counts, rounded to
 * two decimals.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import in.syvolix.app.Helper;

import java.util.ArrayList;
import java.util.Date;

public class Score implements Parcelable {
    public int id, seconds, unattempted, correct, wrong;
    public int current_section = 0;
    public Double score;
    public Date start_time, end_time;
    public Boolean is_evaluated;
    public Double percentile = 0D;
    public String rank, language, video_msg, payment_url, payment_title, test_title;
    public ArrayList<String> payment_description = new ArrayList<>();
    public boolean can_access_video, show_ads;
    public int payment_amount;

    public Score(int id, Date start_time, Date end_time, int seconds, int unattempted,
                 int correct, int wrong, Double score, Boolean is_evaluated, Double percentile,
                 int current_section, String rank, String language, boolean can_access_video,
                 String video_msg, String payment_url, ArrayList<String> payment_description,
                 String payment_title, int payment_amount, boolean show_ads, String test_title) {
        this.id = id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.seconds = seconds;
        this.unattempted = unattempted;
        this.correct = correct;
        this.wrong = wrong;
        this.score = score;
        this.is_evaluated = is_evaluated == null ? true : is_evaluated;
        if (percentile != null)
            this.percentile = percentile;
        this.current_section = current_section;
        this.rank = rank;
        this.language = language;
        this.can_access_video = can_access_video;
        this.video_msg = video_msg;
        this.payment_url = payment_url;
        this.payment_description = payment_description;
        this.payment_title = payment_title;
        this.payment_amount = payment_amount;
        this.show_ads = show_ads;
        this.test_title = test_title;
    }

    public Score(Parcel in) {
        id = in.readInt();
        start_time = (Date) in.readSerializable();
        end_time = (Date) in.readSerializable();
        seconds = in.readInt();
        unattempted = in.readInt();
        correct = in.readInt();
        wrong = in.readInt();
        // score goes through writeValue and readValue, which carry a type tag, so a null score
        // survives the round trip. percentile, by contrast, is read back as a primitive double.
        score = (Double) in.readValue(Double.class.getClassLoader());
        is_evaluated = in.readByte() != 0x00;
        percentile = in.readDouble();
        current_section = in.readInt();
        rank = in.readString();
        language = in.readString();
        can_access_video = in.readByte() != 0x00;
        video_msg = in.readString();
        payment_url = in.readString();
        // readStringList appends into the list created by the field initializer, which already
        // exists when this constructor runs.
        in.readStringList(payment_description);
        payment_title = in.readString();
        payment_amount = in.readInt();
        show_ads = in.readByte() != 0x00;
        test_title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // Dates go through writeSerializable, which also accepts null start or end times.
        dest.writeSerializable(start_time);
        dest.writeSerializable(end_time);
        dest.writeInt(seconds);
        dest.writeInt(unattempted);
        dest.writeInt(correct);
        dest.writeInt(wrong);
        dest.writeValue(score);
        // These defaults change the object itself, so once a Score with a null percentile or
        // is_evaluated has been parceled, those fields read 0 and true.
        if (percentile == null)
            percentile = 0D;
        if (is_evaluated == null)
            is_evaluated = true;
        dest.writeByte((byte) (is_evaluated ? 0x01 : 0x00));
        dest.writeDouble(percentile);
        dest.writeInt(current_section);
        dest.writeString(rank);
        dest.writeString(language);
        dest.writeByte((byte) (can_access_video ? 0x01 : 0x00));
        dest.writeString(video_msg);
        dest.writeString(payment_url);
        dest.writeStringList(payment_description);
        dest.writeString(payment_title);
        dest.writeInt(payment_amount);
        dest.writeByte((byte) (show_ads ? 0x01 : 0x00));
        dest.writeString(test_title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Score> CREATOR = new Creator<Score>() {
        @Override
        public Score createFromParcel(Parcel in) {
            return new Score(in);
        }

        @Override
        public Score[] newArray(int size) {
            return new Score[size];
        }
    };

    /**
     * Share of questions attempted. With 6 correct, 2 wrong and 2 unattempted this is 8 * 100.0 /
     * 10 = 80.0, which Helper.round then rounds to two decimals. When all three counts are 0 the
     * quotient is NaN.
     */
    public double attemptPercentage() {
        return Helper.round(((correct + wrong) * 100.0) / (correct + wrong + unattempted), 2);
    }

    /**
     * Share of attempted questions answered correctly. 6 correct and 2 wrong give 600.0 / 8 =
     * 75.0. With no attempts the division is 0.0 / 0, which gives NaN before rounding.
     */
    public double accuracyPercentage() {
        return Helper.round((correct * 100.0) / (wrong + correct), 2);
    }

}
