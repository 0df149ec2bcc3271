/*
 * Handles a version check from AboutActivity. A ConfigResult with result 0 goes to
 * AboutActivity.showVersionStatus together with the localVersion given to the constructor.
 * Anything else shows an error toast, and a network failure the network error message.
 */
package unnamed;

import edu.AboutActivity;

import java.io.IOException;

public class VersionCheckCallback extends Callback {
    public final AboutActivity activity;
    public final int localVersion;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onResponse(final String s) {
        final ConfigResult result = JsonUtil.fromJson(s, ConfigResult.class);
        if (result != null && result.getResult() == 0) {
            AboutActivity.showVersionStatus(this.activity, this.localVersion, result);
        } else {
            AppUtils.showErrorToast(this.activity, result);
        }
    }

    public VersionCheckCallback(final AboutActivity activity, final int localVersion) {
        this.activity = activity;
        this.localVersion = localVersion;
    }
}
