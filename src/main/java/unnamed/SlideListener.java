package unnamed;

import edu.App;
import edu.ExamActivity;
import edu.RangeSliderView;

/**
 * Sets the font size step of the practice screen, stores it and resizes the loaded pages.
 */
public class SlideListener implements RangeSliderView.OnSlideListener {
    public final ExamActivity activity;

    @Override
    public void onSlide(final int index) {
        App.settings.fontSizeLevel = index;
        AppUtils.putIntPref("fs", index);
        for (int i = 0; i < this.activity.pager.views.size(); i++) {
            ExamActivity.setTextSizeRecursive(this.activity.pager.views.get(i), AppUtils.getFontSize(index));
        }
    }

    public SlideListener(final ExamActivity activity) {
        this.activity = activity;
    }
}
