/*
 * Restores the main screen when its popup closes. It clears the activity's popup reference, sets
 * the window alpha back to fully opaque, and puts drawable a0 back at the right of the title.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;

import com.beikaobaodian.jianli_8.R;

import edu.MainActivity;

public class PopupDismissHandler implements PopupWindow.OnDismissListener {

    public final MainActivity activity;

    public PopupDismissHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        this.activity.popup = null;
        AppUtils.setWindowAlpha(this.activity, 1.0f);
        Drawable drawableRight = this.activity.getResources().getDrawable(R.drawable.a0);
        this.activity.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
    }
}
