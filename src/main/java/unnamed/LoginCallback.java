/*
 * Handles the sign-in answer. It always closes the loading dialog first, then takes one of three
 * paths: it stores the session and opens the app, it shows a network error, or it shows the server
 * error and, for a number with no account, switches to registration.
 */
package unnamed;

import java.io.IOException;

import edu.LoginActivity;
import edu.RegisterActivity;

public class LoginCallback extends Callback {
    public final LoginActivity activity;
    public final String phone;
    public final String password;
    public final String signature;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        this.activity.loadingDialog.dismissSafely();
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onSuccess(final String s) {
        this.activity.loadingDialog.dismissSafely();
        final LoginInfo info = JsonUtil.fromJson(s, LoginInfo.class);
        if (info != null && info.getResult() == 0) {
            // The session is saved only on result 0; a null info, meaning text that did not parse,
            // falls through to the error path.
            AppUtils.saveLogin(this.phone, this.signature, info);
            AppUtils.applyLoginAndOpen(this.activity, info);
            return;
        }
        // The error toast also shows for -3, just before the screen switches to registration.
        AppUtils.showErrorToast(this.activity, info);
        // -3: no account for this number, so registration opens with it filled in
        if (info != null && info.getResult() == -3) {
            RegisterActivity.launchRegister(this.activity, this.phone, this.password);
            this.activity.finish();
        }
    }

    public LoginCallback(final LoginActivity activity, final String phone, final String password, final String signature) {
        this.activity = activity;
        this.phone = phone;
        this.password = password;
        this.signature = signature;
    }
}
