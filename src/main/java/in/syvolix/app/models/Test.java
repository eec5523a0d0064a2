/*
 * Describes one test (timing, scoring weights, free access, question count and available
 * languages) as mostly final fields that can be passed through a Parcel. writeToParcel and the
 * Parcel constructor keep one field order. The two dates travel as millisecond longs, and the
 * languages map travels as a single Serializable.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

public class Test implements Parcelable{
	public final int no_of_questions, duration, id, series, series_type, test_type;
	public final Date start_time, pub_date;
	public final String title;
	public final double positive_score, negative_score; 
	public final boolean is_free;
	/**
	 * Unlike the other fields this one is not final. The constructor replaces the empty initial
	 * map with its argument, and the Parcel constructor replaces it with the map deserialized from
	 * the Parcel.
	 */
	public HashMap<String, String> languages = new HashMap<>();

	public Test(int id, int series, int duration, String title, Date start_time, int series_type, Date pub_date, double positive_score, double negative_score, boolean is_free, int test_type, int no_of_questions, HashMap<String, String> languages) {
		this.id = id;
		this.series = series;
		this.duration = duration;
		this.title = title;
		this.start_time = start_time;
		this.series_type = series_type;
		this.pub_date = pub_date;
		this.positive_score = positive_score;
		this.negative_score = negative_score;
		this.is_free = is_free;
		this.test_type = test_type;
		this.no_of_questions = no_of_questions;
		this.languages = languages;
	}

	public Test(Parcel in) {
		id = in.readInt();
		series = in.readInt();
		duration = in.readInt();
		title = in.readString();
		// A Date is rebuilt from epoch milliseconds, so writeToParcel needs both start_time and
		// pub_date to be non-null.
		start_time = new Date(in.readLong());
		series_type = in.readInt();
		pub_date = new Date(in.readLong());
		positive_score = in.readDouble();
		negative_score = in.readDouble();
		is_free = in.readByte() != 0x00;
		test_type = in.readInt();
		no_of_questions = in.readInt();
		// The cast is unchecked: whatever map was written comes back as it was, and a null written
		// by writeSerializable comes back as null.
		languages = (HashMap<String, String>) in.readSerializable();
	}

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
		dest.writeLong(start_time.getTime());
		dest.writeInt(series_type);
		dest.writeLong(pub_date.getTime());
		dest.writeDouble(positive_score);
		dest.writeDouble(negative_score);
		dest.writeByte((byte) (is_free ? 0x01 : 0x00));
		dest.writeInt(test_type);
		dest.writeInt(no_of_questions);
		dest.writeSerializable(languages);
	}

	public static final Creator<Test> CREATOR = new Creator<Test>() {
		@Override
		public Test createFromParcel(Parcel in) {
			return new Test(in);
		}

		@Override
		public Test[] newArray(int size) {
			return new Test[size];
		}
	};
}
