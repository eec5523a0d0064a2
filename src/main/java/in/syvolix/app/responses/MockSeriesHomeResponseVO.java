/*
 * Response holding a list of MockSeries entries with the inherited success flag. Each MockSeries
 * is Parcelable and has three constructors: one from values, a no-argument one that fills empty
 * strings and zeros, and one from a Parcel that follows writeToParcel's order.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MockSeriesHomeResponseVO extends BaseResponseVO {
    public final ArrayList<MockSeries> mockSerieses;

    public MockSeriesHomeResponseVO(ArrayList<MockSeries> mockSerieses, boolean success) {
        this.success = success;
        this.mockSerieses = mockSerieses;
    }


    public static class MockSeries implements Parcelable {
        public String graphic;
        public String title;
        public int mocks_taken;
        public int total_mocks;
        public int id;
        public String slug;


        /**
         * Takes title before graphic even though the fields and the parcel put graphic first. For
         * example, new MockSeries("CAT", "cat.png", 2, 10, 5, "cat") sets title to "CAT" and
         * graphic to "cat.png".
         */
        public MockSeries(String title, String graphic, int mocks_taken, int total_mocks, int id, String slug) {
            this.graphic = graphic;
            this.title = title;
            this.mocks_taken = mocks_taken;
            this.total_mocks = total_mocks;
            this.id = id;
            this.slug = slug;
        }

        /**
         * Fills empty strings and zero counts, so fields read from this instance are never null.
         * The id defaults to 0.
         */
        public MockSeries() {
            this.graphic = "";
            this.title = "";
            this.mocks_taken = 0;
            this.total_mocks = 0;
            this.id = 0;
            this.slug = "";
        }

        /**
         * Reads graphic, title, mocks_taken, total_mocks, id and slug, which is the exact sequence
         * writeToParcel writes.
         */
        public MockSeries(Parcel in) {
            graphic = in.readString();
            title = in.readString();
            mocks_taken = in.readInt();
            total_mocks = in.readInt();
            id = in.readInt();
            slug = in.readString();
        }

        /**
         * Parcel uses this CREATOR, found by name, to rebuild MockSeries objects and arrays.
         */
        public static final Creator<MockSeries> CREATOR = new Creator<MockSeries>() {
            @Override
            public MockSeries createFromParcel(Parcel in) {
                return new MockSeries(in);
            }

            @Override
            public MockSeries[] newArray(int size) {
                return new MockSeries[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(graphic);
            dest.writeString(title);
            dest.writeInt(mocks_taken);
            dest.writeInt(total_mocks);
            dest.writeInt(id);
            dest.writeString(slug);
        }
    }
}
