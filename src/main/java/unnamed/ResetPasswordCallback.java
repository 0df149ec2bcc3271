/*
 * Handles the answer to a password reset on FindPwdActivity. A BindResult with result 0 shows a
 * toast, hands the phone and new password to LoginActivity.startWithCredentials and finishes the
 * reset screen. Anything else shows an error toast, and a network failure the network error
 * message.
 */
package unnamed;

import java.io.IOException;

import edu.FindPwdActivity;
import edu.LoginActivity;

public class ResetPasswordCallback extends Callback {
    public final FindPwdActivity activity;
    public final String phone;
    public final String password;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onSuccess(final String s) {
        final BindResult result = JsonUtil.fromJson(s, BindResult.class);
        if (result != null && result.getResult() == 0) {
            AppUtils.showToast(this.activity, "密码已重设，请登录");
            LoginActivity.startWithCredentials(this.activity, this.phone, this.password);
            // Finishing after starting the login screen takes the reset screen off the back stack.
            this.activity.finish();
            return;
        }
        AppUtils.showErrorToast(this.activity, result);
    }

    public ResetPasswordCallback(final FindPwdActivity activity, final String phone, final String password) {
        this.activity = activity;
        this.phone = phone;
        this.password = password;
    }
}
