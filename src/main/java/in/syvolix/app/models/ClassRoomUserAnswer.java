/*
 * ClassRoomUserAnswer pairs an answer string with a question string and is Parcelable;
 * writeToParcel stores answer first, then question, and the Parcel constructor reads them back in
 * that order.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassRoomUserAnswer implements Parcelable {
    public String answer;
    public String question;

    public ClassRoomUserAnswer(String answer, String question) {
        this.answer = answer;
        this.question = question;
    }

    /**
     * Leaves both strings null.
     */
    public ClassRoomUserAnswer() {
    }

    public ClassRoomUserAnswer(Parcel in) {
        answer = in.readString();
        question = in.readString();
    }

    /**
     * Hands the Parcel to the Parcel constructor; newArray only allocates an array of the
     * requested size.
     */
    public static final Creator<ClassRoomUserAnswer> CREATOR = new Creator<ClassRoomUserAnswer>() {
        @Override
        public ClassRoomUserAnswer createFromParcel(Parcel in) {
            return new ClassRoomUserAnswer(in);
        }

        @Override
        public ClassRoomUserAnswer[] newArray(int size) {
            return new ClassRoomUserAnswer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answer);
        dest.writeString(question);
    }
}
