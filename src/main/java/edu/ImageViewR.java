package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round image view (the user's avatar).
 */
public class ImageViewR extends ImageView {
    public final Path clip = new Path();

    @Override
    public void onDraw(final Canvas canvas) {
        final float w = getWidth();
        final float h = getHeight();
        this.clip.reset();
        this.clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        canvas.clipPath(this.clip);
        super.onDraw(canvas);
    }

    public ImageViewR(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
