/*
 * Shows the current user's wrong-question counts, grouped in one of four ways picked by a
 * segmented control, and saves that choice as the "wst" int preference. reload reads the
 * preference, queries the database for that grouping, refills the shared items and selections
 * lists, then sets the header total and notifies the adapter. onResume and every segment change
 * call reload, so the list is rebuilt each time the screen returns or the grouping changes.
 * Tapping the header total starts practice in the first two groupings. The filter button opens a
 * popup of delete modes there, and for the last two groupings it asks before clearing all their
 * wrong records.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.Category;
import unnamed.CategoryItem;
import unnamed.ConfirmDialog;
import unnamed.DbHelper;
import unnamed.ExamTreeAdapter;
import unnamed.Item;
import unnamed.ItemList;
import unnamed.PopupDismissListener;
import unnamed.QuestionStat;
import unnamed.StringListAdapter;
import unnamed.StringUtil;
import unnamed.WrongItemClickListener;

public class WrongActivity extends BaseActivity implements View.OnClickListener {

    public ListView listView;
    public TextView emptyView;
    public ExamTreeAdapter adapter;

    /**
     * Rows shown by the adapter, in display order. reload clears and refills this same instance
     * rather than replacing it, then calls notifyDataSetChanged.
     */
    public List<Category> items = new ArrayList<>();

    /**
     * Holds one unselected Item per top-level row, keyed by that row's index in items. reload
     * decides between the empty view and the list from its size, and onClick uses its size to
     * offer the delete-all option.
     */
    public ItemList<CategoryItem> selections = new ItemList<>();

    public ImageButton filterButton;

    public TextView scoreView;

    public FrameLayout headerView;
    // 弹出层布局
    public PopupWindow popupWindow;

    /**
     * Labels for the four groupings, indexed by the same value stored under "wst". onClick also
     * puts tabTitles[selection] into the delete-confirm message.
     */
    public static final String[] tabTitles = {
            " 按章节 ", " 按题型 ", " 按日期 ", " 按试卷 "
    };

    /**
     * Sum of the wrong counts computed by the latest reload. It is shown in scoreView and passed
     * to ExamActivity.start.
     */
    public int total;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x);

        bindBackButton();

        listView = findViewById(R.id.c0);

        emptyView = findViewById(R.id.dk);

        filterButton = findViewById(R.id.al);
        filterButton.setOnClickListener(this);

        // The header is inflated with no parent and added to the list. On older Android releases
        // addHeaderView has to be called before setAdapter, and that order is kept here.
        headerView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.aa, null);
        headerView.setBackgroundColor(getResources().getColor(android.R.color.white));
        scoreView = headerView.findViewById(R.id.ec);
        scoreView.setOnClickListener(this);
        listView.addHeaderView(headerView);

        SegmentView segmentView = (SegmentView) findViewById(R.id.c9);
        segmentView.setTexts(tabTitles);
        // Restores the saved grouping, defaulting to 0 (by chapter). The listener stores each new
        // index under "wst" before calling refresh, because reload reads the grouping only from
        // that preference.
        segmentView.setSelectedIndex(AppUtils.getIntPrefOr("wst", 0));
        segmentView.setOnSegmentChangedListener(new SegmentView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(SegmentView view, int index) {
                // 切换后清空统计
                total = 0;

                AppUtils.putIntPref("wst", index);
                WrongActivity.refresh(WrongActivity.this);
            }
        });

        // The adapter receives the same items and selections instances that reload later mutates
        // in place.
        adapter = new ExamTreeAdapter(listView, this, items, selections);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so counts changed on other screens show up when the user comes
        // back.
        reload();
    }

    @Override
    public void onDestroy() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Static entry point that lets the anonymous listeners and the confirm dialog rebuild the list
     * of a given instance.
     */
    public static void refresh(WrongActivity me) {
        me.reload();
    }

    /**
     * Rebuilds the list for the grouping saved under "wst" and also copies that grouping into
     * adapter.examType, which onClick later reads. Each case clears items and selections, fills
     * them from its own query and toggles the empty view. The shared tail then shows total and
     * notifies the adapter. A value outside 0 to 3 matches no case: the lists keep their old
     * contents and total shows 0.
     */
    public final void reload() {

        int type = AppUtils.getIntPrefOr("wst", 0);
        adapter.examType = type;

        Category lastCategory = null;

        total = 0;
        switch (type) {
            case 0:
                if (true) {
                    items.clear();
                    selections.clear();

                    int userId = App.profile.getId();
                    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                    // SparseIntArray keeps its keys sorted, so the loop over it below visits ids
                    // in ascending order whatever the insertion order.
                    SparseIntArray chapterCountMap = new SparseIntArray();
                    Cursor c = db.rawQuery("select e," +
                            "count(1) from t where rs>=0 and s=" + userId + " group by e order by e ASC", null);
                    while (c.moveToNext()) {
                        int chapterId = c.getInt(0);
                        int chapterCount = c.getInt(1);
                        chapterCountMap.put(chapterId, chapterCount);

                        // Ids above 10000 also go to MainActivity.addToBuckets along with the map
                        // being filled, so that call can act on chapterCountMap.
                        if (chapterId > 10000) {
                            MainActivity.addToBuckets(chapterId, chapterCount, chapterCountMap);
                        }
                    }
                    c.close();

                    SparseArray<String> chapterNameMap = new SparseArray<>();

                    c = db.rawQuery("select e,n from n where l>0 and s=" + userId, null);
                    while (c.moveToNext()) {
                        chapterNameMap.put(c.getInt(0), c.getString(1));
                    }
                    c.close();

                    int count = chapterCountMap.size();
                    int adapterPosition = 0;
                    for (int i = 0; i < count; i++) {
                        int chapterId = chapterCountMap.keyAt(i);
                        int countPerChapter = chapterCountMap.valueAt(i);
                        // An id with no name row gets no list entry at all. It adds nothing to
                        // total and uses no adapterPosition.
                        String name = chapterNameMap.get(chapterId);

                        int scaled = AppUtils.getScaleIndex(chapterId);

                        if (!TextUtils.isEmpty(name)) {

                            // Only rows whose scale index is 1 add to total. With levels 1,2,1 and
                            // counts 5,3,4, total becomes 9.
                            if (scaled == 1) {
                                total += countPerChapter;
                            }

                            Category categoryItem = new Category();
                            categoryItem.hasChildren = false;
                            categoryItem.name = name;
                            categoryItem.id = chapterId;
                            categoryItem.level = scaled;
                            categoryItem.count = countPerChapter;
                            items.add(categoryItem);

                            // Marks the previous row as a parent when this row is deeper. Levels
                            // 1,2,2,1 give hasChildren true,false,false for the first three rows;
                            // the last row has no follower and stays false.
                            if (lastCategory != null) {
                                lastCategory.hasChildren = scaled > lastCategory.level;
                            }
                            lastCategory = categoryItem;

                            // Only level-1 rows get a selection entry, and adapterPosition is that
                            // row's index in items. If every named row is deeper than level 1,
                            // selections stays empty and the empty view is shown.
                            if (categoryItem.level == 1) {
                                Item selectionItem = new Item(false, adapterPosition);
                                selections.add(selectionItem);
                            }
                            ++adapterPosition;
                        }
                    }

                    // The filter button becomes INVISIBLE rather than GONE, so it keeps its place
                    // in the layout.
                    if (selections.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        filterButton.setVisibility(View.INVISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        filterButton.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case 1:
                if (true) {
                    items.clear();
                    selections.clear();

                    int userId = App.profile.getId();
                    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                    SparseIntArray groupCountMap = new SparseIntArray();
                    Cursor c = db.rawQuery("select t," +
                            "count(1) from t where rs>=0 and s=" + userId + " group by t order by t ASC", null);
                    while (c.moveToNext()) {
                        int type2 = c.getInt(0);
                        int count2 = c.getInt(1);
                        groupCountMap.put(type2, count2);
                    }
                    c.close();

                    SparseArray<String> groupNameMap = new SparseArray<>();

                    // Fixed names for the type codes 0 to 7. A code outside this table falls back
                    // to "未知" further down.
                    groupNameMap.put(0, "未知");
                    groupNameMap.put(1, "单选题");
                    groupNameMap.put(2, "多选题");
                    groupNameMap.put(3, "不定型");
                    groupNameMap.put(4, "判断题");
                    groupNameMap.put(5, "问答题");
                    groupNameMap.put(6, "填空题");
                    groupNameMap.put(7, "未知");

                    int count = groupCountMap.size();
                    int adapterPosition = 0;
                    for (int i = 0; i < count; i++) {
                        int chapterId = groupCountMap.keyAt(i);
                        int countPerChapter = groupCountMap.valueAt(i);
                        String name = groupNameMap.get(chapterId);

                        // Every type group counts toward total and is a level-1 row, so each one
                        // gets a selection entry.
                        if (true) {
                            total += countPerChapter;

                            Category categoryItem = new Category();
                            categoryItem.hasChildren = false;
                            categoryItem.name = name == null ? "未知" : name;
                            categoryItem.id = chapterId;
                            categoryItem.level = 1;
                            categoryItem.count = countPerChapter;
                            items.add(categoryItem);

                            if (lastCategory != null) {
                                // Every row here has level 1, so 1 > 1 is false and hasChildren
                                // stays false.
                                lastCategory.hasChildren = 1 > lastCategory.level;
                            }
                            lastCategory = categoryItem;

                            Item selectionItem = new Item(false, adapterPosition);
                            selections.add(selectionItem);

                            ++adapterPosition;
                        }
                    }

                    if (selections.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        filterButton.setVisibility(View.INVISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        filterButton.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case 2:
                if (true) {
                    items.clear();
                    selections.clear();

                    int userId = App.profile.getId();
                    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                    ArrayList<QuestionStat> statList = new ArrayList<>();
                    // DATE() gives a yyyy-MM-dd string, and removing the dashes turns it into an
                    // eight-digit int used as the row id. That is the yyyyMMdd layout formatDate
                    // turns back into text. Days are ordered newest first.
                    Cursor c = db.rawQuery("select DATE(d) as dd,count(distinct i) from th where r=0 and s=" + userId + " group by dd order by dd desc", null);
                    while (c.moveToNext()) {
                        String title = c.getString(0);
                        int count3 = c.getInt(1);
                        int id = Integer.parseInt(title.replace("-", ""));
                        statList.add(new QuestionStat(id, title, count3));
                    }
                    c.close();

                    int adapterPosition = 0;
                    for (QuestionStat stat : statList) {
                        String name = stat.title;
                        // Each day's distinct count adds to total, and every day becomes a level-1
                        // row with its own selection entry.
                        total += stat.count;

                        Category categoryItem = new Category();
                        categoryItem.hasChildren = false;
                        categoryItem.name = name;
                        categoryItem.id = stat.id;
                        categoryItem.level = 1;
                        categoryItem.count = stat.count;
                        items.add(categoryItem);

                        if (lastCategory != null) {
                            lastCategory.hasChildren = 1 > lastCategory.level;
                        }
                        lastCategory = categoryItem;

                        Item selectionItem = new Item(false, adapterPosition);
                        selections.add(selectionItem);

                        ++adapterPosition;
                    }

                    if (selections.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        filterButton.setVisibility(View.INVISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        filterButton.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case 3:
                if (true) {
                    items.clear();
                    selections.clear();

                    int userId = App.profile.getId();
                    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                    ArrayList<QuestionStat> statList = new ArrayList<>();
                    // The left join keeps rows of ph that have no match in p. For those rows the
                    // title column is null and becomes the row name.
                    Cursor c = db.rawQuery("select ph.i,p.n,ph.a,ph.r" +
                                    " from ph left join p on ph.p=p.i where ph.a>ph.r and ph.s=" + userId + " order by ph.d desc",
                            null);

                    while (c.moveToNext()) {
                        int id = c.getInt(0);
                        String title = c.getString(1);
                        int paper = c.getInt(2);
                        int right = c.getInt(3);
                        // The row count is column a minus column r. The where clause keeps only
                        // rows where a is greater than r, so every count here is at least 1.
                        statList.add(new QuestionStat(id, title, paper - right));
                    }
                    c.close();

                    int adapterPosition = 0;
                    for (QuestionStat stat : statList) {
                        String name = stat.title;
                        total += stat.count;

                        Category categoryItem = new Category();
                        categoryItem.hasChildren = false;
                        categoryItem.name = name;
                        categoryItem.id = stat.id;
                        categoryItem.level = 1;
                        categoryItem.count = stat.count;
                        items.add(categoryItem);

                        if (lastCategory != null) {
                            lastCategory.hasChildren = 1 > lastCategory.level;
                        }
                        lastCategory = categoryItem;

                        Item selectionItem = new Item(false, adapterPosition);
                        selections.add(selectionItem);

                        ++adapterPosition;
                    }

                    if (selections.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        filterButton.setVisibility(View.INVISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        filterButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // total is set as text because passing a bare int to setText would be read as a string
        // resource id.
        scoreView.setText(String.valueOf(total));

        adapter.notifyDataSetChanged();
    }

    public static void start(Context c) {
        c.startActivity(new Intent(c, WrongActivity.class));
    }

    // 将 yyyyMMdd 形式的整数格式化为 yyyy-MM-dd
    public static String formatDate(int dateKey) {
        int year = dateKey / 10000;
        int month = dateKey / 100 % 100;
        int day = dateKey % 100;
        return String.format("%d-%02d-%02d", Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
    }

    @Override
    public void onClick(View v) {
        final WrongActivity me = this;
        switch (v.getId()) {
            case R.id.ec:
                // examType holds the grouping loaded by the last reload. Only groupings 0 and 1
                // start practice, and total is passed as the number of questions.
                if (adapter.examType < 2) {    // 按章节 或 按题型
                    ExamActivity.start(me, "错题练习", 0, -1, -1, 0, total);
                } else {
                    AppUtils.showToast(me, "不支持此模式答题");
                }
                break;
            case R.id.al:
                // Reads the grouping from the preference, not from adapter.examType. Both are set
                // together by the segment listener and reload.
                final int selection = AppUtils.getIntPrefOr("wst", 0);
                if (selection < 2) {
                    View popupView = LayoutInflater.from(this).inflate(R.layout.as, null);
                    TextView headerView = popupView.findViewById(R.id.eb);
                    View divider = popupView.findViewById(R.id.et);
                    ListView listView = popupView.findViewById(R.id.c0);

                    headerView.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);

                    headerView.setText("删除错题");
                    // The true argument makes the popup focusable, so it takes touches and the
                    // back key until dismissed.
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setOnDismissListener(new PopupDismissListener(this));

                    listView.setOnItemClickListener(new WrongItemClickListener(this));

                    ArrayList<String> statusItems = new ArrayList<>();
                    statusItems.add("不删除");
                    // Builds four auto-delete options: i=1 gives "作对1次自动删除" and i=2 to 4 add the
                    // "连续" prefix, such as "连续作对2次自动删除". With "不删除" first, the list holds 5
                    // entries, or 6 when the delete-all option is added.
                    for (int i = 1; i <= 4; i++) {
                        statusItems.add((i == 1 ? "" : "连续") + "作对"+ i + "次自动删除");
                    }
                    if (this.selections.size() > 0) {
                        statusItems.add("删除所有错题");
                    }

                    // The stored delete mode is handed to the list adapter together with the
                    // option labels.
                    int status = App.profile.getWrongDeleteMode();
                    listView.setAdapter(new StringListAdapter(this, statusItems, status));

                    AppUtils.showDimmedPopup(this, popupWindow);
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } else if (selection < 4) {
                    ConfirmDialog.create(this, StringUtil.builder("确认要删除所有")
                            .append(tabTitles[selection]).append("错题吗? 本操作不可恢复，请谨慎操作").toString(), null, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (selection == 2) {
                                DbHelper.clearWrongHistory(0);
                            } else if (selection == 3) {
                                DbHelper.clearPaperWrongs();
                            }
                            // Rebuilds the list right after the delete so the cleared grouping
                            // shows the empty view.
                            WrongActivity.refresh(me);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
                }
                break;
        }
    }

}
