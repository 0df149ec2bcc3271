package unnamed;

/**
 * A tap on a row of a tree list that has no children.
 */
public interface CategoryClickListener {
    void onItemClick(Category category, int position);
}
