package unnamed;

import android.text.TextUtils;
import android.view.View;

import edu.ExamActivity;

/**
 * Submits the answer of the page: the typed text of a fill-in or Q&A question, or the options
 * chosen for a multiple-choice one. Once judged, the box and the button are done with.
 */
public class FillSubmitListener implements View.OnClickListener {
    public final ExamActivity.QuestionAdapter.ViewHolder viewHolder;
    public final Question question;

    @Override
    public void onClick(final View view) {
        if (this.question.t > 4) {
            final String text = StringUtil.getText(this.viewHolder.answerEdit);
            this.question.ua = TextUtils.isEmpty(text) ? null : text;
        }
        this.viewHolder.showAnswer(this.question);
        if (this.question.va) {
            this.viewHolder.answerEdit.setEnabled(false);
            this.viewHolder.submitButton.setVisibility(View.GONE);
        }
    }

    public FillSubmitListener(final ExamActivity.QuestionAdapter.ViewHolder viewHolder, final Question question) {
        this.viewHolder = viewHolder;
        this.question = question;
    }
}
