/*
 * BatchFeed carries one feed entry: a message with author details, like and reply counts, an
 * optional list of Doubt replies and an optional list of BatchOption choices with answer flags.
 * Instances travel through Android Parcels; writeToParcel and the protected Parcel constructor
 * handle the fifteen fields in one fixed sequence, and the nested lists depend on Doubt and
 * BatchOption being Parcelable themselves.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BatchFeed implements Parcelable {
    public int id;
    public String message;
    public int activity_type;
    public boolean is_faculty;
    public boolean is_liked;
    public String created_at;
    public String user_name;
    public String pic_url;
    public String image;
    public int replies_count;
    public int upvotes_count;
    public List<Doubt> doubts;
    public List<BatchOption> options;
    public boolean option_answered;
    public boolean has_option_answer;

    public static final Creator<BatchFeed> CREATOR = new Creator<BatchFeed>() {
        @Override
        public BatchFeed createFromParcel(Parcel in) {
            return new BatchFeed(in);
        }

        @Override
        public BatchFeed[] newArray(int size) {
            return new BatchFeed[size];
        }
    };

    /**
     * The lists are stored as references, not copied, so the caller and this object share them.
     */
    public BatchFeed(int id, String message, int activity_type, boolean is_faculty, boolean is_liked, String created_at, String user_name, String pic_url, String image, int replies_count, int upvotes_count, List<Doubt> doubts, List<BatchOption> options, boolean option_answered, boolean has_option_answer) {
        this.id = id;
        this.message = message;
        this.activity_type = activity_type;
        this.is_faculty = is_faculty;
        this.is_liked = is_liked;
        this.created_at = created_at;
        this.user_name = user_name;
        this.pic_url = pic_url;
        this.image = image;
        this.replies_count = replies_count;
        this.upvotes_count = upvotes_count;
        this.doubts = doubts;
        this.options = options;
        this.option_answered = option_answered;
        this.has_option_answer = has_option_answer;
    }

    protected BatchFeed(Parcel in) {
        id = in.readInt();
        message = in.readString();
        activity_type = in.readInt();
        // Booleans travel as one byte each: writeToParcel stores 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        is_faculty = in.readByte() != 0;
        is_liked = in.readByte() != 0;
        created_at = in.readString();
        user_name = in.readString();
        pic_url = in.readString();
        image = in.readString();
        replies_count = in.readInt();
        upvotes_count = in.readInt();
        // readArrayList needs each element class's loader to rebuild the Parcelable items. A list
        // written as null comes back as null, and the result is always an ArrayList, even if some
        // other List implementation was written.
        doubts = in.readArrayList(Doubt.class.getClassLoader());
        options = in.readArrayList(BatchOption.class.getClassLoader());
        option_answered = in.readByte() != 0;
        has_option_answer = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(message);
        dest.writeInt(activity_type);
        dest.writeByte((byte) (is_faculty ? 1 : 0));
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeString(created_at);
        dest.writeString(user_name);
        dest.writeString(pic_url);
        dest.writeString(image);
        dest.writeInt(replies_count);
        dest.writeInt(upvotes_count);
        // Each list must be written at the position the constructor reads it from; moving a line
        // here without moving its twin in the Parcel constructor shifts every later field.
        dest.writeList(doubts);
        dest.writeList(options);
        dest.writeByte((byte) (option_answered ? 1 : 0));
        dest.writeByte((byte) (has_option_answer ? 1 : 0));
    }

}
