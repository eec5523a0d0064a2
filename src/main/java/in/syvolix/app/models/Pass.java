/*
 * Holds a pass's two ids, title, status, original and current integer prices, validity string and
 * features list, and makes it Parcelable with one shared field order in writeToParcel and the
 * Parcel constructor.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Pass implements Parcelable {

    public final int pass_id, pac_id;
    public final String title, status;
    public final int original_price, price;
    public final String valid_upto;
    /**
     * The only non-final field, so it can be reassigned directly; a null list passed to the
     * constructor is written as null by writeStringList.
     */
    public ArrayList<String> features;


    public Pass(int pass_id, int pac_id, String title, String status, int original_price, int price, String valid_upto, ArrayList<String> features) {
        this.pass_id = pass_id;
        this.pac_id = pac_id;
        this.title = title;
        this.status = status;
        this.original_price = original_price;
        this.price = price;
        this.valid_upto = valid_upto;
        this.features = features;
    }

    public Pass(Parcel in) {
        pass_id = in.readInt();
        pac_id = in.readInt();
        title = in.readString();
        status = in.readString();
        original_price = in.readInt();
        price = in.readInt();
        valid_upto = in.readString();
        // The field has no initializer, so the list is created here; readStringList needs an
        // existing list to fill, and a null written list reads back as this empty one.
        features = new ArrayList<>();
        in.readStringList(features);
    }

    public static final Creator<Pass> CREATOR = new Creator<Pass>() {
        @Override
        public Pass createFromParcel(Parcel in) {
            return new Pass(in);
        }

        @Override
        public Pass[] newArray(int size) {
            return new Pass[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pass_id);
        dest.writeInt(pac_id);
        dest.writeString(title);
        dest.writeString(status);
        dest.writeInt(original_price);
        dest.writeInt(price);
        dest.writeString(valid_upto);
        dest.writeStringList(features);
    }
}
