package unnamed;

/**
 * The stored answer, note and status (t.rs) of one question, read from table t.
 */
public class RecordInfo {
    public final String userAnswer;
    public final String note;
    public final int status;

    public RecordInfo(final String userAnswer, final String note, final int status) {
        this.userAnswer = userAnswer;
        this.note = note;
        this.status = status;
    }
}
