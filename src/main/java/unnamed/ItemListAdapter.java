/*
 * Feeds a ListView from the list of Info items it is given, showing each item's title in the
 * platform's one-line row layout.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The news list: one title per row.
 */
public class ItemListAdapter extends BaseAdapter {
    public final Context context;
    public final List<Info> items;

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids change when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Recycled rows skip inflation, but the title is still set below because a reused row
        // keeps the previous item's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(this.items.get(position).title);
        return convertView;
    }

    public ItemListAdapter(final Context context, final List<Info> items) {
        this.context = context;
        // The list is kept by reference, so after changing it the caller must call
        // notifyDataSetChanged.
        this.items = items;
    }
}
