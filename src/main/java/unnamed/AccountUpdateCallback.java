/*
 * Handles the server's answer to an account change: a failed request shows the network error, and
 * a result of 0 stores value in pref "a" and reloads the avatar. A missing or nonzero result is
 * passed to showErrorToast.
 */
package unnamed;

import java.io.IOException;

import edu.ProfileActivity;

public class AccountUpdateCallback extends Callback {
    public final ProfileActivity activity;
    public final String value;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onSuccess(final String s) {
        final BindResult result = JsonUtil.fromJson(s, BindResult.class);
        // fromJson may give null for bad JSON, which then falls through to the error toast.
        if (result != null && result.getResult() == 0) {
            AppUtils.putStringPref("a", this.value);
            ImageLoader.getInstance().load(AppUtils.getUserAvatarUrl()).into(this.activity.avatarView, null);
            return;
        }
        AppUtils.showErrorToast(this.activity, result);
    }

    public AccountUpdateCallback(final ProfileActivity activity, final String value) {
        this.activity = activity;
        this.value = value;
    }
}
