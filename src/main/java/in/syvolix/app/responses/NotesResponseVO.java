/*
 * Response holding a list of NotesConcepts entries with the inherited success flag. Each
 * NotesConcepts is Parcelable: it writes completed, title, topic_id, topic_graph and number as
 * int, string, int, string, int. Its public Parcel constructor reads them back in that same order.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NotesResponseVO extends BaseResponseVO {
    public final ArrayList<NotesConcepts> concepts;

    public NotesResponseVO(ArrayList<NotesConcepts> concepts, boolean success) {
        this.success = success;
        this.concepts = concepts;
    }


    public static class NotesConcepts implements Parcelable {
        /**
         * An int rather than a boolean, copied through as given; nothing here limits its range.
         */
        public int completed;
        public String title;
        public int topic_id;
        public String topic_graph;
        public int number;

        public NotesConcepts(int completed, String title, int topic_id, String topic_graph, int number) {
            this.completed = completed;
            this.title = title;
            this.topic_id = topic_id;
            this.topic_graph = topic_graph;
            this.number = number;
        }

        /**
         * A field added to writeToParcel must be read here at the same position, or topic_id and
         * every later value is read from the wrong offset.
         */
        public NotesConcepts(Parcel in) {
            completed = in.readInt();
            title = in.readString();
            topic_id = in.readInt();
            topic_graph = in.readString();
            number = in.readInt();
        }

        /**
         * Parcel finds this CREATOR by name to rebuild NotesConcepts objects and arrays.
         */
        public static final Creator<NotesConcepts> CREATOR = new Creator<NotesConcepts>() {
            @Override
            public NotesConcepts createFromParcel(Parcel in) {
                return new NotesConcepts(in);
            }

            @Override
            public NotesConcepts[] newArray(int size) {
                return new NotesConcepts[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(completed);
            dest.writeString(title);
            dest.writeInt(topic_id);
            dest.writeString(topic_graph);
            dest.writeInt(number);
        }
    }
}
