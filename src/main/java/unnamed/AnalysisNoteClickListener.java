/*
 * Handles the note popup's save button: it sends the question's note, stores it with the question,
 * and updates the note text of the shown page. It then closes the popup and clears the activity's
 * reference to it.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import edu.AnalysisActivity;
import edu.NoteActivity;

/**
 * Saves the note of the analysis note popup: to the server, to table t and to the page shown.
 */
public class AnalysisNoteClickListener implements View.OnClickListener {
    public final AnalysisActivity activity;
    public final EditText editText;
    public final Question question;

    @Override
    public void onClick(final View view) {
        final String text = StringUtil.getText(this.editText);
        NoteActivity.reportQuestion(this.activity, this.question.i, text);
        DbHelper.saveNote(this.question, text);
        // Null when the pager has no page loaded, and then only the server and the table get the
        // note.
        final View selectedView = this.activity.viewPager.getSelectedView();
        if (selectedView != null) {
            final TextView textView = (TextView)selectedView.findViewById(R.id.dl);
            textView.setText(text);
            // An empty note hides the note view instead of leaving a blank line.
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        this.activity.popupWindow.dismiss();
        // Cleared so the activity does not keep a dismissed popup.
        this.activity.popupWindow = null;
    }

    public AnalysisNoteClickListener(final AnalysisActivity activity, final EditText editText, final Question question) {
        this.activity = activity;
        this.editText = editText;
        this.question = question;
    }
}
