// Stand-in for the QQ wallet SDK's pay request (stand-in, see README)
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the QQ wallet SDK's pay request (PayApi with its BaseApi): the order fields and the
 * bundle that the QQ app reads. QQ is only reached through the intent that PayActivity builds; no
 * payment is ever confirmed back to this app.
 */
public class QQPayParams {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String publicAccount;
    public String publicAccountHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    public boolean checkParams() {
        return !TextUtils.isEmpty(this.appId) && !TextUtils.isEmpty(this.callbackScheme)
                && !TextUtils.isEmpty(this.tokenId) && !TextUtils.isEmpty(this.bargainorId)
                && !TextUtils.isEmpty(this.nonce) && !TextUtils.isEmpty(this.sig)
                && !TextUtils.isEmpty(this.sigType) && !TextUtils.isEmpty(this.serialNumber)
                && this.timeStamp > 0;
    }

    public void toBundle(final Bundle bundle) {
        bundle.putString("_mqqpay_baseapi_appid", this.appId);
        bundle.putString("_mqqpay_baseapi_appname", "native");
        bundle.putString("_mqqpay_baseapi_apptype", "native");
        bundle.putString("_mqqpay_baseapi_sdkversion", "1.1.0");
        bundle.putString("_mqqpay_baseapi_apiname", "pay");
        bundle.putInt("_mqqpay_baseapi_apimark", 1);
        bundle.putString("_mqqpay_payapi_serialnumber", this.serialNumber);
        bundle.putString("_mqqpay_payapi_callbackscheme", this.callbackScheme);
        bundle.putString("_mqqpay_payapi_pubacc", this.publicAccount);
        bundle.putString("_mqqpay_payapi_pubacchint", this.publicAccountHint);
        bundle.putString("_mqqpay_payapi_tokenid", this.tokenId);
        bundle.putString("_mqqpay_payapi_nonce", this.nonce);
        bundle.putLong("_mqqpay_payapi_timeStamp", this.timeStamp);
        bundle.putString("_mqqpay_payapi_bargainorId", this.bargainorId);
        bundle.putString("_mqqpay_payapi_sigType", this.sigType);
        bundle.putString("_mqqpay_payapi_sig", this.sig);
    }
}
