/*
 * Shows the current subject's favorited questions grouped by category and lets the user clear
 * them. onResume calls loadFavorites, which counts the favorited rows for each category id in the
 * local database and looks up the category names. It then turns them into a flat, ordered list of
 * Category entries with levels and child flags and hands that list, together with the top-level
 * items, to CountListAdapter. The clear button asks for confirmation first; clearAll then clears
 * the favorite flag for the subject and reloads the list.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.Category;
import unnamed.CategoryItem;
import unnamed.ConfirmDialog;
import unnamed.CountListAdapter;
import unnamed.DbHelper;
import unnamed.ItemList;

public class FavActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rebuilt from scratch on each load, in ascending category id order.
     */
    public List<Category> favorites = new ArrayList<Category>();
    public ListView listView;
    /**
     * Holds one entry for each level-1 category only; its size decides whether the empty message
     * is shown.
     */
    public ItemList<CategoryItem> checkedItems = new ItemList<CategoryItem>();
    public ImageButton clearButton;
    public TextView emptyView;

    public static void start(Context context) {
        Intent intent = new Intent(context, FavActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.u);
        showTitle("我的收藏");
        this.listView = (ListView) this.findViewById(R.id.c0);
        this.emptyView = (TextView) this.findViewById(R.id.dk);
        this.clearButton = (ImageButton) this.findViewById(R.id.al);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.al:
                ConfirmDialog.create(this, "确定要删除本科目下所有收藏吗?", null, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        clearAll(FavActivity.this);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
                break;
        }
    }

    /**
     * Static so the dialog listener can call it. The update clears the flag on every row whose s
     * column matches the current subject, whatever its category, then reloads so the list and
     * buttons match the database.
     */
    public static void clearAll(FavActivity activity) {
        int subjectId = App.settings.getSubjectId();
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        String sql = new StringBuilder(100).append("update t set f=0 where s=").append(subjectId).toString();
        db.execSQL(sql);
        activity.loadFavorites();
    }

    public final void loadFavorites() {
        // Both lists are emptied first because the adapter built below is given these same list
        // objects.
        this.favorites.clear();
        this.checkedItems.clear();
        int subjectId = App.settings.getSubjectId();
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        SparseIntArray data = new SparseIntArray();
        StringBuilder sb = new StringBuilder(100);
        sb.append("select e,count(1) from t where f=1 and s=").append(subjectId).append(" group by e order by e ASC");
        Cursor cursor = db.rawQuery(sb.toString(), null);
        // Each row holds one category id and its favorite count.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            int count = cursor.getInt(1);
            data.put(id, count);
            // For ids above 10000, the id, the count and the same map are also passed to
            // MainActivity.addToBuckets.
            if (id > 10000) {
                MainActivity.addToBuckets(id, count, data);
            }
        }
        cursor.close();
        SparseArray<String> idToName = new SparseArray<String>();
        // Id 0 gets a fixed "uncategorized" label; any id with no matching row in n keeps a null
        // name.
        idToName.put(0, "未分类");
        cursor = db.rawQuery("select e,n from n where l>0 and s=" + subjectId, null);
        while (cursor.moveToNext()) {
            idToName.put(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();
        int index = 0;
        int secondIndex = 0;
        // SparseIntArray returns its keys in ascending order, so categories are visited in id
        // order.
        for (int i = 0, n = data.size(); i < n; ++i) {
            int id = data.keyAt(i);
            int count = data.valueAt(i);
            String name = idToName.get(id);
            int scale;
            // Ids below 1000000 are level 1; larger ids take their level from
            // AppUtils.getScaleIndex.
            if (id < 1000000) {
                scale = 1;
            } else {
                scale = AppUtils.getScaleIndex(id);
            }
            Category category = new Category();
            category.hasChildren = false;
            category.name = name;
            category.id = id;
            category.level = scale;
            category.count = count;
            this.favorites.add(category);
            // the previous category has children when this one is nested deeper
            if (index > 0) {
                Category prev = this.favorites.get(index - 1);
                // Example: a level-1 entry followed by a level-2 entry gets hasChildren true, but
                // if it is followed by another level-1 entry it stays false. The last entry always
                // keeps false because nothing follows it.
                prev.hasChildren = scale > prev.level;
            }
            // index and secondIndex rise together, so each item records its entry's position in
            // favorites.
            if (scale == 1) {
                CategoryItem item = new CategoryItem(false, secondIndex);
                checkedItems.add(item);
            }
            index++;
            secondIndex++;
        }
        // If only deeper-level entries were found, no items exist and the empty message still
        // shows.
        if (checkedItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无收藏");
            listView.setVisibility(View.GONE);
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        }
        // A new adapter is created on every load and gets the rebuilt lists.
        CountListAdapter adapter = new CountListAdapter(listView, this, favorites, checkedItems, true);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // to the front; onCreate has already bound the views that loadFavorites uses.
        loadFavorites();
    }
}
