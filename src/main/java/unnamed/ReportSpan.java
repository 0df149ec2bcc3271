package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

import edu.AnalysisActivity;
import edu.CorrectionActivity;

/**
 * The "报错" link at the end of an analysis answer line: drawn at 12sp, it opens the correction
 * screen for the question with the user's answer.
 */
public class ReportSpan extends ClickableSpan {
    public final AnalysisActivity.QuestionAdapter.ViewHolder holder;
    public final Question question;

    @Override
    public void updateDrawState(final TextPaint ds) {
        ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                this.holder.answerView.getResources().getDisplayMetrics()));
    }

    @Override
    public void onClick(final View widget) {
        CorrectionActivity.start(widget.getContext(), this.question.i, this.question.ua);
    }

    public ReportSpan(final AnalysisActivity.QuestionAdapter.ViewHolder holder, final Question question) {
        this.holder = holder;
        this.question = question;
    }
}
