/*
 * Lists the paper-practice records (table ph) of the currently stored subject, newest first, and
 * lets the user reopen or delete them. loadRecords runs on every resume, so the list reflects
 * changes made on other screens. It refills records, toggles the empty state, and attaches a new
 * RecordAdapter and click listener. The delete button asks for confirmation, then clears every
 * record of that subject and reloads.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfirmDialog;
import unnamed.DbHelper;
import unnamed.PaperRecord;
import unnamed.StringUtil;

public class MyPaperActivity extends BaseActivity implements View.OnClickListener {
	public ListView listView;
	public TextView emptyView;
	public ImageButton deleteButton;

	/**
	 * Backing list read directly by RecordAdapter and the click listener; loadRecords refills it
	 * in place.
	 */
	public List<PaperRecord> records = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u);

		showTitle("我的试卷");

		listView = (ListView) findViewById(R.id.c0);
		emptyView = (TextView) findViewById(R.id.dk);
		deleteButton = (ImageButton) findViewById(R.id.al);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadRecords();
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, MyPaperActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.al:
				ConfirmDialog.create(this, "确定要删除本科目下所有试卷练习记录吗?",
					null, new ConfirmDialog.ConfirmListener() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onConfirm() {
							clearRecords(MyPaperActivity.this);
						}
					}).show();
				break;
		}
	}

	public final void loadRecords() {
		records.clear();

		int subject = App.config.getSubjectId();
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		// The left join keeps records whose paper row is missing, leaving their paper name null.
		// The date is formatted in local time as year-month-day hour:minute.
		String sql = "select ph.i,ph.s,ph.p,p.n,ph.c,ph.a,ph.r,ph.z,strftime('%Y-%m-%d %H:%M',ph.d,'localtime') from ph left join p on ph.p=p.i where ph.s="
			+ subject + " order by ph.d desc";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			PaperRecord paper = new PaperRecord();
			paper.id = cursor.getInt(0);
			// Column 1, the subject, is read but not stored.
			cursor.getInt(1);
			paper.paperId = cursor.getInt(2);
			paper.paperName = cursor.getString(3);
			paper.total = cursor.getInt(4);
			paper.answered = cursor.getInt(5);
			paper.correct = cursor.getInt(6);
			paper.score = cursor.getFloat(7);
			paper.dateText = cursor.getString(8);
			records.add(paper);
		}
		cursor.close();

		// With no records the delete button becomes INVISIBLE rather than GONE, so it keeps its
		// place in the layout.
		if (records.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText("暂无试卷练习记录");
			listView.setVisibility(View.GONE);
			deleteButton.setVisibility(View.INVISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		}

		final RecordAdapter adapterNew = new RecordAdapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
															int position, long id) {
				PaperRecord record = records.get(position);
				// A negative score marks an unfinished record, which PaperActivity resumes by
				// record id; any other score opens that record's report.
				if (record.score < 0) {
					int recordId = record.id;
					PaperActivity.launch(MyPaperActivity.this, record.paperId, recordId);
				} else {
					int recordId = record.id;
					ReportActivity.launchReport(MyPaperActivity.this, recordId);
				}
			}
		});
		listView.setAdapter(adapterNew);
	}

	/**
	 * Deletes every ph row of the stored subject, not only the listed ones, then reloads so the
	 * empty state appears.
	 */
	public static void clearRecords(MyPaperActivity activity) {
		int subject = App.config.getSubjectId();
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		db.execSQL("delete from ph where s=" + subject);

		activity.loadRecords();
	}

	public class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int i) {
			return records.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Each row is inflated once, and its text views are cached in a ViewHolder tag for
			// reuse.
			if (view == null) {
				view = LayoutInflater.from(MyPaperActivity.this).inflate(R.layout.ai,
					null);
				holder = new ViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.eb);
				holder.timeView = (TextView) view.findViewById(R.id.cx);
				holder.statView = (TextView) view.findViewById(R.id.dv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			PaperRecord record = records.get(i);
			holder.nameView.setText(record.paperName);
			holder.timeView.setText(record.dateText);
			if (record.score < 0) {
				holder.statView.setText(StringUtil.builder("共").append(record.total)
					.append("题，已答").append(record.answered)
					.append("题，未做完").toString());
			} else {
				// Finished records show wrong = answered - correct and unanswered = total -
				// answered. For example, total 50, answered 40 and correct 30 give 30 right, 10
				// wrong and 10 unanswered.
				int answered = record.answered;
				int correct = record.correct;
				int waste = record.total - answered;
				holder.statView.setText(StringUtil.builder("共").append(record.total)
					.append("题, 答对").append(correct)
					.append("题, 答错").append(answered - correct)
					.append("题, 未答").append(waste).append("题")
					.toString());
			}

			return view;
		}

		public class ViewHolder {
			public TextView nameView;
			public TextView timeView;
			public TextView statView;
		}
	}
}
