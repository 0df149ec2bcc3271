package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * An image inside the text of a TextView: newLine puts a line break after a full-width image.
 */
public class ImageHolder {
    public final TextView view;
    public boolean newLine;

    public ImageHolder(final TextView view) {
        this.view = view;
    }

    /** Holds the place of the image in the text and draws it once it is loaded. */
    public class PlaceholderDrawable extends Drawable {
        public Drawable image;

        @Override
        public void draw(final Canvas canvas) {
            if (this.image != null) {
                this.image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(final int alpha) {
        }

        @Override
        public void setColorFilter(final ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
