/*
 * CRConcept pairs a concept string with a serial number and a key; it extends FakeParceble but
 * supplies its own CREATOR and its own field writes.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CRConcept extends FakeParceble {
    public String concept;
    public int sno;
    public String key;
    /**
     * The doubts list is not written to the Parcel, so an instance rebuilt from a Parcel starts
     * with a new empty list here.
     */
    public ArrayList<Doubts> doubts = new ArrayList<>();

    public CRConcept() {
    }

    public CRConcept(String concept, int sno, String key) {
        this.concept = concept;
        this.sno = sno;
        this.key = key;
    }

    public CRConcept(Parcel in) {
        concept = in.readString();
        sno = in.readInt();
        key = in.readString();
    }

    public static final Creator<CRConcept> CREATOR = new Creator<CRConcept>() {
        @Override
        public CRConcept createFromParcel(Parcel in) {
            return new CRConcept(in);
        }

        @Override
        public CRConcept[] newArray(int size) {
            return new CRConcept[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * There is no call to super because FakeParceble writes nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(concept);
        dest.writeInt(sno);
        dest.writeString(key);
    }
}
