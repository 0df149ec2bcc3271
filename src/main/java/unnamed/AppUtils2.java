package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beikaobaodian.jianli_8.R;

import edu.App;
import edu.SplashActivity;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class AppUtils2 {

    public static final int[] SCALES = {0, 1000000, 10000, 100, 1};

    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static void showNetworkError(Context context) {
        Context appContext = App.instance.getApplicationContext();
        Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Context appContext = App.instance.getApplicationContext();
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(Context context, BindResult error) {
        String errMsg = error != null ? error.getMsg() : "Unknown Error";
        Context appContext = App.instance.getApplicationContext();
        Toast.makeText(appContext, errMsg == null ? "" : errMsg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isAppPackage(String packageName) {
        return "com.beikaobaodian".equals(packageName);
    }

    public static String formatVersion(int versionCode) {
        StringBuilder builder = new StringBuilder();
        builder.append(versionCode / 100);
        builder.append('.');
        builder.append(versionCode / 10 % 10);
        builder.append('.');
        builder.append(versionCode % 10);
        return builder.toString();
    }

    public static int getStatusColor(int style) {
        if (style == 0) {
            return 0xeed1d1d1;
        } else {
            return 0xee1d1d1d;
        }
    }

    // large 及以上屏幕返回 3，否则返回 1
    public static int getColumnCount() {
        int screenSize = App.instance.getApplicationContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 3 : 1;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {}
        return false;
    }

    public static boolean isPhoneNumber(String number) {
        return Pattern.compile("^(1[3-9])\\d{9}$").matcher(number).matches();
    }

    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    public static String buildRangeQuery(int categoryId) {
        int[] scales = {0, 1000000, 10000, 100, 1};
        int scaleIndex = getScaleIndex(categoryId);
        int scale = scales[scaleIndex];
        int userId = App.instance.getSubjectId();
        int rangeStart = categoryId - categoryId % scale;
        if (scale == 1) {
            return "s=" + userId + " and e=" + categoryId;
        } else {
            return "s=" + userId + " and e>=" + rangeStart + " and e<" + (rangeStart + scale);
        }
    }

    public static int getScaleIndex(int categoryId) {
        if (categoryId % 1000000 == 0) {
            return 1;
        }
        if (categoryId % 10000 == 0) {
            return 2;
        }
        if (categoryId % 100 == 0) {
            return 3;
        }
        return 4;
    }

    public static String centsToYuan(int cents) {
        return BigDecimal.valueOf(cents).divide(new BigDecimal(100)).toString();
    }

    public static boolean isBitSet(int value, int bitPos) {
        return (value & (1 << bitPos)) != 0;
    }

    public static void logout(Context context) {
        App.instance.loginState = -2;
        SharedPreferences.Editor editor = AppUtils.getPrefs().edit();
        editor.remove("i");
        editor.commit();
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
        ActivityStack.finishAll();
    }

    public static void showDimmedPopup(Activity activity, PopupWindow popup) {
        setWindowAlpha(activity, 0.5f);
        popup.setFocusable(true);
    }

    public static void setPriceText(TextView target, int priceSize, int zeroSize, int cents) {
        StringBuilder priceText = StringUtil.newBuilder("￥");
        priceText.append(BigDecimal.valueOf(cents).divide(new BigDecimal(100)).toString());
        SpannableString spannable = new SpannableString(priceText.toString());
        spannable.setSpan(new AbsoluteSizeSpan(priceSize, true), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(zeroSize, true), 1, spannable.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(spannable);
    }

    public static void setTwoLineText(TextView target, int top, int bottom) {
        String bottomText = String.valueOf(bottom);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(String.valueOf(top));
        int offset = builder.length();
        builder.append('\n');
        builder.append(bottomText);

        int textSize = 8;
        builder.setSpan(new AbsoluteSizeSpan(textSize, true), offset, builder.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        int color = App.instance.getResources().getColor(R.color.h);
        builder.setSpan(new ForegroundColorSpan(color), offset, builder.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        target.setText(builder);
    }

    public static final int[] fontSizes = new int[]{14, 16, 18, 20, 22, 24};

    public static int getFontSize(int fontIndex) {
        if (fontIndex < fontSizes.length && fontIndex >= 0) {
            return fontSizes[fontIndex];
        }
        return 18;
    }

    public static ColorStateList createTextColorStates(Context context) {
        int color = context.getResources().getColor(R.color.c);
        int[] colors = new int[]{0xffffffff, color};
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[0];
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    public static SpannableString createAgreementText(boolean isLogin, View.OnClickListener listener) {
        String preText = isLogin ? "登录" : "注册";
        String agreementText = "即表示同意用户协议、隐私政策";
        String text = preText + agreementText;
        SpannableString spannable = new SpannableString(text);

        int start = text.length() - 9;
        int end = text.length();
        LinkSpan span = new LinkSpan(listener);
        spannable.setSpan(span, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
