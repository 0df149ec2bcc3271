package unnamed;


import edu.MainActivity;
import edu.PaperGActivity;
import edu.PayActivity;

import java.io.IOException;

/**
 * Answer of the goods check for the smart paper (key "70a17ffa722a3985"): result 0 means the
 * user has bought it and the smart paper opens; 1 (not bought) opens the purchase screen for it;
 * any other result shows the server's message.
 */
public class PaperCallback extends ResponseCallback {
    public final MainActivity context;
    public final MainActivity activity;
    public final int paperType;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onResponse(final String s) {
        final BindResult result = JsonUtil.fromJson(s, BindResult.class);
        if (result == null) {
            AppUtils.showToast(this.activity, "未知错误");
        } else if (result.getResult() == 0) {
            PaperGActivity.start(this.context);
        } else if (result.getResult() == 1) {
            PayActivity.startPayActivity(this.activity, this.paperType);
        } else {
            AppUtils.showErrorToast(this.activity, result);
        }
    }

    public PaperCallback(final MainActivity context, final MainActivity activity, final int paperType) {
        this.context = context;
        this.activity = activity;
        this.paperType = paperType;
    }
}
