package unnamed;

import android.widget.PopupWindow;

import edu.ExamActivity;

/**
 * The settings popup of the practice screen has closed.
 */
public class ExamPopupDismissListener implements PopupWindow.OnDismissListener {
    public final ExamActivity activity;

    @Override
    public void onDismiss() {
        this.activity.popup = null;
    }

    public ExamPopupDismissListener(final ExamActivity activity) {
        this.activity = activity;
    }
}
