/*
 * CategoryPost holds one post summary, made of an id, a link, a rendered title, a date string and
 * a featured media URL, and is Parcelable.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryPost implements Parcelable {
    public int id;
    public String link;
    public String title_rendered;
    public String date;
    public String featured_media_url;

    public static final Creator<CategoryPost> CREATOR = new Creator<CategoryPost>() {
        @Override
        public CategoryPost createFromParcel(Parcel in) {
            return new CategoryPost(in);
        }

        @Override
        public CategoryPost[] newArray(int size) {
            return new CategoryPost[size];
        }
    };

    public CategoryPost(int id, String link, String title_rendered, String date, String featured_media_url) {
        this.id = id;
        this.link = link;
        this.title_rendered = title_rendered;
        this.date = date;
        this.featured_media_url = featured_media_url;
    }

    /**
     * Leaves every field at its default: id is 0 and the four strings are null.
     */
    public CategoryPost() {
    }

    /**
     * Must read the same sequence that writeToParcel writes: one int, then link, title_rendered,
     * date and featured_media_url. Null strings survive the round trip as null.
     */
    public CategoryPost(Parcel in) {
        id = in.readInt();
        link = in.readString();
        title_rendered = in.readString();
        date = in.readString();
        featured_media_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(link);
        dest.writeString(title_rendered);
        dest.writeString(date);
        dest.writeString(featured_media_url);
    }
}
