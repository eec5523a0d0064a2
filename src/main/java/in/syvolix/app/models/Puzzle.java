/*
 * Holds a four-option puzzle with its stored answer, publication date, difficulty_index, attempts
 * and the user's chosen answer, and makes it Parcelable. user_answer is the only mutable field,
 * and isCorrect grades it against answer; the parcel carries user_answer too, so a graded state
 * survives being passed between components.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Puzzle implements Parcelable {

    public final int id;
    public final String title, question, option1, option2, option3, option4;
    public final int answer;
    public final Date pub_date;
    public final int difficulty_index, attempts;
    /**
     * 0 means no choice yet; isCorrect checks for it before comparing with answer.
     */
    public int user_answer;

    public Puzzle(int id, String title, String question, String option1, String option2, String option3, String option4, int answer, Date pub_date, int difficulty_index, int attempts, int user_answer) {
        this.id = id;
        this.title = title;
        this.question = question;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.answer = answer;
        this.pub_date = pub_date;
        this.difficulty_index = difficulty_index;
        this.attempts = attempts;
        this.user_answer = user_answer;
    }

    /**
     * Returns 0, 1 or -1 by checking the unattempted case first: with answer 3, user_answer 0
     * gives 0, 3 gives 1 and 2 gives -1; a puzzle whose answer is 0 still returns 0 when
     * user_answer is 0.
     */
    public int isCorrect(){
        if (user_answer == 0) return 0; // Not Attempted
        if (user_answer == answer) return 1; // Correct Answer
        return -1; // Wrong Answer
    }

    public Puzzle(Parcel in) {
        id = in.readInt();
        title = in.readString();
        question = in.readString();
        option1 = in.readString();
        option2 = in.readString();
        option3 = in.readString();
        option4 = in.readString();
        answer = in.readInt();
        // pub_date is serialized as a Date object, so a null date survives as null.
        pub_date = (Date) in.readSerializable();
        difficulty_index = in.readInt();
        attempts = in.readInt();
        user_answer = in.readInt();
    }

    public static final Creator<Puzzle> CREATOR = new Creator<Puzzle>() {
        @Override
        public Puzzle createFromParcel(Parcel in) {
            return new Puzzle(in);
        }

        @Override
        public Puzzle[] newArray(int size) {
            return new Puzzle[size];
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
        dest.writeString(question);
        dest.writeString(option1);
        dest.writeString(option2);
        dest.writeString(option3);
        dest.writeString(option4);
        dest.writeInt(answer);
        dest.writeSerializable(pub_date);
        dest.writeInt(difficulty_index);
        dest.writeInt(attempts);
        dest.writeInt(user_answer);
    }
}
