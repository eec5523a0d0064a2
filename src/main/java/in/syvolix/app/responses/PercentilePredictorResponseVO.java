/*
 * Carries a list of colleges, each paired with a required percentile in a Parcelable
 * RequiredPercentile that holds two strings. writeToParcel and the Parcel constructor both handle
 * college first, then req_percentile, and CREATOR uses that constructor to rebuild entries. The
 * outer constructor also sets the inherited success flag.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PercentilePredictorResponseVO extends BaseResponseVO {

    public final ArrayList<RequiredPercentile> percentiles;

    public PercentilePredictorResponseVO(ArrayList<RequiredPercentile> percentiles, boolean success) {
        this.percentiles = percentiles;
        this.success = success;
    }

    public static class RequiredPercentile implements Parcelable {
        public String college;
        /**
         * Kept as text rather than a number, so any numeric comparison needs parsing first.
         */
        public String req_percentile;

        public final static Parcelable.Creator<RequiredPercentile> CREATOR = new Creator<RequiredPercentile>() {


            @Override
            public RequiredPercentile createFromParcel(Parcel parcel) {
                return new RequiredPercentile(parcel);
            }

            @Override
            public RequiredPercentile[] newArray(int size) {
                return (new RequiredPercentile[size]);
            }
        };



        public RequiredPercentile(String college, String req_percentile) {
            this.college = college;
            this.req_percentile = req_percentile;
        }

        /**
         * Must read college and then req_percentile, mirroring writeToParcel, or the two values
         * swap.
         */
        public RequiredPercentile(Parcel parcel) {
            this.college = parcel.readString();
            this.req_percentile = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.college);
            parcel.writeString(this.req_percentile);
        }
    }



}
