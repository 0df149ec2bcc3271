package unnamed;

import android.widget.PopupWindow;

import edu.AboutActivity;

public class PopupDismissListener3 implements PopupWindow.OnDismissListener {
    public final AboutActivity activity;

    @Override
    public void onDismiss() {
        AppUtils2.setWindowAlpha(this.activity, 1.0f);
    }

    public PopupDismissListener3(final AboutActivity activity) {
        this.activity = activity;
    }
}
