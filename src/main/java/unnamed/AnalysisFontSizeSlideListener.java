package unnamed;

import edu.App;
import edu.AnalysisActivity;
import edu.ExamActivity;
import edu.RangeSliderView;

/**
 * Keeps the chosen font size (pref "fs") and applies it to the pages already made.
 */
public class AnalysisFontSizeSlideListener implements RangeSliderView.OnSlideListener {
    public final AnalysisActivity activity;

    @Override
    public void onSlide(final int index) {
        App.instance.fontSizeLevel = index;
        AppUtils.putIntPref("fs", index);
        for (int i = 0; i < this.activity.viewPager.views.size(); i++) {
            ExamActivity.setTextSizeRecursive(this.activity.viewPager.views.get(i), AppUtils.getFontSize(index));
        }
    }

    public AnalysisFontSizeSlideListener(final AnalysisActivity activity) {
        this.activity = activity;
    }
}
