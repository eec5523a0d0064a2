/*
 * Represents one playlist entry with a name, id, course_type, completion flag and topic_qus count
 * behind getters and setters, plus public playlist_id, pos and subject_type fields, and makes it
 * Parcelable. The parcel order matches the constructor's parameter order, not the field
 * declaration order, and writeToParcel and the Parcel constructor must stay in step.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayListElement implements Parcelable {
    private String name;
    private int id;
    private String course_type;
    private int topic_qus;

    /**
     * Read through is_complete() and written through setIs_complete; the getter keeps the field's
     * name instead of an isX form.
     */
    private boolean is_complete;

    public int playlist_id;

    public int pos;

    public String subject_type;



    public PlayListElement(String name, int id, String course_type, boolean is_complete, int topic_qus, int playlist_id, int pos,String subject_type) {
        this.name = name;
        this.id = id;
        this.course_type = course_type;
        this.is_complete = is_complete;
        this.topic_qus = topic_qus;
        this.playlist_id = playlist_id;
        this.pos = pos;
        this.subject_type = subject_type;
    }

    /**
     * Protected, so code outside the package and its subclasses gets instances from a parcel only
     * through CREATOR.
     */
    protected PlayListElement(Parcel in) {
        name = in.readString();
        id = in.readInt();
        course_type = in.readString();
        // is_complete sits between course_type and topic_qus here, matching writeToParcel rather
        // than the field declaration order.
        is_complete = in.readByte() != 0;
        topic_qus = in.readInt();
        playlist_id = in.readInt();
        pos = in.readInt();
        subject_type = in.readString();
    }

    public static final Creator<PlayListElement> CREATOR = new Creator<PlayListElement>() {
        @Override
        public PlayListElement createFromParcel(Parcel in) {
            return new PlayListElement(in);
        }

        @Override
        public PlayListElement[] newArray(int size) {
            return new PlayListElement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeString(course_type);
        dest.writeByte((byte) (is_complete ? 1 : 0));
        dest.writeInt(topic_qus);
        dest.writeInt(playlist_id);
        dest.writeInt(pos);
        dest.writeString(subject_type);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The getter and setter for topic_qus use the name TopicQus.
     */
    public int getTopicQus() {
        return topic_qus;
    }

    public void setTopicQus(int topic_qus) {
        this.topic_qus = topic_qus;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public boolean is_complete() {
        return is_complete;
    }

    public void setIs_complete(boolean is_complete) {
        this.is_complete = is_complete;
    }
}
