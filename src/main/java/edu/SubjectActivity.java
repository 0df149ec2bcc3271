/*
 * Lists the subjects whose l is 0, ordered by o, with the current subject id passed to
 * ProgressRankAdapter for the current selection, while SubjectClickListener handles a choice.
 * Pressing back returns RESULT_CANCELED with an "rs" extra of 0.
 */
package edu;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import com.beikaobaodian.jianli_8.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DbHelper;
import unnamed.ProgressRankAdapter;
import unnamed.Subject;
import unnamed.SubjectClickListener;

public class SubjectActivity extends BaseActivity {

	public List<Subject> subjects = new ArrayList<Subject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s);
		showTitle("切换科目");
		int selectId = App.instance.getSubjectId();
		DbHelper dbh = DbHelper.getInstance();
		SQLiteDatabase db = dbh.getWritableDatabase();
		String sql = "select s,n,t from n where l=0 order by o asc";
		Cursor cr = db.rawQuery(sql, null);
		while (cr.moveToNext()) {
			int id = cr.getInt(0);
			String name = cr.getString(1);
			int type = cr.getInt(2);
			Subject subject = new Subject(id, name, type);
			subjects.add(subject);
		}
		cr.close();
		ProgressRankAdapter courseAdapter = new ProgressRankAdapter(this,
				subjects, selectId);
		ListView listView = (ListView) findViewById(R.id.c0);
		SubjectClickListener listener = new SubjectClickListener(this);
		listView.setOnItemClickListener(listener);
		listView.setAdapter(courseAdapter);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behavior so the caller gets RESULT_CANCELED along with an "rs"
		// extra set to 0.
		Intent data = new Intent();
		data.putExtra("rs", 0);
		setResult(RESULT_CANCELED, data);
		finish();
	}

}
