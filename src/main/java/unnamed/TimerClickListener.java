package unnamed;

import android.view.View;

import edu.PaperActivity;

/**
 * A tap on the pause popup closes it; TimerDismissListener then resumes the timer.
 */
public class TimerClickListener implements View.OnClickListener {
    public final PaperActivity activity;

    @Override
    public void onClick(final View view) {
        this.activity.popup.dismiss();
    }

    public TimerClickListener(final PaperActivity activity) {
        this.activity = activity;
    }
}
