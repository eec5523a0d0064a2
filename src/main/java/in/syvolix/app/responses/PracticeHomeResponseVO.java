/*
 * Carries a list of subjects. Each entry is a Parcelable Subject with a title, a graphic, progress
 * counts, a float proficiency, an id and two slugs. Subject values go to and from a Parcel in one
 * fixed order of strings, ints and a float, and CREATOR rebuilds them through the Parcel
 * constructor. The outer constructor sets the inherited success flag along with the list.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PracticeHomeResponseVO extends BaseResponseVO{

    public final ArrayList<Subject> subjects;
    public static class Subject implements Parcelable
    {
        public String graphic;
        public String title;
        public int tests_taken;
        public int total_questions;
        public int questions_answered;
        public float proficiency;
        public int id;
        public String slug;
        public String courseSlug;
        /**
         * Android looks up this static field by name to rebuild a Subject from a Parcel; newArray
         * only allocates an array whose slots are all null.
         */
        public final static Parcelable.Creator<Subject> CREATOR = new Creator<Subject>() {


            @Override
            public Subject createFromParcel(Parcel parcel) {
                return new Subject(parcel);
            }

            @Override
            public Subject[] newArray(int size) {
                return (new Subject[size]);
            }
        };

        /**
         * The parameter order differs from the parcel order: title comes before graphic here,
         * while the parcel starts with graphic.
         */
        public Subject(String title, String graphic, int tests_taken, int total_questions, int questions_answered,
                   float proficiency, int id, String slug, String courseSlug) {
            this.graphic = graphic;
            this.title = title;
            this.tests_taken = tests_taken;
            this.total_questions = total_questions;
            this.questions_answered = questions_answered;
            this.proficiency = proficiency;
            this.id = id;
            this.slug = slug;
            this.courseSlug = courseSlug;
        }


        /**
         * Fills the strings with empty text and the numbers with zero, so a fresh Subject has no
         * null fields.
         */
        public Subject() {
            this.graphic = "";
            this.title = "";
            this.tests_taken = 0;
            this.total_questions = 0;
            this.questions_answered = 0;
            this.proficiency = 0.0f;
            this.id = 0;
            this.slug = "";
            this.courseSlug = "";
        }

        /**
         * Reads nine values in the order writeToParcel writes them: graphic, title, three ints,
         * the float proficiency, id, slug and courseSlug. Reading a float where an int was written
         * would shift every later field.
         */
        public Subject(Parcel parcel) {
            this.graphic = parcel.readString();
            this.title = parcel.readString();
            this.tests_taken = parcel.readInt();
            this.total_questions = parcel.readInt();
            this.questions_answered = parcel.readInt();
            this.proficiency = parcel.readFloat();
            this.id = parcel.readInt();
            this.slug = parcel.readString();
            this.courseSlug = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.graphic);
            parcel.writeString(this.title);
            parcel.writeInt(this.tests_taken);
            parcel.writeInt(this.total_questions);
            parcel.writeInt(this.questions_answered);
            parcel.writeFloat(this.proficiency);
            parcel.writeInt(this.id);
            parcel.writeString(this.slug);
            parcel.writeString(this.courseSlug);
        }
    }

    public PracticeHomeResponseVO(ArrayList<Subject> subjects, boolean success) {
        this.success = success;
        this.subjects = subjects;
    }
}
