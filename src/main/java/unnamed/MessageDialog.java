/*
 * A themed dialog with one message line: newInstance builds it with style f, and showMessage sets
 * or hides the text before showing it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

public class MessageDialog extends Dialog {
    public TextView messageView;

    /**
     * The string argument is never read; the text is set only through showMessage.
     */
    public MessageDialog(Context context, int i, String str) {
        super(context, i);
        setContentView(R.layout.y);
        this.messageView = (TextView) findViewById(R.id.dg);
    }

    public static void dismissIfNotNull(MessageDialog messageDialog) {
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }

    public static MessageDialog newInstance(Context context) {
        return new MessageDialog(context, R.style.f, null);
    }

    public void dismissSafely() {
        super.dismiss();
    }

    /**
     * A null message hides the text view.
     */
    public void showMessage(String str) {
        if (str != null) {
            this.messageView.setText(str);
            this.messageView.setVisibility(View.VISIBLE);
        } else {
            this.messageView.setVisibility(View.GONE);
        }
        // Any exception from show() is ignored, so a failed show leaves the dialog hidden without
        // the caller knowing.
        try {
            show();
        } catch (Exception unused) {
        }
    }
}
