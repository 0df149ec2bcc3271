/*
 * Runs the launch screen: it sizes the logo, fetches remote config and then either offers an
 * update or signs in automatically with stored credentials. loadConfig saves any changed WeChat
 * id, QQ id and feature flags to both the preferences and App.instance. It then shows an update
 * dialog when the server version is above 232, or calls autoLogin otherwise. A network failure
 * shows the retry area, and a rejected login shows the login buttons. WeChat login either uses the
 * SDK directly or starts a helper app with request code 3. The auth code comes back through
 * onResume or onActivityResult, and both paths end in bindWechatAccount.
 */
package edu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.io.IOException;
import java.util.HashMap;

import unnamed.AppUtils;
import unnamed.ApkInstaller;
import unnamed.BindResult;
import unnamed.Call;
import unnamed.Callback;
import unnamed.ConfigResult;
import unnamed.ConfirmDialog;
import unnamed.HttpClient;
import unnamed.JsonUtil;
import unnamed.LoginInfo;
import unnamed.MessageDialog;
import unnamed.UpdateDialog;
import unnamed.WeChatAuth;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

	public ProgressBar progressBar;
	public LinearLayout buttonLayout;
	public LinearLayout loadingLayout;
	public Button loginButton, wechatLoginButton;
	/**
	 * Shown while the helper app handles login and while the auth code is being exchanged; every
	 * bind callback and result branch hides or dismisses it, and onDestroy releases it.
	 */
	public MessageDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or each lookup returns null.
		setContentView(R.layout.q);
		loadingDialog = MessageDialog.newInstance(this);
		loginButton = (Button) findViewById(R.id.f);
		wechatLoginButton = (Button) findViewById(R.id.i);
		progressBar = (ProgressBar) findViewById(R.id.c3);
		buttonLayout = (LinearLayout) findViewById(R.id.bo);
		loadingLayout = (LinearLayout) findViewById(R.id.bf);

		Button retryLoginButton = (Button) findViewById(R.id.z);
		TextView web = (TextView) findViewById(R.id.el);
		web.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		wechatLoginButton.setOnClickListener(this);
		retryLoginButton.setOnClickListener(this);
		findViewById(R.id.g).setOnClickListener(this);
		ImageView iv = (ImageView) findViewById(R.id.av);

		// 手动调整logo大小
		int logoRes = 100;// dp
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Converts 100 dp to pixels with the system density: at density 2.0 the logo becomes 200
		// by 200 px, at 3.0 it becomes 300 by 300 px.
		logoRes = (int) (dm.density * logoRes);
		ViewGroup.LayoutParams params = iv.getLayoutParams();
		params.height = logoRes;
		params.width = logoRes;
		iv.setLayoutParams(params);

		TextView tv = (TextView) findViewById(R.id.cl);
		tv.setText(AppUtils.createAgreementText(true, this));
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		// Runs last because its callbacks touch loadingLayout, buttonLayout and the login buttons,
		// which must already be bound.
		loadConfig();

	}

	public final void loadConfig() {
		// Sends the app channel, except that one package name forces channel 0; version 232 is the
		// same constant later compared with r.v.
		int c = App.instance.getChannel();
		if (getPackageName().equals("com.beikaobaodian")) {
			c = 0;
		}
		HashMap<String, Object> ps = new HashMap<String, Object>();
		ps.put("c", c);
		ps.put("p", getPackageName());
		ps.put("v", 232);
		ps.put("x", AppUtils.getColumnCount());
		HttpClient.getInstance().request("2af72f100c356273",ps, new Callback() {

			@Override
			public void onSuccess(String json) {
				final ConfigResult r = JsonUtil.fromJson(json, ConfigResult.class);
				if (r != null && r.getResult() == 0) {
					String wp = App.instance.getWxAppId();
					int fl = App.instance.getFlags();
					// Missing ids become empty strings, so a server that omits an id stores ""
					// rather than null and the next run compares against "".
					if (r.wp == null) {
						r.wp = "";
					}
					if (r.qp == null) {
						r.qp = "";
					}
					// Each differing value goes into the editor and straight into App.instance, so
					// in-memory values change even before the commit below.
					int changed = 0;
					SharedPreferences.Editor ed = AppUtils.getPrefs().edit();
					if (!wp.equals(r.wp)) {
						ed.putString("wp", r.wp);
						App.instance.wxAppId = r.wp;
						changed += 1;
					}
					if (!App.instance.getQqAppId().equals(r.qp)) {
						ed.putString("qp", r.qp);
						App.instance.qqAppId = r.qp;
						changed += 1;
					}
					if (fl != r.fl) {
						ed.putInt("fl", r.fl);
						App.instance.flags = r.fl;
						changed += 1;
					}
					//仅当有一项变化了需要更新
					if (changed > 0) {
						ed.commit();
					}
					// For example, r.v = 240 shows the update dialog and skips login, while r.v =
					// 232 goes straight to autoLogin.
					boolean doAutoLogin = true;
					//需要更新时显示升级提示
					if (r.v > 232) {
						//有新版本时不继续后面的登录检测
						doAutoLogin = false;
						UpdateDialog updateDialog = new UpdateDialog(SplashActivity.this);
						updateDialog.applyUpdateInfo(r);
						updateDialog.show();
					}

					//检测是否需要自动登录
					if (doAutoLogin) {
						autoLogin();
					}
				} else {
					// A null parse or a nonzero result only shows a toast; no layout is switched,
					// so neither the retry area nor the login buttons appear.
					AppUtils.showErrorToast(App.instance, r);
				}
			}

			@Override
			public void onFailure(Call arg0, IOException e) {
				// Network failure hides the loading area and shows the retry buttons, whose click
				// runs loadConfig again.
				setLoadingState(SplashActivity.this, true);
			}
		});

	}

	// 请求失败时隐藏加载中，显示重试区域
	public static void setLoadingState(final SplashActivity activity, boolean error) {
		// With error false the two areas swap back, the same state the retry click sets before
		// reloading.
		activity.loadingLayout.setVisibility(error ? View.GONE : View.VISIBLE);
		activity.buttonLayout.setVisibility(error ? View.VISIBLE : View.GONE);
	}

	/**
	 * Static helper the anonymous login callback uses to fall back to the manual login buttons.
	 */
	public static void resetToLogin(SplashActivity activity) {
		activity.showLoginButtons();
	}

	/**
	 * Chooses the credential by the stored user id "i" and login type "t". An id of -1 means no
	 * saved user, so only the buttons are shown. Type 1 sends the stored "pwd". Type 2 hands off
	 * to wechatLogin while "iw" is present and otherwise sends "pt". Any other type falls back to
	 * the buttons.
	 */
	public void autoLogin() {
		SharedPreferences prefs = AppUtils.getPrefs();
		int userId = prefs.getInt("i", -1);
		if (userId == -1) {
			showLoginButtons();
			return;
		}
		int loginType = AppUtils.getIntPrefOr("t", 1);
		String password = null;
		if (loginType == 1) {
			password = prefs.getString("pwd", null);
		} else if (loginType == 2) {
			String wpassword = prefs.getString("iw", null);
			if (wpassword != null) {
				wechatLogin();
				return;
			}
			password = prefs.getString("pt", null);
		} else {
			showLoginButtons();
			return;
		}
		HashMap<String, Object> ps = new HashMap<String, Object>();
		ps.put("t", loginType);
		ps.put("u", userId);
		// The password may be null when the chosen preference key was never written; it is sent as
		// is.
		ps.put("w", password);
		ps.put("c", App.instance.getChannel());
		ps.put("x", AppUtils.getColumnCount());
		ps.put("s", android.os.Build.VERSION.SDK_INT);
		ps.put("ov", android.os.Build.VERSION.RELEASE);
		ps.put("m", android.os.Build.MODEL);
		ps.put("v", 232);
		HttpClient.getInstance().request("d56b699830e77ba5",ps, new Callback() {

			@Override
			public void onFailure(Call arg0, IOException err) {
				setLoadingState(SplashActivity.this, true);
			}

			@Override
			public void onSuccess(String json) {
				final LoginInfo r = JsonUtil.fromJson(json, LoginInfo.class);
				if (r != null && r.getResult() == 0) {
					// A successful LoginInfo is handed to AppUtils.applyLoginAndOpen, which takes
					// over from the splash screen.
					AppUtils.applyLoginAndOpen(SplashActivity.this, r);
				} else {
					AppUtils.showErrorToast(SplashActivity.this, r);
					// Only when rsError() reports true are the login buttons shown; other
					// rejections leave just the error toast.
					if (r != null && r.rsError()) {
						resetToLogin(SplashActivity.this);
					}
				}
			}
		});

	}

	/**
	 * Needs WeChat installed. With a configured app id it registers with the SDK and requests
	 * snsapi_userinfo authorization, and the reply arrives in WXEntryActivity's static fields,
	 * read in onResume. Without an id it relies on a helper package: it offers to install it when
	 * missing, or otherwise starts its login activity for request code 3, handled in
	 * onActivityResult.
	 */
	public final void wechatLogin() {
		if (!AppUtils.isWeChatInstalled(this)) {
			AppUtils.showToast(this, "您还没有安装微信，请先安装微信客户端");
			return;
		}
		String key = App.instance.getWxAppId();
		if (!TextUtils.isEmpty(key)) {
			WeChatAuth.registerApp(this, key, true);
			WeChatAuth.sendAuth(this, key, "snsapi_userinfo",
					"bkbd");
		} else {
			//检测是否安装了助手
			if (!AppUtils.isPackageInstalled(this,
					"com.beikaobaodian.main")) {
				String msg = "需安装[学习伴侣]才能使用微信登录，现在安装吗?";
				ConfirmDialog.create(this, msg, null,
						new ConfirmDialog.ConfirmListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						// 确定安装
						ApkInstaller.install(SplashActivity.this);
					}
				}).show();
			} else {
				try {
					//直接启动登录
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(
							"com.beikaobaodian.main",
							"com.beikaobaodian.LoginActivity"));
					intent.putExtra("t", 0);
					intent.putExtra("a", "YOUR_WECHAT_APP_ID");
					startActivityForResult(intent, 3);
					// The dialog opens only after the launch succeeds; any exception from starting
					// the helper, such as a missing activity, shows the failure toast instead.
					loadingDialog.showMessage("登录中，请稍候...");
				} catch (Exception e) {
					AppUtils.showToast(this, "登录失败，请联系客服解决此问题");
				}
			}
		}
	}

	/**
	 * With no stored user id, the WeChat code registers or logs in (request). Otherwise it binds
	 * to the stored user (submit) at the same endpoint, and a bind then signs in through
	 * autoLogin. Every outcome hides the loading dialog first.
	 */
	public final void bindWechatAccount(final Activity activity, String wechatCode) {
		// The stored int under "i", the same key autoLogin reads, picks the path: -1 sends the
		// code through request() to register or log in, any other value sends it through submit()
		// to bind.
		int mobileNumber = AppUtils.getPrefs().getInt("i", -1);
		Integer v = 232;
		if (mobileNumber == -1) {
			//微信直接注册登录
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("a", App.instance.getWxAppId());
			params.put("y", wechatCode);
			params.put("p", getPackageName());
			params.put("c", App.instance.getChannel());
			params.put("x", AppUtils.getColumnCount());
			params.put("s", android.os.Build.VERSION.SDK_INT);
			params.put("ov", android.os.Build.VERSION.RELEASE);
			params.put("m", android.os.Build.MODEL);
			params.put("v", v);
			HttpClient.getInstance().request("2cde15bdeda0715e",params, new Callback() {

				@Override
				public void onFailure(Call arg0, IOException err) {
					loadingDialog.hide();
					AppUtils.showToast(activity, "微信登录失败");
				}

				@Override
				public void onSuccess(String json) {
					loadingDialog.hide();
					final LoginInfo r = JsonUtil.fromJson(json, LoginInfo.class);
					if (r != null && r.getResult() == 0) {
						long userId = r.mo;
						String loginName = null;
						// A zero r.mo leaves loginName null, and putString with null removes
						// "usr".
						if (userId != 0) {
							loginName = String.valueOf(userId);
						}
						//用户注册成功再存东西
						SharedPreferences ed = AppUtils.getPrefs();
						SharedPreferences.Editor e = ed.edit();
						// Type 2 makes the next autoLogin take the WeChat branch.
						e.putInt("t", 2);
						e.putString("usr", loginName);
						//清除用户旧密码
						e.putString("pwd", null);
						AppUtils.putSessionFields(e, r);
						// The session is committed before applyLoginAndOpen so the next screen
						// reads the new values.
						e.commit();
						AppUtils.applyLoginAndOpen(SplashActivity.this, r);
					} else {
						AppUtils.showErrorToast(activity, r);
					}

				}
			});
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("a", App.instance.getWxAppId());
			params.put("u", mobileNumber);
			params.put("y", wechatCode);
			params.put("p", getPackageName());
			params.put("c", App.instance.getChannel());
			params.put("x", AppUtils.getColumnCount());
			params.put("s", android.os.Build.VERSION.SDK_INT);
			params.put("m", android.os.Build.MODEL);
			params.put("v", v);
			HttpClient.getInstance().submit("2cde15bdeda0715e", params, new Callback() {

				@Override
				public void onFailure(Call arg0, IOException err) {
					loadingDialog.hide();
					AppUtils.showToast(SplashActivity.this, "微信绑定失败");
				}

				@Override
				public void onSuccess(String json) {
					loadingDialog.hide();
					final BindResult r = JsonUtil.fromJson(json, BindResult.class);
					if (r != null && r.getResult() == 0) {
						AppUtils.showToast(SplashActivity.this, "绑定成功");
						SharedPreferences ed = AppUtils.getPrefs();
						SharedPreferences.Editor e = ed.edit();
						//保存微信状态
						e.putString("pt",
								r.getMsg());
						//删除旧标志
						e.remove("iw");
						e.commit();
						autoLogin();
					} else {
						AppUtils.showErrorToast(SplashActivity.this, r);
					}

				}
			});
		}

	}

	public final void showLoginButtons() {
		loginButton.setVisibility(View.VISIBLE);
		wechatLoginButton.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		// The earlier VISIBLE is overridden here: the WeChat button stays only when
		// AppUtils.isBitSet reports 4 for the flags from config.
		boolean wechatLogin = AppUtils.isBitSet(App.instance.getFlags(),
				4);
		wechatLoginButton.setVisibility(wechatLogin ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.f:
			LoginActivity.start(this);
			break;
		case R.id.g:
			RegisterActivity.launchRegister(this, null, null);
			break;
		case R.id.i:
			wechatLogin();
			break;
		case R.id.z:
			// Puts the screen back into the loading state before fetching config again, so a
			// second failure can show the retry area afresh.
			loadingLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.GONE);
			loadConfig();
			break;
		case R.id.cl:
			WwwActivity.start(this, "http://exam-portal.example/agreement.htm");
			break;
		case R.id.el:
			Uri uri = Uri.parse("http://exam-portal.example/");
			Intent web = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(web);
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// -9527 表示没有待处理的微信授权结果
		boolean hasResult = WXEntryActivity.resultCode != -9527;
		if (hasResult) {
			int code = WXEntryActivity.resultCode;
			String authCode = WXEntryActivity.authCode;
			//清空
			WXEntryActivity.resultCode = -9527;
			WXEntryActivity.authCode = null;
			//处理结果
			if (code == 0) {
				bindWechatAccount(SplashActivity.this, authCode);
			} else if (code != -2) {
				AppUtils.showToast(null, "微信授权失败:" + code);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only helper replies of type 0 are handled; any other reply just closes the loading
		// dialog. "r" 0 carries the auth code in "m"; -2 means cancelled and -4 means denied.
		if (requestCode == 3) {
			switch (resultCode) {
			case RESULT_OK:
				// The reply type defaults to 0, so a reply without "t" is treated as a helper
				// login reply.
				int type = data.getIntExtra("t", 0);
				//别的不管
				if (type == 0) {
					int errCode = data.getIntExtra("r", 0);
					if (errCode == 0) {
						loadingDialog.showMessage("微信授权成功，加载数据中...");
						String code = data.getStringExtra("m");
						bindWechatAccount(this, code);
					} else {
						String msg = null;
						if (errCode == -2) {
							loadingDialog.dismissSafely();
							msg = "您已取消微信登录";
						} else if (errCode == -4) {
							loadingDialog.dismissSafely();
							msg = "用户拒绝授权";
						}else {
							loadingDialog.dismissSafely();
							msg = "无法用微信登录，请用手机号登录";							
						}
						AppUtils.showToast(this, msg);
					}
				} else {
					loadingDialog.dismissSafely();
				}
				break;
			default:
				// Any result other than RESULT_OK from the helper, such as backing out, only
				// closes the loading dialog.
				loadingDialog.dismissSafely();
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the activity is torn down, so its window does not outlive
		// the activity.
		MessageDialog.dismissIfNotNull(loadingDialog);
		super.onDestroy();
	}

}
