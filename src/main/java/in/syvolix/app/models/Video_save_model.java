/*
 * Carries a saved video's name, entry date, key and IV byte arrays, video and image paths, and
 * concept id between Android components as a Parcel. writeToParcel and the Parcel constructor
 * handle the fields in the same fixed order, so the two must be changed together. The public
 * constructor takes entry_date second, which differs from both the field order and the parcel
 * order.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Video_save_model implements Parcelable{

    public String name_of_video;
    public byte[] encryptKey;
    public byte[] encryptIv;
    public String videoPath;
    public String imagePath;
    public Date entry_date;
    public int concept_id;

    public Video_save_model(String name_of_video, Date entry_date, byte[] encryptKey, byte[] encryptIv, String videoPath, String imagePath,int concept_id) {
        this.name_of_video = name_of_video;
        this.entry_date = entry_date;
        this.encryptKey = encryptKey;
        this.encryptIv = encryptIv;
        this.videoPath = videoPath;
        this.imagePath=imagePath;
        this.concept_id=concept_id;
    }


    public Video_save_model(Parcel in) {
        name_of_video = in.readString();
        // The date travels as epoch milliseconds, matching the writeLong of getTime in
        // writeToParcel.
        entry_date = new Date(in.readLong());
        // createByteArray reads back the length-prefixed array that writeByteArray produced, so
        // key and IV keep their exact lengths.
        encryptKey = in.createByteArray();
        encryptIv = in.createByteArray();
        videoPath = in.readString();
        imagePath = in.readString();
        concept_id = in.readInt();
    }

    public static final Creator<Video_save_model> CREATOR = new Creator<Video_save_model>() {
        @Override
        public Video_save_model createFromParcel(Parcel in) {
            return new Video_save_model(in);
        }

        @Override
        public Video_save_model[] newArray(int size) {
            return new Video_save_model[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name_of_video);
        // Calling getTime requires entry_date to be non-null whenever the object is parcelled.
        dest.writeLong(entry_date.getTime());
        dest.writeByteArray(encryptKey);
        dest.writeByteArray(encryptIv);
        dest.writeString(videoPath);
        dest.writeString(imagePath);
        dest.writeInt(concept_id);
    }
}
