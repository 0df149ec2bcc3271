/*
 * Shows practice statistics for the current subject from the local SQLite database. onCreate runs
 * three aggregate queries, one per category, passing each count and right total to showRate. It
 * also adds them up for a combined line. reloadRecords fills the records list that StatAdapter
 * holds as-is, and the clear action deletes history, reloads that same list and notifies the
 * adapter.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfirmDialog;
import unnamed.DbHelper;
import unnamed.StringUtil;

public class StatActivity extends BaseActivity implements View.OnClickListener {
	public StatAdapter adapter;
	public TextView clearView;
	public List<DayStat> records = new ArrayList<DayStat>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r);
		showTitle("练习统计");
		int subjectId = App.instance.getSubjectId();
		DbHelper dh = DbHelper.getInstance();
		SQLiteDatabase db = dh.getWritableDatabase();
		this.clearView = (TextView) findViewById(R.id.cz);
		clearView.setOnClickListener(this);
		TextView cat0Count = (TextView) findViewById(R.id.cd);
		TextView cat0Rate = (TextView) findViewById(R.id.ce);
		TextView cat1Count = (TextView) findViewById(R.id.cf);
		TextView cat1Rate = (TextView) findViewById(R.id.cg);
		TextView cat2Count = (TextView) findViewById(R.id.en);
		TextView cat2Rate = (TextView) findViewById(R.id.eo);
		TextView totalCount = (TextView) findViewById(R.id.ed);
		TextView totalRate = (TextView) findViewById(R.id.ee);
		int r = 0;
		int w = 0;
		int totalr = 0;
		int totalw = 0;
		String sql;
		int cat;
		// Table t keeps right and wrong sums, so w is turned into attempts: sum(r) 30 and sum(w)
		// 10 give 40 attempts and a 75% rate.
		sql = "select sum(r),sum(w) from t where s=" + subjectId;
		Cursor cr = db.rawQuery(sql, null);
		if (cr.moveToNext()) {
			r = cr.getInt(0);
			w = cr.getInt(1) + r;
			totalr += r;
			totalw += w;
		}
		cr.close();
		showRate(cat0Count, cat0Rate, r, w);
		//课程练习数据
		cat = 0;
		// Unlike t, ph keeps attempts directly in a, so no addition is needed; p.t 0 and 1 select
		// the two categories.
		sql = "select sum(ph.r),sum(ph.a) from ph left join p on ph.i=p.i where p.t="
				+ cat + " and p.s=" + subjectId;
		cr = db.rawQuery(sql, null);
		if (cr.moveToNext()) {
			r = cr.getInt(0);
			w = cr.getInt(1);
			totalr += r;
			totalw += w;
		}
		cr.close();
		showRate(cat1Count, cat1Rate, r, w);
		//考试练习数据
		cat = 1;
		sql = "select sum(ph.r),sum(ph.a) from ph left join p on ph.i=p.i where p.t="
				+ cat + " and p.s=" + subjectId;
		cr = db.rawQuery(sql, null);
		if (cr.moveToNext()) {
			r = cr.getInt(0);
			w = cr.getInt(1);
			totalr += r;
			totalw += w;
		}
		cr.close();
		showRate(cat2Count, cat2Rate, r, w);
		// Combines all three lines: 40 attempts with 30 right, 20 with 10 and 0 with 0 give 60
		// attempts, 40 right and 66%.
		showRate(totalCount, totalRate, totalr, totalw);

		reloadRecords();
		adapter = new StatAdapter(records);
		ListView lv = (ListView) findViewById(R.id.c0);
		lv.setAdapter(adapter);
	}

	/**
	 * Refills the list instance the adapter already holds, grouping th rows by calendar day with
	 * the newest first, counting answers and summing r per day. The clear link is hidden when
	 * nothing is left, with INVISIBLE keeping its space.
	 */
	public final void reloadRecords() {
		records.clear();
		int subjectId = App.instance.getSubjectId();
		DbHelper dh = DbHelper.getInstance();
		SQLiteDatabase db = dh.getWritableDatabase();
		String sql = "select DATE(d) as dd,count(1),sum(r) from th where s="
				+ subjectId + " group by dd order by dd desc";
		Cursor cr = db.rawQuery(sql, null);
		while (cr.moveToNext()) {
			String day = cr.getString(0);
			int num = cr.getInt(1);
			int right = cr.getInt(2);
			records.add(new DayStat(day, num, right));
		}
		cr.close();
		this.clearView.setVisibility(records.size() > 0 ? View.VISIBLE
				: View.INVISIBLE);
		TextView days = (TextView) findViewById(R.id.cc);
		days.setText(StringUtil.newBuilder("本科目共练习了").append(records.size())
				.append("天").toString());
	}

	public final void showRate(TextView cat0Count, TextView cat0Rate, int r, int total) {
		cat0Count.setText("答题量: " + total);
		// A zero total gives 0 instead of dividing by zero, and integer division truncates: 2
		// right of 3 shows 66%.
		int rate = total == 0 ? 0 : r * 100 / total;
		cat0Rate.setText("正确率: " + rate + "%");
	}

	public static void start(Context from) {
		Intent intent = new Intent(from, StatActivity.class);
		from.startActivity(intent);
	}

	public class StatAdapter extends BaseAdapter {
		public List<DayStat> items;

		public StatAdapter(List<DayStat> list) {
			// The list is kept by reference, so changes made by reloadRecords show up after
			// notifyDataSetChanged.
			this.items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new row is inflated only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(StatActivity.this).inflate(
						R.layout.ao, null);
				vh = new ViewHolder();
				convertView.setTag(vh);
				vh.dateView = (TextView) convertView.findViewById(R.id.dh);
				vh.countView = (TextView) convertView.findViewById(R.id.dv);
				vh.rateView = (TextView) convertView.findViewById(R.id.e5);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			DayStat holder = items.get(position);
			vh.dateView.setText(holder.date);
			vh.countView.setText(StringUtil.newBuilder("答题量: ").append(holder.count)
					.toString());
			int rate = holder.count == 0 ? 0 : holder.correct * 100
					/ holder.count;
			vh.rateView.setText("正确率: " + rate + "%");
			return convertView;
		}

		public class ViewHolder {
			public TextView dateView;
			public TextView countView;
			public TextView rateView;
		}
	}

	public class DayStat {
		public String date;
		public int count;
		public int correct;

		public DayStat(String day, int thc, int thcr) {
			this.date = day;
			this.count = thc;
			this.correct = thcr;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cz:
			ConfirmDialog.create(this, "确认要清空下面列表数据吗? 本操作不可恢复，请谨慎操作",
					null, new ConfirmDialog.ConfirmListener() {

				@Override
				public void onCancel() {

				}

				@Override
				public void onConfirm() {
					// After DbHelper.deleteHistory(-1), the per-day list is rebuilt and redrawn;
					// the category lines set in onCreate are not recalculated.
					DbHelper.deleteHistory(-1);
					if (adapter != null) {
						reloadRecords();
						adapter.notifyDataSetChanged();
					}
				}
			}).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
