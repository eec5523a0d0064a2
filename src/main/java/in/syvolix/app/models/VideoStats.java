/*
 * Holds four pairs of total and completed counts (vid, qvid, tc and es) and passes them through a
 * Parcel as eight ints.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoStats implements Parcelable{
	/**
	 * Each *_total field pairs with the *_complete or *_completed field that follows it. Nothing
	 * here enforces any relation between them, such as completed not exceeding total.
	 */
	public int vid_total, vid_complete, qvid_total, qvid_complete, tc_total, tc_completed, es_total, es_completed;

	public VideoStats(int vid_total, int vid_complete, int qvid_total, int qvid_complete, int tc_total, int tc_completed, int es_total, int es_completed) {
		this.vid_total = vid_total;
		this.vid_complete = vid_complete;
		this.qvid_total = qvid_total;
		this.qvid_complete = qvid_complete;
		this.tc_total = tc_total;
		this.tc_completed = tc_completed;
		this.es_total = es_total;
		this.es_completed = es_completed;
	}

	/**
	 * All eight values are ints, so the Parcel cannot catch a reordering; this read order must
	 * match writeToParcel exactly.
	 */
	public VideoStats(Parcel in) {
		vid_total = in.readInt();
		vid_complete = in.readInt();
		qvid_total = in.readInt();
		qvid_complete = in.readInt();
		tc_total = in.readInt();
		tc_completed = in.readInt();
		es_total = in.readInt();
		es_completed = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(vid_total);
		dest.writeInt(vid_complete);
		dest.writeInt(qvid_total);
		dest.writeInt(qvid_complete);
		dest.writeInt(tc_total);
		dest.writeInt(tc_completed);
		dest.writeInt(es_total);
		dest.writeInt(es_completed);
	}

	public static final Creator<VideoStats> CREATOR = new Creator<VideoStats>() {
		@Override
		public VideoStats createFromParcel(Parcel in) {
			return new VideoStats(in);
		}

		@Override
		public VideoStats[] newArray(int size) {
			return new VideoStats[size];
		}
	};
}
