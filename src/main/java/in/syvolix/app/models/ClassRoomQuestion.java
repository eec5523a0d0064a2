/*
 * ClassRoomQuestion holds a multiple-choice item: question text, a group label, up to five option
 * strings, an answer, an explanation, a serial number and a key, plus a doubts list kept only in
 * memory. It extends FakeParceble but writes and reads its own twelve fields, so the parent's
 * empty Parcel handling plays no part.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClassRoomQuestion extends FakeParceble {
    public int id;
    public String question_group;
    public String question;
    public String option1;
    public String option2;
    public String option3;
    public String option4;
    public String option5;
    public String answer;
    public String explanation;
    public int sno;
    public String key;
    /**
     * This list is not parceled, so a copy made from a Parcel gets a fresh empty list, and any
     * doubts attached before the object was parceled are missing from it.
     */
    public ArrayList<Doubts> doubts = new ArrayList<>();

    public ClassRoomQuestion() {
    }

    public ClassRoomQuestion(int id, String question_group, String question, String option1, String option2, String option3, String option4, String option5, String answer, String explanation, int sno, String key) {
        this.id = id;
        this.question_group = question_group;
        this.question = question;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.option5 = option5;
        this.answer = answer;
        this.explanation = explanation;
        this.sno = sno;
        this.key = key;
    }

    /**
     * Builds a placeholder that carries only the id. The explicit null and zero assignments match
     * Java's defaults, so the result equals new ClassRoomQuestion() with id set and an empty
     * doubts list.
     */
    public ClassRoomQuestion(int id) {
        this.id = id;
        this.question_group = null;
        this.question = null;
        this.option1 = null;
        this.option2 = null;
        this.option3 = null;
        this.option4 = null;
        this.option5 = null;
        this.answer = null;
        this.explanation = null;
        this.sno = 0;
        this.key = null;
    }

    /**
     * Reads the ten strings and two ints in the order writeToParcel writes them; a new field must
     * be added at the same position in both places.
     */
    public ClassRoomQuestion(Parcel in) {
        id = in.readInt();
        question_group = in.readString();
        question = in.readString();
        option1 = in.readString();
        option2 = in.readString();
        option3 = in.readString();
        option4 = in.readString();
        option5 = in.readString();
        answer = in.readString();
        explanation = in.readString();
        sno = in.readInt();
        key = in.readString();
    }

    public static final Creator<ClassRoomQuestion> CREATOR = new Creator<ClassRoomQuestion>() {
        @Override
        public ClassRoomQuestion createFromParcel(Parcel in) {
            return new ClassRoomQuestion(in);
        }

        @Override
        public ClassRoomQuestion[] newArray(int size) {
            return new ClassRoomQuestion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(question_group);
        dest.writeString(question);
        dest.writeString(option1);
        dest.writeString(option2);
        dest.writeString(option3);
        dest.writeString(option4);
        dest.writeString(option5);
        dest.writeString(answer);
        dest.writeString(explanation);
        dest.writeInt(sno);
        dest.writeString(key);
    }
}
