package edu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.HashMap;

import unnamed.QqShareHelper;
import unnamed.StringUtil;
import unnamed.ApkInstaller;
import unnamed.HttpClient;
import unnamed.WxShareMessage;
import unnamed.WeChatAuth;
import unnamed.ContactClickListener;
import unnamed.VersionCheckCallback;
import unnamed.ShareWeChatListener;
import unnamed.ShareMomentsListener;
import unnamed.UpdateDialog;
import unnamed.ShareQqListener;
import unnamed.ShareQzoneListener;
import unnamed.ShareWeiboListener;
import unnamed.AboutPopupDismissListener;
import unnamed.AppUtils;
import unnamed.ConfigResult;

/**
 * Shows app and version info, checks the server for a newer version, and offers share, update,
 * category, help and contact entries; implements the click handler for its own rows.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	// 版本状态
	public TextView mVersionText;

	// 更新入口
	public LinearLayout mUpdateLayout;

	// 有更新时的版本信息
	public ConfigResult mVersionUpdateInfo;

	// 分享
	public PopupWindow mPopupWindow;

	// 分享时临时返回助手应用的包名
	public boolean mPackageOverride = false;

	public static void launch(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view found by this raw numeric id serves as the version label and, being registered
		// with this listener further down, also opens the share popup when tapped.
		setContentView(R.layout.a);
		showTitle("关于我们");

		mVersionText = (TextView) findViewById(R.id.ek);

		TextView title = (TextView) findViewById(2130968738);
		String versionName = null;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getApplication().getPackageName(), 0);
			// Formats the label and version name with a space between, e.g. label "X" and
			// versionName "2.3" give "X 2.3"; any lookup failure leaves the text null.
			versionName = String.format("%s %s", info.applicationInfo
					.loadLabel(getPackageManager()).toString(),
					info.versionName);
		} catch (Exception e) {
			versionName = null;
		}
		title.setText(versionName);

		mUpdateLayout = (LinearLayout) findViewById(R.id.bu);
		LinearLayout categoryLayout = (LinearLayout) findViewById(R.id.bm);
		LinearLayout helpLayout = (LinearLayout) findViewById(R.id.bd);

		// The category row is hidden when AppUtils.isAppPackage accepts this activity's package
		// name.
		if (AppUtils.isAppPackage(getPackageName())) {
			categoryLayout.setVisibility(View.GONE);
		}

		// 分享
		findViewById(R.id.e7).setOnClickListener(this);
		findViewById(2130968738).setOnClickListener(this);

		mUpdateLayout.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);

		// 客服
		((TextView) findViewById(R.id.cl))
				.setOnClickListener(new ContactClickListener(this));

		// 检查版本
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("c", App.config.getAppCode());
		params.put("p", getPackageName());
		// The same constant 232 goes to the server as "v" and to the callback as the local version
		// it is compared against.
		params.put("v", 232);
		params.put("x", AppUtils.getColumnCount());
		HttpClient.getInstance().post("2af72f100c356273", params,
				new VersionCheckCallback(this, 232));
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the share popup from staying attached to a window that is being
		// destroyed.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		super.onDestroy();
	}

	public static void showVersionStatus(AboutActivity activity,
			int localVersion, ConfigResult info) {

		// 判断是否是最大版本
		int lastVersion = info.v;
		// An equal or higher local version counts as current; a strictly higher one adds a
		// trailing ".", e.g. local 232 against server 230 shows "已是最新版本.".
		if (localVersion >= lastVersion) {
			String versionText = "已是最新版本";
			if (localVersion > lastVersion) {
				versionText += ".";
			}
			activity.mVersionText.setText(versionText);
			return;
		}

		String versionText = "有新版本" + AppUtils.formatVersion(lastVersion)
				+ "可用，点击更新";
		// Storing info is what enables the update row; onClick opens the update dialog only when
		// this field is non-null, e.g. server 240 against local 232.
		activity.mVersionUpdateInfo = info;
		activity.mVersionText.setText(versionText);
		activity.mVersionText.setTextColor(activity.getResources().getColor(
				R.color.j));
		activity.mUpdateLayout.setBackgroundResource(R.drawable.k);
	}

	/**
	 * Type 0 and 1 share to WeChat with shareType 0 and 1, type 2 to QQ with shareType 2, type 3
	 * to QQ with shareType 1; other values do nothing.
	 */
	public static void shareByChannel(AboutActivity activity, int type) {
		String url = "http://studyguide.example/share/";
		url = StringUtil.newBuilder(url).append(App.config.getAppCode()).append(".htm")
				.toString();
		switch (type) {
		case 0:
			activity.shareWeChat(url, 0);
			break;
		case 1:
			activity.shareWeChat(url, 1);
			break;
		case 2:
			activity.shareQq(url, 2);
			break;
		case 3:
			activity.shareQq(url, 1);
			break;
		default:
			break;
		}
		return;
	}

	public final void shareQq(String linkUrl, int shareType) {
		String appId = App.config.getQqAppId();
		// An empty configured QQ app id falls back to the fixed id string.
		if (TextUtils.isEmpty(appId)) {
			appId = "YOUR_QQ_APP_ID";
		}

		// 分享参数
		String title = "复习正当时，题库来相助";
		String summary = StringUtil.newBuilder("我正在使用").append(getAppLabel())
				.append("，推荐给你").toString();
		String appName = "题库通";

		String imageUrl = "http://studyguide.example/i/";
		imageUrl = StringUtil.newBuilder(imageUrl).append(App.config.getAppCode())
				.append(".png").toString();

		// 开始分享
		new QqShareHelper(this, appId).share(linkUrl, title, summary,
				imageUrl, appName, shareType);
	}

	public final void shareWeChat(String link, int shareType) {
		// 检查一下是否安装微信
		if (!AppUtils.isWeChatInstalled(this)) {
			AppUtils.showToast(this, "请先安装微信后分享");
			return;
		}

		String appId = App.config.getWxAppId();
		// 未配置微信appId时需借用助手应用
		if (TextUtils.isEmpty(appId)) {
			// Without its own WeChat app id, the share is only possible with the helper package
			// installed; otherwise the user is told and the installer is started.
			if (!AppUtils.isPackageInstalled(this, "com.beikaobaodian.main")) {
				AppUtils.showToast(this, "由于微信限制，分享前需安装题库通助手");
				ApkInstaller.install(this);
				return;
			}
			// While this flag is set, getPackageName reports the helper package instead of this
			// app's, so the WeChat calls below see that package.
			mPackageOverride = true;
			appId = "YOUR_WECHAT_APP_ID";
		}

		WxShareMessage shareMessage = new WxShareMessage();
		shareMessage.title = "复习正当时，题库来相助";
		shareMessage.description = StringUtil.newBuilder("我正在使用")
				.append(getAppLabel()).append("，推荐给您").toString();

		// 缩略图
		Resources res = getResources();
		Bitmap thumbBmp = BitmapFactory.decodeResource(res, R.drawable.u);
		shareMessage.setThumb(thumbBmp);
		// The bitmap is recycled right after setThumb hands it to the message.
		thumbBmp.recycle();

		shareMessage.setLink(link, null, null);

		// 记录下当前的appId
		WeChatAuth.setAppId(this, appId, true);
		WeChatAuth.shareMessage(this, appId, shareMessage, shareType);

		// 恢复真实包名
		mPackageOverride = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2130968738:
		case R.id.e7:
			// Each tap inflates and builds a fresh popup, replacing the previous mPopupWindow
			// reference.
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View popupView = layoutInflater.inflate(R.layout.a0, null);

			mPopupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			popupView.findViewById(R.id.aj).setOnClickListener(
					new ShareWeChatListener(this));
			popupView.findViewById(R.id.em).setOnClickListener(
					new ShareMomentsListener(this));
			popupView.findViewById(R.id.df).setOnClickListener(
					new ShareQqListener(this));
			popupView.findViewById(R.id.dw).setOnClickListener(
					new ShareQzoneListener(this));
			popupView.findViewById(R.id.dz).setOnClickListener(
					new ShareWeiboListener(this));
			mPopupWindow.setOnDismissListener(new AboutPopupDismissListener(this));
			// 设置背景蒙版
			AppUtils.setWindowAlpha(this, 0.5f);
			StringUtil.applyPopupDefaults(mPopupWindow);
			mPopupWindow.setFocusable(true);

			// The popup is anchored to the first child of the content frame and shown at the
			// bottom, centred horizontally.
			View parent = ((ViewGroup) this.findViewById(android.R.id.content))
					.getChildAt(0);
			mPopupWindow.showAtLocation(parent,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;

		case R.id.bu:
			// Does nothing until showVersionStatus has stored newer version info.
			if (mVersionUpdateInfo != null) {
				// 升级
				UpdateDialog dialog = new UpdateDialog(this);
				dialog.applyUpdateInfo(mVersionUpdateInfo);
				dialog.show();
			}
			break;

		case R.id.bm:
			CategoryActivity.launch(this, 2);
			break;

		case R.id.bd:
			WwwActivity.startWithTitle(this,
					"http://studyguide.example/help.htm", "软件帮助");
			break;

		default:
			break;
		}
	}

	// 当前的APP信息
	public final String getAppLabel() {
		// Keeps this fixed label if the package lookup throws NameNotFoundException.
		String appLabel = "题库通";
		try {
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(getPackageName(), 0);
			appLabel = (String) packageManager
					.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appLabel;
	}

	@Override
	public String getPackageName() {
		// Returns the helper package only while shareWeChat has the override flag set; every other
		// call, including those in onCreate, gets the real package name.
		if (mPackageOverride) {
			return "com.beikaobaodian.main";
		}
		return super.getPackageName();
	}
}
