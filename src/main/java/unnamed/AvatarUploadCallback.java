/*
 * Handles the server's answer to an avatar upload. On result 0, the value goes to
 * ProfileActivity.sendAccountUpdate. Any other answer, including an unparsable one that leaves
 * result null, shows the error toast, and a network failure shows a network error.
 */
package unnamed;

import java.io.IOException;

import edu.ProfileActivity;

public class AvatarUploadCallback extends Callback {
    public final ProfileActivity activity;
    public final String value;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onSuccess(final String s) {
        final BindResult result = JsonUtil.fromJson(s, BindResult.class);
        if (result != null && result.getResult() == 0) {
            ProfileActivity.sendAccountUpdate(this.activity, this.value);
            return;
        }
        AppUtils.showErrorToast(this.activity, result);
    }

    public AvatarUploadCallback(final ProfileActivity activity, final String value) {
        this.activity = activity;
        this.value = value;
    }
}
