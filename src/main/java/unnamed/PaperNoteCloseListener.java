/*
 * Closing the note popup compares the field with the note the popup opened with. An unchanged note
 * closes at once; otherwise a confirm dialog asks whether to save.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import edu.PaperActivity;

/**
 * Closes the note popup. A changed note is first offered for saving: yes saves it through the
 * save button, no drops it.
 */
public class PaperNoteCloseListener implements View.OnClickListener {
    public final PaperActivity activity;
    public final EditText editText;
    public final String note;
    public final TextView saveView;

    @Override
    public void onClick(final View view) {
        // The comparison is an exact string match, so adding text and then deleting it counts as
        // unchanged.
        if (StringUtil.getText(this.editText).equals(this.note)) {
            this.activity.popup.dismiss();
            this.activity.popup = null;
            return;
        }
        ConfirmDialog.create(this.activity, "笔记已修改，是否保存?", null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                // popup is cleared after dismiss on both close paths, so the activity sees no
                // popup open.
                PaperNoteCloseListener.this.activity.popup.dismiss();
                PaperNoteCloseListener.this.activity.popup = null;
            }

            @Override
            public void onConfirm() {
                // Saving and closing are left to the save view's click handler rather than
                // repeated here.
                PaperNoteCloseListener.this.saveView.performClick();
            }
        }).show();
    }

    public PaperNoteCloseListener(final PaperActivity activity, final EditText editText, final String note, final TextView saveView) {
        this.activity = activity;
        this.editText = editText;
        this.note = note;
        this.saveView = saveView;
    }
}
