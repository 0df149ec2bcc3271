/*
 * On save, the note text goes to the server, then to the local store, then into the page on
 * screen, and finally the popup closes. The question passed in decides which record each step
 * writes.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import edu.NoteActivity;
import edu.PaperActivity;

/**
 * Saves the note of the note popup: to the server, to table t and to the page shown.
 */
public class NoteEditClickListener implements View.OnClickListener {
    public final PaperActivity activity;
    public final EditText editText;
    public final Question question;

    @Override
    public void onClick(final View view) {
        final String text = StringUtil.getText(this.editText);
        NoteActivity.reportQuestion(this.activity, this.question.i, text);
        DbHelper.saveNote(this.question, text);
        // The pager may have no selected page; in that case only the stored copies change.
        final View selectedView = this.activity.pager.getSelectedView();
        if (selectedView != null) {
            final TextView textView = (TextView)selectedView.findViewById(R.id.dl);
            textView.setText(text);
            // An empty note hides the note view instead of showing a blank line.
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        this.activity.popup.dismiss();
        this.activity.popup = null;
    }

    public NoteEditClickListener(final PaperActivity activity, final EditText editText, final Question question) {
        this.activity = activity;
        this.editText = editText;
        this.question = question;
    }
}
