/*
 * Runs an Alipay payment with the given order string and posts the raw result to the activity's
 * handler as message 1.
 */
package unnamed;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

import edu.PayActivity;

public class PayRunnable implements Runnable {
    public final PayActivity activity;
    public final String orderInfo;

    @Override
    public void run() {
        // pay blocks until the payment flow returns, so this runnable belongs on a worker thread.
        final String result = new PayTask(this.activity).pay(this.orderInfo, true);
        final Message message = new Message();
        message.what = 1;
        message.obj = result;
        this.activity.handler.sendMessage(message);
    }

    public PayRunnable(final PayActivity activity, final String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }
}
