/*
 * Holds a JWT string, two Firebase URL strings, a success flag and a user's identity, staff flag,
 * scoring values, title, course slug and start time, and lets Android pass the whole bundle
 * between components as a Parcelable. writeToParcel flattens the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so both lists
 * must change together.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class FireBaseJWT implements Parcelable {
    public final String jwtToken;
    public final String firebase_base_url;
    public final String firebase_url;
    /**
     * Only the token, the two URLs, the success flag and user_id are final; the remaining fields
     * can be reassigned after construction and the parcel carries their current values.
     */
    public final boolean success;
    public final int user_id;
    public String user_name;
    public String user_avatar;
    public boolean is_staff;
    public float positive_score;
    public float negetive_score;
    public String title;
    public String course_slug;
    public Date start_time;

    public FireBaseJWT(String jwtToken, String firebase_base_url, String firebase_url, boolean success, int user_id, String user_name, String user_avatar, boolean is_staff, float positive_score, float negetive_score, String title, String course_slug, Date start_time) {
        this.jwtToken = jwtToken;
        this.firebase_base_url = firebase_base_url;
        this.firebase_url = firebase_url;
        this.success = success;
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_avatar = user_avatar;
        this.is_staff = is_staff;
        this.positive_score = positive_score;
        this.negetive_score = negetive_score;
        this.title = title;
        this.course_slug = course_slug;
        this.start_time = start_time;
    }

    public FireBaseJWT(Parcel in) {
        jwtToken = in.readString();
        firebase_base_url = in.readString();
        firebase_url = in.readString();
        // Booleans travel as one byte: writeToParcel stores 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        success = in.readByte() != 0;
        user_id = in.readInt();
        user_name = in.readString();
        user_avatar = in.readString();
        is_staff = in.readByte() != 0;
        positive_score = in.readFloat();
        negetive_score = in.readFloat();
        title = in.readString();
        course_slug = in.readString();
        // The Date goes through Java serialization rather than as a primitive, so a null
        // start_time survives the round trip as null.
        start_time = (Date) in.readSerializable();
    }

    public static final Creator<FireBaseJWT> CREATOR = new Creator<FireBaseJWT>() {
        @Override
        public FireBaseJWT createFromParcel(Parcel in) {
            return new FireBaseJWT(in);
        }

        @Override
        public FireBaseJWT[] newArray(int size) {
            return new FireBaseJWT[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jwtToken);
        dest.writeString(firebase_base_url);
        dest.writeString(firebase_url);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(user_id);
        dest.writeString(user_name);
        dest.writeString(user_avatar);
        dest.writeByte((byte) (is_staff ? 1 : 0));
        dest.writeFloat(positive_score);
        dest.writeFloat(negetive_score);
        dest.writeString(title);
        dest.writeString(course_slug);
        dest.writeSerializable(start_time);
    }
}
