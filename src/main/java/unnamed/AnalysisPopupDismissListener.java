/*
 * Clears the activity's popupWindow field whenever the popup is dismissed, by any route, so the
 * field no longer refers to a closed popup.
 */
package unnamed;

import android.widget.PopupWindow;

import edu.AnalysisActivity;

/**
 * Forgets the analysis settings popup once it closes.
 */
public class AnalysisPopupDismissListener implements PopupWindow.OnDismissListener {
    public final AnalysisActivity activity;

    @Override
    public void onDismiss() {
        this.activity.popupWindow = null;
    }

    public AnalysisPopupDismissListener(final AnalysisActivity activity) {
        this.activity = activity;
    }
}
