/*
 * Response holding a list of student names with float scores, plus the inherited success flag.
 * Each StudentScore is Parcelable; it writes the name and then the score, and its Parcel
 * constructor reads them back in that order.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MockLeaderBoardResponseVO extends BaseResponseVO {
    public final ArrayList<StudentScore> studentScores;

    public MockLeaderBoardResponseVO(ArrayList<StudentScore> studentScores, boolean success) {
        this.studentScores = studentScores;
        this.success = success;
    }

    public static class StudentScore implements Parcelable {
        public String studentName;
        /**
         * A float, so it goes through writeFloat and readFloat; changing its type means changing
         * both calls together.
         */
        public float studentScore;

        public StudentScore(String studentName, float studentScore) {
            this.studentName = studentName;
            this.studentScore = studentScore;
        }

        /**
         * Public, so other code can also build a StudentScore straight from a Parcel. The parcel
         * must be positioned where a writeToParcel output begins.
         */
        public StudentScore(Parcel in) {
            studentName = in.readString();
            studentScore = in.readFloat();
        }

        /**
         * Parcel locates this CREATOR by name to rebuild StudentScore objects and arrays.
         */
        public static final Creator<StudentScore> CREATOR = new Creator<StudentScore>() {
            @Override
            public StudentScore createFromParcel(Parcel in) {
                return new StudentScore(in);
            }

            @Override
            public StudentScore[] newArray(int size) {
                return new StudentScore[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(studentName);
            dest.writeFloat(studentScore);
        }
    }
}
