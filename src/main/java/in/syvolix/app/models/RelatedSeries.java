/*
 * Holds a related series' slug, picture and title as fixed values so they can be passed between
 * Android components as a Parcelable. The Parcel constructor reads the three strings in the same
 * order writeToParcel writes them.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RelatedSeries implements Parcelable {

    public final String series_slug, series_pic, series_title;

    public RelatedSeries(String series_slug, String series_pic, String series_title) {
        this.series_slug = series_slug;
        this.series_pic = series_pic;
        this.series_title = series_title;
    }

    /**
     * This read order must stay identical to writeToParcel. All three fields are strings, so
     * swapping two reads would silently exchange slug, picture and title with no error.
     */
    protected RelatedSeries(Parcel in){
        series_slug = in.readString();
        series_pic = in.readString();
        series_title = in.readString();
    }

    public static final Creator<RelatedSeries> CREATOR = new Creator<RelatedSeries>() {
        @Override
        public RelatedSeries createFromParcel(Parcel in) {
            return new RelatedSeries(in);
        }

        @Override
        public RelatedSeries[] newArray(int size) {
            return new RelatedSeries[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(series_slug);
        dest.writeString(series_pic);
        dest.writeString(series_title);
    }
}
