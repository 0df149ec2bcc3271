/*
 * Builds a two-button confirmation dialog from a fixed layout and reports the user's choice to a
 * ConfirmListener. The static factories inflate the view, fill in the message and optional hint,
 * and register the dialog itself as the click handler for both buttons. onClick then forwards the
 * pressed button to the listener and closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public ConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.style.e);
        setContentView(R.layout.z);
    }

    /**
     * A null hint hides both the hint view and the R.id.et view. The cancel button gets
     * state-dependent text colors from AppUtils.
     */
    public static ConfirmDialog create(Context context, String message, String hint, ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.listener = listener;

        TextView hintView = (TextView) dialog.findViewById(R.id.eb);
        if (hint != null) {
            hintView.setText(hint);
        } else {
            hintView.setVisibility(View.GONE);
            dialog.findViewById(R.id.et).setVisibility(View.GONE);
        }

        ((TextView)dialog.findViewById(R.id.ea)).setText(message);
        ((Button)dialog.findViewById(R.id.w)).setOnClickListener(dialog);
        Button cancel = (Button) dialog.findViewById(R.id.r);
        cancel.setOnClickListener(dialog);
        cancel.setTextColor(AppUtils.createTextColorStates(dialog.getContext()));
        return dialog;
    }

    /**
     * A null cancelText hides the cancel button, and an empty one keeps its layout label.
     * confirmText is read without a null check, so it must be non-null; an empty value keeps the
     * default label.
     */
    public static ConfirmDialog createWithButtons(Context context, String message, String hint, String cancelText, String confirmText, ConfirmListener listener) {
        ConfirmDialog dialog = create(context, message, hint, listener);
        Button cancel = (Button) dialog.findViewById(R.id.r);
        if (cancelText == null) {
            cancel.setVisibility(View.GONE);
        } else if (cancelText.length() > 0) {
            cancel.setText(cancelText);
        }
        Button confirmButton = (Button)dialog.findViewById(R.id.w);
        if (confirmText.length() > 0) {
            confirmButton.setText(confirmText);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.r:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.w:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }

        // The callback runs before dismissal, so it sees the dialog still showing. A null listener
        // still closes the dialog.
        if (isShowing()) {
            dismiss();
        }
    }

    public interface ConfirmListener {
        void onCancel();
        void onConfirm();
    }
}
