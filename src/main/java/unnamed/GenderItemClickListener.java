/*
 * Stores the tapped position of the gender list as int pref "se", shows the matching label from
 * genderOptions, and dismisses the activity's popup.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.ProfileActivity;

public class GenderItemClickListener implements AdapterView.OnItemClickListener {
    public final ProfileActivity activity;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The position indexes genderOptions directly, so the list must show the options in that
        // same order.
        AppUtils.putIntPref("se", position);
        this.activity.genderView.setText(this.activity.genderOptions[position]);
        this.activity.popupWindow.dismiss();
    }

    public GenderItemClickListener(final ProfileActivity activity) {
        this.activity = activity;
    }
}
