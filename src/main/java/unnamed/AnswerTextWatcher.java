/*
 * Ties the answer box of one pager page to its question. Once the question is judged (va true),
 * text changes are ignored, so the judged answer in ua stays fixed. Before that, ua takes the
 * trimmed text. In practice mode with a non-empty answer, the action button is shown; it is wired
 * to a PaperOptionClickListener with index -1.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import edu.PaperActivity;

/**
 * Keeps the typed answer in question.ua until it is judged, and in practice mode offers the
 * action button to judge it.
 */
public class AnswerTextWatcher implements TextWatcher {
    public final PaperActivity.QuestionAdapter.ViewHolder holder;
    public final Question question;

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // The cast requires the input box to have been inflated with the PaperActivity as its
        // context.
        final PaperActivity activity = (PaperActivity)this.holder.inputBox.getContext();
        if (this.question.va) {
            return;
        }
        // Trimmed, so an answer of only spaces counts as empty and keeps the button hidden.
        this.question.ua = s.toString().trim();
        final boolean confirm = activity.mode == 1 && !TextUtils.isEmpty(this.question.ua);
        this.holder.actionButton.setVisibility(confirm ? View.VISIBLE : View.GONE);
        this.holder.actionButton.setOnClickListener(new PaperOptionClickListener(this.holder, -1, this.question));
    }

    public AnswerTextWatcher(final PaperActivity.QuestionAdapter.ViewHolder holder, final Question question) {
        this.holder = holder;
        this.question = question;
    }
}
