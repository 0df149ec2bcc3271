/*
 * Builds a random practice paper when the button is tapped. It picks up to 20 question ids of the
 * current subject from table t and stores them as a JSON-style string in a new row of table ph. It
 * then opens ExamActivity on that row.
 */
package edu;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.beikaobaodian.jianli_8.R;

import unnamed.DbHelper;

public class PaperGActivity
    extends BaseActivity
    implements View.OnClickListener {

    public static void start(Context c) {
        c.startActivity(new Intent(c, PaperGActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i);
        this.showTitle("智能组卷");

        Button button = (Button)this.findViewById(R.id.j);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.j) {
            int subjectId = App.instance.getSubjectId();

            SQLiteDatabase db = DbHelper.instance().getWritableDatabase();

            StringBuilder builder = new StringBuilder();

            // SQLite's random() ordering with limit 20 returns at most 20 distinct rows. Fewer are
            // returned if the subject has fewer questions.
            String sql = "select i from t where s=" + subjectId;
            sql += " order by random() limit 20";

            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int questionId = cursor.getInt(0);
                if (builder.length() != 0) {
                    builder.append(",");
                }
                builder.append(questionId);
            }
            // The number of rows actually read, from 0 to 20, passed to ExamActivity as the
            // question count.
            int count = cursor.getCount();
            cursor.close();

            // The picked ids are kept as a record of wrong answers (no subject, so no list shows it),
            // which the practice screen's paper-record list (3) loads.
            ContentValues values = new ContentValues();
            // Turns the comma list into objects. For example, ids 12,40 become
            // [{"b":2,"a":12},{"b":2,"a":40}].
            values.put("m", "[{\"b\":2,\"a\":" + builder.toString().replace(",", "},{\"b\":2,\"a\":") + "}]");
            // The new row id returned by insert, narrowed to int, tells ExamActivity which ph row
            // to load.
            ExamActivity.start(this, "智能组卷", (int) db.insert("ph", null, values), -1, 3, 0, count);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
