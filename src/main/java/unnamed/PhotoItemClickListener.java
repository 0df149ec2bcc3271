/*
 * Handles the choice of avatar source: row 0 takes a photo and any other row picks one from the
 * gallery. Each path runs only when its permission is granted; otherwise it asks for that
 * permission and the tap does nothing further.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import edu.ProfileActivity;

public class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    public final ProfileActivity activity;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The popup is closed first so it is gone on every path, including a permission prompt.
        this.activity.popupWindow.dismiss();
        // Codes as in ProfileActivity: permission 2 and request 2 for the camera, 1 and 1 for the gallery.
        if (position == 0) {
            if (AppUtils.checkPermissionGranted(this.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                this.activity.captureAvatarPhoto();
            } else {
                AppUtils.requestPermissionsCompat(this.activity, new String[]{Manifest.permission.CAMERA}, 2);
            }
            return;
        }
        if (AppUtils.checkPermissionGranted(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            final Intent intent = new Intent(Intent.ACTION_PICK);
            // Any image type is accepted, and the picked image comes back to onActivityResult with
            // request code 1.
            intent.setType("image/*");
            this.activity.startActivityForResult(intent, 1);
        } else {
            AppUtils.requestPermissionsCompat(this.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    public PhotoItemClickListener(final ProfileActivity activity) {
        this.activity = activity;
    }
}
