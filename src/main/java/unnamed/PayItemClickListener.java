/*
 * Single selection over the payment items: a tap shows the badge on the tapped item, clears it on
 * all the others, and then asks the adapter to redraw.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.PayActivity;

public class PayItemClickListener implements AdapterView.OnItemClickListener {
    public final PayActivity activity;
    public final ImageItemAdapter adapter;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Walking the whole list, not just the old choice, means no record of the previous
        // selection is needed.
        for (int i = 0; i < this.activity.mDataset.size(); i++) {
            this.activity.mDataset.get(i).badgeVisible = i == position;
        }
        this.adapter.notifyDataSetChanged();
    }

    public PayItemClickListener(final PayActivity activity, final ImageItemAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }
}
