/*
 * Handles the HTTP result of an update download. Failures and unsuccessful or bodiless responses
 * go to the dialog's handler as message 3. Otherwise the body is written to a file in the app's
 * external files directory, and progress and the result are reported to the same handler.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadCallback extends Callback {
    public final UpdateDialog dialog;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        this.dialog.handler.sendEmptyMessage(3);
    }

    // Runs on the worker thread: streams the file and posts the progress (1), the saved path (2)
    // or the fallback to the browser (3) to the dialog's handler on the main thread.
    @Override
    public void onRaw(final Call call, final Response response) throws IOException {
        final ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            this.dialog.handler.sendEmptyMessage(3);
            return;
        }
        // The file takes the last path segment of the download URL, so a URL ending in /app-2.apk
        // saves as app-2.apk; with no segment it is update.apk.
        String name = Uri.parse(this.dialog.downloadUrl).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "update.apk";
        }
        final File file = new File(this.dialog.context.getExternalFilesDir(null), name);
        // When the server gives no length (contentLength -1), the size the dialog already holds is
        // used; if that is 0 too, no progress messages are sent at all.
        final long total = body.contentLength() > 0 ? body.contentLength() : this.dialog.fileSize;
        final InputStream in = body.byteStream();
        final OutputStream out = new FileOutputStream(file);
        try {
            final byte[] buffer = new byte[8192];
            long done = 0;
            int progress = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // A message goes only when the whole percent changes: with a total of 100000,
                // reads of 8192 bytes give 8, 16, 24 and so on, one per change.
                if (total > 0 && (int) (done * 100 / total) != progress) {
                    progress = (int) (done * 100 / total);
                    this.dialog.handler.obtainMessage(1, progress, 0).sendToTarget();
                }
            }
        } finally {
            out.close();
            in.close();
        }
        this.dialog.handler.obtainMessage(2, file.getPath()).sendToTarget();
    }

    public DownloadCallback(final UpdateDialog dialog) {
        this.dialog = dialog;
    }
}
