package unnamed;

import java.io.IOException;

import edu.CorrectionActivity;

/**
 * The server's answer to an error report. The screen has already closed, so only a toast tells
 * the outcome.
 */
public class CorrectionCallback extends ResponseCallback {
    public final CorrectionActivity activity;

    @Override
    public void onFailure(final Call call, final IOException e) {
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onResponse(final String body) {
        final BindResult result = JsonUtil.fromJson(body, BindResult.class);
        if (result != null && result.getResult() == 0) {
            AppUtils.showToast(this.activity, "提交成功");
        } else {
            AppUtils.showErrorToast(this.activity, result);
        }
    }

    public CorrectionCallback(final CorrectionActivity activity) {
        this.activity = activity;
    }
}
