package unnamed;

import android.view.View;

import edu.ExamActivity;
import edu.OptionButton;

import java.util.Arrays;

/**
 * A tap on option k. Single choice and true/false are judged at once; multiple choice toggles the
 * letter in the answer (kept in letter order, as the key is) and shows the submit button while
 * something is chosen.
 */
public class OptionClickListener implements View.OnClickListener {
    public final ExamActivity.QuestionAdapter.ViewHolder viewHolder;
    public final Question question;
    public final int index;

    @Override
    public void onClick(final View view) {
        if (this.question.va) {
            return;
        }
        final String letter = String.valueOf((char) ('A' + this.index));
        if (!this.question.isMultiple()) {
            this.question.ua = letter;
            this.viewHolder.showAnswer(this.question);
            return;
        }
        String answer = this.question.ua == null ? "" : this.question.ua;
        if (answer.contains(letter)) {
            answer = answer.replace(letter, "");
        } else {
            final char[] letters = (answer + letter).toCharArray();
            Arrays.sort(letters);
            answer = new String(letters);
        }
        this.question.ua = answer.length() == 0 ? null : answer;
        final OptionButton button = (OptionButton) this.viewHolder.optionsLayout.findViewById(1100 + this.index);
        if (answer.contains(letter)) {
            button.setSelected();
        } else {
            button.setNormal();
        }
        button.invalidate();
        this.viewHolder.submitButton.setVisibility(this.question.ua == null ? View.GONE : View.VISIBLE);
    }

    public OptionClickListener(final ExamActivity.QuestionAdapter.ViewHolder viewHolder, final Question question, final int index) {
        this.viewHolder = viewHolder;
        this.question = question;
        this.index = index;
    }
}
