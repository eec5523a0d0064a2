/*
 * Holds one question with instructions, five options, answer, explanation, display_type, marks,
 * video data, per-key TranslateQuestion translations and a list of Doubt objects, and makes it
 * Parcelable. The main constructor replaces null marks with 0.0, writeToParcel guards them again
 * before writing, and the Parcel constructor reads every field back in the order writeToParcel
 * writes them, with translations going through Java serialization and doubts through Parcel's list
 * support.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class Question implements Parcelable {
    public final int id;
    public final String instructions, question, option1, option2, option3, option4, option5, answer, explanation, display_type;
    /**
     * Boxed Doubles start at 0.0 so a null constructor argument still leaves a usable value; for
     * example, positive_marks null and negative_marks 0.25 yield 0.0 and 0.25.
     */
    public Double positive_marks = 0.00d, negative_marks = 0.00d;
    public final boolean is_multilingual;
    public boolean is_bookmarked, can_access_video, can_request_video;
    public String ralronia_code, android_video_url;
    /**
     * The empty map is only a starting value: both constructors overwrite it, with the passed map
     * or the deserialized one.
     */
    public HashMap<String, TranslateQuestion> translations = new HashMap<>();
    public List<Doubt> doubts;

    public Question(
            int id, String instructions, String question, String option1, String option2, String option3, String option4, String option5,
            String answer, String explanation, String display_type, Double positive_marks, Double negative_marks, String android_video_url,
            String ralronia_code, HashMap<String, TranslateQuestion> translations, boolean is_multilingual, List<Doubt> doubts,
            boolean is_bookmarked, boolean can_access_video, boolean can_request_video
    ) {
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
        this.display_type = display_type;
        this.ralronia_code = ralronia_code;
        // Skipping null keeps the 0.0 default from the field initializer, which has already run by
        // this point.
        if (positive_marks != null) this.positive_marks = positive_marks;
        if (negative_marks != null) this.negative_marks = negative_marks;
        this.android_video_url = android_video_url;
        this.translations = translations;
        this.is_multilingual = is_multilingual;
        this.doubts = doubts;
        this.is_bookmarked = is_bookmarked;
        this.can_access_video = can_access_video;
        this.can_request_video = can_request_video;
    }

    public Question(Parcel in) {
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
        display_type = in.readString();
        positive_marks = in.readDouble();
        negative_marks = in.readDouble();
        ralronia_code = in.readString();
        android_video_url = in.readString();
        // Unchecked cast of the map written by writeSerializable; its TranslateQuestion values had
        // to be Serializable for that write to succeed.
        translations = (HashMap<String, TranslateQuestion>) in.readSerializable();
        is_multilingual = in.readByte() != 0;
        // Doubt's class loader lets the Parcel find each element's class when rebuilding the list
        // written by writeList.
        doubts = in.readArrayList(Doubt.class.getClassLoader());
        is_bookmarked = in.readByte() != 0;
        can_access_video = in.readByte() != 0;
        can_request_video = in.readByte() != 0;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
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
        dest.writeString(display_type);
        // The public field may have been set to null after construction; unboxing null for
        // writeDouble would throw, so it is reset to 0.0 first, which also changes this object.
        if (positive_marks == null) positive_marks = 0.0d;
        dest.writeDouble(positive_marks);
        if (negative_marks == null) negative_marks = 0.0d;
        dest.writeDouble(negative_marks);
        // Parcel order is ralronia_code then android_video_url, the reverse of the constructor's
        // parameter order. The reader follows this order.
        dest.writeString(ralronia_code);
        dest.writeString(android_video_url);
        dest.writeSerializable(translations);
        dest.writeByte((byte) (is_multilingual ? 1 : 0));
        // writeList needs each Doubt to be a type Parcel can write, such as a Parcelable; a null
        // list is read back as null.
        dest.writeList(doubts);
        dest.writeByte((byte) (is_bookmarked ? 1 : 0));
        dest.writeByte((byte) (can_access_video ? 1 : 0));
        dest.writeByte((byte) (can_request_video ? 1 : 0));
    }
}
