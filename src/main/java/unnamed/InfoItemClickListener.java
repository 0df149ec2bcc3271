/*
 * Looks up the tapped position in the adapter and starts the web page screen with that news item's
 * url and title.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.MainActivity;
import edu.WwwActivity;

/**
 * Opens the tapped news item in the web page screen, under its title.
 */
public class InfoItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final ItemListAdapter adapter;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The item is read from this adapter, not from parent, so it must be the adapter backing
        // the tapped list and hold Info items.
        final Info info = (Info) this.adapter.getItem(position);
        WwwActivity.startWithTitle(this.activity, info.url, info.title);
    }

    public InfoItemClickListener(final MainActivity activity, final ItemListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }
}
