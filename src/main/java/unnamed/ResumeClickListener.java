package unnamed;

import android.view.View;

import edu.ExamActivity;

/**
 * A tap on the pause popup closes it, which resumes the timer.
 */
public class ResumeClickListener implements View.OnClickListener {
    public final ExamActivity activity;

    @Override
    public void onClick(final View view) {
        this.activity.popup.dismiss();
    }

    public ResumeClickListener(final ExamActivity activity) {
        this.activity = activity;
    }
}
