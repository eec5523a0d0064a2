/*
 * Carries one student testimonial (name, image, score text, body, edited text and the approval and
 * publication flags) across Android components as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Testimonial implements Parcelable {
    public int id;
    /**
     * score and edited are kept as plain strings, so whoever builds the object decides their
     * formatting.
     */
    public String student_name, student_image, score, text, edited;
    public boolean is_approved, is_published;

    public Testimonial(int id, String student_name, String student_image, String score, String text, String edited, boolean is_approved, boolean is_published) {
        this.id = id;
        this.student_name = student_name;
        this.student_image = student_image;
        this.score = score;
        this.text = text;
        this.edited = edited;
        this.is_approved = is_approved;
        this.is_published = is_published;
    }

    /**
     * Must mirror writeToParcel: a new field has to be added at the same position in both methods.
     */
    public Testimonial(Parcel in) {
        id = in.readInt();
        student_name = in.readString();
        student_image = in.readString();
        score = in.readString();
        text = in.readString();
        edited = in.readString();
        // Each boolean travels as one byte, 0x01 for true and 0x00 for false; any nonzero byte
        // reads back as true.
        is_approved = in.readByte() != 0x00;
        is_published = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(student_name);
        dest.writeString(student_image);
        dest.writeString(score);
        dest.writeString(text);
        dest.writeString(edited);
        dest.writeByte((byte) (is_approved ? 0x01 : 0x00));
        dest.writeByte((byte) (is_published ? 0x01 : 0x00));
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Testimonial> CREATOR = new Parcelable.Creator<Testimonial>() {
        public Testimonial createFromParcel(Parcel in) {
            return new Testimonial(in);
        }

        public Testimonial[] newArray(int size) {
            return new Testimonial[size];
        }
    };
}
