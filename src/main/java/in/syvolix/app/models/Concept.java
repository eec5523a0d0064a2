/*
 * Concept models one study item: text or video content with URLs and codes, a topic id, update and
 * publish dates, an optional Score, access and bookmark flags, a course slug and a test type. It
 * is Parcelable; writeToParcel and the Parcel constructor walk the eighteen stored fields in the
 * same fixed order, using bytes for booleans, Java serialization for the two Dates and nested
 * parceling for score.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Concept implements Parcelable {
    /**
     * Most fields are final and fixed at construction; test_type, course_slug, pub_date and
     * is_bookmarked are not final, so they can be reassigned on an existing instance.
     */
    public final int id;
    public final String title;
    public final String concept;
    public final boolean is_video;
    public final String video_url;
    public final String thumbnail_url;
    public final int topic;
    public final Date updt_date;
    public final Score score;
    public int test_type;
    public String course_slug;
    public Date pub_date;
    public final boolean can_access;
    public final String download_url;
    public final String youtube_code;
    public final String ralronia_code;
    public final String description;
    public boolean is_bookmarked;

    public Concept(int id, String title, String concept, boolean is_video, String video_url,
                   String thumbnail_url, boolean in_index, int topic, Date updt_date, Score score,
                   int test_type, String course_slug, Date pub_date, boolean can_access,
                   String download_url, String youtube_code, String ralronia_code,
                   String description, boolean is_bookmarked) {
        this.id = id;
        this.title = title;
        this.concept = concept;
        this.is_video = is_video;
        this.video_url = video_url;
        this.thumbnail_url = thumbnail_url;
        this.topic = topic;
        this.updt_date = updt_date;
        this.score = score;
        this.test_type = test_type;
        this.course_slug = course_slug;
        this.pub_date = pub_date;
        this.can_access = can_access;
        this.download_url = download_url;
        this.youtube_code = youtube_code;
        this.ralronia_code = ralronia_code;
        this.description = description;
        this.is_bookmarked = is_bookmarked;
    }

    public Concept(Parcel in) {
        id = in.readInt();
        title = in.readString();
        concept = in.readString();
        is_video = in.readByte() != 0;
        video_url = in.readString();
        thumbnail_url = in.readString();
        topic = in.readInt();
        // Dates go through writeSerializable and readSerializable because Parcel has no
        // Date-specific method. A null Date round-trips as null, and the cast holds because the
        // matching write in writeToParcel is a Date.
        updt_date = (Date) in.readSerializable();
        // Score is rebuilt with its own class loader through readParcelable, matching
        // writeParcelable in writeToParcel; a null score is written as null and read back as null.
        score = in.readParcelable(Score.class.getClassLoader());
        test_type = in.readInt();
        course_slug = in.readString();
        pub_date = (Date) in.readSerializable();
        can_access = in.readByte() != 0;
        download_url = in.readString();
        youtube_code = in.readString();
        ralronia_code = in.readString();
        description = in.readString();
        is_bookmarked = in.readByte() != 0;
    }

    public static final Creator<Concept> CREATOR = new Creator<Concept>() {
        @Override
        public Concept createFromParcel(Parcel in) {
            return new Concept(in);
        }

        @Override
        public Concept[] newArray(int size) {
            return new Concept[size];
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
        dest.writeString(concept);
        dest.writeByte((byte) (is_video ? 1 : 0));
        dest.writeString(video_url);
        dest.writeString(thumbnail_url);
        dest.writeInt(topic);
        dest.writeSerializable(updt_date);
        // Passes the caller's flags on to the nested Score.
        dest.writeParcelable(score, flags);
        dest.writeInt(test_type);
        dest.writeString(course_slug);
        dest.writeSerializable(pub_date);
        dest.writeByte((byte) (can_access ? 1 : 0));
        dest.writeString(download_url);
        dest.writeString(youtube_code);
        dest.writeString(ralronia_code);
        dest.writeString(description);
        dest.writeByte((byte) (is_bookmarked ? 1 : 0));
    }
}
