/*
 * Restores the activity window to full alpha when its popup closes.
 */
package unnamed;

import android.widget.PopupWindow;

import edu.AboutActivity;

public class AboutPopupDismissListener implements PopupWindow.OnDismissListener {
    public final AboutActivity activity;

    @Override
    public void onDismiss() {
        AppUtils.setWindowAlpha(this.activity, 1.0f);
    }

    public AboutPopupDismissListener(final AboutActivity activity) {
        this.activity = activity;
    }
}
