/*
 * Handles the answer to a password change. On result 0 the value given as signature is stored
 * under preference key "pwd" and the screen closes; otherwise the server error shows and the
 * screen stays open.
 */
package unnamed;

import java.io.IOException;

import edu.ProfileEditActivity;

public class PasswordCallback extends Callback {
    public final ProfileEditActivity activity;
    public final String signature;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        this.activity.loadingDialog.dismissSafely();
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onSuccess(final String s) {
        this.activity.loadingDialog.dismissSafely();
        final BindResult result = JsonUtil.fromJson(s, BindResult.class);
        if (result != null && result.getResult() == 0) {
            // The value is written only after the server accepted the change, so a rejected change
            // keeps the previous stored value.
            AppUtils.putStringPref("pwd", this.signature);
            this.activity.finish();
            return;
        }
        AppUtils.showErrorToast(this.activity, result);
    }

    public PasswordCallback(final ProfileEditActivity activity, final String signature) {
        this.activity = activity;
        this.signature = signature;
    }
}
