/*
 * Compares the note box's text with the note it opened with. Equal text closes the popup at once.
 * Otherwise a confirm dialog decides, and confirming clicks the save view, which leaves the saving
 * and closing to that view's click handler.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import edu.ExamActivity;

/**
 * Closes the note popup of the practice screen. A changed note is first offered for saving: yes
 * saves it through the save button, no drops it.
 */
public class ExamNoteCloseListener implements View.OnClickListener {
    public final ExamActivity activity;
    public final EditText editText;
    public final String note;
    public final TextView saveView;

    @Override
    public void onClick(final View view) {
        // The comparison is exact: a note opened as "abc" and closed as "abc " counts as changed.
        if (StringUtil.getText(this.editText).equals(this.note)) {
            this.activity.popup.dismiss();
            this.activity.popup = null;
            return;
        }
        ConfirmDialog.create(this.activity, "笔记已修改，是否保存?", null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                // Cancel only closes the popup; the typed text is dropped and nothing is stored.
                ExamNoteCloseListener.this.activity.popup.dismiss();
                ExamNoteCloseListener.this.activity.popup = null;
            }

            @Override
            public void onConfirm() {
                ExamNoteCloseListener.this.saveView.performClick();
            }
        }).show();
    }

    public ExamNoteCloseListener(final ExamActivity activity, final EditText editText, final String note, final TextView saveView) {
        this.activity = activity;
        this.editText = editText;
        this.note = note;
        this.saveView = saveView;
    }
}
