/*
 * Binds each category to a recycled tree-list row: the indent node, a title colored by the
 * category's count, and an action icon. The icon passes the bound category to
 * CategoryActivity.shareCategory.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import edu.App;
import edu.CategoryActivity;
import edu.TreeNode;

import java.util.List;

public class TreeListAdapter extends BaseListAdapter {

    /**
     * Resolved once from the adapter's context in the constructor and used for categories whose
     * count is exactly 1.
     */
    public int textColor;

    public TreeListAdapter(ListView listView, Context context, List<Category> categories, ItemList<CategoryItem> items) {
        super(listView, context, categories, items);
        textColor = context.getResources().getColor(R.color.c);
    }

    @Override
    public View getView(final Category category, int position, boolean isLastChild, int lastChildLevel, View convertView, ViewGroup parent) {
        TreeHolder holder;
        // Child views are inflated and cached only for a fresh row; recycled rows carry their
        // TreeHolder as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ab, parent, false);
            holder = new TreeHolder();
            holder.divider = convertView.findViewById(R.id.et);
            holder.node = (TreeNode) convertView.findViewById(R.id.ck);
            holder.titleView = (TextView) convertView.findViewById(R.id.dh);
            holder.actionIcon = (ImageView) convertView.findViewById(R.id.aq);
            convertView.setTag(holder);
        } else {
            holder = (TreeHolder) convertView.getTag();
        }

        holder.node.setIcon(position);
        holder.node.setLevel(category.level);
        holder.node.setLastSibling(isLastChild);
        holder.node.requestLayout();
        holder.node.invalidate();

        // Count 1 gets textColor. Every other value, 0 included, gets R.color.n, read from the
        // application's resources rather than the adapter's context.
        if (category.count == 1) {
            holder.titleView.setTextColor(textColor);
        } else {
            holder.titleView.setTextColor(App.instance.getResources().getColor(R.color.n));
        }
        // Only a count of 0 hides the icon, so a category with count 2 shows the icon together
        // with the non-1 title color.
        holder.actionIcon.setVisibility(category.count == 0 ? View.GONE : View.VISIBLE);
        holder.divider.setVisibility(isLastChild ? View.VISIBLE : View.INVISIBLE);
        holder.titleView.setText(category.name);
        holder.actionIcon.setOnClickListener(v -> CategoryActivity.shareCategory(context, category));
        return convertView;
    }

    public final class TreeHolder {
        public TreeNode node;
        public TextView titleView;
        public ImageView actionIcon;
        public View divider;
    }
}
