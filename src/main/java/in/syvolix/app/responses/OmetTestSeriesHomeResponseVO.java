/*
 * Carries a list of test series. Each entry is a Parcelable TestSeries holding a title, an id, a
 * slug, a count of tests taken and a count of total tests. The Parcel constructor and
 * writeToParcel use one fixed field order, so a TestSeries can go through a Parcel and be rebuilt
 * by CREATOR. The outer constructor sets the inherited success flag along with the list.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OmetTestSeriesHomeResponseVO extends BaseResponseVO{

    public final ArrayList<TestSeries> testSerieses;

    public static class TestSeries implements Parcelable
    {
        public String title;
        public int id;
        public String slug;
        public int tests_taken;
        public int total_tests;

        /**
         * Rebuilds instances through the Parcel constructor; newArray only allocates an array
         * whose slots are all null.
         */
        public final static Parcelable.Creator<TestSeries> CREATOR = new Creator<TestSeries>() {

            @Override
            public TestSeries createFromParcel(Parcel parcel) {
                return new TestSeries(parcel);
            }

            @Override
            public TestSeries[] newArray(int size) {
                return (new TestSeries[size]);
            }
        };

        // graphic is accepted but not stored
        public TestSeries(String title, String graphic, int tests_taken, int total_tests, int id, String slug) {
            this.title = title;
            this.tests_taken = tests_taken;
            this.total_tests = total_tests;
            this.id = id;
            this.slug = slug;
        }

        /**
         * Starts the strings as empty rather than null and the counts at zero.
         */
        public TestSeries() {
            this.title = "";
            this.tests_taken = 0;
            this.total_tests = 0;
            this.id = 0;
            this.slug = "";
        }

        /**
         * Reads title, tests_taken, total_tests, id and slug in exactly the order writeToParcel
         * writes them; changing one side without the other shifts every later value.
         */
        public TestSeries(Parcel parcel) {
            this.title = parcel.readString();
            this.tests_taken = parcel.readInt();
            this.total_tests = parcel.readInt();
            this.id = parcel.readInt();
            this.slug = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.title);
            parcel.writeInt(this.tests_taken);
            parcel.writeInt(this.total_tests);
            parcel.writeInt(this.id);
            parcel.writeString(this.slug);
        }
    }

    public OmetTestSeriesHomeResponseVO(ArrayList<TestSeries> testSerieses, boolean success) {
        this.success = success;
        this.testSerieses = testSerieses;
    }
}
