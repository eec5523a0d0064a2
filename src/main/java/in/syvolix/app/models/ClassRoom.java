/*
 * ClassRoom describes a class session: an id and text, an access flag, a key string, a course
 * slug, a start time, and positive and negative score values. It is Parcelable. The first five
 * fields are final, so only the constructors can set them, while course_slug, start_time and both
 * scores can be changed afterwards.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ClassRoom implements Parcelable {

    public static final Creator<ClassRoom> CREATOR = new Creator<ClassRoom>() {
        @Override
        public ClassRoom createFromParcel(Parcel in) {
            return new ClassRoom(in);
        }

        @Override
        public ClassRoom[] newArray(int size) {
            return new ClassRoom[size];
        }
    };
    public final int id;
    public final String title;
    public final String description;
    public final boolean can_access;
    public final String firebase_key;
    public String course_slug;
    public Date start_time;
    public float positive_score;
    public float negetive_score;

    public ClassRoom(int id, String title, String description, boolean can_access, String firebase_key, String courseSlug, Date startTime, float positive_score, float negetive_score) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.can_access = can_access;
        this.firebase_key = firebase_key;
        this.course_slug = courseSlug;
        this.start_time = startTime;
        this.positive_score = positive_score;
        this.negetive_score = negetive_score;
    }

    /**
     * Because id through firebase_key are final, this constructor must assign each of them exactly
     * once or the class will not compile.
     */
    public ClassRoom(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        can_access = in.readByte() != 0;
        firebase_key = in.readString();
        course_slug = in.readString();
        // start_time goes through Java serialization because Parcel has no Date-specific writer; a
        // null start_time is written and read back as null.
        start_time = (Date) in.readSerializable();
        positive_score = in.readFloat();
        negetive_score = in.readFloat();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeByte((byte) (can_access ? 1 : 0));
        dest.writeString(firebase_key);
        dest.writeString(course_slug);
        dest.writeSerializable(start_time);
        dest.writeFloat(positive_score);
        dest.writeFloat(negetive_score);
    }
}
