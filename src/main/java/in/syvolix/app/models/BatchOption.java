/*
 * BatchOption describes one selectable option: its text, a correctness flag, a stats count, a
 * percentage kept as text, and whether the current user picked it. It is Parcelable so that
 * BatchFeed can nest lists of it.
 */
package in.syvolix.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BatchOption implements Parcelable {

    public int id;
    public String name;
    public String option;
    public boolean is_correct;
    public int stats;
    public String percentage;
    public boolean user_answer;

    public static final Creator<BatchOption> CREATOR = new Creator<BatchOption>() {
        @Override
        public BatchOption createFromParcel(Parcel in) {
            return new BatchOption(in);
        }

        @Override
        public BatchOption[] newArray(int size) {
            return new BatchOption[size];
        }
    };

   /**
    * Plain field-by-field constructor; percentage stays a String, so whatever text the caller
    * passes is stored unchanged.
    */
   public BatchOption(int id, String name, String option, boolean is_correct, int stats, String percentage, boolean user_answer)
    {
        this.id = id;
        this.name = name;
        this.option = option;
        this.is_correct = is_correct;
        this.stats = stats;
        this.percentage = percentage;
        this.user_answer = user_answer;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: an int, two strings, a byte flag,
     * an int, a string and a byte flag; both booleans are rebuilt as byte != 0.
     */
    protected BatchOption(Parcel in) {
        id = in.readInt();
        name = in.readString();
        option = in.readString();
        is_correct = in.readByte() != 0;
        stats = in.readInt();
        percentage = in.readString();
        user_answer = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(option);
        dest.writeByte((byte) (is_correct ? 1 : 0));
        dest.writeInt(stats);
        dest.writeString(percentage);
        dest.writeByte((byte) (user_answer ? 1 : 0));
    }
}
