package unnamed;

import android.view.View;

import edu.MainActivity;

/**
 * Closes the subject popup of the home screen.
 */
public class PopupClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public void onClick(final View view) {
        this.activity.popup.dismiss();
    }

    public PopupClickListener(final MainActivity activity) {
        this.activity = activity;
    }
}
