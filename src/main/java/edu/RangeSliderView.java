/*
 * Draws a horizontal track of six steps and a big dot on index, and turns each touch into the
 * nearest step. stepX maps a step to its x position, and both drawing and touch handling use it,
 * so the dots and the hit areas always match. The listener hears only about a change of step, and
 * setInitialIndex sets the step without telling it.
 */
package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beikaobaodian.jianli_8.R;

/**
 * A slider over six steps: a line with a dot per step and a larger dot on the chosen one. A touch
 * moves it to the nearest step and tells the listener.
 */
public class RangeSliderView extends View {
    /**
     * Fixed number of steps; index runs from 0 to 5.
     */
    public static final int STEPS = 6;

    /**
     * Current step, read by onDraw; the code never checks that it lies within 0..STEPS-1.
     */
    public int index;
    public OnSlideListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;

    public interface OnSlideListener {
        void onSlide(int index);
    }

    /**
     * Draws the new step but does not call the listener, so it can restore a saved value without
     * side effects.
     */
    public void setInitialIndex(final int index) {
        this.index = index;
        invalidate();
    }

    public void setOnSlideListener(final OnSlideListener listener) {
        this.listener = listener;
    }

    // x of step i
    public final float stepX(final int i) {
        // A 16dp margin on each side keeps the big end dots inside the view.
        final float margin = 16 * this.density;
        // Steps are evenly spaced: at width 240 and density 1, step 2 lies at 16 + 208 * 2 / 5 =
        // 99.2.
        return margin + (getWidth() - 2 * margin) * i / (STEPS - 1);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Asks for 240 x 40 dp; resolveSize lets the parent override.
        setMeasuredDimension(resolveSize((int) (240 * this.density), widthMeasureSpec), resolveSize((int) (40 * this.density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final float cy = getHeight() / 2f;
        this.paint.setColor(getResources().getColor(R.color.o));
        this.paint.setStrokeWidth(2 * this.density);
        // The track spans from the first step to the last, so it keeps the same margins as the
        // dots.
        canvas.drawLine(stepX(0), cy, stepX(STEPS - 1), cy, this.paint);
        for (int i = 0; i < STEPS; i++) {
            canvas.drawCircle(stepX(i), cy, 4 * this.density, this.paint);
        }
        this.paint.setColor(getResources().getColor(R.color.c));
        // The chosen step gets a 10dp dot in colour c over its small 4dp dot.
        canvas.drawCircle(stepX(this.index), cy, 10 * this.density, this.paint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Finds the step closest to the touch x; the strict comparison keeps the lower step on a
        // tie.
        int nearest = 0;
        for (int i = 1; i < STEPS; i++) {
            if (Math.abs(event.getX() - stepX(i)) < Math.abs(event.getX() - stepX(nearest))) {
                nearest = i;
            }
        }
        // Moves within the same step cause no redraw and no callback.
        if (nearest != this.index) {
            this.index = nearest;
            invalidate();
            if (this.listener != null) {
                this.listener.onSlide(nearest);
            }
        }
        // Consumes every event, including the down, so later moves keep arriving while the finger
        // slides.
        return true;
    }

    public RangeSliderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.density = getResources().getDisplayMetrics().density;
    }
}
