/*
 * Handles the order status answer. Result 0 returns RESULT_OK to the screen that started this one
 * and closes it; any other result, or text that does not parse, shows an error and leaves the
 * screen open.
 */
package unnamed;

import android.app.Activity;

import edu.MPayActivity;

import java.io.IOException;

public class OrderStatusCallback extends Callback {
    public final MPayActivity activity;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        this.activity.loadingDialog.dismissSafely();
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onResponse(final String s) {
        this.activity.loadingDialog.dismissSafely();
        final BindResult result = JsonUtil.fromJson(s, BindResult.class);
        if (result != null && result.getResult() == 0) {
            // The result is set before finish so the caller's onActivityResult sees it.
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        } else {
            AppUtils.showErrorToast(this.activity, result);
        }
    }

    public OrderStatusCallback(final MPayActivity activity) {
        this.activity = activity;
    }
}
