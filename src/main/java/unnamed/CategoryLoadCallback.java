/*
 * Turns the bank list answer into the tree state of CategoryActivity. The loading dialog is
 * dismissed whatever the outcome. On success, the activity's categories and categoryItems lists
 * are rebuilt in place, and a new TreeListAdapter over them is installed with the activity as row
 * click listener. On a failed or unparsable answer, the old lists stay untouched.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import edu.CategoryActivity;

/**
 * The bank list: rows in tree order (l), level 1 at the top, deeper rows under the row before.
 */
public class CategoryLoadCallback extends Callback {
    public final CategoryActivity activity;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        this.activity.loadingDialog.dismissSafely();
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onSuccess(final String s) {
        this.activity.loadingDialog.dismissSafely();
        final CategoryList list = JsonUtil.fromJson(s, CategoryList.class);
        if (list == null || list.getResult() != 0 || list.l == null) {
            AppUtils.showErrorToast(this.activity, list);
            return;
        }
        this.activity.categories.clear();
        this.activity.categoryItems.clear();
        for (int i = 0; i < list.l.size(); i++) {
            final Category category = list.l.get(i);
            // A row has children exactly when the next row lies deeper. For example, levels
            // [1,2,2,1] give true, false, false, false.
            category.hasChildren = i + 1 < list.l.size() && list.l.get(i + 1).level > category.level;
            this.activity.categories.add(category);
            if (category.level == 1) {
                // Each level-1 row gets an item holding its index with expanded false, so the tree
                // first shows fully collapsed.
                this.activity.categoryItems.add(new CategoryItem(false, i));
            }
        }
        final TreeListAdapter adapter = new TreeListAdapter(this.activity.listView, this.activity, this.activity.categories, this.activity.categoryItems);
        adapter.itemClickListener = this.activity;
        this.activity.listView.setAdapter(adapter);
    }

    public CategoryLoadCallback(final CategoryActivity activity) {
        this.activity = activity;
    }

    public static class CategoryList extends BindResult {
        public List<Category> l;
    }
}
