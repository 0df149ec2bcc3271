/*
 * Copies a subject's id, name and total; only correct can change, starting at 0.
 */
package unnamed;

public class RankItem {
    public final int id;
    public final String name;
    public final int total;
    public int correct;

    public RankItem(final Subject subject) {
        this.id = subject.id;
        this.name = subject.name;
        this.total = subject.total;
    }
}
