/*
 * Holds a subject's id, name and question total, all fixed at construction; RankItem copies these
 * three.
 */
package unnamed;

public class Subject {
    public final int id;
    public final String name;
    // question count of the subject
    public final int total;

    public Subject(final int id, final String name, final int total) {
        this.id = id;
        this.name = name;
        this.total = total;
    }
}
