package unnamed;

import android.widget.PopupWindow;

import edu.ExamActivity;

/**
 * The settings popup of the practice screen has closed.
 */
public class PopupDismissListener2 implements PopupWindow.OnDismissListener {
    public final ExamActivity activity;

    @Override
    public void onDismiss() {
        this.activity.popup = null;
    }

    public PopupDismissListener2(final ExamActivity activity) {
        this.activity = activity;
    }
}
