/*
 * When the profile screen's gender popup closes, clears the activity's popup reference and sets
 * the window alpha back to 1, fully opaque.
 */
package unnamed;

import android.widget.PopupWindow;

import edu.ProfileActivity;

public class GenderPopupDismissListener implements PopupWindow.OnDismissListener {
    public final ProfileActivity activity;

    @Override
    public void onDismiss() {
        this.activity.popupWindow = null;
        AppUtils.setWindowAlpha(this.activity, 1.0f);
    }

    public GenderPopupDismissListener(final ProfileActivity activity) {
        this.activity = activity;
    }
}
