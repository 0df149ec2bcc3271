package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A paper as the server sends it: the flat list l (type 0 entries are section pages) and the
 * number of questions qc.
 */
public class ExamPaper extends BindResult implements Parcelable {
    public List<Question> l;
    public int qc;

    public static final Creator<ExamPaper> CREATOR = new Creator<ExamPaper>() {
        @Override
        public ExamPaper createFromParcel(final Parcel parcel) {
            return new ExamPaper(parcel);
        }

        @Override
        public ExamPaper[] newArray(final int size) {
            return new ExamPaper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeTypedList(this.l);
        parcel.writeInt(this.qc);
    }

    public ExamPaper(final Parcel parcel) {
        this.l = new ArrayList<Question>();
        parcel.readTypedList(this.l, Question.CREATOR);
        this.qc = parcel.readInt();
    }
}
