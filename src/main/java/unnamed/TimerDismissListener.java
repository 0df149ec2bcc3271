package unnamed;

import android.os.SystemClock;
import android.widget.PopupWindow;

import edu.PaperActivity;

/**
 * When the pause popup closes, the window is lit again and the timer goes on from the time it
 * had counted.
 */
public class TimerDismissListener implements PopupWindow.OnDismissListener {
    public final PaperActivity activity;

    @Override
    public void onDismiss() {
        AppUtils.setWindowAlpha(this.activity, 1f);
        this.activity.popup = null;
        this.activity.timer.setBase(SystemClock.elapsedRealtime() - this.activity.elapsedTime);
        this.activity.timer.start();
    }

    public TimerDismissListener(final PaperActivity activity) {
        this.activity = activity;
    }
}
