/*
 * Collects static helpers shared across the app: access to the private "info" preferences file,
 * login persistence, the routing after sign-in, rich-text and price formatting for TextViews,
 * HTTP-method and URL checks, scans over byte grids, and numeric helpers for category ranges and
 * money. After sign-in, applyLoginAndOpen stores the user id and token on App.instance, then
 * either opens CategoryActivity or hands over to checkAndPrompt. checkAndPrompt compares a value
 * stored in the local database with a version code and either opens MainActivity or shows a
 * blocking dialog and starts a POST request. setRichText turns a tagged string into spans and
 * loads inline images as it goes, and createTextView builds on it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beikaobaodian.jianli_8.R;

import edu.App;
import edu.CategoryActivity;
import edu.MainActivity;
import edu.SplashActivity;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public final class AppUtils {

    /**
     * Reads column d of the row where i is "tv" in table c and compares it, as an int, with code.
     * A missing or empty value counts as 0, and a non-numeric one makes Integer.parseInt throw. On
     * a match it opens MainActivity, finishes the activity stack and returns true. Otherwise it
     * shows a dialog that cannot be cancelled and, only when the HTTP client exists, posts the
     * current category id. It returns false in both of those cases, so the caller cannot tell
     * whether a request was sent.
     */
    public static boolean checkAndPrompt(final Activity activity, final int code) {
        final SQLiteDatabase db = DbHelper.instance().getWritableDatabase();
        Cursor cursor = db.rawQuery("select d from c where i=\"tv\"", null);
        // moveToFirst is false on an empty result, so a missing row yields null rather than an
        // exception.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if ((!TextUtils.isEmpty(value) ? Integer.parseInt(value) : 0) == code) {
            MainActivity.start(activity);
            ActivityStack.finishAll();
            return true;
        }
        final LinearLayout dialogContent = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.a2, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);
        dialog.show();
        final Window window = dialog.getWindow();
        // The content is replaced after show(), because AlertDialog installs its own layout when
        // first shown and would overwrite an earlier setContentView.
        window.setContentView(dialogContent);
        window.setBackgroundDrawableResource(R.drawable.q);
        // The request carries only the category id under key "c"; a category id of 0 is sent as it
        // is.
        final int c = App.instance.getCategoryId();
        final HashMap<String, Object> params = new HashMap<>();
        params.put("c", c);
        final HttpClient httpClient = HttpClient.instance();
        final LoadingView loading = new LoadingView(activity, dialog, dialogContent);
        // With no client the dialog still stays up and no request is made.
        if (httpClient.client != null) {
            final String url = HttpClient.apiUrl("ba887ec7ce0f474d");
            final ArrayList<String> names = new ArrayList<>();
            final ArrayList<String> values = new ArrayList<>();
            final String encoded = HttpClient.encodeParams(params);
            // A null encoding stops with NullPointerException before any request is built.
            if (encoded == null) {
                throw new NullPointerException("value == null");
            }
            // form field "d" carries the encoded parameters
            names.add(HttpUrl.canonicalize("d", " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
            // The value passes through the same canonicalize call and character set as the field
            // name.
            values.add(HttpUrl.canonicalize(encoded, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
            final FormBody body = new FormBody(names, values);
            final HttpRequest.Builder builder = new HttpRequest.Builder();
            builder.header("User-Agent", "android");
            builder.url(url);
            builder.method("POST", body);
            final HttpRequest request = builder.build();
            final Call call = httpClient.client.newCall(request);
            // The callback holds both the client and the loading view wrapped around the dialog.
            // enqueue returns at once, so this method returns false before any response arrives.
            final ApiCallback callback = new ApiCallback(httpClient, loading);
            ((RealCall) call).enqueue(callback);
        }
        return false;
    }

    /**
     * Scans every row (horizontal) or every column and adds a penalty for each run of five or more
     * equal cells: 3 for a run of exactly five, plus 1 per extra cell. For example, the row
     * 0,0,0,0,0,0,0,1 holds a run of seven and adds 3 + 2 = 5. lastValue starts at -1, so the
     * first cell opens a new run whenever cells hold non-negative values.
     */
    public static int calcRunPenalty(ByteMatrix matrix, boolean horizontal) {
        int result = 0;
        int size = horizontal ? matrix.height : matrix.width;
        int size2 = horizontal ? matrix.width : matrix.height;
        byte[][] bits = matrix.bytes;
        for (int i = 0; i < size; i++) {
            int numSameBitCells = 0;
            byte lastValue = -1;
            for (int j = 0; j < size2; j++) {
                byte value = horizontal ? bits[i][j] : bits[j][i];
                if (value == lastValue) {
                    numSameBitCells++;
                } else {
                    if (numSameBitCells >= 5) {
                        result += (numSameBitCells - 5) + 3;
                    }
                    numSameBitCells = 1;
                    lastValue = value;
                }
            }
            // A run that reaches the end of the line is scored here, since the inner loop only
            // scores a run when the value changes.
            if (numSameBitCells >= 5) {
                result += (numSameBitCells - 5) + 3;
            }
        }
        return result;
    }

    /**
     * Every preference helper in this class reads and writes this one file through App.instance,
     * so none of them needs an Activity context.
     */
    public static SharedPreferences getPrefs() {
        return App.instance.getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    /**
     * When a category still has to be chosen and the response carries none, only the user id and
     * token are stored, CategoryActivity is opened with the version, and checkAndPrompt is
     * skipped. Otherwise a non-zero response category is applied first, and only when no "cid"
     * preference is set. The session fields are then stored and checkAndPrompt decides where to
     * go.
     */
    public static void applyLoginAndOpen(final Activity activity, final LoginInfo response) {
        final String packageName = activity.getPackageName();
        // the bank is chosen after sign-in in the generic app, and in any build that has none yet
        if (isAppPackage(packageName) || App.instance.getCategoryId() == 0) {
            // A stored non-zero "cid" takes precedence over the response's category; getIntPrefOr
            // returns 0 when the key is absent.
            if (getIntPrefOr("cid", 0) == 0) {
                final int categoryId = response.categoryId;
                if (categoryId == 0) {
                    App.instance.userId = response.userId;
                    App.instance.token = response.token;
                    CategoryActivity.launchWithVersion(activity, response.version);
                    return;
                }
                App.instance.setCategory(categoryId);
            }
        }
        App.instance.userId = response.userId;
        App.instance.token = response.token;
        checkAndPrompt(activity, response.version);
    }

    /**
     * Builds the text from segments split on a single separator character. The first character of
     * each segment is a tag and the rest is its content: 0 plain, 2 link, 3 superscript, 4
     * subscript, 5 bold, 6 italic, 7 underline, 1 image. A segment with any other tag is dropped
     * entirely. Each span covers only the content just appended, using the builder length before
     * and after the append. prefix, when given, goes first without styling.
     */
    public static void setRichText(final TextView textView, final String text, final String prefix) {
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (prefix != null) {
            spannableStringBuilder.append(prefix);
        }
        if (!TextUtils.isEmpty(text)) {
            final String[] split = text.split("\u985e");
            for (int length = split.length, i = 0; i < length; ++i) {
                final String part = split[i];
                final char tag = part.charAt(0);
                final String substring = part.substring(1);
                switch (tag) {
                    case '3': {
                        final int start = spannableStringBuilder.length();
                        spannableStringBuilder.append(substring);
                        spannableStringBuilder.setSpan(new SuperscriptSpan(), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                    case '4': {
                        final int start = spannableStringBuilder.length();
                        spannableStringBuilder.append(substring);
                        spannableStringBuilder.setSpan(new SubscriptSpan(), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                    case '0': {
                        spannableStringBuilder.append(substring);
                        break;
                    }
                    case '5': // bold
                    case '6': { // italic
                        final int start = spannableStringBuilder.length();
                        spannableStringBuilder.append(substring);
                        spannableStringBuilder.setSpan(new StyleSpan(tag == '5' ? Typeface.BOLD : Typeface.ITALIC), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                    case '2': { // link
                        final int start = spannableStringBuilder.length();
                        spannableStringBuilder.append(substring);
                        // The span's URL is the same string that is displayed.
                        spannableStringBuilder.setSpan(new URLSpan(substring), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                    case '7': { // underline
                        final int start = spannableStringBuilder.length();
                        spannableStringBuilder.append(substring);
                        spannableStringBuilder.setSpan(new UnderlineSpan(), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                    case '1': { // image
                        final int start = spannableStringBuilder.length();
                        // One placeholder character stands in for the image; the ImageSpan set at
                        // the end of this case covers exactly this character.
                        spannableStringBuilder.append('i');
                        final ImageHolder holder = new ImageHolder(textView);
                        // here we create placeholder drawable which will make text layout
                        ImageHolder.PlaceholderDrawable placeholderDrawable = holder.new PlaceholderDrawable();
                        // Content has the form name|width|height, with width and height in dp.
                        // String.split drops trailing empty strings, so the array is empty only
                        // when the content consists entirely of '|' characters.
                        final String[] fields = substring.split("\\|");
                        if (fields.length != 0) {
                            final DisplayMetrics displayMetrics = App.instance.getResources().getDisplayMetrics();
                            final float density = displayMetrics.density;
                            // An image may be at most the screen width, minus the padding on both
                            // sides, minus a further 10 pixels.
                            final int maxWidth = displayMetrics.widthPixels - App.instance.getPadding() * 2 - 10;
                            int imageWidth = (int)(Integer.parseInt(fields[1]) * density);
                            int imageHeight = (int)(Integer.parseInt(fields[2]) * density);
                            // Oversized images are scaled down, keeping their aspect ratio. For
                            // example, 400 x 100 dp at density 2 is 800 x 200 px; with a 720 px
                            // screen and padding 20 the limit is 670, so the height becomes 200 *
                            // 670 / 800 = 167 and the width 670. Such images also get a line break
                            // after them.
                            if (imageWidth > maxWidth) {
                                imageHeight = imageHeight * maxWidth / imageWidth;
                                imageWidth = maxWidth;
                                holder.newLine = true;
                            }
                            // The placeholder reserves the final size now, so the text lays out at
                            // the right size before any bitmap arrives.
                            placeholderDrawable.setBounds(0, 0, imageWidth, imageHeight);
                            final RequestCreator creator = Picasso.get().load("http://img.studyhub.example/" + fields[0]);
                            final ImageTarget target = new ImageTarget(holder, imageWidth, imageHeight, placeholderDrawable);
                            final long started = System.nanoTime();
                            Utils.checkMain();
                            if (creator.deferred) {
                                throw new IllegalStateException("Fit cannot be used with a Target.");
                            }
                            final Request.Builder data = creator.data;
                            // With neither a URI nor a resource id there is nothing to load: any
                            // pending request for this target is cancelled and the placeholder
                            // stays empty.
                            if (data.uri == null && data.resourceId == 0) {
                                creator.picasso.cancelRequest(target);
                            } else {
                                final Request request = creator.createRequest(started);
                                final String key = Utils.createKey(request);
                                Bitmap cached;
                                // On a memory-cache hit the bitmap is applied at once. It is sized
                                // to the target and placed in the placeholder, then both the
                                // drawable and the TextView are invalidated so the span redraws.
                                if (MemoryPolicy.shouldReadFromMemoryCache(0) && (cached = creator.picasso.quickMemoryCacheCheck(key)) != null) {
                                    creator.picasso.cancelRequest(target);
                                    final BitmapDrawable image = new BitmapDrawable(App.instance.getResources(), cached);
                                    image.setBounds(0, 0, target.width, target.height);
                                    target.placeholder.image = image;
                                    target.placeholder.invalidateSelf();
                                    target.holder.view.invalidate();
                                } else {
                                    // On a miss the load is queued as an ImageAction that carries
                                    // the target, the request and its cache key.
                                    creator.picasso.enqueueAndSubmit(new ImageAction(creator.picasso, target, request, 0, 0, null, key, creator.tag, 0));
                                }
                            }
                        } else {
                            placeholderDrawable = null;
                        }
                        // The newline is appended after the placeholder character, so it falls
                        // outside the image span's range of start to start + 1.
                        if (holder.newLine) {
                            spannableStringBuilder.append('\n');
                        }
                        spannableStringBuilder.setSpan(new ImageSpan(placeholderDrawable), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                }
            }
        }
        textView.setText(spannableStringBuilder);
    }

    public static void checkArgument(final boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * throw null raises a NullPointerException, so a null argument fails here without a message;
     * otherwise the same reference is returned.
     */
    public static <T> T requireNonNull(final T t) {
        if (t == null) {
            throw null;
        }
        return t;
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process's pid and
     * uid, not a boolean.
     */
    public static int checkPermissionGranted(final Context context, final String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * Returns null for null text. When a salt is given, StringUtil.concat joins it onto the text
     * before the UTF-8 bytes are hashed.
     */
    public static String md5Hash(String text, final String salt) {
        if (text == null) {
            return null;
        }
        if (salt != null) {
            text = StringUtil.concat(text, salt);
        }
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(text.getBytes(StandardCharsets.UTF_8));
            final byte[] digest = md5.digest();
            final StringBuilder sb = new StringBuilder();
            for (final byte b : digest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, which gives "ff".
                // Single-digit values get a leading zero, so a successful hash is always 32
                // lowercase hex characters.
                final String hexString = Integer.toHexString(b & 0xFF);
                if (hexString.length() == 1) {
                    sb.append('0');
                }
                sb.append(hexString);
            }
            text = sb.toString();
            return text;
        }
        catch (Exception ex) {
            // If hashing fails, the text is returned unhashed, including any salt already
            // appended.
            return text;
        }
    }

    public static String getUserAvatarUrl() {
        // getStringPref returns an empty string for a missing key, so a missing avatar and an
        // empty one both give null.
        final String avatar = getStringPref("a");
        if (!TextUtils.isEmpty(avatar)) {
            return "http://a.studyhub.example/a/" + avatar + ".jpg";
        }
        return null;
    }

    public static int getIntPref(final String key) {
        // -1 marks a missing key; use getIntPrefOr where -1 is a valid stored value.
        return getPrefs().getInt(key, -1);
    }

    public static int getIntPrefOr(final String key, final int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static String getStringPref(final String key) {
        return getPrefs().getString(key, "");
    }

    public static String getUserName() {
        return getPrefs().getString("usr", "");
    }

    public static TextView createTextView(final Context context, final String text) {
        final TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(context.getResources().getColor(R.color.n));
        setRichText(textView, text, null);
        // The size is set after the rich text is applied; image sizes in setRichText depend only
        // on density and screen width, not on this size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        return textView;
    }

    public static boolean requiresBody(final String method) {
        // Only exact upper-case names match, so "post" in lower case returns false.
        return method.equals("POST") || method.equals("PATCH") || method.equals("PUT") || method.equals("DELETE") || method.equals("MOVE");
    }

    /**
     * Returns true if no cell of the row between the two indices (start inclusive, end exclusive) is 1.
     */
    public static boolean isRowClear(final byte[] row, int start, int end)
    {
        // Both bounds are clamped to the row, so out-of-range indices do not throw, and start >=
        // end returns true.
        for (start = Math.max(start, 0), end = Math.min(end, row.length); start < end; ++start) {
            if (row[start] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works like isRowClear, but down one column across rows start (inclusive) to end (exclusive).
     * Only the row range is clamped, so column must be valid in every row that is scanned.
     */
    public static boolean isColumnClear(final byte[][] rows, final int column, int start, int end)
    {
        for (start = Math.max(start, 0), end = Math.min(end, rows.length); start < end; ++start) {
            if (rows[start][column] == 1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUnsafeMethod(final String method) {
        // Every name other than GET and HEAD counts, including unknown ones.
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static boolean putIntPref(final String key, final int value) {
        // commit writes synchronously and returns whether the write succeeded.
        return getPrefs().edit().putInt(key, value).commit();
    }

    public static boolean putStringPref(final String key, final String value) {
        return getPrefs().edit().putString(key, value).commit();
    }

    /**
     * Hashes the password salted with its own MD5 hex followed by a fixed 64-character alphabet. A
     * null password gives null, because md5Hash returns null for null text.
     */
    public static String makeSignature(final String password) {
        return md5Hash(password, md5Hash(password, null) + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }

    public static String buildFullUrl(final HttpUrl httpUrl) {
        final String path = httpUrl.encodedPath();
        final String query = httpUrl.encodedQuery();
        String url = path;
        // A null query leaves just the path; any non-null query, even an empty one, adds "?".
        if (query != null) {
            url = path + "?" + query;
        }
        return url;
    }

    public static void requestPermissionsCompat(final Activity activity, final String[] permissions, final int requestCode) {
        // From API 23 on, permissions are requested at runtime. Below that, a PermissionRunnable
        // is posted to the main looper instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
        else {
            new Handler(Looper.getMainLooper()).post(new PermissionRunnable(permissions, activity));
        }
    }

    /**
     * Only fills the editor; the caller must commit or apply it, as saveLogin does.
     */
    public static void putSessionFields(final SharedPreferences.Editor editor, final LoginInfo loginInfo) {
        editor.putInt("i", loginInfo.userId);
        editor.putInt("se", loginInfo.sessionCode);
        editor.putString("pt", loginInfo.loginType);
        editor.putString("at", loginInfo.token);
        editor.putString("n", loginInfo.nickname);
        editor.putString("a", loginInfo.avatar);
    }

    public static void saveLogin(final String userName, final String passwordSignature, final LoginInfo loginInfo) {
        final SharedPreferences.Editor edit = getPrefs().edit();
        // The login flag, the credentials and the session fields go into one editor and are
        // committed together.
        edit.putInt("t", 1);
        edit.putString("usr", userName);
        edit.putString("pwd", passwordSignature);
        putSessionFields(edit, loginInfo);
        edit.commit();
    }

    public static void saveSerial(final String serial) {
        getPrefs().edit().putString("sn", serial).commit();
    }

    /**
     * Divisors indexed by the result of getScaleIndex, which returns only 1 to 4, so it never
     * selects entry 0; buildRangeQuery keeps its own local copy of the same values.
     */
    public static final int[] SCALES = {0, 1000000, 10000, 100, 1};

    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // The attributes must be set back on the window for the new alpha to take effect.
        activity.getWindow().setAttributes(lp);
    }

    public static void showNetworkError(Context context) {
        Context appContext = App.instance.getApplicationContext();
        // The toast methods in this class show their message through the application context
        // rather than the given one.
        Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Context appContext = App.instance.getApplicationContext();
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(Context context, BindResult error) {
        // A null error shows "Unknown Error"; an error whose message is null shows an empty toast.
        String errMsg = error != null ? error.getMsg() : "Unknown Error";
        Context appContext = App.instance.getApplicationContext();
        Toast.makeText(appContext, errMsg == null ? "" : errMsg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isAppPackage(String packageName) {
        // True only for the generic package; applyLoginAndOpen uses it to decide whether a
        // category has to be chosen after sign-in.
        return "com.beikaobaodian".equals(packageName);
    }

    /**
     * Splits the code into decimal parts: hundreds and above, tens, units. For example, 123 gives
     * "1.2.3" and 1203 gives "12.0.3".
     */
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
        // Style 0 gets a light grey and any other value a dark grey, both with alpha 0xee.
        if (style == 0) {
            return 0xeed1d1d1;
        } else {
            return 0xee1d1d1d;
        }
    }

    // large 及以上屏幕返回 3，否则返回 1
    public static int getColumnCount() {
        // An undefined screen size has value 0, below large, so it also gives 1.
        int screenSize = App.instance.getApplicationContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 3 : 1;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // A NameNotFoundException is the only sign that the package is absent, and it yields
        // false.
        try {
            manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {}
        return false;
    }

    public static boolean isPhoneNumber(String number) {
        // Accepts exactly 11 digits, starting with 1 and then a digit from 3 to 9, such as
        // 13812345678; the pattern is compiled on every call.
        return Pattern.compile("^(1[3-9])\\d{9}$").matcher(number).matches();
    }

    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    /**
     * Builds a SQL condition on columns s and e. getScaleIndex finds the coarsest level at which
     * categoryId is a round number, and the condition matches every e in that block. For example,
     * 1020000 is a multiple of 10000 but not of 1000000, so the scale is 10000 and e must be >=
     * 1020000 and < 1030000. An id like 1020304 has scale 1 and matches e exactly.
     */
    public static String buildRangeQuery(int categoryId) {
        int[] scales = {0, 1000000, 10000, 100, 1};
        int scaleIndex = getScaleIndex(categoryId);
        int scale = scales[scaleIndex];
        // s is compared with App.instance.getSubjectId().
        int userId = App.instance.getSubjectId();
        int rangeStart = categoryId - categoryId % scale;
        if (scale == 1) {
            return "s=" + userId + " and e=" + categoryId;
        } else {
            return "s=" + userId + " and e>=" + rangeStart + " and e<" + (rangeStart + scale);
        }
    }

    /**
     * Tests run from coarsest to finest; 0 is a multiple of every divisor, so it returns 1.
     */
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
        // Dividing by 100 always has an exact decimal result, so divide without a rounding mode
        // does not throw. 1990 gives "19.9", 100 gives "1" and 5 gives "0.05".
        return BigDecimal.valueOf(cents).divide(new BigDecimal(100)).toString();
    }

    public static boolean isBitSet(int value, int bitPos) {
        // For example, value 6 with bitPos 1 gives true, and with bitPos 0 gives false.
        return (value & (1 << bitPos)) != 0;
    }

    public static void logout(Context context) {
        // Only the "i" key, which putSessionFields fills from userId, is removed; usr, pwd and the
        // other session keys stay stored.
        App.instance.loginState = -2;
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove("i");
        editor.commit();
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
        ActivityStack.finishAll();
    }

    public static void showDimmedPopup(Activity activity, PopupWindow popup) {
        // Dims the activity window to half opacity and makes the popup focusable.
        setWindowAlpha(activity, 0.5f);
        popup.setFocusable(true);
    }

    public static void setPriceText(TextView target, int priceSize, int zeroSize, int cents) {
        // The first character, the currency sign, is drawn at priceSize and the amount after it at
        // zeroSize, both in dp because of the true flag; 1990 cents shows as ￥19.9.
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
        // offset marks the end of the top number, so the smaller size and the colour cover the
        // newline and the bottom number.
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
        // An index outside 0 to 5 falls back to 18, the same size as index 2.
        if (fontIndex < fontSizes.length && fontIndex >= 0) {
            return fontSizes[fontIndex];
        }
        return 18;
    }

    public static ColorStateList createTextColorStates(Context context) {
        int color = context.getResources().getColor(R.color.c);
        // Pressed shows white and every other state R.color.c. The empty state set matches
        // everything, so it has to come last or the pressed entry would never be reached.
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

        // The link covers the last 9 characters, the user agreement and privacy policy names. With
        // the two-character prefix the text has 16 characters, so the span runs from 7 to 16.
        // Changing agreementText means adjusting the 9 as well.
        int start = text.length() - 9;
        int end = text.length();
        LinkSpan span = new LinkSpan(listener);
        spannable.setSpan(span, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
