/*
 * Describes a video topic by title, id, graphics link, playlist count and slug, and passes it
 * through a Parcel. Fields are written and read in the constructor's argument order: title, id,
 * graphics_link, playlist_count, slug.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoTopic implements Parcelable {
    public String title, graphics_link, slug;
    public int playlist_count, id;

    public VideoTopic(String title, int id, String graphics_link, int playlist_count, String slug) {
        this.title = title;
        this.id = id;
        this.graphics_link = graphics_link;
        this.playlist_count = playlist_count;
        this.slug = slug;
    }

    /**
     * Any change to this read order has to be mirrored in writeToParcel, or strings and ints end
     * up in the wrong fields.
     */
    public VideoTopic(Parcel in){
        title = in.readString();
        id = in.readInt();
        graphics_link = in.readString();
        playlist_count = in.readInt();
        slug = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(id);
        dest.writeString(graphics_link);
        dest.writeInt(playlist_count);
        dest.writeString(slug);
    }

    public static final Parcelable.Creator<VideoTopic> CREATOR = new Parcelable.Creator<VideoTopic>() {

        @Override
        public VideoTopic createFromParcel(Parcel source) {
            return new VideoTopic(source);
        }

        @Override
        public VideoTopic[] newArray(int size) {
            return new VideoTopic[size];
        }
    };
}
