/*
 * Decides how the analysis screen's note popup closes by comparing the edit box's current text
 * with the note it opened with. When they match, the popup closes and the activity's popupWindow
 * field is cleared at once. When they differ, a confirm dialog decides. Saving is left to the save
 * view's own click handler, so this listener never writes the note itself.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import edu.AnalysisActivity;

/**
 * Closes the analysis note popup. A changed note is first offered for saving: yes saves it
 * through the save button, no drops it.
 */
public class AnalysisNoteCloseListener implements View.OnClickListener {
    public final AnalysisActivity activity;
    public final EditText editText;
    /**
     * The note text as it stood when the popup opened, which is the baseline for detecting an
     * edit.
     */
    public final String note;
    public final TextView saveView;

    @Override
    public void onClick(final View view) {
        // Exact string comparison with the opening note: only an unchanged note closes with no
        // dialog.
        if (StringUtil.getText(this.editText).equals(this.note)) {
            this.activity.popupWindow.dismiss();
            // Cleared so the activity no longer holds a popup that has closed.
            this.activity.popupWindow = null;
            return;
        }
        ConfirmDialog.create(this.activity, "笔记已修改，是否保存?", null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                AnalysisNoteCloseListener.this.activity.popupWindow.dismiss();
                AnalysisNoteCloseListener.this.activity.popupWindow = null;
            }

            @Override
            public void onConfirm() {
                // Confirm only clicks the save view, so whether the popup then closes is up to
                // that view's handler.
                AnalysisNoteCloseListener.this.saveView.performClick();
            }
        }).show();
    }

    public AnalysisNoteCloseListener(final AnalysisActivity activity, final EditText editText, final String note, final TextView saveView) {
        this.activity = activity;
        this.editText = editText;
        this.note = note;
        this.saveView = saveView;
    }
}
