/*
 * Closes AboutActivity's share popup, then calls shareByChannel with 2; the other share listeners
 * differ only in this number.
 */
package unnamed;

import android.view.View;

import edu.AboutActivity;

public class ShareQqListener implements View.OnClickListener {
    public final AboutActivity activity;

    @Override
    public void onClick(final View view) {
        this.activity.mPopupWindow.dismiss();
        AboutActivity.shareByChannel(this.activity, 2);
    }

    public ShareQqListener(final AboutActivity activity) {
        this.activity = activity;
    }
}
