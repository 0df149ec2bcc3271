/*
 * Shows an app-update prompt filled from a ConfigResult and drives the download and install that
 * follow. applyUpdateInfo must run before show, because show reads the copied fields to build the
 * dialog. show must run before any click, since it creates the handler and buttons the click path
 * uses. The download button enqueues an HTTP call with a DownloadCallback, and messages reaching
 * DownloadHandler then update the progress bar, install the saved file, or fall back to opening
 * downloadUrl externally. Forced updates hide every way to close the prompt except starting the
 * download.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import edu.FileProvider;
import edu.SplashActivity;

import java.io.File;
import java.io.IOException;

public class UpdateDialog implements View.OnClickListener {

    public Context context;
    public AlertDialog dialog;
    public int latestVersion;
    public int currentVersion;
    public long updateTime;
    public int fileSize;
    public int forceUpdate; // 0: 非强制更新，非 0: 强制更新
    public String downloadUrl;
    public String title;
    public String content;

    public ProgressBar progressBar;
    public Button laterButton;
    public Button downloadButton;
    public Handler handler;

    public UpdateDialog(Context context) {
        this.context = context;
    }

    public void applyUpdateInfo(ConfigResult update) {
        this.latestVersion = update.v;
        // The installed version is fixed at 232 here rather than taken from the update result.
        this.currentVersion = 232;
        this.updateTime = update.ts;
        this.forceUpdate = update.f;
        this.fileSize = update.fs;
        this.downloadUrl = update.u;
        this.title = update.t;
        this.content = update.c;
    }

    public void show() {
        // Created with the no-argument constructor, so it binds to the calling thread's Looper.
        // show must therefore run on a thread that has one, normally the UI thread.
        this.handler = new DownloadHandler();
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.a1, null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false); // 不可通过返回按钮关闭弹窗
        dialog.show();

        // The custom layout goes straight onto the dialog window after show(), so the dialog has
        // no title or buttons of its own.
        Window window = dialog.getWindow();
        window.setContentView(layout);
        window.setBackgroundDrawableResource(R.drawable.q);
        progressBar = (ProgressBar) layout.findViewById(R.id.c3);
        TextView textTitle = (TextView) layout.findViewById(R.id.eb);
        textTitle.setText(title);
        TextView textInfo = (TextView) layout.findViewById(R.id.ek);
        TextView textContent = (TextView) layout.findViewById(R.id.da);

        String version = AppUtils.formatVersion(latestVersion);
        String currentVer = AppUtils.formatVersion(currentVersion);

        // Uses binary units with the largest unit that fits. 5,242,880 bytes gives "5.0 MB";
        // 157,286,400 gives "150 MB" because values above 100 drop the decimal; 1,500 gives "1.5
        // KB".
        String sizeStr;
        long size = fileSize;
        if (size >= 1073741824L) {
            float f = (float) size / (float) 1073741824L;
            sizeStr = String.format("%.1f GB", f);
        } else if (size >= 1048576L) {
            float f = (float) size / (float) 1048576L;
            sizeStr = String.format(f > 100f ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= 1024L) {
            float f = (float) size / (float) 1024L;
            sizeStr = String.format(f > 100f ? "%.0f KB" : "%.1f KB", f);
        } else {
            sizeStr = String.format("%d B", size);
        }
        String updateDate = DateUtils.format(updateTime, "yyyy-MM-dd");
        StringBuilder info = new StringBuilder();
        info.append("最新版本：").append(version).append("  (当前版本: ").append(currentVer).append(")");
        info.append("\n文件大小：").append(sizeStr);
        info.append("\n更新日期：").append(updateDate);

        if (!TextUtils.isEmpty(content)) {
            info.append("\n\n更新内容：");
            // The span covers exactly the four characters of that phrase, starting at its first
            // occurrence. LinkMovementMethod is what makes the span respond to taps.
            int p1 = content.indexOf("手动下载");
            if (p1 != -1) {
                SpannableString link = new SpannableString(content);
                LinkSpan span = new LinkSpan(this);
                link.setSpan(span, p1, p1 + 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                textContent.setText(link);
                textContent.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                textContent.setText(content);
            }
        } else {
            textContent.setVisibility(View.GONE);
        }

        textInfo.setText(info.toString());

        ImageButton closeButton = (ImageButton) layout.findViewById(R.id.aj);
        laterButton = (Button) layout.findViewById(R.id.v);
        laterButton.setTextColor(AppUtils.createTextColorStates(context));
        // Only an optional update wires up the later and close buttons. A forced update hides
        // them, and because the dialog is not cancelable, the download button is left as the only
        // action.
        if (forceUpdate == 0) {
            laterButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
        } else {
            laterButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
        downloadButton = (Button) layout.findViewById(R.id.a1);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Does nothing once dialog is null. Only an optional update resumes auto-login on the splash
     * screen.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            if (forceUpdate == 0 && (context instanceof SplashActivity)) {
                ((SplashActivity) context).autoLogin();
            }
        }
    }

    public final void openDownloadUrl() {
        Uri uri = Uri.parse(downloadUrl); // 下载地址
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.da: {
                openDownloadUrl();
                break;
            }
            // The later button is hidden and the download button disabled so the request cannot be
            // started twice. The request is queued rather than run here, and its outcome comes
            // back through the callback.
            case R.id.a1: { // download
                progressBar.setVisibility(View.VISIBLE);
                laterButton.setVisibility(View.INVISIBLE);
                downloadButton.setEnabled(false);
                downloadButton.setText("下载中...");

                HttpRequest.Builder builder = new HttpRequest.Builder();
                builder.url(downloadUrl);
                HttpRequest request = builder.build();
                Call call = HttpClient.getInstance().client.newCall(request);

                DownloadCallback callback = new DownloadCallback(this);
                call.enqueue(callback);
                break;
            }
            case R.id.v:
            case R.id.aj: { // 关闭
                // Only optional updates reach this case, since these buttons get this listener
                // only when forceUpdate is 0. That is why auto-login runs here without checking it
                // again.
                dialog.dismiss();
                dialog = null;
                if (context instanceof SplashActivity) {
                    ((SplashActivity) context).autoLogin();
                }
                break;
            }
        }
    }

    public class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries progress in arg1, 2 carries the saved file's path in obj, and 3
            // abandons the in-app download and opens downloadUrl instead.
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(msg.arg1);
                    break;
                case 2:
                    dismissDialog();
                    String path = (String) msg.obj;
                    File file = new File(path);
                    // If the file is missing, the dialog is still closed but nothing is installed.
                    if (file.exists()) {
                        installApk(file);
                    }
                    break;
                case 3:
                    dismissDialog();
                    openDownloadUrl();
                    break;
            }
        }
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String filePath = apkFile.toString();
        try {
            // Makes the file world-readable so the package installer, running as another app, can
            // read it. A failure here is only logged.
            String[] command = {"chmod", "644", filePath};
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean installed = false;
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String packageName = context.getPackageName();
                String authority = packageName + ".fileprovider"; // FileProvider authorities
                uri = FileProvider.getUriForFile(context, authority, apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            installed = true;
        } catch (Exception e) {}
        // Any failure in building the URI or starting the installer falls back to opening
        // downloadUrl.
        if (!installed) {
            openDownloadUrl();
        }
    }
}
