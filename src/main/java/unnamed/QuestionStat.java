/*
 * Holds an id, a title and a count, all fixed at construction.
 */
package unnamed;

public class QuestionStat {
    public final int id;
    public final String title;
    public final int count;

    public QuestionStat(final int id, final String title, final int count) {
        this.id = id;
        this.title = title;
        this.count = count;
    }
}
