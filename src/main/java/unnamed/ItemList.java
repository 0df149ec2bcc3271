/*
 * An ArrayList under its own type name; it adds no members or behaviour.
 */
package unnamed;

import java.util.ArrayList;

public class ItemList<T> extends ArrayList<T> {
}
