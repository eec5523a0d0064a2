/*
 * Holds a mock's ids, duration, title, start and publication dates, free flag, list of MockSection
 * entries, type and a string-to-string languages map, and makes it Parcelable. writeToParcel and
 * the Parcel constructor must keep one field order, and the nested sections rely on MockSection's
 * own Parcelable code.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Mock implements Parcelable {

    public final int id;
    public final int series;
    public final int duration;
    public final String title;
    public final Date start_time;
    public final Date pub_date;
    public final Boolean is_free;
    public final List<MockSection> sections;
    public int mock_type;
    /**
     * The empty map is only a starting value: both constructors replace it, so it ends up as
     * whatever was passed in or deserialized, null included.
     */
    public HashMap<String, String> languages = new HashMap<>();


    public Mock(int id, int series, int duration, String title, Date start_time, Date pub_date, Boolean is_free, List<MockSection> sections, int mock_type, HashMap<String, String> languages) {
        this.id = id;
        this.series = series;
        this.duration = duration;
        this.title = title;
        this.start_time = start_time;
        this.pub_date = pub_date;
        this.is_free = is_free;
        this.sections = sections;
        this.mock_type = mock_type;
        this.languages = languages;
    }

    public Mock(Parcel in) {
        id = in.readInt();
        series = in.readInt();
        duration = in.readInt();
        title = in.readString();
        start_time = (Date) in.readSerializable();
        pub_date = (Date) in.readSerializable();
        is_free = in.readByte() != 0;
        // readArrayList uses MockSection's class loader so each element is rebuilt through
        // MockSection.CREATOR; a null list written by writeList comes back as null.
        sections = in.readArrayList(MockSection.class.getClassLoader());
        mock_type = in.readInt();
        // Unchecked cast: the map was written with writeSerializable, so it comes back as the
        // serialized HashMap.
        languages = (HashMap<String, String>) in.readSerializable();
    }

    public static final Creator<Mock> CREATOR = new Creator<Mock>() {
        @Override
        public Mock createFromParcel(Parcel in) {
            return new Mock(in);
        }

        @Override
        public Mock[] newArray(int size) {
            return new Mock[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(series);
        dest.writeInt(duration);
        dest.writeString(title);
        dest.writeSerializable(start_time);
        dest.writeSerializable(pub_date);
        dest.writeByte((byte) (is_free ? 1 : 0));
        dest.writeList(sections);
        dest.writeInt(mock_type);
        dest.writeSerializable(languages);
    }
}
