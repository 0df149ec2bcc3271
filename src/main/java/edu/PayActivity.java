/*
 * Runs a checkout screen: it lists the payment channels that the app-wide pay flags allow. When
 * the confirm button is pressed, it asks the server for an order on the selected channel and
 * passes the returned pay type and pay string to startPay. startPay then launches Alipay on a
 * thread, the WeChat or QQ wallet app, MPayActivity, a WeChat share for a friend to pay, or a
 * helper package through startExternalPay. Results come back through PayHandler, onActivityResult
 * or onResume, and a success ends in finishAllButMain. orderId, useMainPackage and the static
 * payPending are the state these paths share.
 */
package edu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityStack;
import unnamed.ApkInstaller;
import unnamed.AlipayResult;
import unnamed.AppUtils;
import unnamed.Call;
import unnamed.Callback;
import unnamed.HttpClient;
import unnamed.ImageItem;
import unnamed.ImageItemAdapter;
import unnamed.JsonUtil;
import unnamed.LinkSpan;
import unnamed.MessageDialog;
import unnamed.PayItemClickListener;
import unnamed.PayResponseCallback;
import unnamed.PayResult;
import unnamed.PayRunnable;
import unnamed.PrefsStore;
import unnamed.QQPayParams;
import unnamed.StringUtil;
import unnamed.VersionUtil;
import unnamed.WeChatAuth;
import unnamed.WxShareMessage;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate and shared by the initial request, the order request and onDestroy,
     * which dismisses it.
     */
    public MessageDialog loadingDialog;
    /**
     * Field initialisers run before onCreate, so the handler exists before any payment can start.
     */
    public final PayHandler handler = new PayHandler(this);
    @Override
    public void onClick(View v) {
        // The confirm button places an order, and the other three ids open the orders list,
        // feedback and the purchase notes page.
        int id = v.getId();
        if (id == R.id.x) {
            // Cleared before a new order so that a stale pending flag cannot make onResume close
            // activities.
            payPending = false;
            int payd = 0;
            // payd becomes the index of the first item whose badge is visible: with Alipay
            // unbadged and WeChat badged, the loop stops at 1 and the WeChat item is ordered.
            for(ImageItem item : mDataset) {
                if (item.badgeVisible) break; else payd ++;
            }
            ImageItem item = mDataset.get(payd);
            String appId = "";
            // Type 2 (WeChat app pay) and type 6 (QQ pay) need an app id; if the app has none, the
            // order uses a fixed id, but only when the helper package is installed, otherwise
            // ApkInstaller.install is called and no order is placed.
            if (item.type == 2) {
                if (!WeChatAuth.isAppInstalled(this, "com.tencent.mm", true)) {
                    AppUtils.showToast(this, "当前系统没有安装微信，请安装微信后重试");
                    return;
                }
                appId = App.instance.getWxAppId();
                if (TextUtils.isEmpty(appId)) {
                    if (!AppUtils.isPackageInstalled(this, "com.beikaobaodian.main")) {
                        ApkInstaller.install(this); return;
                    }
                    appId = "YOUR_WECHAT_APP_ID";
                }
            } else if (item.type == 6) {
                appId = App.instance.getQqAppId();
                if (!AppUtils.isBitSet(App.instance.getPayFlags(), 6) || TextUtils.isEmpty(appId)) {
                    if (!AppUtils.isPackageInstalled(this, "com.beikaobaodian.main")) {
                        ApkInstaller.install(this); return;
                    }
                    appId = "YOUR_QQ_APP_ID";
                }
            }
            loadingDialog.showMessage("下单中，请稍后");
            // Reset so that a failed or rejected order leaves no earlier order id for
            // MPayActivity.
            orderId = 0;
            // The order request carries the same user fields as the one in onCreate, plus the
            // resolved app id ("a"), the channel type ("t") and a column count ("x").
            HashMap<String, Object> postData = new HashMap<>();
            postData.put("at", App.instance.getAccessToken());
            StringUtil.putUserInfo(App.instance, postData, "u");
            postData.put("c", App.instance.getAppCode());
            postData.put("p", goodsType);
            postData.put("a", appId);
            postData.put("t", item.type);
            postData.put("x", AppUtils.getColumnCount());
            HttpClient.getInstance().post("70a17ffa722a3985", postData, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadingDialog.dismissSafely();
                    AppUtils.showNetworkError(PayActivity.this);
                }
                @Override
                public void onResponse(String s) {
                    loadingDialog.dismissSafely();
                    // A null parse or a negative result shows an error toast, result 1 shows the
                    // server message and closes the screen, and any other result stores the order
                    // id and starts paying with the server-chosen pay type and string.
                    PayResult r = JsonUtil.fromJson(s, PayResult.class);
                    if (r == null || r.getResult() < 0) {
                        AppUtils.showErrorToast(PayActivity.this, r);
                    } else if (r.getResult() == 1) {
                        AppUtils.showToast(PayActivity.this, r.getMsg());
                        finish();
                    } else {
                        orderId = r.orderId;
                        startPay(r.payType, r.payUrl);
                    }
                }});
        } else if (id == R.id.dn) {
            OrderActivity.start(this);
        } else if (id == R.id.co) {
            FeedbackActivity.start(this);
        } else if (id == R.id.d_) {
            WwwActivity.start(this, "http://app.example/paynote.htm");
        }
    }
    /**
     * Read from the "i" extra, which startPayActivity writes; it defaults to 0 and is sent as "p"
     * in both requests.
     */
    public int goodsType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j);
        showTitle("购买");
        ListView listview = (ListView) this.findViewById(android.R.id.list);
        {
            // Struck-through text on this view.
            TextView tv = (TextView) this.findViewById(R.id.e0);
            tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tv.getPaint().setAntiAlias(true);
        }
        {
            TextView tv = (TextView) this.findViewById(R.id.co);
            // Characters 14 to 18 of this text cover the words "意见反馈" (feedback); the TextView id
            // co is one of the ids onClick handles, opening FeedbackActivity.
            SpannableString text = new SpannableString("3. 如对购买存在疑问，请到意见反馈中反馈问题");
            text.setSpan(new LinkSpan(this), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(text);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        {
            TextView tv = (TextView) this.findViewById(R.id.dn);
            // Characters 13 to 17 cover "我的订单" (my orders), matching the dn branch of onClick.
            SpannableString text = new SpannableString("2. 购买的服务/产品可到我的订单中查询");
            text.setSpan(new LinkSpan(this), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(text);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        {
            TextView tv = (TextView) this.findViewById(R.id.d_);
            // Characters 19 to 23 cover "购买说明" (purchase notes), matching the d_ branch of
            // onClick.
            SpannableString text = new SpannableString("4. 购买的服务等只限本人使用，详细见购买说明");
            text.setSpan(new LinkSpan(this), 19, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(text);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Shown only when neither a WeChat app id nor the helper package is available, the case in
        // which WeChat ordering goes to ApkInstaller.
        if (TextUtils.isEmpty(App.instance.getWxAppId()) &&
                !AppUtils.isPackageInstalled(this, "com.beikaobaodian.main")) {
            TextView tv = (TextView) this.findViewById(R.id.dr);
            tv.setVisibility(View.VISIBLE);
        }
        goodsType = this.getIntent().getIntExtra("i", 0);
        TextView payNotice = (TextView) this.findViewById(R.id.d6);
        // Values at or above 1000000 get the course notice; smaller values pick by parity, so 7
        // gets the pre-exam question text and 8 the past-papers text. A negative odd value gives
        // -1 from % and keeps the layout's text.
        if (goodsType < 1000000) {
            if (goodsType % 2 == 0) {
                payNotice.setText("1. 购买后能练习本科目下历年真题、查看名师解析");
            } else if (goodsType % 2 == 1) {
                payNotice.setText("1. 购买后能练习本科目下的考前押题");
            }
        } else {
            payNotice.setText("1. 购买后能查看该课程下所有视频及讲义");
        }

        loadingDialog = MessageDialog.newInstance(this);

        final String wxAppId = App.instance.getWxAppId();

        // Registration is skipped without an id; startPay then routes WeChat payments to the
        // helper package.
        if (!TextUtils.isEmpty(wxAppId)) {
            WeChatAuth.registerApp(this, wxAppId, true);
        }

        final int payCfg = App.instance.getPayFlags();
        // Alipay and WeChat app pay are always listed, and the other channels appear only when
        // isBitSet reports their flag: flag 6 adds QQ pay (type 6), flag 2 WeChat scan (type 3),
        // flag 3 QQ scan (type 7), and flag 7 WeChat friend pay (type 4). The item type is the "t"
        // sent with the order.
        mDataset = new ArrayList<>();
        mDataset.add(new ImageItem(1, R.drawable.a4, "支付宝支付", true));
        mDataset.add(new ImageItem(2, R.drawable.as, "微信支付", false));
        if (AppUtils.isBitSet(payCfg, 6)) {
            mDataset.add(new ImageItem(6, R.drawable.ae, "QQ支付", false));
        }
        if (AppUtils.isBitSet(payCfg, 2)) {
            mDataset.add(new ImageItem(3, R.drawable.at, "微信扫码支付", false));
        }
        if (AppUtils.isBitSet(payCfg, 3)) {
            mDataset.add(new ImageItem(7, R.drawable.af, "QQ扫码支付", false));
        }
        if (AppUtils.isBitSet(payCfg, 7)) {
            mDataset.add(new ImageItem(4, R.drawable.au, "微信好友代付", false));
        }

        ImageItemAdapter imageAdapter = new ImageItemAdapter(this, mDataset);
        listview.setAdapter(imageAdapter);
        listview.setOnItemClickListener(new PayItemClickListener(this, imageAdapter));
        // Size the list to show all rows without scrolling
        ListAdapter la = listview.getAdapter();
        // Each row is measured unconstrained and the dividers are added, so 3 rows of 120 px with
        // a 2 px divider give 360 + 2 * 2 = 364 px.
        if (la != null) {
            int temp = 0;
            for (int i = 0, count = la.getCount(); i < count; i++) {
                View us = la.getView(i, null, listview);
                us.measure(0, 0);
                temp += us.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listview.getLayoutParams();
            int divider = listview.getDividerHeight();
            params.height = temp + (la.getCount() - 1) * divider;
            listview.setLayoutParams(params);
        }

        Button btnCompletePay = (Button)this.findViewById(R.id.x);
        btnCompletePay.setOnClickListener(this);
        // The dialog stays up during the initial request, whose response is handled by
        // PayResponseCallback.
        loadingDialog.show();
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("at", App.instance.getAccessToken());
        StringUtil.putUserInfo(App.instance, postData, "u");
        postData.put("c", App.instance.getAppCode());
        postData.put("p", goodsType);
        HttpClient.getInstance().post("f5bf48aa40cad789", postData, new PayResponseCallback(this));
    }
    /**
     * Static, so its value outlives this instance; onResume finishes the other activities when it
     * finds the flag set.
     */
    public static boolean payPending;
    public static void finishOtherActivities(PayActivity activity) {
        activity.finishAllButMain();
    }
    /**
     * Holds the activity weakly so that queued messages do not keep a destroyed activity alive; p
     * may therefore be null.
     */
    public static class PayHandler extends Handler {
        public final WeakReference<PayActivity> activityRef;
        public PayHandler(PayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            PayActivity p = activityRef.get();
            // 1: Alipay result, 2: check result
            switch (msg.what) {
            case 1: {
                AlipayResult payResult = new AlipayResult((String) msg.obj);
                String resultStatus = payResult.resultStatus;
                // Status "9000" counts as paid and closes the other activities, "8000" means the
                // result is still being confirmed, and any other status is a failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    AppUtils.showToast(p, "支付成功");
                    if (p != null) {
                        p.finishOtherActivities(p);
                    }
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        AppUtils.showToast(p, "支付结果确认中");
                    } else {
                        AppUtils.showToast(p, "支付失败");
                    }
                }
                break;
            }
            case 2: {
                AppUtils.showToast(p, "检查结果为：" + msg.obj);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Set from the order response and passed as "o" to MPayActivity.
     */
    public long orderId;
    public static void startPayActivity(Context context, int goodsType) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("i", goodsType);
        context.startActivity(intent);
    }
    private void startPay(int payType, String payUrl) {
        // payType comes from the server response, not from the list item, so the server decides
        // the route.
        if (payType == 2) {
            // Without a WeChat app id, the payment goes to the helper package with external type
            // 0.
            if (TextUtils.isEmpty(App.instance.getWxAppId())) {
                startExternalPay(0, payUrl); return;
            }
            // payUrl is read as a query string; all fields except packageValue must be non-empty,
            // and the package value sent is always "Sign=WXPay".
            Map<String, String> payReq = parseQuery(payUrl);
            String appId = payReq.get("appId");
            String partnerId = payReq.get("partnerId");
            String prepayId = payReq.get("prepayId");
            String packageValue = payReq.get("packageValue");
            String nonceStr = payReq.get("nonceStr");
            String timeStamp = payReq.get("timeStamp");
            String sign = payReq.get("sign");
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(prepayId)
                    && !TextUtils.isEmpty(nonceStr) && !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(sign)) {
                Bundle bundle = new Bundle();
                bundle.putInt("_wxapi_command_type", 5);
                bundle.putString("_wxapi_basereq_transaction", null);
                bundle.putString("_wxapi_basereq_openid", null);
                bundle.putString("_wxapi_payreq_appid", appId);
                bundle.putString("_wxapi_payreq_partnerid", partnerId);
                bundle.putString("_wxapi_payreq_prepayid", prepayId);
                bundle.putString("_wxapi_payreq_noncestr", nonceStr);
                bundle.putString("_wxapi_payreq_timestamp", timeStamp);
                bundle.putString("_wxapi_payreq_packagevalue", "Sign=WXPay");
                bundle.putString("_wxapi_payreq_sign", sign);
                bundle.putString("_wxapi_payreq_extdata", null);
                bundle.putString("_wxapi_payreq_sign_type", null);
                // Resolve WeChat's pay entry activity, cached first, then from WeChat's meta-data
                if (WeChatAuth.payEntryClassName == null) {
                    WeChatAuth.payEntryClassName = new PrefsStore(this).getString("_wxapp_pay_entry_classname_", null);
                    if (WeChatAuth.payEntryClassName == null) {
                        try {
                            WeChatAuth.payEntryClassName = getPackageManager()
                                    .getApplicationInfo("com.tencent.mm", 128).metaData
                                    .getString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", null);
                        } catch (Exception e) {}
                    }
                    if (WeChatAuth.payEntryClassName == null) {
                        return;
                    }
                }
                WeChatAuth.Args args = new WeChatAuth.Args();
                args.extras = bundle;
                args.targetPackage = "com.tencent.mm";
                args.targetClassName = WeChatAuth.payEntryClassName;
                WeChatAuth.launch(this, args);
            }
        } else if (payType == 1) {
            // Runs on its own thread; PayHandler's what 1 case turns an Alipay result string into
            // a toast.
            PayRunnable alipayRunnable = new PayRunnable(this, payUrl);
            new Thread(alipayRunnable).start();
        } else if (payType == 3) {
            if (TextUtils.isEmpty(payUrl)) {
                AppUtils.showToast(this, "暂不支持此支付方式，请改用其他方式支付"); return;
            }
            // Scan payments open MPayActivity with the pay url, order id and type under request
            // code 1; onActivityResult closes the other activities only on RESULT_OK.
            Intent intent = new Intent(this, MPayActivity.class);
            intent.putExtra("u", payUrl);
            intent.putExtra("o", orderId);
            intent.putExtra("t", 3);
            startActivityForResult(intent, 1);
        } else if (payType == 7) {
            if (TextUtils.isEmpty(payUrl)) {
                AppUtils.showToast(this, "暂不支持此支付方式，请改用其他方式支付"); return;
            }
            Intent intent = new Intent(this, MPayActivity.class);
            intent.putExtra("u", payUrl);
            intent.putExtra("o", orderId);
            intent.putExtra("t", 7);
            startActivityForResult(intent, 1);
        } else if (payType == 4) {
            if (!AppUtils.isWeChatInstalled(this)) {
                AppUtils.showToast(this, "请先安装微信后分享"); return;
            }

            // Without its own app id, the share uses the fixed id and sets useMainPackage, so that
            // getPackageName reports the helper package during registerApp and sendShareMessage.
            // The flag is cleared right after, and both calls must stay between the set and the
            // clear.
            String appId = App.instance.getWxAppId();
            if (TextUtils.isEmpty(appId)) {
                if (AppUtils.isPackageInstalled(this, "com.beikaobaodian.main")) {
                    appId = "YOUR_WECHAT_APP_ID"; useMainPackage = true;
                } else {
                    AppUtils.showToast(this, "由于微信限制，分享前需安装备考宝典助手");
                    ApkInstaller.install(this);
                    return;
                }
            }
            String shareContent = ((TextView) this.findViewById(R.id.du)).getText().toString();
            WxShareMessage sharingContent = new WxShareMessage();
            sharingContent.title = "我正全力备考，请帮我付个款吧";
            sharingContent.description = shareContent;

            // The share shows the R.id.du text under a fixed title asking a friend to pay, with a
            // resource thumbnail and payUrl as the web page.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.u);
            sharingContent.setThumbImage(bmp);
            bmp.recycle();
            sharingContent.setWebPage(payUrl, null, null);

            WeChatAuth.registerApp(this, appId, true);
            WeChatAuth.sendShareMessage(this, appId, sharingContent, 0);
            useMainPackage = false;
        } else if (payType == 6) {
            // With flag 6 off or no QQ app id, the payment goes to the helper package with
            // external type 1.
            if (!AppUtils.isBitSet(App.instance.getPayFlags(), 6) ||
                    TextUtils.isEmpty(App.instance.getQqAppId())) {
                startExternalPay(1, payUrl); return;
            }

            HashMap<String, String> qs = (HashMap<String, String>) parseQuery(payUrl);
            String sAppId = qs.get("appId");
            if (sAppId == null) {
                AppUtils.showToast(this, "暂不支持QQ支付，请选择其他支付方式"); return;
            }

            // A null version means QQ is not installed or has an empty version name, and versions
            // below 4.7.2 are rejected with a toast.
            String qqVersion = null;
            try {
                PackageInfo pi = getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                if (pi != null && !TextUtils.isEmpty(pi.versionName)) {
                    qqVersion = pi.versionName;
                }
            } catch (Exception e) {}

            if (qqVersion == null) {
                AppUtils.showToast(this, "当前系统没有安装QQ，请安装QQ后重试");
                return;
            } else if (qqVersion != null && VersionUtil.compare(qqVersion, "4.7.2") < 0) {
                AppUtils.showToast(this, "QQ版本过低不支持QQ支付，请升级QQ后重试"); return;
            }

            QQPayParams r = new QQPayParams();
            r.appId = qs.get("appId");
            r.serialNumber = qs.get("serialNumber");
            // The callback scheme gets the app code appended when isAppPackage accepts this
            // package name.
            r.callbackScheme = "qwalletbkbd";
            if (AppUtils.isAppPackage(getPackageName())) {
                int cfg = App.instance.getAppCode();
                r.callbackScheme += cfg;
            }
            r.tokenId = qs.get("tokenId");
            r.publicAccount = "";
            r.publicAccountHint = "";
            r.nonce = qs.get("nonce");
            // timeStamp is parsed as a long, while the other fields are copied as strings from the
            // query.
            r.timeStamp = Long.parseLong(qs.get("timeStamp"));
            r.bargainorId = qs.get("bargainorId");
            r.sig = qs.get("sig");
            r.sigType = qs.get("sigType");

            if (r.checkParams()) {
                if (!r.checkParams()) {
                    return;
                }
                // QQ 5.3.0 and later take the package name under the payapi key; 4.7.2 up to 5.3.0
                // take the baseapi key, so "5.2.1" uses "_mqqpay_baseapi_pkgname".
                String pkgKey = VersionUtil.compare(qqVersion, "5.3.0") >= 0 ?
                    "_mqqpay_payapi_packageName" :
                    VersionUtil.compare(qqVersion, "4.7.2") >= 0 ?
                    "_mqqpay_baseapi_pkgname" :
                    null;
                if (pkgKey == null) {
                    return;
                }
                try {
                    String pkgName = getPackageName();
                    if (TextUtils.isEmpty(pkgName)) return;
                    Bundle bcl = new Bundle();
                    r.toBundle(bcl);
                    bcl.putString(pkgKey, pkgName);

                    // Opens the mqqwallet pay URI limited to the QQ package, in a new task; any
                    // exception is ignored.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse("mqqwallet://open_pay/"));
                    intent.setPackage("com.tencent.mobileqq");
                    intent.putExtras(bcl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    this.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Starts a fixed activity in the helper package, passing the pay string as "c" and type "t" (0
     * WeChat, 1 QQ), under request code 2. If the start throws, a toast asks the user to contact
     * support.
     */
    public final void startExternalPay(int payType, String payUrl) {
        try {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName("com.beikaobaodian.main",
                    "com.beikaobaodian.PayActivity");
            intent.setComponent(cn);
            intent.putExtra("c", payUrl);
            intent.putExtra("t", payType);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            AppUtils.showToast(this, "调用[备考宝典助手]失败，请联系客服");
            e.printStackTrace();
        }
    }
    // Set while sharing to WeChat with the helper app's WeChat app id
    public boolean useMainPackage = false;
    @Override
    public String getPackageName() {
        // True only inside the friend-pay share in startPay, so all other callers get the real
        // package name.
        if (useMainPackage) {
            return "com.beikaobaodian.main";
        }
        return super.getPackageName();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is MPayActivity and request 2 the helper package; a non-OK result or any other
        // code returns without closing anything.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
        } else if (requestCode == 2) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // For the helper, "r" 0 is success. For WeChat (type 0), -2 means cancelled; for QQ
            // (type 1), -1 means cancelled, and other codes add the "m" extra to the error toast.
            int payType = data.getIntExtra("t", 0);
            int payResult = data.getIntExtra("r", 0);
            if (payResult == 0) {
                AppUtils.showToast(this, "支付成功");
            } else {
                String error;
                if (payType == 0) {
                    if (payResult == -2) {
                        AppUtils.showToast(this, "您已取消支付");
                    } else {
                        error = "微信支付异常，请稍后再试，或选择其他支付方式";
                        AppUtils.showToast(this, error);
                    }
                } else if (payType == 1) {
                    if (payResult == -1) {
                        AppUtils.showToast(this, "您已取消支付");
                    } else {
                        String msg = data.getStringExtra("m");
                        error = "QQ钱包支付失败，请稍后再试，或选择其他支付方式"
                            + "\r\n返回标识" + msg;
                        AppUtils.showToast(this, error);
                    }
                }
                return;
            }
        } else {
            return;
        }
        // Reached only on success, from either request code.
        finishOtherActivities(this);
    }
    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy, while the window still exists.
        MessageDialog.dismissIfNotNull(loadingDialog);
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (payPending) {
            payPending = false;
            finishOtherActivities(this);
        }
    }
    public final void finishAllButMain() {
        // Walks backwards so that removing index i does not shift entries not yet visited;
        // MainActivity instances stay listed and open, and every other entry is finished if needed
        // and then removed.
        for (int i = ActivityStack.activities.size() - 1; i >= 0; i--) {
            Activity act = ActivityStack.activities.get(i);
            if (act instanceof MainActivity)
                continue;
            if (!act.isFinishing()) {
                act.finish();
            }
            ActivityStack.activities.remove(i);
        }
    }
    /**
     * Splits on '&' and then at the first '=', so "a=1&b=x=y&c" gives a=1 and b="x=y"; pairs
     * without '=' are dropped, a repeated key keeps its last value, and values are not
     * URL-decoded.
     */
    public static Map<String, String> parseQuery(String query) {
        String[] paris = query.split("&");
        HashMap<String, String> value = new HashMap<>();
        for (String pair : paris) {
            int index = pair.indexOf('=');
            if (index != -1 && pair.length() != 0) {
                String key = pair.substring(0, index);
                String val = pair.substring(index + 1);
                value.put(key, val);
            }
        }
        return value;
    }

    /**
     * Built in onCreate; onClick reads it by position to find the selected channel.
     */
    public List<ImageItem> mDataset;
}
