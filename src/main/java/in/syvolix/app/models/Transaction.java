/*
 * Records one package purchase (package id and title, amount, discount, final price, stax, total,
 * merchant reference number and coupon) as fixed values passed between components as a Parcelable.
 * Nothing is computed here: each amount is stored exactly as given to the constructor, so keeping
 * them consistent with each other is up to the caller.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction implements Parcelable{
	public final int package_id, merchant_ref_no;
	public final double discount, finalprice, stax, total, amount;
	public final String package_title, coupon;

	public Transaction(int package_id, String package_title, double amount, double discount, double finalprice, double stax, double total, int merchant_ref_no, String coupon) {
		this.package_id = package_id;
		this.package_title = package_title;
		this.amount = amount;
		this.discount = discount;
		this.finalprice = finalprice;
		this.stax = stax;
		this.total = total;
		this.merchant_ref_no = merchant_ref_no;
		this.coupon = coupon;
	}

	/**
	 * Reads in the constructor's argument order, which writeToParcel also follows. The five
	 * doubles cannot be told apart in the Parcel, so reordering them would swap amounts without
	 * any error.
	 */
	public Transaction(Parcel in) {
		package_id = in.readInt();
		package_title = in.readString();
		amount = in.readDouble();
		discount = in.readDouble();
		finalprice = in.readDouble();
		stax = in.readDouble();
		total = in.readDouble();
		merchant_ref_no = in.readInt();
		coupon = in.readString();
	}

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
		dest.writeString(coupon);
	}

	public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
		@Override
		public Transaction createFromParcel(Parcel in) {
			return new Transaction(in);
		}

		@Override
		public Transaction[] newArray(int size) {
			return new Transaction[size];
		}
	};
}
