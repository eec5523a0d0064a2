/*
 * Response holding a list of free video entries together with a separate total_videos count. The
 * count is stored as given and never compared with the list size. Each FreeVideo is Parcelable and
 * may hold a list of related FreeVideo entries. These are written and read recursively through the
 * same writeToParcel and Parcel constructor.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FreeVideosResponseVO extends BaseResponseVO {

    public ArrayList<FreeVideo> videos;
    /**
     * Kept apart from videos.size(), so it can describe more videos than this list holds.
     */
    public int total_videos;

    public FreeVideosResponseVO(ArrayList<FreeVideo> videos, int total_videos) {
        this.videos = videos;
        this.total_videos = total_videos;
    }

    public static class FreeVideo implements Parcelable {
        public int id;
        public String title;
        public String description;
        public String video_id;
        public int duration;
        public int likes;
        public int views;
        public String image;
        public ArrayList<FreeVideo> related_videos;

        public FreeVideo(int id, String title, String description, String video_id, int duration, int likes, int views, String image, ArrayList<FreeVideo> related_videos) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.video_id = video_id;
            this.duration = duration;
            this.likes = likes;
            this.views = views;
            this.image = image;
            this.related_videos = related_videos;
        }

        /**
         * Reads an int, three strings, three ints, a string, then the related list, mirroring
         * writeToParcel. Because duration, likes and views sit between video_id and image, moving
         * one of them on only one side shifts every later field.
         */
        protected FreeVideo(Parcel in) {
            id = in.readInt();
            title = in.readString();
            description = in.readString();
            video_id = in.readString();
            duration = in.readInt();
            likes = in.readInt();
            views = in.readInt();
            image = in.readString();
            // Each related video is rebuilt by this same constructor, so the nesting depth follows
            // whatever was written. A null related list round-trips as null.
            related_videos = in.readArrayList(FreeVideo.class.getClassLoader());
        }

        public static final Creator<FreeVideo> CREATOR = new Creator<FreeVideo>() {
            @Override
            public FreeVideo createFromParcel(Parcel in) {
                return new FreeVideo(in);
            }

            @Override
            public FreeVideo[] newArray(int size) {
                return new FreeVideo[size];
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
            dest.writeString(description);
            dest.writeString(video_id);
            dest.writeInt(duration);
            dest.writeInt(likes);
            dest.writeInt(views);
            dest.writeString(image);
            // The related entries must not loop back to this video, since each element is written
            // through writeToParcel and a cycle would never end.
            dest.writeList(related_videos);
        }
    }
}
