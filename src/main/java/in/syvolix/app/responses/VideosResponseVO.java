/*
 * Wraps the list of video concepts returned by the server along with the inherited success flag,
 * which the constructor sets directly. Each concept is Parcelable so it can be passed between
 * Android components, writing and reading its five fields in one fixed order.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VideosResponseVO extends BaseResponseVO {

    public final ArrayList<VideoConcepts> concepts;

    public VideosResponseVO(ArrayList<VideoConcepts> concepts, boolean success) {
        this.success = success;
        this.concepts = concepts;
    }

    public static class VideoConcepts implements Parcelable {
        public int completed;
        public String title;
        public int topic_id;
        public String topic_graph;
        public int number;

        /**
         * Reads fields in exactly the order writeToParcel writes them (int, String, int, String,
         * int); reordering either side shifts every later value into the wrong field.
         */
        public VideoConcepts(Parcel in) {
            completed = in.readInt();
            title = in.readString();
            topic_id = in.readInt();
            topic_graph = in.readString();
            number = in.readInt();
        }

        public VideoConcepts(int completed, String title, int topic_id, String topic_graph, int number) {
            this.completed = completed;
            this.title = title;
            this.topic_id = topic_id;
            this.topic_graph = topic_graph;
            this.number = number;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(completed);
            parcel.writeString(title);
            parcel.writeInt(topic_id);
            parcel.writeString(topic_graph);
            parcel.writeInt(number);
        }

        /**
         * Android finds this field by name to rebuild concepts from a Parcel, so it must stay
         * public, static and called CREATOR.
         */
        public static final Creator<VideoConcepts> CREATOR = new Creator<VideoConcepts>() {
            @Override
            public VideoConcepts createFromParcel(Parcel in) {
                return new VideoConcepts(in);
            }

            @Override
            public VideoConcepts[] newArray(int size) {
                return new VideoConcepts[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor.
            return 0;
        }
    }
}
