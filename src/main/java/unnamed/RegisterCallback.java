/*
 * Finishes a registration request, and both outcomes first dismiss the loading dialog. A LoginInfo
 * with result 0 is saved together with the phone and signature, then handed to
 * AppUtils.applyLoginAndOpen. Any other answer shows an error toast, and a network failure the
 * network error message.
 */
package unnamed;

import java.io.IOException;

import edu.RegisterActivity;

public class RegisterCallback extends Callback {
    public final RegisterActivity activity;
    public final String phone;
    public final String signature;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        this.activity.loadingDialog.dismissSafely();
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onSuccess(final String s) {
        // Dismissed before parsing, so the dialog closes whatever the answer holds.
        this.activity.loadingDialog.dismissSafely();
        final LoginInfo info = JsonUtil.fromJson(s, LoginInfo.class);
        if (info != null && info.getResult() == 0) {
            AppUtils.saveLogin(this.phone, this.signature, info);
            AppUtils.applyLoginAndOpen(this.activity, info);
            return;
        }
        AppUtils.showErrorToast(this.activity, info);
    }

    public RegisterCallback(final RegisterActivity activity, final String phone, final String signature) {
        this.activity = activity;
        this.phone = phone;
        this.signature = signature;
    }
}
