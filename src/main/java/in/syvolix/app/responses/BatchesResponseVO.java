/*
 * Describes one batch: its playlists, students, title and slugs, payment details, access and date
 * flags, which kinds of test are offered, task lists, features and an optional download. A single
 * constructor copies each argument into its field without any checks. Playlists and BatchStudent
 * are Parcelable so they can be handed to other Android components, and each reads its fields back
 * in the same order it writes them.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import in.syvolix.app.models.PlayListElement;

import java.util.ArrayList;
import java.util.Date;

public class BatchesResponseVO extends BaseResponseVO {
    public final ArrayList<Playlists> playlists;
    public final ArrayList<BatchStudent> students;
    public final String title;
    public final String batch_slug;
    public final String payment_url;
    public final String payment_title;
    public final String payment_description;
    public final int payment_amount;
    public final boolean has_access;
    public final boolean show_date;
    public final String course_slug;
    public final String exam_slug;
    public final String mock_series_slug;
    public final boolean practice_tests;
    public final boolean sectional_tests;
    public final boolean previous_tests;
    public final boolean show_omet_dts;
    public final int course_id;
    /**
     * Both task lists start empty, but the constructor overwrites them with whatever lists it
     * receives, including null.
     */
    public ArrayList<PlayListElement> today_tasks=new ArrayList<>();
    public ArrayList<PlayListElement> pending_tasks=new ArrayList<>();
    public ArrayList<String> features;

    /**
     * Unlike the final fields above, the download fields, features and task lists can be
     * reassigned after construction.
     */
    public int download_id;
    public String download_url;
    public String download_title;

    /**
     * Takes 25 arguments, many of them adjacent booleans or Strings, so a call with arguments in
     * the wrong order still compiles; match each position against the parameter names. The order
     * also differs from the field order, for example the test flags come before the payment
     * fields. success is a Boolean unboxed into the inherited boolean, so passing null throws
     * NullPointerException.
     */
    public BatchesResponseVO(ArrayList<Playlists> playlists, ArrayList<BatchStudent> students, String title, String batch_slug, boolean practice_tests, boolean sectional_tests, boolean previous_tests, boolean show_omet_dts, String payment_url, String payment_title, String payment_description, int payment_amount, boolean has_access, boolean show_date, Boolean success, String course_slug, String exam_slug, String mock_series_slug, int course_id, ArrayList<PlayListElement> today_tasks, ArrayList<PlayListElement> pending_tasks, ArrayList<String> features, int download_id, String download_url, String download_title) {
        this.playlists = playlists;
        this.students = students;
        this.title = title;
        this.batch_slug = batch_slug;
        this.payment_url = payment_url;
        this.payment_title = payment_title;
        this.payment_description = payment_description;
        this.payment_amount = payment_amount;
        this.has_access = has_access;
        this.show_date = show_date;
        this.success = success;
        this.course_slug = course_slug;
        this.exam_slug = exam_slug;
        this.mock_series_slug = mock_series_slug;
        this.practice_tests = practice_tests;
        this.sectional_tests = sectional_tests;
        this.previous_tests = previous_tests;
        this.show_omet_dts = show_omet_dts;
        this.course_id = course_id;
        this.today_tasks = today_tasks;
        this.pending_tasks = pending_tasks;
        this.features=features;
        this.download_id = download_id;
        this.download_url = download_url;
        this.download_title = download_title;
    }

    /**
     * One playlist entry with an id, a title and the date it is displayed on.
     */
    public static class Playlists implements Parcelable {
        public int id;
        public String title;
        public Date displayed_on;


        public Playlists(int id, String title, Date displayed_on) {
            this.id = id;
            this.title = title;
            this.displayed_on = displayed_on;
        }

        /**
         * Reads id, then title, then the date as a Serializable, matching writeToParcel; the cast
         * expects the stored object to be a Date.
         */
        public Playlists(Parcel in) {
            id = in.readInt();
            title = in.readString();
            displayed_on = (Date) in.readSerializable();
        }

        public static final Creator<Playlists> CREATOR = new Creator<Playlists>() {
            @Override
            public Playlists createFromParcel(Parcel in) {
                return new Playlists(in);
            }

            @Override
            public Playlists[] newArray(int size) {
                return new Playlists[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            // Parcel has no dedicated Date write, so the date goes through Java serialization.
            dest.writeSerializable(displayed_on);
        }
    }

    /**
     * Same fields as BatchTaskResponseVO.BatchStudent but a distinct type; name is written and
     * read before image.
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

        /**
         * Rebuilds each student through the Parcel constructor; newArray returns an array of
         * nulls.
         */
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
