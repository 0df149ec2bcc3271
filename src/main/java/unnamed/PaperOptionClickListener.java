package unnamed;

import android.text.TextUtils;
import android.view.View;

import edu.PaperActivity;

/**
 * Answers a paper question by its option row index: one letter for single choice and
 * true/false, a sorted set of letters for multiple choice. In practice mode (1) single choice is
 * judged at once, while multiple choice and typed answers are judged through the action button,
 * which calls this listener with the button as the view. The page is then drawn again.
 */
public class PaperOptionClickListener implements View.OnClickListener {
    public final PaperActivity.QuestionAdapter.ViewHolder holder;
    public final int index;
    public final Question question;

    @Override
    public void onClick(final View view) {
        final PaperActivity activity = (PaperActivity)this.holder.optionsLayout.getContext();
        if (this.question.va) {
            return;
        }
        if (view == this.holder.actionButton) {
            this.question.va = true;
        } else if (this.question.isMultiple()) {
            final String ua = this.question.ua == null ? "" : this.question.ua;
            final StringBuilder builder = new StringBuilder();
            for (int k = 0; k < this.question.o.size(); k++) {
                final String label = String.valueOf((char)('A' + k));
                if (ua.contains(label) != (k == this.index)) {
                    builder.append(label);
                }
            }
            this.question.ua = builder.toString();
        } else {
            this.question.ua = String.valueOf((char)('A' + this.index));
            this.question.va = activity.mode == 1;
        }
        activity.adapter.getView(activity.paper.l.indexOf(this.question), activity.pager.getSelectedView(), activity.pager);
        final boolean confirm = activity.mode == 1 && !this.question.va && !TextUtils.isEmpty(this.question.ua);
        this.holder.actionButton.setVisibility(confirm ? View.VISIBLE : View.GONE);
        this.holder.actionButton.setOnClickListener(this);
    }

    public PaperOptionClickListener(final PaperActivity.QuestionAdapter.ViewHolder holder, final int index, final Question question) {
        this.holder = holder;
        this.index = index;
        this.question = question;
    }
}
