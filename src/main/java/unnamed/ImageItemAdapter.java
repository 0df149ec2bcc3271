/*
 * Renders a list of ImageItem rows, each with an icon, a title, an optional badge and a divider,
 * and reuses inflated rows through the ItemViewHolder stored as the view tag. The badge flag
 * drives two things: the badge's visibility and the divider's colour.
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

import java.util.List;

/**
 * 带有图标、角标、文本和分割线的适配器 Adapter
 *
 */
public class ImageItemAdapter extends BaseAdapter {

	public Context context;
	public List<ImageItem> items;

	public ImageItemAdapter(Context context, List<ImageItem> items) {
		this.context = context;
		this.items = items;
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
		ItemViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ak,
					null);
			holder = new ItemViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.av);
			holder.title = (TextView) convertView.findViewById(R.id.eb);
			holder.badge = (ImageView) convertView.findViewById(R.id.aw);
			holder.divider = convertView.findViewById(R.id.et);
			convertView.setTag(holder);

		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		ImageItem item = items.get(position);
		holder.icon.setImageResource(item.iconRes);
		holder.title.setText(item.text);
		holder.badge.setVisibility(item.badgeVisible ? View.VISIBLE : View.GONE);
		// A visible badge switches the divider to R.color.c and every other row uses R.color.m, so
		// a recycled row never keeps its previous colour.
		holder.divider.setBackgroundResource(item.badgeVisible ? R.color.c
				: R.color.m);
		return convertView;
	}

	public class ItemViewHolder {
		public ImageView icon;
		public TextView title;
		public ImageView badge;
		public View divider;
	}

}
