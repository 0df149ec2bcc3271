/*
 * Shows the current subject's notes grouped by chapter, read from the local SQLite database, and
 * lets the user erase them. loadNotes counts the noted rows of table t per chapter and looks up
 * chapter names in table n. It builds a flat Category list plus CategoryItem entries for the
 * top-level chapters, and hands both to a new CountListAdapter. It runs on every onResume and
 * again after clearNotes. The delete button opens a confirm dialog whose confirm path calls
 * clearNotes. reportQuestion is a separate static helper that posts a user's message about one
 * question to the server.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppUtils;
import unnamed.Call;
import unnamed.Callback;
import unnamed.Category;
import unnamed.CategoryItem;
import unnamed.ConfirmDialog;
import unnamed.CountListAdapter;
import unnamed.DbHelper;
import unnamed.HttpClient;
import unnamed.ItemList;
import unnamed.StringUtil;

public class NoteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sets column n to null on every row of table t for the current subject, then reloads the
     * screen. After the reload, loadNotes finds no noted rows and shows the empty text.
     */
    public static void clearNotes(NoteActivity activity) {
        int subjectId = App.instance.getSubjectId();
        SQLiteDatabase db = DbHelper.instance().getWritableDatabase();
        String sql = "update t set n=null where s=" + subjectId;
        db.execSQL(sql);
        activity.loadNotes();
    }

    public static void reportQuestion(Context context,
                                      int questionId, String message) {

        // A null or empty message returns here, before any parameters are built or any request is
        // sent.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        int subjectId = App.instance.getSubjectId();
        String agent = FeedbackActivity.buildUserAgent(context);

        // Holds the user fields added by StringUtil.addUserParams, the token, the category,
        // subject and question ids, the message text and the user-agent string from
        // FeedbackActivity.
        HashMap<String, Object> params = new HashMap<String, Object>();
        StringUtil.addUserParams(App.instance, params, "u");
        params.put("at", App.instance.getAccessToken());
        params.put("c", App.instance.getCategoryId());
        params.put("s", subjectId);
        params.put("q", questionId);
        params.put("m", message);
        params.put("d", agent);

        HttpClient.instance().post("https://api.quizapp.example/ee337ff6e89cd6be", params, new Callback() {
            // A successful reply is ignored. Only a failure gives the user feedback.
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.showNetworkError(null);
            }
        });
    }

    public static void start(Context c) {
        c.startActivity(new Intent(c, NoteActivity.class));
    }

    public ListView noteList;
    public TextView emptyView;
    public ImageButton deleteButton;
    /**
     * subjects holds one Category per noted chapter, in ascending id order. noteItems points into
     * it by position, for top-level entries only.
     */
    public List<Category> subjects = new ArrayList<Category>();
    public ItemList<CategoryItem> noteItems = new ItemList<CategoryItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u);
        this.showTitle("我的笔记");
        this.noteList = (ListView) this.findViewById(R.id.c0);
        this.emptyView = (TextView) this.findViewById(R.id.dk);

        this.deleteButton = (ImageButton) this.findViewById(R.id.al);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Reloading here means notes added or removed on other screens appear when the user comes
     * back.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.loadNotes();
    }

    /**
     * Clears both lists first so repeated calls rebuild from scratch rather than append.
     */
    public final void loadNotes() {
        subjects.clear();
        noteItems.clear();

        int subjectId = App.instance.getSubjectId();

        SQLiteDatabase db = DbHelper.instance().getWritableDatabase();

        SparseIntArray notedQuestions = new SparseIntArray();

        String sql;
        {
            // Yields one row per chapter id e, with its number of rows whose note n is set. For
            // example, two noted questions in chapter 7 give (7, 2).
            sql = "select e,count(1) from t where n is not null";
            sql += " and s=" + subjectId;
            sql += " group by e order by e ASC";

            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int chapterId = cursor.getInt(0);
                int questionCount = cursor.getInt(1);
                notedQuestions.put(chapterId, questionCount);
                // Ids above 10000 are also handed, with their count and the same sparse array, to
                // MainActivity.addToBuckets. Any keys it adds there are walked by the loop below
                // as well.
                if (chapterId > 10000) {
                    MainActivity.addToBuckets(chapterId, questionCount, notedQuestions);
                }
            }
            cursor.close();
        }

        SparseArray<String> chapterNames = new SparseArray<String>();
        // Id 0 gets a fixed label unless table n has its own row for 0, which overwrites it. Ids
        // with no name stay null and are shown with a null name.
        chapterNames.put(0, "未分类");
        sql = "select e,n from n where l>0 and s=" + subjectId;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int chapterId = cursor.getInt(0);
            String chapterName = cursor.getString(1);
            chapterNames.put(chapterId, chapterName);
        }
        cursor.close();

        Category previousCategory = null;
        int previousIndex = 0;
        int size = notedQuestions.size();
        // SparseIntArray keeps its keys sorted, so chapters are walked in ascending id order,
        // which the parent/child marking depends on.
        for (int i = 0; i < size; i++) {
            int chapterId = notedQuestions.keyAt(i);
            int questionCount = notedQuestions.valueAt(i);
            String chapterName = chapterNames.get(chapterId);

            // Ids below 1000000 are always top level. For larger ids the depth comes from
            // AppUtils.getScaleIndex.
            int level = chapterId < 1000000
                    ? 1 : AppUtils.getScaleIndex(chapterId);

            Category chapter = new Category();
            chapter.hasChildren = false;
            chapter.name = chapterName;
            chapter.id = chapterId;
            chapter.level = level;
            chapter.count = questionCount;

            subjects.add(chapter);

            // the previous entry is marked when this one lies deeper
            if (previousCategory != null) {
                previousCategory.hasChildren = (level > previousCategory.level);
            }

            // Only level-1 entries get a CategoryItem, holding their index in subjects. For
            // example, ids 3 and 7, both level 1, give items at indexes 0 and 1.
            if (level == 1) {
                CategoryItem item = new CategoryItem(false, previousIndex);
                noteItems.add(item);
            }

            previousCategory = chapter;
            previousIndex += 1;
        }

        // Emptiness is judged by noteItems, not subjects. If no noted chapter is level 1, the
        // empty text shows even when subjects has entries.
        if (noteItems.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyView.setText("暂无笔记");
            this.noteList.setVisibility(View.GONE);

            this.deleteButton.setVisibility(View.INVISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.noteList.setVisibility(View.VISIBLE);

            this.deleteButton.setVisibility(View.VISIBLE);
        }

        // A new adapter is created on each load rather than updating an old one.
        CountListAdapter adapter = new CountListAdapter(
                this.noteList, this, subjects, noteItems, false);

        this.noteList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // The dialog deletes nothing by itself. Only onConfirm calls clearNotes, and cancelling
        // does nothing.
        if (viewId == R.id.al) {
            ConfirmDialog dlg = ConfirmDialog.create(
                    this, "确定要删除本科目下所有笔记吗?",
                    null, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            NoteActivity.clearNotes(NoteActivity.this);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            dlg.show();
        }
    }
}
