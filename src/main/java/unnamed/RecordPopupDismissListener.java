package unnamed;

import android.widget.PopupWindow;

import edu.MainActivity;

/**
 * The popup for deleting answer records has closed: the window is no longer dimmed.
 */
public class RecordPopupDismissListener implements PopupWindow.OnDismissListener {
    public final MainActivity activity;

    @Override
    public void onDismiss() {
        this.activity.popup = null;
        AppUtils.setWindowAlpha(this.activity, 1.0f);
    }

    public RecordPopupDismissListener(final MainActivity activity) {
        this.activity = activity;
    }
}
