package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

/**
 * The bank download dialog (layout a2): its progress bar and text. Call on the main thread.
 */
public class LoadingView {
    public final Activity activity;
    public final AlertDialog dialog;
    public final ProgressBar progressBar;
    public final TextView messageView;

    // total <= 0: the size is not known, only the bytes read are shown
    public void showProgress(final long done, final long total) {
        if (total > 0) {
            this.progressBar.setProgress((int) (done * 100 / total));
            this.messageView.setText((done * 100 / total) + "%");
        } else {
            this.messageView.setText((done / 1024) + " KB");
        }
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    public LoadingView(final Activity activity, final AlertDialog dialog, final LinearLayout content) {
        this.activity = activity;
        this.dialog = dialog;
        this.progressBar = (ProgressBar) content.findViewById(R.id.c3);
        this.messageView = (TextView) content.findViewById(R.id.dg);
    }
}
