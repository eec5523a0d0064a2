/*
 * Holds a server response made of four lists of exam entries. Each entry is an ExamInfo with a
 * list of InfoSection items, and each InfoSection carries Package entries. ExamInfo and
 * InfoSection implement Parcelable so they can travel through an Android Parcel. Each one writes
 * its fields in a fixed order, and its Parcel constructor reads them back in that same order. The
 * outer response object is not Parcelable; only the nested entries are.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import in.syvolix.app.models.Package;

import java.util.ArrayList;

public class ExamsResponseVO extends BaseResponseVO {

    public ArrayList<ExamInfo> mba_exams;
    public ArrayList<ExamInfo> ssc_exams;
    public ArrayList<ExamInfo> rrb_exams;
    public ArrayList<ExamInfo> banking_exams;



    /**
     * Stores each list as passed, so a null list stays null and the inherited success flag is left
     * untouched.
     */
    public ExamsResponseVO(ArrayList<ExamInfo> mba_exams, ArrayList<ExamInfo> ssc_exams, ArrayList<ExamInfo> rrb_exams, ArrayList<ExamInfo> banking_exams) {
        this.mba_exams = mba_exams;
        this.ssc_exams = ssc_exams;
        this.rrb_exams = rrb_exams;
        this.banking_exams = banking_exams;
    }

    public static class ExamInfo implements Parcelable {
        public int id;
        public String slug;
        public String title;
        public String description;
        public String details;
        public String course;
        public ArrayList<InfoSection> sections;

        public ExamInfo(int id, String slug, String title, String description, String details, String course, ArrayList<InfoSection> sections) {
            this.id = id;
            this.slug = slug;
            this.title = title;
            this.description = description;
            this.details = details;
            this.course = course;
            this.sections = sections;
        }

        /**
         * Reads in exactly the order writeToParcel writes: the int id, five strings, then the
         * section list. A field added on one side must be added at the same position on the other,
         * or every later value is read from the wrong offset.
         */
        protected ExamInfo(Parcel in) {
            id = in.readInt();
            slug = in.readString();
            title = in.readString();
            description = in.readString();
            details = in.readString();
            course = in.readString();
            // writeList records each element's class, so readArrayList needs a class loader that
            // can find InfoSection. A null list written by writeList comes back as null here.
            sections = in.readArrayList(InfoSection.class.getClassLoader());
        }

        /**
         * Parcel looks up this public static final CREATOR by name to rebuild ExamInfo objects and
         * arrays of them, so its name and modifiers must stay.
         */
        public static final Creator<ExamInfo> CREATOR = new Creator<ExamInfo>() {
            @Override
            public ExamInfo createFromParcel(Parcel in) {
                return new ExamInfo(in);
            }

            @Override
            public ExamInfo[] newArray(int size) {
                return new ExamInfo[size];
            }
        };

        @Override
        public int describeContents() {
            // Zero means the flattened object holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(slug);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(details);
            dest.writeString(course);
            // Each InfoSection in the list is written through its own writeToParcel, so its nested
            // Package list is written as part of this call.
            dest.writeList(sections);
        }
    }

    public static class InfoSection implements Parcelable {
        public int id;
        public String title;
        public String card_title;
        public String details;
        public String adimage;
        public String ad_url;
        public ArrayList<Package> payment_urls;

        public InfoSection(int id, String title, String card_title, String details, String adimage, String ad_url, ArrayList<Package> payment_urls) {
            this.id = id;
            this.title = title;
            this.card_title = card_title;
            this.details = details;
            this.adimage = adimage;
            this.ad_url = ad_url;
            this.payment_urls = payment_urls;
        }

        /**
         * Mirrors InfoSection.writeToParcel: the int id, five strings in field order, then the
         * Package list.
         */
        protected InfoSection(Parcel in) {
            id = in.readInt();
            title = in.readString();
            card_title = in.readString();
            details = in.readString();
            adimage = in.readString();
            ad_url = in.readString();
            // Package must be a type that writeList accepts, such as Parcelable, for the writer to
            // have produced this list. Its class loader resolves the element class here.
            payment_urls = in.readArrayList(Package.class.getClassLoader());
        }

        public static final Creator<InfoSection> CREATOR = new Creator<InfoSection>() {
            @Override
            public InfoSection createFromParcel(Parcel in) {
                return new InfoSection(in);
            }

            @Override
            public InfoSection[] newArray(int size) {
                return new InfoSection[size];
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
            dest.writeString(card_title);
            dest.writeString(details);
            dest.writeString(adimage);
            dest.writeString(ad_url);
            dest.writeList(payment_urls);
        }
    }
}
