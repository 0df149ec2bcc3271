/*
 * Renders categories as tree-list rows, each showing its indent node, name and item count. It
 * opens ExamActivity for a category either from the inherited row-click path or from a tap on the
 * count. Both paths pass the same arguments, with -4 or -5 chosen by showAltMode, so they only
 * stay in step while the two calls are edited together.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import edu.ExamActivity;
import edu.TreeNode;

import java.util.List;

public class CountListAdapter extends BaseListAdapter {

    /**
     * The constructor's listener reads this through CountListAdapter.this at click time, not at
     * construction. Changing it later therefore changes the value that later row taps pass to
     * ExamActivity.
     */
    public boolean showAltMode;

    public CountListAdapter(ListView listView, Context context, List<Category> categories, ItemList<CategoryItem> items, boolean showAltMode) {
        super(listView, context, categories, items);
        this.showAltMode = showAltMode;
        itemClickListener = new CategoryClickListener() {
            @Override
            public void onItemClick(Category item, int level) {
                ExamActivity.start(CountListAdapter.this.context, item.name, item.id, item.level, CountListAdapter.this.showAltMode ? -4 : -5, 0, item.count);
            }
        };
    }

    @Override
    public View getView(final Category category, int position, boolean isLastChild, int lastChildLevel, View convertView, ViewGroup parent) {
        CountHolder holder;
        // A new row is inflated and its child lookups are cached in a CountHolder tag. A reused
        // row just reads the tag back, which avoids repeated findViewById calls while scrolling.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.af, parent, false);
            holder = new CountHolder();
            holder.divider = convertView.findViewById(R.id.et);
            holder.node = (TreeNode) convertView.findViewById(R.id.ck);
            holder.titleView = (TextView) convertView.findViewById(R.id.dh);
            holder.countText = (TextView) convertView.findViewById(R.id.dv);
            convertView.setTag(holder);
        } else {
            holder = (CountHolder) convertView.getTag();
        }

        holder.node.setIcon(position);
        holder.node.setLevel(category.level);
        holder.node.setLastSibling(isLastChild);
        // The node's level and sibling flag change when a row is reused, so it is re-laid-out and
        // redrawn for the new category.
        holder.node.requestLayout();
        holder.node.invalidate();

        holder.divider.setVisibility(isLastChild ? View.VISIBLE : View.INVISIBLE);
        holder.titleView.setText(category.name);
        holder.countText.setText(String.valueOf(category.count));
        holder.countText.setOnClickListener(v -> ExamActivity.start(context, category.name, category.id, category.level, showAltMode ? -4 : -5, 0, category.count));
        return convertView;
    }

    public final class CountHolder {
        public TreeNode node;
        public TextView titleView;
        public TextView countText;
        public View divider;
    }
}
