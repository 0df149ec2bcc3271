package unnamed;

import android.widget.PopupWindow;

import edu.PaperActivity;

/**
 * Forgets the settings popup once it closes, so onResume restarts the timer again.
 */
public class PaperPopupDismissListener implements PopupWindow.OnDismissListener {
    public final PaperActivity activity;

    @Override
    public void onDismiss() {
        this.activity.popup = null;
    }

    public PaperPopupDismissListener(final PaperActivity activity) {
        this.activity = activity;
    }
}
