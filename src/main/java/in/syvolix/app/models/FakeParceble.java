/*
 * FakeParceble satisfies Parcelable while writing nothing and ignoring the Parcel on read, so an
 * instance round-trips with no state. Subclasses such as CRConcept and ClassRoomQuestion supply
 * their own fields and CREATOR.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FakeParceble implements Parcelable {

    public static final Creator<FakeParceble> CREATOR = new Creator<FakeParceble>() {
        @Override
        public FakeParceble createFromParcel(Parcel in) {
            return new FakeParceble(in);
        }

        @Override
        public FakeParceble[] newArray(int size) {
            return new FakeParceble[size];
        }
    };

    public FakeParceble() {
    }

    public FakeParceble(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
