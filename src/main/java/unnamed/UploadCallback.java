/*
 * Handles the answer to an upload from FeedbackActivity. A BindResult with result 0 passes
 * imageKey and the value 1 on to FeedbackActivity.sendFeedbackTo; anything else shows an error
 * toast, and a network failure the network error message.
 */
package unnamed;

import java.io.IOException;

import edu.FeedbackActivity;

public class UploadCallback extends Callback {
    public final FeedbackActivity activity;
    public final String imageKey;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onSuccess(final String s) {
        final BindResult result = JsonUtil.fromJson(s, BindResult.class);
        if (result != null && result.getResult() == 0) {
            FeedbackActivity.sendFeedbackTo(this.activity, this.imageKey, 1);
            return;
        }
        AppUtils.showErrorToast(this.activity, result);
    }

    public UploadCallback(final FeedbackActivity activity, final String imageKey) {
        this.activity = activity;
        this.imageKey = imageKey;
    }
}
