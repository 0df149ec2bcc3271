/*
 * Lists categories as an indented tree and opens the exam screen for a category when its row or
 * its count label is clicked. getView reuses rows through a ViewHolder kept in each view's tag,
 * and both click paths pass the same category fields plus the current examType.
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

public class ExamTreeAdapter extends BaseListAdapter {
    /**
     * Read when a click fires, not when a row is built, so a value set later still applies to
     * existing rows; it is 0 until a caller assigns it.
     */
    public int examType;

    public ExamTreeAdapter(ListView listView, Context context, List<Category> categories, ItemList<CategoryItem> itemList) {
        super(listView, context, categories, itemList);

        this.itemClickListener = new CategoryClickListener() {
            @Override
            public void onItemClick(Category category, int position) {
                ExamActivity.start(ExamTreeAdapter.this.context, category.name, category.id, category.level, ExamTreeAdapter.this.examType, 0, category.count);
            }
        };
    }

    @Override
    public View getView(final Category category, int treeIcon, boolean isLast, int groupType, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.af, parent, false);

            holder = new ViewHolder();
            holder.expandToggle = convertView.findViewById(R.id.et);
            holder.treeNode = (TreeNode) convertView.findViewById(R.id.ck);
            holder.titleView = (TextView) convertView.findViewById(R.id.dh);
            holder.actionView = (TextView) convertView.findViewById(R.id.dv);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.treeNode.setIcon(treeIcon);
        holder.treeNode.setLevel(category.level);
        holder.treeNode.setLastSibling(isLast);
        // Icon, level and last-sibling flag change how the node draws, so a reused row must be
        // measured and drawn again.
        holder.treeNode.requestLayout();
        holder.treeNode.invalidate();

        holder.expandToggle.setVisibility(isLast ? View.VISIBLE : View.INVISIBLE);
        holder.titleView.setText(category.name);
        holder.actionView.setText(String.valueOf(category.count));

        // The listener is replaced on every bind, so a recycled row opens the category it now
        // shows rather than the one it was first built for.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExamActivity.start(ExamTreeAdapter.this.context, category.name, category.id, category.level, ExamTreeAdapter.this.examType, 0, category.count);
            }
        });

        return convertView;
    }

    public final class ViewHolder {
        public View expandToggle;
        public TextView titleView;
        public TextView actionView;
        public TreeNode treeNode;

        private ViewHolder() {
        }
    }
}
