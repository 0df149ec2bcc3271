package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import edu.AnalysisActivity;

/**
 * Closes the analysis note popup. A changed note is first offered for saving: yes saves it
 * through the save button, no drops it.
 */
public class NoteSaveListener2 implements View.OnClickListener {
    public final AnalysisActivity activity;
    public final EditText editText;
    public final String note;
    public final TextView saveView;

    @Override
    public void onClick(final View view) {
        if (StringUtil.getText(this.editText).equals(this.note)) {
            this.activity.popupWindow.dismiss();
            this.activity.popupWindow = null;
            return;
        }
        ConfirmDialog.create(this.activity, "笔记已修改，是否保存?", null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                NoteSaveListener2.this.activity.popupWindow.dismiss();
                NoteSaveListener2.this.activity.popupWindow = null;
            }

            @Override
            public void onConfirm() {
                NoteSaveListener2.this.saveView.performClick();
            }
        }).show();
    }

    public NoteSaveListener2(final AnalysisActivity activity, final EditText editText, final String note, final TextView saveView) {
        this.activity = activity;
        this.editText = editText;
        this.note = note;
        this.saveView = saveView;
    }
}
