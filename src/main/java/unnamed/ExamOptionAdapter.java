/*
 * Backs a sectioned grid of answer markers. results holds one state per question, and getView
 * styles an OptionButton from it: 0 normal, 1 right, anything else wrong. titles and counts
 * describe the section headers served through GroupedSource. The three constructors fill these
 * lists from an answer map over a question list, from an exam paper whose type-0 entries act as
 * headers, or from a ready result list under a single title.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import edu.OptionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出所有答案 主要是显示对错
 *
 */
public class ExamOptionAdapter extends BaseAdapter implements GroupedSource {

	public LayoutInflater inflater;
	public List<Integer> results;
	// counts 和titles 首标题用的
	public List<Integer> counts;
	public List<String> titles;

	public ExamOptionAdapter(Context context, SparseIntArray answerMap, List<Question> questions, List<String> titles,
			List<Integer> counts) {
		inflater = LayoutInflater.from(context);
		results = new ArrayList<>();
		this.titles = titles;
		this.counts = counts;
		for (Question question : questions) {
			// SparseIntArray.get returns 0 for a missing id, so questions without an entry show as
			// normal.
			int r = answerMap.get(question.i);
			results.add(r);
		}
	}

	public ExamOptionAdapter(Context context, ExamPaper exam, SparseArray<AnswerRecord> answerMap) {
		inflater = LayoutInflater.from(context);
		results = new ArrayList<>();
		titles = new ArrayList<>();
		counts = new ArrayList<>();
		// c counts the questions in the current section and is flushed into counts when the next
		// header arrives. For headers A and B, with q1 and q2 under A and q3 under B, titles is
		// [A, B] and counts is [2, 1]. Questions before the first header are not flushed when that
		// header arrives, so they add to the first section's count.
		int c = 0;
		for(Question question : exam.l){
			if(question.t == 0){
				if(titles.size()>0){
					counts.add(c);
					c = 0;
				}
				titles.add(question.q);
				continue;
			}
			AnswerRecord rr = answerMap.get(question.i);
			int r = rr == null ? 0 : rr.b;
			results.add(r);
			c++;
		}
		// The last section is flushed after the loop; with no headers at all, counts holds one
		// entry while titles is empty.
		counts.add(c);
	}

	public ExamOptionAdapter(Context context, List<Integer> results, String des) {
		inflater = LayoutInflater.from(context);
		this.results = results;
		titles = new ArrayList<>();
		counts = new ArrayList<>();
		titles.add(des);
		counts.add(results.size());
	}

	@Override
	public int getCount() {
		return results == null ? 0 : results.size();
	}

	@Override
	public Object getItem(int position) {
		return results == null ? null : results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionHolder optionHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.a4, null);

			optionHolder = new OptionHolder();
			optionHolder.button = (OptionButton) convertView.findViewById(R.id.u);
			// The type is set only when a view is inflated; recycled views keep it.
			optionHolder.button.setType(-1);
			convertView.setTag(optionHolder);

		} else {
			optionHolder = (OptionHolder) convertView.getTag();
		}
		optionHolder.button.setIndex(position);
		int r = results.get(position);
		if (r == 0) {
			optionHolder.button.setNormal();
		} else if (r == 1) {
			optionHolder.button.setRight();
		} else {
			optionHolder.button.setWrong();
		}

		optionHolder.button.requestLayout();
		optionHolder.button.invalidate();
		return convertView;
	}

	@Override
	public int getSectionCount() {
		return titles.size();
	}

	@Override
	public int getSectionIndex(int position) {
		// Returns the number of items in section position rather than an index, and 0 past the
		// last section.
		return position >= counts.size() ? 0 : counts.get(position);
	}

	@Override
	public View getSectionView(int position, View convertView, ViewGroup parent) {
		TextHolder holder;
		if (convertView == null) {
			holder = new TextHolder();
			convertView = inflater.inflate(R.layout.a3, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.ai);
			convertView.setTag(holder);
		} else {
			holder = (TextHolder) convertView.getTag();
		}
		String title = titles.get(position);
		holder.text.setText(title);
		return convertView;
	}

	public class OptionHolder {
		public OptionButton button;
	}

	public class TextHolder {
		public TextView text;
	}

}
