/*
 * Switches the theme each time the radio group changes. The n button picks theme 0 and any other
 * checked id picks theme 1. That theme is applied to the activity and, through
 * AppUtils.getStatusColor, sets the given view's background.
 */
package unnamed;

import android.view.View;
import android.widget.RadioGroup;

import com.beikaobaodian.jianli_8.R;

import edu.AnalysisActivity;

/**
 * Day (n) or night (o) for the analysis screen and its settings popup.
 */
public class CheckedColorListener implements RadioGroup.OnCheckedChangeListener {
    public final AnalysisActivity activity;
    public final View view;

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        final int theme = checkedId == R.id.n ? 0 : 1;
        AnalysisActivity.applyTheme(this.activity, theme);
        this.view.setBackgroundColor(AppUtils.getStatusColor(theme));
    }

    public CheckedColorListener(final AnalysisActivity activity, final View view) {
        this.activity = activity;
        this.view = view;
    }
}
