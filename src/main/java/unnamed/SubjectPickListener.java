package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.MainActivity;

/**
 * A subject picked in the title popup of the home screen: it becomes the current subject, is
 * stored, and the popup closes.
 */
public class SubjectPickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        MainActivity.changeSubject(this.activity, position, true);
        this.activity.popup.dismiss();
    }

    public SubjectPickListener(final MainActivity activity) {
        this.activity = activity;
    }
}
