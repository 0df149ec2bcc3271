package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose items fall into titled sections: the number of sections, the number of items
 * in a section and the view of a section's title.
 */
public interface GroupedSource {
    int getSectionCount();

    int getSectionIndex(int section);

    View getSectionView(int section, View convertView, ViewGroup parent);
}
