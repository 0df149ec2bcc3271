package unnamed;

import android.view.View;
import android.widget.RadioGroup;

import com.beikaobaodian.jianli_8.R;

import edu.PaperActivity;

public class PaperToggleListener implements RadioGroup.OnCheckedChangeListener {
    public final PaperActivity activity;
    public final View view;

    public PaperToggleListener(PaperActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Only id n selects theme 0. The background uses the same value so it matches.
        int theme = i == R.id.n ? 0 : 1;
        PaperActivity.applyTheme(this.activity, theme);
        this.view.setBackgroundColor(AppUtils.getStatusColor(theme));
    }
}
