/*
 * Holds a package's id, title, status, original and current integer prices, upgrade and category
 * strings, a features list, a pay-URL flag and a slug, and makes it Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Package implements Parcelable {

    public final int id;
    public final String title, status;
    public final int original_price, price;
    public String upgrade, category;
    /**
     * The empty initial list matters to the Parcel constructor, which fills this existing list
     * instead of creating one; the other constructor replaces it with whatever is passed, null
     * included.
     */
    public ArrayList<String> features = new ArrayList<>();
    public boolean is_pay_url;
    public String slug;


    public Package(int id, String title, String status, int original_price, int price, String upgrade, String category, ArrayList<String> features, boolean is_pay_url,String slug) {
        this.id = id;
        this.title = title;
        this.status = status;
        this.original_price = original_price;
        this.price = price;
        this.upgrade = upgrade;
        this.category = category;
        this.features = features;
        this.is_pay_url = is_pay_url;
        this.slug = slug;
    }

    public Package(Parcel in) {
        id = in.readInt();
        title = in.readString();
        status = in.readString();
        original_price = in.readInt();
        price = in.readInt();
        upgrade = in.readString();
        category = in.readString();
        // readStringList adds the read strings into the existing list; if writeStringList was
        // given null, nothing is added and features stays empty rather than null.
        in.readStringList(features);
        is_pay_url = in.readByte() != 0;
        slug = in.readString();
    }

    public static final Creator<Package> CREATOR = new Creator<Package>() {
        @Override
        public Package createFromParcel(Parcel in) {
            return new Package(in);
        }

        @Override
        public Package[] newArray(int size) {
            return new Package[size];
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
        dest.writeString(status);
        dest.writeInt(original_price);
        dest.writeInt(price);
        dest.writeString(upgrade);
        dest.writeString(category);
        dest.writeStringList(features);
        dest.writeByte((byte) (is_pay_url ? 1 : 0));
        dest.writeString(slug);
    }
}
