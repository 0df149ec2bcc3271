// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). (stand-in, see README)
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). No Alipay app or cashier is
 * reached: every payment ends as not completed, with the answer Alipay gives when the user cancels
 * (resultStatus 6001).
 */
public class PayTask {
    public final Activity activity;

    public String pay(final String orderInfo, final boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    public PayTask(final Activity activity) {
        this.activity = activity;
    }
}
