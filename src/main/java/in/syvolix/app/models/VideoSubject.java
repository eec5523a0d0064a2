/*
 * Describes a video subject by title, subject_graph string, slug, and playlist and topic counts,
 * and passes it through a Parcel. The Parcel constructor and writeToParcel use the same order:
 * title, subject_graph, the two counts, then slug.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoSubject implements Parcelable {
    public String title, subject_graph, slug;
    public int playlist_count, topic_count;

    public VideoSubject(String title, String subject_graph, int playlist_count, int topic_count, String slug) {
        this.title = title;
        this.subject_graph = subject_graph;
        this.playlist_count = playlist_count;
        this.topic_count = topic_count;
        this.slug = slug;
    }

    /**
     * Strings and ints are read at fixed positions. Adding a field to only one of this constructor
     * and writeToParcel shifts every later read.
     */
    public VideoSubject(Parcel in){
        title = in.readString();
        subject_graph = in.readString();
        playlist_count = in.readInt();
        topic_count = in.readInt();
        slug = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subject_graph);
        dest.writeInt(playlist_count);
        dest.writeInt(topic_count);
        dest.writeString(slug);
    }

    public static final Parcelable.Creator<VideoSubject> CREATOR = new Parcelable.Creator<VideoSubject>() {

        @Override
        public VideoSubject createFromParcel(Parcel source) {
            return new VideoSubject(source);
        }

        @Override
        public VideoSubject[] newArray(int size) {
            return new VideoSubject[size];
        }
    };
}
