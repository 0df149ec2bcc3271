package unnamed;

import edu.App;
import edu.PaperActivity;
import edu.ExamActivity;
import edu.RangeSliderView;

/**
 * Keeps the chosen font size (pref "fs") and applies it to the pages already made.
 */
public class FontSizeSlideListener implements RangeSliderView.OnSlideListener {
    public final PaperActivity activity;

    @Override
    public void onSlide(final int index) {
        App.instance.fontSizeLevel = index;
        AppUtils.putIntPref("fs", index);
        for (int i = 0; i < this.activity.pager.views.size(); i++) {
            ExamActivity.setTextSizeRecursive(this.activity.pager.views.get(i), AppUtils.getFontSize(index));
        }
    }

    public FontSizeSlideListener(final PaperActivity activity) {
        this.activity = activity;
    }
}
