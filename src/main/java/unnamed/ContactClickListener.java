/*
 * Opens the feedback screen when the bound view on the about screen is tapped, using the activity
 * only as launch context.
 */
package unnamed;

import android.view.View;

import edu.AboutActivity;
import edu.FeedbackActivity;

public class ContactClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    @Override
    public void onClick(final View view) {
        FeedbackActivity.start(this.activity);
    }

    public ContactClickListener(final AboutActivity activity) {
        this.activity = activity;
    }
}
