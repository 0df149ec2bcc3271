package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import edu.App;
import edu.SubjectActivity;

/**
 * A subject picked in SubjectActivity: it is stored as the current subject (id and name) and its
 * position goes back to the home screen as "rs".
 */
public class SubjectClickListener implements AdapterView.OnItemClickListener {
    public final SubjectActivity activity;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Subject subject = this.activity.subjects.get(position);
        App.config.setSubjectId(subject.id);
        AppUtils.saveSerial(subject.name);
        final Intent data = new Intent();
        data.putExtra("rs", position);
        this.activity.setResult(Activity.RESULT_OK, data);
        this.activity.finish();
    }

    public SubjectClickListener(final SubjectActivity activity) {
        this.activity = activity;
    }
}
