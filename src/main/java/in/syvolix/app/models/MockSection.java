/*
 * Holds a section's id, title, positive and negative scores as doubles, question count and
 * duration, all final, and makes it Parcelable so Mock can carry a list of them. The Parcel
 * constructor reads the six values in exactly the order writeToParcel writes them, and a mismatch
 * would shift every later field.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MockSection implements Parcelable {

    public final int id;
    public final String title;
    public final double positive_score;
    public final double negative_score;
    public final int no_of_questions;
    public final int duration;

    public MockSection(int id, String title, double positive_score, double negative_score, int no_of_questions, int duration) {
        this.id = id;
        this.title = title;
        this.positive_score = positive_score;
        this.negative_score = negative_score;
        this.no_of_questions = no_of_questions;
        this.duration = duration;
    }

    public MockSection(Parcel in) {
        id = in.readInt();
        title = in.readString();
        // Scores are written and read with writeDouble and readDouble, so they keep full double
        // precision across the parcel.
        positive_score = in.readDouble();
        negative_score = in.readDouble();
        no_of_questions = in.readInt();
        duration = in.readInt();
    }

    public static final Creator<MockSection> CREATOR = new Creator<MockSection>() {
        @Override
        public MockSection createFromParcel(Parcel in) {
            // Reached when Mock's readArrayList meets a MockSection entry in its sections list.
            return new MockSection(in);
        }

        @Override
        public MockSection[] newArray(int size) {
            return new MockSection[size];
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
        dest.writeDouble(positive_score);
        dest.writeDouble(negative_score);
        dest.writeInt(no_of_questions);
        dest.writeInt(duration);
    }
}
