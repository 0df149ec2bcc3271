/*
 * Carries one question between screens as a Parcelable. writeToParcel and the Parcel constructor
 * move all fourteen fields in a single fixed order, and CREATOR uses that constructor to rebuild a
 * question from a parcel. isMultiple is the only logic and reads just t.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One question of the bank or of a paper, as the server sends it (i, t, q, a, m, o, j, s, qi),
 * plus the user's own state kept on the device (ua, un, uf, va, rs).
 */
public class Question implements Parcelable {
    public int i;
    public int t;
    public String q;
    public String a;
    public String m;
    public List<String> o;
    public String j;
    public float s;
    public int qi;
    public String ua;
    public String un;
    public boolean uf;
    public boolean va;
    public int rs;

    /**
     * Parcelable requires a public static CREATOR; Android reads it to rebuild questions, and
     * arrays of them, from a Parcel.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(final Parcel parcel) {
            return new Question(parcel);
        }

        @Override
        public Question[] newArray(final int size) {
            return new Question[size];
        }
    };

    /**
     * True only when t is 2 or 3; every other value, including 0, counts as not multiple.
     */
    public boolean isMultiple() {
        return this.t == 2 || this.t == 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The write order must stay identical to the read order in Question(Parcel); moving,
        // adding or removing one field on only one side shifts every later value.
        parcel.writeInt(this.i);
        parcel.writeInt(this.t);
        parcel.writeString(this.q);
        parcel.writeString(this.a);
        parcel.writeString(this.m);
        parcel.writeStringList(this.o);
        parcel.writeString(this.j);
        parcel.writeFloat(this.s);
        parcel.writeInt(this.qi);
        parcel.writeString(this.ua);
        parcel.writeString(this.un);
        // The booleans travel as the ints 1 and 0; the constructor turns only 1 back into true.
        parcel.writeInt(this.uf ? 1 : 0);
        parcel.writeInt(this.va ? 1 : 0);
        parcel.writeInt(this.rs);
    }

    public Question(final Parcel parcel) {
        this.i = parcel.readInt();
        this.t = parcel.readInt();
        this.q = parcel.readString();
        this.a = parcel.readString();
        this.m = parcel.readString();
        this.o = parcel.createStringArrayList();
        this.j = parcel.readString();
        this.s = parcel.readFloat();
        this.qi = parcel.readInt();
        this.ua = parcel.readString();
        this.un = parcel.readString();
        this.uf = parcel.readInt() == 1;
        this.va = parcel.readInt() == 1;
        this.rs = parcel.readInt();
    }
}
