/*
 * Doubt models one node in a reply thread: text, author details, answered, faculty and liked
 * flags, an upvote count, optional image data, a parent id, an object_pk int and a content type.
 * Its child_doubts list holds nested Doubt objects. Parceling is recursive: writing a Doubt writes
 * its children through writeList, which parcels each child Doubt the same way.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Doubt implements Parcelable {
    public int id;
    public int parent;
    public String created_at;
    public String doubt_text;
    public int object_pk;
    public boolean is_answered;
    public String user_name;
    public List<Doubt> child_doubts;
    public boolean is_faculty;
    public boolean is_liked;
    public int upvotes_count;
    public String pic_url;
    public String image;
    public String content_type;

    public static final Creator<Doubt> CREATOR = new Creator<Doubt>() {
        @Override
        public Doubt createFromParcel(Parcel in) {
            return new Doubt(in);
        }

        @Override
        public Doubt[] newArray(int size) {
            return new Doubt[size];
        }
    };

    /**
     * Keeps the child_doubts list reference as given; no copy is made.
     */
    public Doubt(int id, int parent, String created_at, String doubt_text, int object_pk, boolean is_answered, String user_name, List<Doubt> child_doubts, boolean is_faculty, boolean is_liked, int upvotes_count, String pic_url, String image, String content_type) {
        this.id = id;
        this.parent = parent;
        this.created_at = created_at;
        this.doubt_text = doubt_text;
        this.object_pk = object_pk;
        this.is_answered = is_answered;
        this.user_name = user_name;
        this.child_doubts = child_doubts;
        this.is_faculty = is_faculty;
        this.is_liked = is_liked;
        this.upvotes_count = upvotes_count;
        this.pic_url = pic_url;
        this.image = image;
        this.content_type = content_type;
    }

    /**
     * The Parcel order differs from the constructor's argument order: is_faculty comes before
     * user_name, and is_liked before child_doubts. Only the match with writeToParcel matters, so
     * both must change together.
     */
    public Doubt(Parcel in) {
        id = in.readInt();
        parent = in.readInt();
        created_at = in.readString();
        doubt_text = in.readString();
        object_pk = in.readInt();
        is_answered = in.readByte() != 0;
        is_faculty = in.readByte() != 0;
        user_name = in.readString();
        is_liked = in.readByte() != 0;
        // Uses Doubt's own class loader, so nested children are rebuilt through this same CREATOR;
        // a null child list stays null.
        child_doubts = in.readArrayList(Doubt.class.getClassLoader());
        upvotes_count = in.readInt();
        pic_url = in.readString();
        image = in.readString();
        content_type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(parent);
        dest.writeString(created_at);
        dest.writeString(doubt_text);
        dest.writeInt(object_pk);
        dest.writeByte((byte) (is_answered ? 1 : 0));
        dest.writeByte((byte) (is_faculty ? 1 : 0));
        dest.writeString(user_name);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeList(child_doubts);
        dest.writeInt(upvotes_count);
        dest.writeString(pic_url);
        dest.writeString(image);
        dest.writeString(content_type);
    }
}
