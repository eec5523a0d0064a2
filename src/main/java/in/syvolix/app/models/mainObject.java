/*
 * Holds one result summary (title, correct and wrong counts, score, percentile, time in seconds,
 * attempt and accuracy percentages) and moves it through a Parcel. Percentile starts at 0.0, and a
 * null percentile is replaced by 0.0 both in the constructor and before writing, so readers always
 * receive a number. The other Double fields are unboxed by writeDouble, so they must be non-null
 * when parcelling.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class mainObject implements Parcelable {

    public String title;
    public int correct; // number of correct answers
    public int wrong; // number of wrong answers
    public Double score;
    public Double percentile = 0.0;
    public int seconds;
    public Double attemptPercentage = 0.0;
    public Double accuracyPercentage = 0.0; // accuracy in percentage

    public mainObject(Parcel parcel) {
        // The read order here must mirror the write order in writeToParcel exactly, or values land
        // in the wrong fields.
        title = parcel.readString();
        correct = parcel.readInt();
        wrong = parcel.readInt();
        score = parcel.readDouble();
        percentile = parcel.readDouble();
        seconds = parcel.readInt();
        attemptPercentage = parcel.readDouble();
        accuracyPercentage = parcel.readDouble();
    }

    public mainObject(String title, int correct, int wrong, Double score, Double percentile, int seconds, Double attemptPercentage, Double accuracyPercentage) {
        this.title = title;
        this.correct = correct;
        this.wrong = wrong;
        this.score = score;
        // A null argument keeps the 0.0 default instead of storing null.
        if (null != percentile) this.percentile = percentile;
        this.seconds = seconds;
        this.attemptPercentage = attemptPercentage;
        this.accuracyPercentage = accuracyPercentage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(correct);
        dest.writeInt(wrong);
        dest.writeDouble(score);
        // This also overwrites the field itself, so after parcelling the object reports 0.0 rather
        // than null.
        if (null == percentile) percentile = 0.0;
        dest.writeDouble(percentile);
        dest.writeInt(seconds);
        dest.writeDouble(attemptPercentage);
        dest.writeDouble(accuracyPercentage);
    }

    public static final Creator<mainObject> CREATOR = new Creator<mainObject>() {
        @Override
        public mainObject createFromParcel(Parcel in) {
            return new mainObject(in);
        }

        @Override
        public mainObject[] newArray(int size) {
            return new mainObject[size];
        }
    };
}
