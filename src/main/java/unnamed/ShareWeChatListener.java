/*
 * Closes AboutActivity's share popup, then calls shareByChannel with 0; the other share listeners
 * differ only in this number.
 */
package unnamed;

import android.view.View;

import edu.AboutActivity;

public class ShareWeChatListener implements View.OnClickListener {
    public final AboutActivity activity;

    @Override
    public void onClick(final View view) {
        this.activity.mPopupWindow.dismiss();
        AboutActivity.shareByChannel(this.activity, 0);
    }

    public ShareWeChatListener(final AboutActivity activity) {
        this.activity = activity;
    }
}
