/*
 * Holds a notification's string id, title, image URL, details, publication date string and
 * noti_url, a read flag and two integer ids, and makes it Parcelable. All fields are public and
 * mutable, and writeToParcel and the Parcel constructor share one field order, which also matches
 * the constructor's parameter order.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Notification implements Parcelable {

    /**
     * id and pub_date are plain strings, so no parsing happens here and any value, null included,
     * passes through the parcel unchanged.
     */
    public String id, title,imageURL,details,pub_date,noti_url;
    public boolean readStatus;
    public int super_id;
    public int individual_notification_id;

    public Notification(String id, String title, String imageURL, String details, boolean readStatus, String pub_date, String noti_url, int super_id,int individual_notification_id) {
        this.id = id;
        this.title = title;
        this.imageURL = imageURL;
        this.details= details;
        this.readStatus = readStatus;
        this.pub_date = pub_date;
        this.noti_url = noti_url;
        this.super_id = super_id;
        this.individual_notification_id = individual_notification_id;

    }

    public Notification(Parcel in) {
        id = in.readString();
        title = in.readString();
        imageURL = in.readString();
        details = in.readString();
        // readStatus is stored as one byte, 1 for true and 0 for false; any nonzero byte restores
        // true.
        readStatus = in.readByte() != 0;
        pub_date = in.readString();
        noti_url = in.readString();
        super_id = in.readInt();
        individual_notification_id=in.readInt();
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(imageURL);
        dest.writeString(details);
        dest.writeByte((byte) (readStatus ? 1 : 0));
        dest.writeString(pub_date);
        dest.writeString(noti_url);
        dest.writeInt(super_id);
        // individual_notification_id is written last, so the Parcel constructor must also read it
        // last.
        dest.writeInt(individual_notification_id);
    }
}
