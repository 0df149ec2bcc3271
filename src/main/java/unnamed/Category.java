package unnamed;

/**
 * One row of a chapter, favourite, note, wrong-book or bank tree. Rows are kept in tree order:
 * children follow their parent and lie one level deeper.
 */
public class Category {
    public int id;
    public String name;
    public int level;
    // question count (fav, notes, wrong book), done count (chapters) or share flag (banks)
    public int count;
    public int total;
    // the next row lies deeper
    public boolean hasChildren;
    // bank list: bank id, selectable when c > 0, bank version
    public int b;
    public int c;
    public int e;
}
