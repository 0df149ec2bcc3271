// Stand-in for the WeChat OpenSDK and the WeChat app behind it. (stand-in, see README)
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the WeChat OpenSDK and the WeChat app behind it. Whether WeChat is installed is the
 * package manager's answer. An auth request is answered as the WeChat app would: it starts the
 * app's <package>.wxapi.WXEntryActivity with the auth code "<wechatUser>:<nonce>", where wechatUser
 * is the WeChat user of this install. Share and pay requests are accepted and end there: a payment
 * is never confirmed.
 */
public final class WeChatAuth {
    // WeChat's pay entry activity, as the code looks it up
    public static String payEntryClassName;

    public static boolean isAppInstalled(final Context context, final String packageName, final boolean checkSignature) {
        return AppUtils.isPackageInstalled(context, packageName);
    }

    public static boolean registerApp(final Context context, final String appId, final boolean checkSignature) {
        return isAppInstalled(context, "com.tencent.mm", checkSignature);
    }

    public static boolean init(final Context context, final String appId, final boolean checkSignature) {
        return registerApp(context, appId, checkSignature);
    }

    public static boolean setAppId(final Context context, final String appId, final boolean checkSignature) {
        return registerApp(context, appId, checkSignature);
    }

    public static boolean sendAuth(final Context context, final String appId, final String scope, final String state) {
        if (!isAppInstalled(context, "com.tencent.mm", true)) {
            return false;
        }
        final Intent resp = new Intent();
        resp.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        resp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resp.putExtra("_wxapi_baseresp_errcode", 0);
        resp.putExtra("_wxapi_sendauth_resp_token", wechatUser(context) + ":" + UUID.randomUUID().toString().replace("-", ""));
        context.startActivity(resp);
        return true;
    }

    public static boolean requestAuth(final Context context, final String appId, final String scope, final String state) {
        return sendAuth(context, appId, scope, state);
    }

    public static boolean sendMessage(final Context context, final String appId, final WxShareMessage message, final int scene) {
        return isAppInstalled(context, "com.tencent.mm", true);
    }

    public static boolean sendShareMessage(final Context context, final String appId, final WxShareMessage message, final int scene) {
        return sendMessage(context, appId, message, scene);
    }

    public static boolean shareMessage(final Context context, final String appId, final WxShareMessage message, final int scene) {
        return sendMessage(context, appId, message, scene);
    }

    public static boolean launch(final Context context, final Args args) {
        return isAppInstalled(context, args.targetPackage, true);
    }

    // the WeChat user signed in to WeChat on this install
    public static String wechatUser(final Context context) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("wechat", 0);
        String user = prefs.getString("user", null);
        if (user == null) {
            user = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("user", user).commit();
        }
        return user;
    }

    // a request for another app's activity
    public static class Args {
        public Bundle extras;
        public String targetPackage;
        public String targetClassName;
    }
}
