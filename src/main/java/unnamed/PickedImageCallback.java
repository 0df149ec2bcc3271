/*
 * Handles the server's answer to a request made after an image is picked on the profile screen.
 * The picked image's Intent and the returned upload fields go on to ProfileActivity.uploadAvatar,
 * and a network failure shows the network error message.
 */
package unnamed;

import android.content.Intent;

import java.io.IOException;

import edu.ProfileActivity;

public class PickedImageCallback extends Callback {
    public final ProfileActivity activity;
    public final Intent data;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onSuccess(final String s) {
        final UploadResponse response = JsonUtil.fromJson(s, UploadResponse.class);
        // Only a non-null response with result 0 reaches uploadAvatar; a null response or any
        // other result falls through to the error toast.
        if (response != null && response.getResult() == 0) {
            ProfileActivity.uploadAvatar(this.activity, this.data, response.key, response.avatar, response.token);
            return;
        }
        AppUtils.showErrorToast(this.activity, response);
    }

    public PickedImageCallback(final ProfileActivity activity, final Intent data) {
        this.activity = activity;
        this.data = data;
    }
}
