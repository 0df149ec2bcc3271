/*
 * A category item that passes its expanded flag and index straight to CategoryItem.
 */
package unnamed;

public class Item extends CategoryItem {

    public Item(final boolean expanded, final int index) {
        super(expanded, index);
    }
}
