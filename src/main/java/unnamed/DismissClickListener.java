/*
 * Closes the analysis screen's popup window on a click and then clears the activity's reference to
 * it, so the activity no longer sees a popup as open.
 */
package unnamed;

import android.view.View;

import edu.AnalysisActivity;

/**
 * Closes the analysis answer sheet.
 */
public class DismissClickListener implements View.OnClickListener {
    public final AnalysisActivity activity;

    @Override
    public void onClick(final View view) {
        this.activity.popupWindow.dismiss();
        this.activity.popupWindow = null;
    }

    public DismissClickListener(final AnalysisActivity activity) {
        this.activity = activity;
    }
}
