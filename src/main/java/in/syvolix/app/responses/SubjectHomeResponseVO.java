/*
 * Carries a list of topics. Each entry is a Parcelable Topic with a graphic, a title, progress
 * counts, a float proficiency and an id. A Topic is written to a Parcel and read back in the same
 * seven-field order, and CREATOR rebuilds it through the Parcel constructor. The outer constructor
 * sets the inherited success flag.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SubjectHomeResponseVO extends BaseResponseVO{

    public final List<Topic> topics;
    public static class Topic implements Parcelable{
        public String graphic;
        public String title;
        public int tests_taken;
        public int total_questions;
        public int questions_answered;
        public float proficiency;
        public int id;
        /**
         * newArray only allocates an array whose slots are all null; the elements themselves come
         * from createFromParcel.
         */
        public final static Parcelable.Creator<Topic> CREATOR = new Creator<Topic>() {


            @Override
            public Topic createFromParcel(Parcel parcel) {
                return new Topic(parcel);
            }

            @Override
            public Topic[] newArray(int size) {
                return (new Topic[size]);
            }
        };

        /**
         * Takes title before graphic, the reverse of the parcel order.
         */
        public Topic(String title, String graphic, int tests_taken, int total_questions, int questions_answered,
                   float proficiency, int id) {
            this.graphic = graphic;
            this.title = title;
            this.tests_taken = tests_taken;
            this.total_questions = total_questions;
            this.questions_answered = questions_answered;
            this.proficiency = proficiency;
            this.id = id;
        }


        /**
         * The strings start empty and the numbers start at zero, so no field is null.
         */
        public Topic() {
            this.graphic = "";
            this.title = "";
            this.tests_taken = 0;
            this.total_questions = 0;
            this.questions_answered = 0;
            this.proficiency = 0.0f;
            this.id = 0;
        }

        /**
         * The order must match writeToParcel: graphic, title, tests_taken, total_questions,
         * questions_answered, proficiency as a float, then id. A mismatch misreads every later
         * value.
         */
        public Topic(Parcel parcel) {
            this.graphic = parcel.readString();
            this.title = parcel.readString();
            this.tests_taken = parcel.readInt();
            this.total_questions = parcel.readInt();
            this.questions_answered = parcel.readInt();
            this.proficiency = parcel.readFloat();
            this.id = parcel.readInt();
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
        }
    }

    public SubjectHomeResponseVO(List<Topic> topics, boolean success) {
        this.success = success;
        this.topics = topics;
    }
}
