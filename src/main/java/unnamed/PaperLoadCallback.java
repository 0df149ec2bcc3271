/*
 * Closes the loading dialog and parses the paper; a bad answer or a null question list ends with a
 * toast. Otherwise each question gets its saved answer by id, and one query on table t fills in
 * its flag and note. Only then is the paper handed to the activity and the pager set up at the
 * saved position.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import edu.PaperActivity;

import java.io.IOException;

/**
 * Receives the questions of a paper (key "49bf7bee2f81cd90"), puts back the answers of a saved
 * attempt and the marks and notes of table t, and shows the pages.
 */
public class PaperLoadCallback extends ResponseCallback {
    public final PaperActivity activity;
    public final SQLiteDatabase db;
    public final SparseArray<String> historyAnswers;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        this.activity.loadingDialog.dismissSafely();
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onResponse(final String s) {
        this.activity.loadingDialog.dismiss();
        final ExamPaper paper = JsonUtil.fromJson(s, ExamPaper.class);
        if (paper == null || paper.getResult() != 0 || paper.l == null) {
            AppUtils.showToast(this.activity, paper != null ? paper.getMessage() : "未知错误");
            return;
        }
        // Questions are indexed by id so that cursor rows, which can come back in any order, find
        // their question.
        final SparseArray<Question> byId = new SparseArray<Question>();
        final StringBuilder marks = new StringBuilder();
        final String[] ids = new String[paper.l.size()];
        for (int i = 0; i < ids.length; i++) {
            final Question question = paper.l.get(i);
            // A question with no saved attempt gets null here, which means unanswered.
            question.ua = this.historyAnswers.get(question.i);
            byId.put(question.i, question);
            ids[i] = String.valueOf(question.i);
            // One placeholder per id: for three questions, marks becomes "?,?,?" and ids holds the
            // three ids as strings for binding.
            marks.append(i == 0 ? "?" : ",?");
        }
        final Cursor cursor = this.db.rawQuery("select i,f,n from t where i in (" + marks + ")", ids);
        while (cursor.moveToNext()) {
            final Question question = byId.get(cursor.getInt(0));
            // Column f is stored as an int, and only the value 1 counts as set.
            question.uf = cursor.getInt(1) == 1;
            question.un = cursor.getString(2);
        }
        cursor.close();
        this.activity.paper = paper;
        this.activity.pager.setAdapter(this.activity.adapter, this.activity.savedPosition);
    }

    public PaperLoadCallback(final PaperActivity activity, final SQLiteDatabase db, final SparseArray<String> historyAnswers) {
        this.activity = activity;
        this.db = db;
        this.historyAnswers = historyAnswers;
    }
}
