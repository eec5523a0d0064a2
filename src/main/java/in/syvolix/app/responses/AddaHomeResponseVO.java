/*
 * Holds the list of questions for the home feed and defines AddaQuestion, which can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * same eleven fields in the same order. CREATOR is the hook Android uses to rebuild questions from
 * a Parcel, either singly or as arrays.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AddaHomeResponseVO extends BaseResponseVO {


    public final List<AddaQuestion> questions;

    public AddaHomeResponseVO(List<AddaQuestion> questions, boolean success) {
        this.success = success;
        this.questions = questions;
    }


    public static class AddaQuestion implements Parcelable {
        public int view_count;
        public String question_text;
        public int answers_count;
        public int upvotes_count;
        public String user_name;
        public Boolean is_followed;
        public Boolean is_upvoted;
        public Boolean is_faculty;
        public int question_id;
        public String user_image;
        public String pub_date;


        public AddaQuestion(int view_count, String question_text, int answers_count, int upvotes_count, String user_name, Boolean is_followed, Boolean is_upvoted, int question_id, String user_image, String pub_date, Boolean is_faculty) {
            this.view_count = view_count;
            this.question_text = question_text;
            this.answers_count = answers_count;
            this.upvotes_count = upvotes_count;
            this.user_name = user_name;
            this.is_followed = is_followed;
            this.is_upvoted = is_upvoted;
            this.question_id = question_id;
            this.user_image = user_image;
            this.pub_date = pub_date;
            this.is_faculty = is_faculty;
        }

        /**
         * Builds a placeholder question: numbers start at 0, strings are empty and flags are
         * false. pub_date is not assigned, so it keeps the default null.
         */
        public AddaQuestion() {


            this.view_count = 0;
            this.question_text = "";
            this.answers_count = 0;
            this.upvotes_count = 0;
            this.user_name = "";
            this.is_followed = false;
            this.is_upvoted = false;
            this.is_faculty = false;
            this.question_id = 0;
            this.user_image = "";

        }


        /**
         * Reads fields in exactly the order writeToParcel writes them: int, string, int, int,
         * string, two flag bytes, int, two strings, flag byte. Changing either side without the
         * other shifts every later read.
         */
        public AddaQuestion(Parcel in) {
            view_count = in.readInt();
            question_text = in.readString();
            answers_count = in.readInt();
            upvotes_count = in.readInt();
            user_name = in.readString();
            // A flag byte of 0 becomes false and any other value becomes true, matching the 1 or 0
            // written by writeToParcel.
            is_followed = in.readByte() != 0;
            is_upvoted = in.readByte() != 0;
            question_id = in.readInt();
            user_image = in.readString();
            pub_date = in.readString();
            is_faculty = in.readByte() != 0;
        }

        /**
         * Android requires this field for Parcelable; newArray only allocates a null-filled array
         * of the requested size.
         */
        public static final Creator<AddaQuestion> CREATOR = new Creator<AddaQuestion>() {
            @Override
            public AddaQuestion createFromParcel(Parcel in) {
                return new AddaQuestion(in);
            }

            @Override
            public AddaQuestion[] newArray(int size) {
                return new AddaQuestion[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The ternaries unbox the three Boolean flags, so each must be non-null before a question
         * is written to a Parcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(view_count);
            dest.writeString(question_text);
            dest.writeInt(answers_count);
            dest.writeInt(upvotes_count);
            dest.writeString(user_name);
            dest.writeByte((byte) (is_followed ? 1 : 0));
            dest.writeByte((byte) (is_upvoted ? 1 : 0));
            dest.writeInt(question_id);
            dest.writeString(user_image);
            dest.writeString(pub_date);
            dest.writeByte((byte) (is_faculty ? 1 : 0));
        }
    }
}
