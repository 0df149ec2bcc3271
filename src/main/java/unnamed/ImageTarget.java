/*
 * Fills an ImageHolder placeholder with a loaded bitmap, sized to the width and height given at
 * construction, then asks the placeholder and its TextView to redraw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import edu.App;

/**
 * Shows a loaded image in its place in a text, at width x height.
 */
public class ImageTarget {
    public final ImageHolder holder;
    public final int width;
    public final int height;
    public final ImageHolder.PlaceholderDrawable placeholder;

    public void onBitmapLoaded(final Bitmap bitmap) {
        final BitmapDrawable image = new BitmapDrawable(App.instance.getResources(), bitmap);
        // The bounds are set before the image goes to the placeholder, which draws it as it is; a
        // drawable left with empty bounds would draw nothing.
        image.setBounds(0, 0, this.width, this.height);
        this.placeholder.image = image;
        this.placeholder.invalidateSelf();
        this.holder.view.invalidate();
    }

    public ImageTarget(final ImageHolder holder, final int width, final int height, final ImageHolder.PlaceholderDrawable placeholder) {
        this.holder = holder;
        this.width = width;
        this.height = height;
        this.placeholder = placeholder;
    }
}
