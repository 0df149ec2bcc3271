/*
 * Handles the order-details response for PayActivity. Both callbacks first dismiss the activity's
 * loading dialog. A network failure shows the generic error toast, and a parsed result of 0 fills
 * the goods name, order id, days and price views. Any other result, or a body that does not parse,
 * shows the result's message or a fixed fallback text.
 */
package unnamed;

import android.app.Activity;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import edu.PayActivity;

import java.io.IOException;

public class PayResponseCallback extends ResponseCallback {
    public final PayActivity activity;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        this.activity.loadingDialog.dismiss();
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onResponse(final String s) {
        this.activity.loadingDialog.dismiss();
        final PayResult payResult = JsonUtil.fromJson(s, PayResult.class);
        if (payResult != null && payResult.getResult() == 0) {
            final Activity activity = this.activity;
            ((TextView)activity.findViewById(R.id.du)).setText(payResult.goodsName);
            ((TextView)activity.findViewById(R.id.d5)).setText(String.valueOf(payResult.orderId));
            ((TextView)activity.findViewById(R.id.cy)).setText(payResult.days + "\u5929");
            final TextView textView = (TextView)activity.findViewById(R.id.ds);
            final TextView textView2 = (TextView)activity.findViewById(R.id.ef);
            // The same price is shown twice: in R.id.ef with setPriceText's two sizes (15 dp
            // currency sign, 25 dp amount), and in R.id.ds as plain text.
            AppUtils.setPriceText(textView2, 15, 25, payResult.priceCents);
            textView.setText("\uffe5" + AppUtils.centsToYuan(payResult.priceCents));
            ((TextView)activity.findViewById(R.id.e0)).setText(StringUtil.newBuilder("\uffe5").append(AppUtils.centsToYuan(payResult.totalCents)).toString());
            return;
        }
        String message;
        if (payResult != null) {
            message = payResult.getMessage();
        }
        else {
            message = "\u672a\u77e5\u9519\u8bef";
        }
        // A non-zero result without a message shows no toast.
        if (message != null) {
            AppUtils.showToast(this.activity, message);
        }
    }

    public PayResponseCallback(final PayActivity activity) {
        this.activity = activity;
    }
}
