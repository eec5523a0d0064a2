/*
 * Lists today's and pending playlist tasks for a batch along with an access flag. Also defines a
 * Parcelable BatchStudent that holds a name and an image.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import in.syvolix.app.models.PlayListElement;

import java.util.ArrayList;

public class BatchTaskResponseVO extends BaseResponseVO {
    public final boolean has_access;
    /**
     * The empty-list initializer runs first, but the constructor then replaces it with the
     * caller's list, which may be null.
     */
    public  ArrayList<PlayListElement> today_tasks=new ArrayList<>();
    public ArrayList<PlayListElement> pending_tasks;

    public BatchTaskResponseVO(ArrayList<PlayListElement> today_tasks, ArrayList<PlayListElement> pending_tasks, boolean has_access) {
        this.today_tasks = today_tasks;
        this.pending_tasks = pending_tasks;
        this.has_access = has_access;
    }

    /**
     * This type is separate from BatchesResponseVO.BatchStudent despite having the same fields, so
     * the two cannot be used in place of each other. Name is written before image, and the Parcel
     * constructor must read them in that order.
     */
    public static class BatchStudent implements Parcelable {
        public String name;
        public String image;

        public BatchStudent(String name, String image) {
            this.name = name;
            this.image = image;
        }

        public BatchStudent(Parcel in) {
            name = in.readString();
            image = in.readString();
        }

        public static final Creator<BatchStudent> CREATOR = new Creator<BatchStudent>() {
            @Override
            public BatchStudent createFromParcel(Parcel in) {
                return new BatchStudent(in);
            }

            @Override
            public BatchStudent[] newArray(int size) {
                return new BatchStudent[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(image);
        }
    }
}
