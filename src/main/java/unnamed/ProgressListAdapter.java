/*
 * Renders categories as tree-list rows that show progress both as an arc and as count/total text.
 * Tapping a row or its arc opens ExamActivity with the fixed value -2 plus the category's count
 * and total. Row clicks go through the inherited itemClickListener set in the constructor; the
 * arc's own listener is rebound on every getView call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import edu.ArcView;
import edu.ExamActivity;
import edu.TreeNode;

import java.util.List;

public class ProgressListAdapter extends BaseListAdapter {

    public ProgressListAdapter(ListView listView, Context context, List<Category> categories, ItemList<CategoryItem> items) {
        super(listView, context, categories, items);
        itemClickListener = new CategoryClickListener() {
            @Override
            public void onItemClick(Category item, int level) {
                ExamActivity.start(ProgressListAdapter.this.context, item.name, item.id, item.level, -2, item.count, item.total);
            }
        };
    }

    @Override
    public View getView(final Category category, int position, boolean isLastChild, int lastChildLevel, View convertView, ViewGroup parent) {
        ProgressHolder holder;
        // A new row is inflated once and its five child views are cached in a ProgressHolder tag.
        // Recycled rows reuse the tag and only rebind their data.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ac, parent, false);
            holder = new ProgressHolder();
            holder.divider = convertView.findViewById(R.id.et);
            holder.node = (TreeNode) convertView.findViewById(R.id.ck);
            holder.titleView = (TextView) convertView.findViewById(R.id.dh);
            holder.progressText = (TextView) convertView.findViewById(R.id.dv);
            holder.arcView = (ArcView) convertView.findViewById(R.id.a);
            convertView.setTag(holder);
        } else {
            holder = (ProgressHolder) convertView.getTag();
        }

        holder.node.setIcon(position);
        holder.node.setLevel(category.level);
        holder.node.setLastSibling(isLastChild);
        holder.node.requestLayout();
        holder.node.invalidate();

        // Only the last child of a group shows its divider. INVISIBLE rather than GONE keeps the
        // row height the same for every row.
        holder.divider.setVisibility(isLastChild ? View.VISIBLE : View.INVISIBLE);
        holder.titleView.setText(category.name);
        // For count 3 and total 10, the arc gets 3 of 10 and the label reads "3/10".
        holder.arcView.setProgress(category.count, category.total);
        holder.progressText.setText(category.count + "/" + category.total);
        // The listener is rebound each time because a recycled row would otherwise keep a listener
        // that captured its previous category.
        holder.arcView.setOnClickListener(v -> ExamActivity.start(context, category.name, category.id, category.level, -2, category.count, category.total));
        return convertView;
    }

    public final class ProgressHolder {
        public TreeNode node;
        public TextView titleView;
        public TextView progressText;
        public ArcView arcView;
        public View divider;
    }
}
