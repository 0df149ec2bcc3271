/*
 * Stores the exam mode chosen in a radio group in the app-wide instance and under preference key
 * "em": 0 for R.id.l, 1 otherwise. It then refreshes the activity's list so the rows re-render
 * with the new mode.
 */
package unnamed;

import android.widget.RadioGroup;

import com.beikaobaodian.jianli_8.R;

import edu.App;
import edu.ExamActivity;

public class ExamModeListener implements RadioGroup.OnCheckedChangeListener {

    public final ExamActivity activity;

    public ExamModeListener(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int mode;
        if (checkedId == R.id.l) {
            mode = 0;
        } else {
            mode = 1;
        }
        App.instance.examMode = mode;
        AppUtils.putIntPref("em", mode);
        this.activity.adapter.notifyDataSetChanged();
    }
}
