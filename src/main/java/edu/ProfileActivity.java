/*
 * Runs the account screen: it shows the stored name, gender, phone and WeChat binding, and lets
 * the user change the avatar, gender and WeChat link. An avatar change runs camera or gallery,
 * then the crop screen, then a network request and upload, tied together by request codes 1–3 in
 * onActivityResult and by cameraImageUri, which is saved across recreation. WeChat binding either
 * uses the WeChat SDK, with the result read back in onResume, or a companion app answering request
 * code 4; both end in bindWechat. onResume rebuilds the displayed fields from preferences each
 * time the screen returns.
 */
package edu;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import unnamed.AccountUpdateCallback;
import unnamed.ApkInstaller;
import unnamed.AppUtils;
import unnamed.AvatarUploadCallback;
import unnamed.BindResult;
import unnamed.Call;
import unnamed.Callback;
import unnamed.ConfirmDialog;
import unnamed.GenderItemClickListener;
import unnamed.GenderPopupDismissListener;
import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.JsonUtil;
import unnamed.MessageDialog;
import unnamed.PhotoItemClickListener;
import unnamed.PhotoPopupDismissListener;
import unnamed.PickedImageCallback;
import unnamed.StringListAdapter;
import unnamed.StringUtil;
import unnamed.WeChatAuth;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds only the most recently opened popup (photo source or gender), so onDestroy can dismiss
     * it.
     */
    public PopupWindow popupWindow;
    public ImageViewR avatarView;
    public TextView nameView;
    public TextView genderView;
    public TextView wechatBindView;
    /**
     * Copy of the "pt" preference; a non-empty value is what marks WeChat as bound in the UI and
     * in the bind-click confirmation.
     */
    public String wechatOpenId;
    public TextView phoneView;
    /**
     * Read in onResume; when empty, the phone row editor opens with mode 3 instead of 2.
     */
    public String phone;

    /**
     * Target of the camera capture and input of the crop; it is deleted after the crop returns and
     * is saved under "c" so it survives activity recreation while the camera app is in front.
     */
    public Uri cameraImageUri;
    /**
     * Created in onCreate; it stays shown while the companion app or the bind request is running
     * and is closed on each result path.
     */
    public MessageDialog loadingDialog;

    /**
     * Index order matches the stored "se" gender value: 0, 1 and 2 map to these three entries in
     * that order, as onResume's text mapping also assumes.
     */
    public final String[] genderOptions = new String[]{"保密", "男", "女"};

    public final void captureAvatarPhoto() {
        String fileName = StringUtil.newBuilder("~").append(System.currentTimeMillis()).append(".jpg").toString();
        File cacheDir = getExternalCacheDir();
        final File file = new File(cacheDir, fileName);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraImageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } else {
                cameraImageUri = Uri.fromFile(file);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 2);
        } catch (Exception t) {
            AppUtils.showToast(this, "拍照失败了，请从本地相册选择吧");
        }
    }

    /**
     * Asks the system crop activity for a square (1:1) crop scaled to outputSize by outputSize;
     * both callers pass 100, giving a 100x100 image. With "return-data" set, the cropped bitmap
     * comes back in the "data" extra of the request code 3 result, which uploadAvatar reads.
     */
    public final void cropImage(Uri uri, int outputSize) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);
        intent.putExtra("return-data", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 3);
    }

    /**
     * Turns a crop result into JPEG bytes at quality 100 and uploads them under fileName and key,
     * letting AvatarUploadCallback handle the reply with value. A missing bundle does nothing; a
     * missing "data" bitmap throws inside the outer try and ends in the failure toast.
     */
    public static void uploadAvatar(ProfileActivity activity, Intent intent, String fileName, String value, String key) {
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Bitmap bitmap = bundle.getParcelable("data");
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                byte[] bytes = bao.toByteArray();
                // The stream is in memory, so a close failure is only logged and the upload still
                // goes ahead.
                try {
                    bao.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpClient.getInstance().upload(bytes, fileName, key, new AvatarUploadCallback(activity, value));
            }
        } catch (Exception e) {
            AppUtils.showToast(activity, "拍照失败了，请从本地相册选择吧");
        }
    }

    /**
     * Posts value as field "a" together with the user id and access token; the reply goes to
     * AccountUpdateCallback with the same value.
     */
    public static void sendAccountUpdate(ProfileActivity activity, String value) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        StringUtil.putUserId(App.instance, params, "u");
        params.put("at", App.instance.getAccessToken());
        params.put("a", value);
        HttpClient.getInstance().post("aaca0f5eb4d2d98a", params, new AccountUpdateCallback(activity, value));
    }

    /**
     * Static entry so the confirm dialog's listener can restart binding on this activity.
     */
    public static void startWechatBind(ProfileActivity activity) {
        activity.bindWechatAccount();
    }

    /**
     * Picks one of three routes. With a configured WeChat app id it asks the WeChat SDK for
     * "snsapi_userinfo" authorization, and the result comes back later through WXEntryActivity's
     * static fields in onResume. Without it, WeChat must be installed and the companion app must
     * be present, otherwise the user is offered an install. When both are there, the companion's
     * login screen is started with request code 4.
     */
    public final void bindWechatAccount() {
        String wechatAppId = App.instance.getWechatAppId();
        if (!TextUtils.isEmpty(wechatAppId)) {
            WeChatAuth.init(this, wechatAppId, true);
            WeChatAuth.requestAuth(this, wechatAppId, "snsapi_userinfo", "bkbd");
            // Return here so the SDK route never falls through to the companion-app checks.
            return;
        }
        if (!AppUtils.isWeChatInstalled(this)) {
            AppUtils.showToast(this, "请先安装微信先，亲");
            return;
        }
        boolean installed = AppUtils.isPackageInstalled(this, "com.beikaobaodian.main");
        if (!installed) {
            ConfirmDialog.create(this, "需安装[备考宝典助手]才能使用绑定微信，现在安装吗?", null,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            ApkInstaller.install(ProfileActivity.this);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
            return;
        }
        // Let the companion app perform the WeChat login and return the result
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.beikaobaodian.main", "com.beikaobaodian.LoginActivity"));
        intent.putExtra("t", 0);
        intent.putExtra("a", "YOUR_WECHAT_APP_ID");
        startActivityForResult(intent, 4);
        // Shown after launching the companion so the user sees progress; the request code 4 branch
        // of onActivityResult closes or updates it.
        this.loadingDialog.showMessage("操作中，请稍候...");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Avatar row: opens a focusable centered popup with the two photo sources; the chosen
            // item is handled by PhotoItemClickListener.
            case R.id.b8: {
                View popupView = LayoutInflater.from(this).inflate(R.layout.as, null);
                final ListView photoListView = popupView.findViewById(R.id.c0);
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOnDismissListener(new PhotoPopupDismissListener(this));
                photoListView.setOnItemClickListener(new PhotoItemClickListener(this));

                final String[] photoOptions = {"拍照", "从相册选择"};
                photoListView.setAdapter(new ArrayAdapter<String>(this, R.layout.an, R.id.eb, photoOptions));
                AppUtils.showDimmedPopup(this, this.popupWindow);
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                return;
            }
            case R.id.ba:
                AppUtils.logout(this);
                return;
            // Phone row: mode 3 when no phone is stored, mode 2 when one exists.
            case R.id.bh: {
                Intent intent = new Intent(this, ProfileEditActivity.class);
                if (TextUtils.isEmpty(this.phone)) {
                    intent.putExtra("t", 3);
                } else {
                    intent.putExtra("t", 2);
                }
                startActivity(intent);
                return;
            }
            // Gender row: same popup layout as the photo chooser, filled with genderOptions and
            // the stored "se" value; default 0 when unset.
            case R.id.br: {
                View popupView = LayoutInflater.from(this).inflate(R.layout.as, null);
                final ListView listView = popupView.findViewById(R.id.c0);
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOnDismissListener(new GenderPopupDismissListener(this));
                listView.setOnItemClickListener(new GenderItemClickListener(this));

                int gender = AppUtils.getIntPrefOr("se", 0);
                listView.setAdapter(new StringListAdapter(this, this.genderOptions, gender));
                AppUtils.showDimmedPopup(this, popupWindow);
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                return;
            }
            // Started for a result with request code 1, so its result goes through the same
            // request code 1 branch as a gallery pick and is handed to cropImage.
            case R.id.bj: {
                Intent intent = new Intent(this, ProfileEditActivity.class);
                intent.putExtra("t", 0);
                startActivityForResult(intent, 1);
                return;
            }
            case R.id.bn: {
                Intent intent = new Intent(this, ProfileEditActivity.class);
                intent.putExtra("t", 1);
                startActivity(intent);
                return;
            }
            // If already bound, asks before rebinding; otherwise binds straight away.
            case R.id.bw: {
                String openId1 = this.wechatOpenId;
                if (!TextUtils.isEmpty(openId1)) {
                    ConfirmDialog.create(this, "您已绑定微信，要变更绑定其他微信号吗?", null,
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    ProfileActivity.startWechatBind(ProfileActivity.this);
                                }

                                @Override
                                public void onCancel() {
                                }
                            }).show();
                    return;
                }
                bindWechatAccount();
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the gallery pick (or of the editor started with code 1): its data URI is
            // cropped to 100x100.
            case 1:
                if (resultCode != RESULT_OK) {
                    return;
                }
                Uri photoUri = data.getData();
                cropImage(photoUri, 100);
                return;
            case 2:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // cameraImageUri is set by captureAvatarPhoto and kept in the saved state. When it
                // is null there is no photo to crop.
                if (cameraImageUri == null) {
                    return;
                }
                // cropImage can throw if no app handles the crop action; a toast is shown instead.
                try {
                    cropImage(cameraImageUri, 100);
                    return;
                } catch (Exception e) {
                    AppUtils.showToast(this, "拍照失败了");
                    return;
                }
            // Crop result. The camera file is deleted before the result code is checked, so it is
            // removed even when the crop was cancelled; for a gallery pick it deletes whatever
            // earlier camera URI is still held.
            case 3: {
                if (cameraImageUri != null) {
                    ContentResolver resolver = getContentResolver();
                    resolver.delete(cameraImageUri, null, null);
                }
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }

                // Before the upload, a request with the user id and flags t=1, i=1 is posted; the
                // crop result intent is passed to PickedImageCallback for the next step.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("u", App.instance.getUserId());
                params.put("t", 1);
                params.put("i", 1);
                final String tk = "3c095b3d7ecf41ad";
                HttpClient.getInstance().post(tk, params, new PickedImageCallback(this, data));
                return;
            }
            // Reply from the companion login screen. A non-OK result just closes the progress
            // dialog; a reply whose "t" is not 0 is ignored.
            case 4: {
                if (resultCode != RESULT_OK) {
                    loadingDialog.dismissSafely();
                    return;
                }
                int type = data.getIntExtra("t", 0);
                if (type != 0) {
                    return;
                }
                // "r" is the login outcome: 0 carries the auth code in "m" and continues to
                // bindWechat, -2 means the user cancelled, -4 means authorization was refused, and
                // any other value gives a generic failure toast.
                int loginError = data.getIntExtra("r", 0);
                if (loginError == 0) {
                    this.loadingDialog.showMessage("微信授权成功，绑定中...");
                    final String code = data.getStringExtra("m");
                    bindWechat(code);
                    return;
                }
                if (loginError == -2) {
                    loadingDialog.dismissSafely();
                    AppUtils.showToast(this, "您已取消微信绑定");
                    return;
                }
                if (loginError == -4) {
                    loadingDialog.dismissSafely();
                    AppUtils.showToast(this, "您拒绝了授权");
                    return;
                }
                loadingDialog.dismissSafely();
                AppUtils.showToast(this, "无法用微信绑定，请联系客服报告问题");
                return;
            }

        }
    }

    /**
     * Sends the WeChat auth code with the app id, user id, package, channel and device details to
     * the bind endpoint. On result 0, the returned message is stored as the "pt" preference and as
     * wechatOpenId, so onResume keeps showing "bound" later. Any other result, or JSON that does
     * not parse to a result, goes to showErrorToast. Both paths close the progress dialog first.
     */
    public final void bindWechat(String code) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", App.instance.getWechatAppId());
        params.put("u", App.instance.getUserId());
        params.put("y", code);
        params.put("p", getPackageName());
        params.put("c", App.instance.getChannel());
        params.put("x", AppUtils.getColumnCount());
        params.put("s", Build.VERSION.SDK_INT);
        params.put("m", Build.MODEL);
        params.put("v", 232);
        HttpClient.getInstance().request("2cde15bdeda0715e", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadingDialog.hide();
                AppUtils.showToast(ProfileActivity.this, "微信绑定失败");
            }

            @Override
            public void onSuccess(String content) {
                loadingDialog.hide();
                final BindResult result = JsonUtil.fromJson(content, BindResult.class);
                if (result != null && result.getResult() == 0) {
                    AppUtils.showToast(ProfileActivity.this, "绑定成功");
                    AppUtils.putStringPref("pt", result.getMsg());

                    wechatOpenId = result.getMsg();
                    wechatBindView.setText("已绑定");
                    wechatBindView.setTextColor(getResources().getColor(R.color.h));
                    return;
                }
                AppUtils.showErrorToast(ProfileActivity.this, result);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k);
        this.showTitle("账号信息");
        this.loadingDialog = MessageDialog.newInstance(this);
        // Restores the camera target when the activity was recreated while the camera or crop app
        // was in front; without it the request code 2 branch finds null and stops.
        if (savedInstanceState != null) {
            this.cameraImageUri = savedInstanceState.getParcelable("c");
        }

        this.nameView = findViewById(R.id.dj);
        this.genderView = findViewById(R.id.e6);
        this.phoneView = findViewById(R.id.de);

        this.avatarView = findViewById(R.id.at);
        String avatarUrl = AppUtils.getUserAvatarUrl();
        // No avatar URL means the layout's default image stays.
        if (avatarUrl != null) {
            ImageLoader.getInstance().load(avatarUrl).into(this.avatarView, null);
        }

        this.findViewById(R.id.b8).setOnClickListener(this);
        this.findViewById(R.id.bj).setOnClickListener(this);
        this.findViewById(R.id.br).setOnClickListener(this);
        this.findViewById(R.id.bw).setOnClickListener(this);
        this.findViewById(R.id.bh).setOnClickListener(this);
        this.findViewById(R.id.bn).setOnClickListener(this);
        this.findViewById(R.id.ba).setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        // Dismissed before destruction so the popup's window is not left attached to a finished
        // activity.
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; the key "c" must match in both places.
        outState.putParcelable("c", this.cameraImageUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 1 leads to the gallery picker with result code 1, and request 2 to the camera
        // capture. A denied or empty grant falls through to the permission toast; unknown codes
        // return silently.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                    return;
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureAvatarPhoto();
                    return;
                }
                break;
            default:
                return;
        }
        AppUtils.showToast(this, "需要开启权限才能使用此功能");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, so edits made in ProfileEditActivity show without a
        // reload; a missing name shows as empty.
        this.nameView.setText(AppUtils.getPrefs().getString("n", ""));
        SharedPreferences preferences = AppUtils.getPrefs();
        int gender = preferences.getInt("se", 0);
        // Example: a stored "se" of 2 shows "女"; 0 or any value other than 1 and 2 shows "保密".
        this.genderView.setText(gender == 1 ? "男" : (gender == 2 ? "女" : "保密"));
        // Looked up here rather than in onCreate, so it is only set once the screen has resumed;
        // bindWechat's success path writes to it.
        this.wechatBindView = (TextView) findViewById(R.id.cq);
        AppUtils.getIntPref("t");
        this.wechatOpenId = AppUtils.getStringPref("pt");
        if (TextUtils.isEmpty(this.wechatOpenId)) {
            this.wechatBindView.setText("未绑定");
            this.wechatBindView.setTextColor(getResources().getColor(R.color.j));
        } else {
            this.wechatBindView.setText("已绑定");
            this.wechatBindView.setTextColor(getResources().getColor(R.color.h));
        }

        // The stored user name is used as the bound phone; when empty, the row and the view "es"
        // are hidden and the row reads as unbound.
        this.phone = AppUtils.getUserName();
        if (TextUtils.isEmpty(this.phone)) {
            this.phoneView.setText("未绑定");
            this.phoneView.setTextColor(getResources().getColor(R.color.j));
            this.findViewById(R.id.bn).setVisibility(View.GONE);
            this.findViewById(R.id.es).setVisibility(View.GONE);
        } else {
            this.phoneView.setText(this.phone);
            this.phoneView.setTextColor(getResources().getColor(R.color.h));
            this.findViewById(R.id.bn).setVisibility(View.VISIBLE);
            this.findViewById(R.id.es).setVisibility(View.VISIBLE);
        }

        // -9527 means no pending WeChat auth result
        if (WXEntryActivity.resultCode != -9527) {
            // Both static fields are read and reset before binding, so a later resume does not
            // handle the same result twice. Example: resultCode 0 with a non-empty auth code calls
            // bindWechat; resultCode 0 with an empty code, or any other code, shows the failure
            // toast with that number.
            int code = WXEntryActivity.resultCode;
            String code2 = WXEntryActivity.authCode;
            WXEntryActivity.resultCode = -9527;
            WXEntryActivity.authCode = null;
            if (code == 0 && !TextUtils.isEmpty(code2)) {
                bindWechat(code2);
            } else {
                AppUtils.showToast(null, "微信授权失败:" + code);
            }
        }
    }
}
