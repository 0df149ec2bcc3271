package unnamed;

import android.os.SystemClock;
import android.widget.PopupWindow;

import edu.ExamActivity;

/**
 * The pause popup has closed: the window is no longer dimmed and the timer goes on from the time
 * it showed when paused.
 */
public class TimerResumeListener implements PopupWindow.OnDismissListener {
    public final ExamActivity activity;

    @Override
    public void onDismiss() {
        this.activity.popup = null;
        AppUtils.setWindowAlpha(this.activity, 1.0f);
        this.activity.timer.setBase(SystemClock.elapsedRealtime() - this.activity.elapsedTime);
        this.activity.timer.start();
    }

    public TimerResumeListener(final ExamActivity activity) {
        this.activity = activity;
    }
}
