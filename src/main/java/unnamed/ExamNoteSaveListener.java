/*
 * Saves the note typed for a question. It passes the text with the question id i to
 * NoteActivity.reportQuestion and to DbHelper.saveNote, shows it on the current page's note view,
 * then closes the popup and clears the activity's reference to it.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import edu.ExamActivity;
import edu.NoteActivity;

public class ExamNoteSaveListener implements View.OnClickListener {
    public final ExamActivity activity;
    public final EditText editText;
    public final Question question;

    @Override
    public void onClick(final View view) {
        final String text = StringUtil.getText(this.editText);
        NoteActivity.reportQuestion(this.activity, this.question.i, text);
        DbHelper.saveNote(this.question, text);
        // Only the page on screen is refreshed; with no selected view the note is still saved,
        // just not redrawn. An empty note hides the note view rather than showing a blank one.
        final View selectedView = this.activity.pager.getSelectedView();
        if (selectedView != null) {
            final TextView textView = (TextView)selectedView.findViewById(R.id.dl);
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        this.activity.popup.dismiss();
        this.activity.popup = null;
    }

    public ExamNoteSaveListener(final ExamActivity activity, final EditText editText, final Question question) {
        this.activity = activity;
        this.editText = editText;
        this.question = question;
    }
}
