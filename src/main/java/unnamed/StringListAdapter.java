/*
 * Shows a list of strings with one selected row, drawn in R.color.c with its check image visible;
 * every other row uses R.color.n and hides the check. Rows are recycled through the TextViewHolder
 * stored as the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.Arrays;
import java.util.List;

public class StringListAdapter extends BaseAdapter {

	public final Context context;
	public List<String> items;
	public int selected;
	public int selectedColor;

	public StringListAdapter(Context context, List<String> items, int selected) {
		this.context = context;
		this.items = items;
		this.selected = selected;
		selectedColor = context.getResources().getColor(R.color.c);
	}

	public StringListAdapter(Context context, String[] items, int selected) {
		this.context = context;
		// Arrays.asList wraps the array without copying, so the list has a fixed size and writes
		// to the array show through.
		this.items = Arrays.asList(items);
		this.selected = selected;
		selectedColor = context.getResources().getColor(R.color.c);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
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

		TextViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.am, null);
			holder = new TextViewHolder();
			holder.text = (TextView) convertView.findViewById(android.R.id.text1);
			holder.checkBox = (ImageView) convertView.findViewById(android.R.id.checkbox);
			convertView.setTag(holder);

		} else {
			holder = (TextViewHolder) convertView.getTag();
		}
		String item = items.get(position);
		holder.text.setText(item);
		// selected is a position here, so -1 or any value out of range highlights nothing.
		if (selected == position) {
			holder.text.setTextColor(selectedColor);
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.text.setTextColor(context.getResources().getColor(R.color.n));
			holder.checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class TextViewHolder {
		public TextView text;
		public ImageView checkBox;
	}

}
