/*
 * Turns the paper-mode radio choice into a mode number, saves it on the activity and under the
 * "pm" preference, then redraws the list.
 */
package unnamed;

import android.widget.RadioGroup;

import com.beikaobaodian.jianli_8.R;

import edu.PaperActivity;

public class PaperModeListener implements RadioGroup.OnCheckedChangeListener {
    public final PaperActivity activity;

    public PaperModeListener(PaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        int mode;
        if (i == R.id.k) {
            mode = 0;
        } else if (i == R.id.l) {
            mode = 1;
        } else {
            // Any other checked id falls to mode 2, including -1 when the group is cleared.
            mode = 2;
        }
        this.activity.mode = mode;
        AppUtils.putIntPref("pm", this.activity.mode);
        this.activity.adapter.notifyDataSetChanged();
    }
}
