/*
 * When WrongActivity's popup closes, clears the activity's reference to it and sets the window
 * alpha back to 1.0.
 */
package unnamed;

import android.widget.PopupWindow;

import edu.WrongActivity;

public class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final WrongActivity activity;

    public PopupDismissListener(final WrongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        this.activity.popupWindow = null;
        AppUtils.setWindowAlpha(this.activity, 1.0f);
    }
}
