package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.MainActivity;

/**
 * Deletes answer records of the current subject: 0 the questions last answered right, 1 those
 * last answered wrong, 2 all. Their counts, last answer and wrong-book state go back to unanswered.
 */
public class RecordOptionClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        String where = "s=? and (r+w)>0";
        if (position == 0) {
            where += " and rs<>0";
        } else if (position == 1) {
            where += " and rs=0";
        }
        DbHelper.getInstance().getWritableDatabase().execSQL("update t set r=0,w=0,a=null,rs=-1 where " + where, new Object[]{this.activity.subjectId});
        this.activity.popup.dismiss();
        MainActivity.reloadData(this.activity, true);
    }

    public RecordOptionClickListener(final MainActivity activity) {
        this.activity = activity;
    }
}
