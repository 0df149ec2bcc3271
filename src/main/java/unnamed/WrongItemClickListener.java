package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.App;
import edu.WrongActivity;

/**
 * Options of the wrong-book popup: 0 keeps wrong questions, 1-4 remove one after that many right
 * answers in a row (stored as the wrong-delete mode, which DbHelper.saveAnswer applies), 5 removes
 * every wrong question of the subject.
 */
public class WrongItemClickListener implements AdapterView.OnItemClickListener {

    public final WrongActivity activity;

    public WrongItemClickListener(final WrongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (position < 5) {
            App.profile.wrongDeleteMode = position;
            AppUtils.putIntPref("wd", position);
        } else {
            DbHelper.getInstance().getWritableDatabase().execSQL("update t set rs=-2 where rs>=0 and s=?",
                    new Object[]{App.profile.getId()});
        }
        this.activity.popupWindow.dismiss();
        WrongActivity.refresh(this.activity);
    }
}
