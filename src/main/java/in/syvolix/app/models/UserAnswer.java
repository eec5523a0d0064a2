/*
 * Records a user's answer to one question (chosen answer, correctness, time spent, bookmark,
 * doubts, section and serial number). It moves this data between a key-value map, another
 * UserAnswer and a Parcel. The map constructor fills only the keys it recognises, copyUserAnswer
 * overwrites this object's state from another instance, and writeToParcel and the Parcel
 * constructor share one field order.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAnswer implements Parcelable {
    /**
     * Only section has an explicit initializer of 0; the other int fields default to 0 anyway as
     * Java fields.
     */
    public int question, id, score_id, is_correct, section = 0;
    public String answer;
    public double time_spent;
    /**
     * The map constructor never sets this flag, but copyUserAnswer copies it and the Parcel
     * carries it.
     */
    public boolean isSolutionShown = false;
    public Boolean is_bookmarked;
    public List<Doubt> doubts;
    public int s_no;

    /**
     * Numeric values must arrive as Long and are narrowed with intValue, so a value outside the
     * int range wraps around. time_spent must arrive as Double. A value of any other type throws
     * ClassCastException, and unknown keys are ignored.
     */
    public UserAnswer(HashMap<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            switch (entry.getKey()) {
                case "id":
                    this.id = ((Long) entry.getValue()).intValue();
                    break;
                case "question":
                    this.question = ((Long) entry.getValue()).intValue();
                    break;
                case "score_id":
                    this.score_id = ((Long) entry.getValue()).intValue();
                    break;
                case "answer":
                    this.answer = (String) entry.getValue();
                    break;
                case "is_bookmarked":
                    // The value must arrive as Boolean. Without the key the field stays null.
                    this.is_bookmarked = (Boolean) entry.getValue();
                    break;
                case "is_correct":
                    this.is_correct = ((Long) entry.getValue()).intValue();
                    break;
                case "time_spent":
                    time_spent = (Double) entry.getValue();
                    break;
                case "doubts":
                    // The list is stored exactly as given through an unchecked cast; nothing
                    // checks that its elements are Doubt.
                    this.doubts = (List<Doubt>) entry.getValue();
                    break;
                default:
            }
        }
    }

    public UserAnswer() {

    }

    /**
     * Builds a blank answer for the given question: no answer, not bookmarked, not correct and
     * zero time. section and s_no keep their default of 0.
     */
    public UserAnswer(int question) {
        this.id = 0;
        this.question = question;
        this.score_id = 0;
        this.answer = null;
        this.is_bookmarked = false;
        this.is_correct = 0;
        this.time_spent = 0;
        this.isSolutionShown = false;
        this.doubts = null;
    }

    /**
     * Copies nine fields, and the doubts list is shared by reference rather than copied. section
     * and s_no are not copied and keep this object's values.
     */
    public void copyUserAnswer(UserAnswer userAnswer) {
        this.id = userAnswer.id;
        this.question = userAnswer.question;
        this.score_id = userAnswer.score_id;
        this.answer = userAnswer.answer;
        this.is_bookmarked = userAnswer.is_bookmarked;
        this.is_correct = userAnswer.is_correct;
        this.time_spent = userAnswer.time_spent;
        this.isSolutionShown = userAnswer.isSolutionShown;
        this.doubts = userAnswer.doubts;

    }

    public UserAnswer(int id, int score_id, int question, String answer, Boolean is_bookmarked, int is_correct
            , double time_spent, int section, int s_no, List<Doubt> doubts) {
        this.id = id;
        this.question = question;
        this.score_id = score_id;
        this.answer = answer;
        this.is_bookmarked = is_bookmarked;
        this.is_correct = is_correct;
        this.time_spent = time_spent;
        this.isSolutionShown = false;
        this.section = section;
        this.s_no = s_no;
        this.doubts = doubts;
    }

    public UserAnswer(Parcel in) {
        id = in.readInt();
        score_id = in.readInt();
        question = in.readInt();
        answer = in.readString();
        // Here is_bookmarked always comes back as a non-null Boolean, even though the other
        // constructors can leave it null.
        is_bookmarked = in.readByte() != 0x00;
        is_correct = in.readInt();
        time_spent = in.readDouble();
        isSolutionShown = in.readByte() != 0x00;
        section = in.readInt();
        s_no = in.readInt();
        // readArrayList uses Doubt's class loader to recreate the elements that writeList wrote.
        doubts = in.readArrayList(Doubt.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(score_id);
        dest.writeInt(question);
        dest.writeString(answer);
        dest.writeByte((byte) (is_bookmarked ? 0x01 : 0x00));
        dest.writeInt(is_correct);
        dest.writeDouble(time_spent);
        dest.writeByte((byte) (isSolutionShown ? 0x01 : 0x00));
        dest.writeInt(section);
        dest.writeInt(s_no);
        dest.writeList(doubts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserAnswer> CREATOR = new Creator<UserAnswer>() {
        @Override
        public UserAnswer createFromParcel(Parcel in) {
            return new UserAnswer(in);
        }

        @Override
        public UserAnswer[] newArray(int size) {
            return new UserAnswer[size];
        }
    };
}
