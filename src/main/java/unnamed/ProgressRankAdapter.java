/*
 * Lists subjects as a numbered ranking, each row with an arc showing item.correct out of
 * item.total, and highlights the row whose id equals selected. The constructor reads the stats
 * database once, so later changes to it show only in a newly built adapter.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import edu.ArcView;

import java.util.ArrayList;
import java.util.List;

public class ProgressRankAdapter extends BaseAdapter {

	public class RankViewHolder {
		public TextView title;
		public ArcView progress;
	}

	public Context context;
	public List<RankItem> items = new ArrayList<>();
	public int selected;
	public int selectedColor;

	public ProgressRankAdapter(Context context, List<Subject> subjects, int selected) {
		this.context = context;
		this.selected = selected;
		selectedColor = context.getResources().getColor(R.color.c);
		SQLiteDatabase db = DbHelper.statsInstance().getWritableDatabase();
		SparseIntArray correct = new SparseIntArray();
		int s;
		int r;
		// Counts, per subject s, the rows where r + w is above 0 and e is above 1000000; the local
		// r then holds that count, not column r.
		Cursor cursor = db.rawQuery(
				"select s,count(0) from t where (r+w)>0 and e>1000000 group by s", null);
		while (cursor.moveToNext()) {
			s = cursor.getInt(0);
			r = cursor.getInt(1);
			if (r > 0) {
				correct.put(s, r);
			}
		}
		cursor.close();
		for (Subject subject : subjects) {
			RankItem item = new RankItem(subject);
			// Subjects with no matching rows get 0, the SparseIntArray default.
			item.correct = correct.get(item.id);
			items.add(item);
		}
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

		RankViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.al, null);
			holder = new RankViewHolder();
			holder.title = (TextView) convertView.findViewById(android.R.id.text1);
			holder.progress = (ArcView) convertView.findViewById(android.R.id.checkbox);
			// showProgress is set only when a view is inflated; recycled views keep it.
			holder.progress.showProgress = true;
			holder.progress.invalidate();
			convertView.setTag(holder);

		} else {
			holder = (RankViewHolder) convertView.getTag();
		}

		RankItem item = items.get(position);
		String text = (position + 1) + ". " + item.name;
		holder.title.setText(text);
		holder.progress.setProgress(item.correct, item.total);
		// selected is compared with the subject id, not with the row position.
		if (selected == item.id) {
			holder.title.setTextColor(selectedColor);
		} else {
			holder.title.setTextColor(context.getResources().getColor(R.color.n));
		}
		return convertView;
	}

}
