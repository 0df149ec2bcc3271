package unnamed;

import android.widget.CompoundButton;

import edu.App;
import edu.ExamActivity;

/**
 * Turns auto-next (on to the next question after a right answer) on or off, and stores it.
 */
public class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ExamActivity activity;

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean checked) {
        App.settings.autoNext = checked ? 1 : 0;
        AppUtils.putIntPref("an", App.settings.autoNext);
    }

    public SwitchCheckListener(final ExamActivity activity) {
        this.activity = activity;
    }
}
