package unnamed;

/**
 * One answered question of a paper attempt, kept as JSON in column m of table ph: a is the
 * question id, b the state (0 not judged, 1 right, 2 wrong) and c the user's answer.
 */
public class AnswerRecord {
    public final int a;
    public final int b;
    public final String c;

    public AnswerRecord(final int a, final int b, final String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
