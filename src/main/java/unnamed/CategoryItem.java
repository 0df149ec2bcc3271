package unnamed;

/**
 * Expand state of one level-1 row, with the index of that row in the category list.
 */
public class CategoryItem {
    public boolean expanded;
    public final int index;

    public CategoryItem(final boolean expanded, final int index) {
        this.expanded = expanded;
        this.index = index;
    }
}
