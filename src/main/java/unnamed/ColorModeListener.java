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
        int colorMode;
        int checkedColor = 1;
        if (checkedId == R.id.n) {
            colorMode = checkedColor - 1;
        } else {
            colorMode = checkedColor;
        }
        ExamActivity.applyTheme(this.activity, colorMode);
        this.background.setBackgroundColor(AppUtils.getStatusColor(colorMode));
    }
}
