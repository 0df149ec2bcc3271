/*
 * Shows a payment QR code for a payment URL passed in the launching Intent and lets the user share
 * a link so someone else can pay. onCreate reads the pay type, URL and order id, labels the screen
 * for WeChat (type 3) or QQ (any other type), and draws the URL as a black-and-white bitmap about
 * half the screen wide. onClick either asks the server for the order's status through
 * OrderStatusCallback or builds a share message for WeChat or QQ. For WeChat with no configured
 * app id, it sets useMainPackage while sending, so that getPackageName, and through it getAppName,
 * report a companion package.
 */
package edu;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.HashMap;

import unnamed.ApkInstaller;
import unnamed.AppUtils;
import unnamed.ByteEncoder;
import unnamed.CodeFormat;
import unnamed.CodeMatrix;
import unnamed.HttpClient;
import unnamed.MessageDialog;
import unnamed.OrderStatusCallback;
import unnamed.QqShareHelper;
import unnamed.QrEncoder;
import unnamed.StringUtil;
import unnamed.WeChatAuth;
import unnamed.WxShareMessage;

public class MPayActivity extends BaseActivity implements View.OnClickListener {
    public MessageDialog loadingDialog;

    /**
     * Read from extra "t", -1 when absent; 3 selects WeChat wording and sharing, 7 selects QQ
     * sharing, and every value other than 3 is labelled QQ.
     */
    public int payType;
    public String payUrl;
    /**
     * From extra "o", 0 when absent; it is sent as a string in the order-status request.
     */
    public long orderId;

    // 为 true 时 getPackageName 返回助手应用的包名，用于借用其微信分享
    public boolean useMainPackage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.m);

        loadingDialog = new MessageDialog(this, R.style.f, null);

        Intent intent = getIntent();
        payType = intent.getIntExtra("t",-1);
        payUrl = intent.getStringExtra("u");
        orderId = intent.getLongExtra("o",0);

        TextView instructionText = (TextView) findViewById(R.id.dx);
        TextView shareText = (TextView) findViewById(R.id.e7);

        String payName = payType == 3 ? "微信" :"QQ";

        showTitle(payName + "扫码支付");

        instructionText.setText("请用" + payName + "扫描下方二维码进行支付");
        shareText.setText("分享给" + payName + "好友, 找人代付");
        shareText.setOnClickListener(this);
        ((Button) findViewById(R.id.s)).setOnClickListener(this);

        // Half the device screen width in pixels, e.g. 540 on a 1080-pixel-wide screen, is used
        // for both sides of the code.
        int imageSize = Resources.getSystem().getDisplayMetrics().widthPixels/2;

        Bitmap qrImage = null;
        String contents = payUrl;
        try {
            QrEncoder writer = new QrEncoder();
            CodeMatrix matrix = writer.encode(contents, CodeFormat.QR_CODE, imageSize, imageSize);
            int width = matrix.width;
            int height = matrix.height;
            // Each matrix cell becomes one ARGB pixel in row-major order: cell (x, y) lands at y *
            // width + x, with set cells opaque black and the rest opaque white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for(int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    }
                    else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图案
            qrImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qrImage.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            // Any exception from encoding or bitmap creation leaves qrImage null and names the
            // error in a toast.
            qrImage = null;
            AppUtils.showToast(this,"生成二维码失败" + e.toString() );
        }
        if(qrImage == null){
            // Without an image the activity is finished, since there is nothing to scan.
            finish();
        }
        ((ImageView) findViewById(R.id.an)).setImageBitmap(qrImage);

    }

    @Override
    public void onDestroy() {
        MessageDialog.dismissIfNotNull(loadingDialog);
        super.onDestroy();
    }

    @Override
    public String getPackageName() {
        return useMainPackage ? "com.beikaobaodian.main" : super.getPackageName();
    }

    /**
     * Looks up the label of whichever package getPackageName currently reports, and falls back to
     * a fixed name if that package cannot be found.
     */
    public final String getAppName(){
        PackageManager packageManager = getPackageManager();
        int flags = 0;
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "知行课堂";
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.s:
                // The dialog is shown before the status request, and OrderStatusCallback receives
                // the activity to handle the reply.
                loadingDialog.show();
                final HashMap<String, Object> params = new HashMap<>();
                params.put("o", String.valueOf(orderId));
                HttpClient.getInstance().fetch("70a17ffa722a3985",params,new OrderStatusCallback(this));
                break;
            case R.id.e7:
                if (payType == 3) {
                    final String payUrl = this.payUrl;
                    if (!AppUtils.isWeChatInstalled(this)) {
                        AppUtils.showToast(this, "请先安装微信后分享");
                        return;
                    }
                    String weChatAppId = App.config.getWeChatAppId();
                    // With no configured WeChat app id, the share relies on the companion package.
                    // If it is installed, useMainPackage makes this activity report that package
                    // while registering and sending. If it is not, the user is told to install it
                    // and ApkInstaller.install is started.
                    if(TextUtils.isEmpty(weChatAppId)){
                        if(AppUtils.isPackageInstalled(this, "com.beikaobaodian.main")){
                            useMainPackage = true;
                            weChatAppId = "YOUR_WECHAT_APP_ID";
                        }else{
                            AppUtils.showToast(this, "由于微信限制，分享前需安装知行课堂伴学");
                            ApkInstaller.install(this);
                            return;
                        }
                    }
                    WxShareMessage message = new WxShareMessage();
                    message.title = "土豪大大，跪求代付";
                    message.description = StringUtil.newBuilder("我正在使用").append(getAppName()).append("，快帮我付个款吧~").toString();
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.u);
                    message.setThumbImage(thumb);
                    thumb.recycle();
                    // The payment URL's bytes go through ByteEncoder and are appended as the u
                    // query value of the shared page address.
                    message.setWebPageUrl("http://question-bank.example/qrp.do?u=" + ByteEncoder.encode(payUrl.getBytes()), null, null);
                    WeChatAuth.registerApp(this, weChatAppId, true);
                    WeChatAuth.sendMessage(this,weChatAppId,message, 0);
                    // Reset right after sending so that later getPackageName calls return the real
                    // package again.
                    useMainPackage = false;
                } else if (payType == 7){
                    // Builds the same encoded share link as the WeChat branch; the QQ app id falls
                    // back to a fixed value when none is configured, and the thumbnail address is
                    // built from the app code.
                    String payUrl2 = StringUtil.concat("http://question-bank.example/qrp.do?u=", ByteEncoder.encode(payUrl.getBytes()));
                    String qqAppId = App.config.getQqAppId();
                    if(TextUtils.isEmpty(qqAppId))
                        qqAppId = "YOUR_QQ_APP_ID";
                    final QqShareHelper qqShareHelper = new QqShareHelper(this, qqAppId);
                    qqShareHelper.share(payUrl2,"土豪大大，跪求代付",StringUtil.newBuilder("我正在使用").append(getAppName()).append("，快帮我付个款吧~").toString(),
                            StringUtil.newBuilder("http://exam-prep.example/i/").append(App.config.getAppCode()).append(".png").toString(),"知行课堂", 2);

                }
        }
    }
}
