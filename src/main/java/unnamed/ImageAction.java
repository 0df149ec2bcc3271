package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One image load for a target: an ImageTarget (an image in a text) or an ImageView. The memory
 * and network policies, error drawable and error resource are those of the request (0/null here).
 */
public class ImageAction {
    public final Object target;
    public final Request request;
    public final String key;
    public Runnable callback;

    /** Main thread: shows the bitmap in the target, then runs the callback. */
    public void complete(final Bitmap bitmap) {
        if (this.target instanceof ImageTarget) {
            ((ImageTarget) this.target).onBitmapLoaded(bitmap);
        } else {
            ((ImageView) this.target).setImageBitmap(bitmap);
        }
        if (this.callback != null) {
            this.callback.run();
        }
    }

    public ImageAction(final Picasso picasso, final Object target, final Request request, final int memoryPolicy,
                       final int networkPolicy, final Drawable errorDrawable, final String key, final Object tag,
                       final int errorResId) {
        this.target = target;
        this.request = request;
        this.key = key;
    }
}
