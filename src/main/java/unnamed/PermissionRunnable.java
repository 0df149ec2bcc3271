package unnamed;

import android.app.Activity;

/**
 * Below API 23 permissions are granted at install: hands the activity their current state as the
 * answer to request code 1.
 */
public class PermissionRunnable implements Runnable {
    public final String[] permissions;
    public final Activity activity;

    @Override
    public void run() {
        final int[] grantResults = new int[this.permissions.length];
        for (int i = 0; i < this.permissions.length; i++) {
            grantResults[i] = AppUtils.checkPermissionGranted(this.activity, this.permissions[i]);
        }
        this.activity.onRequestPermissionsResult(1, this.permissions, grantResults);
    }

    public PermissionRunnable(final String[] permissions, final Activity activity) {
        this.permissions = permissions;
        this.activity = activity;
    }
}
