package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

import edu.TreeNode;

/**
 * Tree list over categories kept in tree order. Every level-1 row has an entry in items; an
 * expanded entry shows the rows that follow it up to the next level-1 row. Tapping a row with
 * children toggles it, tapping any other row goes to itemClickListener.
 */
public abstract class BaseListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public final ListView listView;
    public final Context context;
    public final List<Category> categories;
    public final ItemList<CategoryItem> items;
    public CategoryClickListener itemClickListener;

    public BaseListAdapter(final ListView listView, final Context context, final List<Category> categories, final ItemList<CategoryItem> items) {
        this.listView = listView;
        this.context = context;
        this.categories = categories;
        this.items = items;
        listView.setOnItemClickListener(this);
    }

    public abstract View getView(Category category, int icon, boolean isLastChild, int level, View convertView, ViewGroup parent);

    // number of rows shown for items[i]
    public final int rowCount(final int i) {
        CategoryItem item = items.get(i);
        if (!item.expanded) {
            return 1;
        }
        int end = i + 1 < items.size() ? items.get(i + 1).index : categories.size();
        return end - item.index;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            count += rowCount(i);
        }
        return count;
    }

    // index in categories of the row shown at position
    public final int indexAt(int position) {
        for (int i = 0; i < items.size(); i++) {
            int rows = rowCount(i);
            if (position < rows) {
                return items.get(i).index + position;
            }
            position -= rows;
        }
        return -1;
    }

    @Override
    public Object getItem(final int position) {
        return categories.get(indexAt(position));
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        int index = indexAt(position);
        Category category = categories.get(index);
        int icon = TreeNode.LEAF;
        if (category.hasChildren) {
            icon = TreeNode.EXPANDED;
            for (CategoryItem item : items) {
                if (item.index == index && !item.expanded) {
                    icon = TreeNode.COLLAPSED;
                }
            }
        }
        // the last sibling: no later row of the same level before the parent's level ends
        boolean isLastChild = true;
        for (int i = index + 1; i < categories.size(); i++) {
            if (categories.get(i).level <= category.level) {
                isLastChild = categories.get(i).level < category.level;
                break;
            }
        }
        return getView(category, icon, isLastChild, category.level, convertView, parent);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        int row = position - listView.getHeaderViewsCount();
        // a tap on a header view
        if (row < 0) {
            return;
        }
        int index = indexAt(row);
        Category category = categories.get(index);
        if (category.hasChildren) {
            for (CategoryItem item : items) {
                if (item.index == index) {
                    item.expanded = !item.expanded;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
        itemClickListener.onItemClick(category, row);
    }
}
