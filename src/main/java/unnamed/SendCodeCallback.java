/*
 * Handles the answer to a verification code request from either FindPwdActivity or
 * ProfileEditActivity. Each constructor sets one of the two activities and leaves the other null,
 * and every branch chooses between them by testing findPwdActivity first. Success dismisses that
 * screen's loading dialog and shows a toast; a network failure or an error answer shows a message
 * and then calls resetButton.
 */
package unnamed;

import java.io.IOException;

import edu.FindPwdActivity;
import edu.ProfileEditActivity;

public class SendCodeCallback extends Callback {
    public final FindPwdActivity findPwdActivity;
    public final ProfileEditActivity profileEditActivity;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        AppUtils.showNetworkError(null);
        resetButton();
    }

    @Override
    public void onSuccess(final String s) {
        final BindResult result = JsonUtil.fromJson(s, BindResult.class);
        // Only a non-null result with result 0 counts as sent; a null result goes to the error
        // toast and the reset.
        if (result != null && result.getResult() == 0) {
            if (this.findPwdActivity != null) {
                this.findPwdActivity.loadingDialog.dismissSafely();
            } else {
                this.profileEditActivity.loadingDialog.dismissSafely();
            }
            AppUtils.showToast(null, "验证码已发送");
            return;
        }
        AppUtils.showErrorToast(null, result);
        resetButton();
    }

    /**
     * Testing findPwdActivity is enough, since exactly one of the two fields is non-null whichever
     * constructor was used.
     */
    public final void resetButton() {
        if (this.findPwdActivity != null) {
            FindPwdActivity.resetSendCodeButton(this.findPwdActivity);
        } else {
            ProfileEditActivity.resetCodeButton(this.profileEditActivity);
        }
    }

    public SendCodeCallback(final FindPwdActivity activity) {
        this.findPwdActivity = activity;
        this.profileEditActivity = null;
    }

    public SendCodeCallback(final ProfileEditActivity activity) {
        this.findPwdActivity = null;
        this.profileEditActivity = activity;
    }
}
