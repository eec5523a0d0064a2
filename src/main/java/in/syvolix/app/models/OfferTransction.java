/*
 * Holds one offer's package id and title, five money amounts as doubles, a merchant_ref_no,
 * discontinued and subscribed flags and an expires_at string as an immutable Parcelable. No
 * arithmetic happens here: total and finalprice are stored as given, not derived from amount,
 * discount or stax. writeToParcel and the Parcel constructor must list the fields in the same
 * order.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OfferTransction implements Parcelable {

    public final int package_id;
    public final String package_title;
    /**
     * Each double is written with writeDouble and read back bit for bit, so a total computed
     * elsewhere arrives unchanged.
     */
    public final double amount, discount, finalprice, stax, total;
    public final int merchant_ref_no;
    public final boolean discontinued, subscribed;
    /**
     * Kept as a string; any date format is decided by whoever builds the object.
     */
    public final String expires_at;

    public OfferTransction(int package_id, String package_title, double amount, double discount, double finalprice, double stax, double total, int merchant_ref_no,boolean discontinued,boolean subscribed, String expires_at) {
        this.package_id = package_id;
        this.package_title = package_title;
        this.amount = amount;
        this.discount = discount;
        this.finalprice = finalprice;
        this.stax = stax;
        this.total = total;
        this.merchant_ref_no = merchant_ref_no;
        this.discontinued = discontinued;
        this.subscribed = subscribed;
        this.expires_at = expires_at;
    }

    public OfferTransction(Parcel in) {
        package_id = in.readInt();
        package_title = in.readString();
        amount = in.readDouble();
        discount = in.readDouble();
        finalprice = in.readDouble();
        stax = in.readDouble();
        total = in.readDouble();
        merchant_ref_no = in.readInt();
        // discontinued precedes subscribed in both directions; swapping only one side would
        // silently exchange the two flags.
        discontinued = in.readByte() != 0;
        subscribed = in.readByte() != 0;
        expires_at = in.readString();
    }

    public static final Creator<OfferTransction> CREATOR = new Creator<OfferTransction>() {
        @Override
        public OfferTransction createFromParcel(Parcel in) {
            return new OfferTransction(in);
        }

        @Override
        public OfferTransction[] newArray(int size) {
            return new OfferTransction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(package_id);
        dest.writeString(package_title);
        dest.writeDouble(amount);
        dest.writeDouble(discount);
        dest.writeDouble(finalprice);
        dest.writeDouble(stax);
        dest.writeDouble(total);
        dest.writeInt(merchant_ref_no);
        dest.writeByte((byte) (discontinued ? 1 : 0));
        dest.writeByte((byte) (subscribed ? 1 : 0));
        dest.writeString(expires_at);
    }
}
