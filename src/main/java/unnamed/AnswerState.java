package unnamed;

/**
 * The favourite flag (t.f) and note (t.n) of one question.
 */
public class AnswerState {
    public final boolean favorite;
    public final String note;

    public AnswerState(final boolean favorite, final String note) {
        this.favorite = favorite;
        this.note = note;
    }
}
