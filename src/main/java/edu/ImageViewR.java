package edu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the user's avatar.
 */
public class ImageViewR extends ImageView {

    public ImageViewR(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
