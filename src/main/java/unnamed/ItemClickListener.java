/*
 * A row tap handler that only hides the activity's soft keyboard; the tapped position, view and id
 * are ignored, so a tap on any row ends typing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.FeedbackActivity;

public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final FeedbackActivity activity;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        FeedbackActivity.hideKeyboardFor(this.activity);
    }

    public ItemClickListener(final FeedbackActivity activity) {
        this.activity = activity;
    }
}
