/*
 * Banner holds an id plus an image string and a URL string, and can be passed through an Android
 * Parcel; writeToParcel and the Parcel constructor must handle the three fields in the same order:
 * the int first, then both strings.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Banner implements Parcelable{

    public int id;
    public String banner_image;
    public String banner_url;

    /**
     * Rebuilds a Banner by handing the Parcel to the Parcel constructor; newArray only allocates
     * an empty array of the requested size.
     */
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    public Banner(int id, String banner_image, String banner_url) {
        this.id = id;
        this.banner_image = banner_image;
        this.banner_url = banner_url;
    }

    public Banner(Parcel in) {
        id = in.readInt();
        banner_image = in.readString();
        banner_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.banner_image);
        dest.writeString(this.banner_url);
    }

}
