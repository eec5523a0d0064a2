/*
 * Holds one question's text in a single language (instructions, question, five options, answer and
 * explanation) plus its id, all as final fields. It implements Parcelable, for passing between
 * Android components, and also Serializable, so it can be written with Java serialization.
 * writeToParcel and the Parcel constructor share one field order.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TranslateQuestion implements Parcelable, Serializable {
    /**
     * Fixes the serialization version, so serialized instances stay readable while the class shape
     * stays compatible. Changing this value makes previously serialized data unreadable.
     */
    private static final long serialVersionUID = 546223600L;

    /**
     * Every option field exists on each instance, but any of them may be null; writeString and
     * readString carry null through the Parcel.
     */
    public final String instructions, question, option1, option2, option3, option4, option5, answer, explanation;
    public final int id;

    public TranslateQuestion(int id, String instructions, String question, String option1, String option2, String option3, String option4, String option5, String answer, String explanation) {
        this.id = id;
        this.instructions = instructions;
        this.question = question;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.option5 = option5;
        this.answer = answer;
        this.explanation = explanation;
    }

    public TranslateQuestion(Parcel in) {
        id = in.readInt();
        instructions = in.readString();
        question = in.readString();
        option1 = in.readString();
        option2 = in.readString();
        option3 = in.readString();
        option4 = in.readString();
        option5 = in.readString();
        answer = in.readString();
        explanation = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(instructions);
        dest.writeString(question);
        dest.writeString(option1);
        dest.writeString(option2);
        dest.writeString(option3);
        dest.writeString(option4);
        dest.writeString(option5);
        dest.writeString(answer);
        dest.writeString(explanation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TranslateQuestion> CREATOR = new Creator<TranslateQuestion>() {
        @Override
        public TranslateQuestion createFromParcel(Parcel in) {
            return new TranslateQuestion(in);
        }

        @Override
        public TranslateQuestion[] newArray(int size) {
            return new TranslateQuestion[size];
        }
    };
}
