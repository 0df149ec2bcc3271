/*
 * Copies the text of a question's answer box into the question's user answer after each edit; the
 * before-change and on-change hooks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import edu.ExamActivity;

/**
 * Keeps the text typed for a fill-in or Q&A question as the question's answer.
 */
public class ExamAnswerTextWatcher implements TextWatcher {
    public final ExamActivity.QuestionAdapter.ViewHolder viewHolder;
    public final Question question;

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Once va is true, later edits leave the stored answer as it was, so text typed after that
        // point is never kept.
        if (!this.question.va) {
            this.question.ua = editable.toString();
        }
    }

    public ExamAnswerTextWatcher(final ExamActivity.QuestionAdapter.ViewHolder viewHolder, final Question question) {
        this.viewHolder = viewHolder;
        this.question = question;
    }
}
