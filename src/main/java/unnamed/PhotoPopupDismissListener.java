/*
 * When the photo popup closes, the activity's reference to it is cleared and its window returns to
 * full opacity.
 */
package unnamed;

import android.widget.PopupWindow;

import edu.ProfileActivity;

public class PhotoPopupDismissListener implements PopupWindow.OnDismissListener {
    public final ProfileActivity activity;

    @Override
    public void onDismiss() {
        this.activity.popupWindow = null;
        AppUtils.setWindowAlpha(this.activity, 1.0f);
    }

    public PhotoPopupDismissListener(final ProfileActivity activity) {
        this.activity = activity;
    }
}
