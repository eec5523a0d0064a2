/*
 * CrashCourseElement holds a name and an exam slug behind getters and setters and is Parcelable;
 * it writes name and then exam_slug, and reads them back in that order.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CrashCourseElement implements Parcelable {

    public static final Creator<CrashCourseElement> CREATOR = new Creator<CrashCourseElement>() {
        @Override
        public CrashCourseElement createFromParcel(Parcel in) {
            return new CrashCourseElement(in);
        }

        @Override
        public CrashCourseElement[] newArray(int size) {
            return new CrashCourseElement[size];
        }
    };
    /**
     * These fields are private, so callers reach them only through the accessors below, where
     * exam_slug is exposed as ExamSlug.
     */
    private String name;
    private String exam_slug;

    public CrashCourseElement(String name, String examSlug) {
        this.name = name;
        this.exam_slug = examSlug;
    }

    /**
     * Protected, so code outside the package and outside subclasses obtains instances from a
     * Parcel through CREATOR rather than calling this constructor.
     */
    protected CrashCourseElement(Parcel in) {
        name = in.readString();
        exam_slug = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(exam_slug);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExamSlug() {
        return exam_slug;
    }

    public void setExamSlug(String examSlug) {
        this.exam_slug = examSlug;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
