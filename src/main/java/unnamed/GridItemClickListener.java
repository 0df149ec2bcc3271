package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.AnalysisActivity;

/**
 * A cell of the analysis answer sheet opens that question's page and closes the sheet.
 */
public class GridItemClickListener implements AdapterView.OnItemClickListener {
    public final AnalysisActivity activity;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (position != this.activity.viewPager.getSelectedItemPosition()) {
            this.activity.viewPager.setSelection(position);
        }
        this.activity.popupWindow.dismiss();
        this.activity.popupWindow = null;
    }

    public GridItemClickListener(final AnalysisActivity activity) {
        this.activity = activity;
    }
}
