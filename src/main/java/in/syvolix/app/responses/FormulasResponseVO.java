/*
 * Response holding a list of Formula entries, each a Parcelable with an id, text content and an
 * integer type. writeToParcel writes an int, a string and an int, and the Parcel constructor reads
 * them back in that same order, so the two must change together.
 */
package in.syvolix.app.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FormulasResponseVO extends BaseResponseVO {
    public ArrayList<Formula> formulas;

    public FormulasResponseVO(ArrayList<Formula> formulas) {
        this.formulas = formulas;
    }

    public static class Formula implements Parcelable {
        public int id;
        public String content;
        public int formula_type;

        public Formula(int id, String content, int formula_type) {
            this.id = id;
            this.content = content;
            this.formula_type = formula_type;
        }

        protected Formula(Parcel in) {
            id = in.readInt();
            content = in.readString();
            formula_type = in.readInt();
        }

        /**
         * Parcel finds this CREATOR by name when rebuilding a Formula or an array of them.
         */
        public static final Creator<Formula> CREATOR = new Creator<Formula>() {
            @Override
            public Formula createFromParcel(Parcel in) {
                return new Formula(in);
            }

            @Override
            public Formula[] newArray(int size) {
                return new Formula[size];
            }
        };

        @Override
        public int describeContents() {
            // Zero because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(content);
            dest.writeInt(formula_type);
        }
    }
}
