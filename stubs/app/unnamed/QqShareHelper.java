// Stand-in for the Tencent open SDK's share to QQ and QZone (stand-in, see README)
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Tencent open SDK's share to QQ (Tencent.shareToQQ): hands a web page share
 * (title, summary, link, image, app name; flag 1 opens QZone, 2 keeps to QQ friends) to the QQ app
 * by its share scheme. Whether QQ is installed is the package manager's answer: without QQ
 * nothing is shared (the code passes no listener for the error).
 */
public class QqShareHelper {
    public final Activity activity;
    public final String appId;

    public void share(final String targetUrl, final String title, final String summary,
            final String imageUrl, final String appName, final int flag) {
        final Uri uri = Uri.parse("mqqapi://share/to_fri").buildUpon()
                .appendQueryParameter("src_type", "app")
                .appendQueryParameter("version", "1")
                .appendQueryParameter("file_type", "news")
                .appendQueryParameter("share_id", this.appId)
                .appendQueryParameter("req_type", "1")
                .appendQueryParameter("title", title)
                .appendQueryParameter("description", summary)
                .appendQueryParameter("url", targetUrl)
                .appendQueryParameter("image_url", imageUrl)
                .appendQueryParameter("app_name", appName)
                .appendQueryParameter("cflag", String.valueOf(flag))
                .build();
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.tencent.mobileqq");
        if (AppUtils.isPackageInstalled(this.activity, "com.tencent.mobileqq")) {
            this.activity.startActivity(intent);
        }
    }

    public QqShareHelper(final Activity activity, final String appId) {
        this.activity = activity;
        this.appId = appId;
    }
}
