/*
 * Keeps the analysis screen's header in step with the pager: each page selection rewrites the
 * position text and picks the favourite icon from that question's flag.
 */
package unnamed;

import android.view.View;

import com.beikaobaodian.jianli_8.R;

import edu.AnalysisActivity;
import edu.ViewPager;

public class AnalysisPageChangeListener implements ViewPager.OnPageSelectedListener {
    public final AnalysisActivity activity;

    public AnalysisPageChangeListener(AnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(View view, int i) {
        // The page index is zero-based, so page 0 of 10 shows as 1 of 10.
        AppUtils.setTwoLineText(this.activity.answerSheetView, i + 1, this.activity.questions.size());
        Question question = this.activity.questions.get(i);
        // A null question counts as not favourite and shows a8.
        boolean isFavorite = question != null ? question.uf : false;
        this.activity.favoriteButton.setImageResource(isFavorite ? R.drawable.a9 : R.drawable.a8);
    }
}
