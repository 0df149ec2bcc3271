/*
 * Dismisses the practice screen's popup and clears its field on the activity, so popup must be
 * non-null when this runs.
 */
package unnamed;

import android.view.View;

import edu.ExamActivity;

/**
 * Closes the answer sheet of the practice screen.
 */
public class CloseListener implements View.OnClickListener {
    public final ExamActivity activity;

    @Override
    public void onClick(final View view) {
        this.activity.popup.dismiss();
        this.activity.popup = null;
    }

    public CloseListener(final ExamActivity activity) {
        this.activity = activity;
    }
}
