package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.ExamActivity;

/**
 * A cell of the answer sheet: the practice screen goes to that question and the sheet closes.
 */
public class ExamGridItemClickListener implements AdapterView.OnItemClickListener {
    public final ExamActivity activity;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (position != this.activity.pager.getSelectedItemPosition()) {
            this.activity.pager.setSelection(position);
        }
        this.activity.popup.dismiss();
        this.activity.popup = null;
    }

    public ExamGridItemClickListener(final ExamActivity activity) {
        this.activity = activity;
    }
}
