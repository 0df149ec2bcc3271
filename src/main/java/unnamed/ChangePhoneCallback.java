/*
 * Handles the server's answer to a phone change, and BindPhoneCallback reuses it unchanged. The
 * loading dialog closes either way. On result 0, the new phone is stored as the "usr" preference
 * and the edit screen finishes; any other or unparsable answer shows the error toast.
 */
package unnamed;

import java.io.IOException;

import edu.ProfileEditActivity;

public class ChangePhoneCallback extends Callback {
    public final ProfileEditActivity activity;
    public final String phone;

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
            AppUtils.putStringPref("usr", this.phone);
            this.activity.finish();
            return;
        }
        AppUtils.showErrorToast(this.activity, result);
    }

    public ChangePhoneCallback(final ProfileEditActivity activity, final String phone) {
        this.activity = activity;
        this.phone = phone;
    }
}
