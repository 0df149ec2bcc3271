package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Gets the helper app installed: opens its page in the app store.
 */
public class ApkInstaller {

    public static void install(final Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beikaobaodian.main")));
    }
}
