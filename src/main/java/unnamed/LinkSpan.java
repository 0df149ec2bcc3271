package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable part of a text that hands the click (with the TextView) to the listener.
 */
public class LinkSpan extends ClickableSpan {
    public final View.OnClickListener listener;

    @Override
    public void onClick(final View widget) {
        this.listener.onClick(widget);
    }

    public LinkSpan(final View.OnClickListener listener) {
        this.listener = listener;
    }
}
