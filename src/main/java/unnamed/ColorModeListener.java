/*
 * Turns a radio-group selection into a color mode and applies it to both the exam screen and a
 * background view.
 */
package unnamed;

import android.view.View;
import android.widget.RadioGroup;

import com.beikaobaodian.jianli_8.R;

import edu.ExamActivity;

public class ColorModeListener implements RadioGroup.OnCheckedChangeListener {

    public final ExamActivity activity;
    public final View background;

    public ColorModeListener(ExamActivity activity, View background) {
        this.activity = activity;
        this.background = background;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // R.id.n selects mode 0; every other checked id selects mode 1, including -1 when the
        // group is cleared.
        int colorMode;
        if (checkedId == R.id.n) {
            colorMode = 0;
        } else {
            colorMode = 1;
        }
        ExamActivity.applyTheme(this.activity, colorMode);
        this.background.setBackgroundColor(AppUtils.getStatusColor(colorMode));
    }
}
