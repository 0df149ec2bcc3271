/*
 * Draws a progress ring for done/total: a full background circle in colour m, then an arc in
 * colour c that starts at the top and runs clockwise over the done share. With highlight or
 * showProgress set, a percentage is written inside; otherwise the view draws only the rings.
 * setProgress stores the counts and asks for a redraw, so onDraw always reads the latest pair.
 */
package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.beikaobaodian.jianli_8.R;

/**
 * A ring with an arc for done/total. highlight draws the large ring of the home header, with the
 * done count and the percentage inside; showProgress draws the percentage inside a small ring.
 */
public class ArcView extends View {
    /**
     * Selects the thick 8dp ring with the done count and "已做 n%" under it; it takes precedence
     * over showProgress.
     */
    public boolean highlight;
    public boolean showProgress;
    public int done;
    public int total;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();
    public final float density;

    /**
     * Only stores the counts; invalidate makes onDraw run again with them.
     */
    public void setProgress(final int done, final int total) {
        this.done = done;
        this.total = total;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The stroke is in pixels: at density 3 the highlighted ring is 24px wide and the plain
        // one 9px.
        final float stroke = (this.highlight ? 8 : 3) * this.density;
        final float size = Math.min(getWidth(), getHeight());
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        // The oval is the largest centred square, inset by the stroke on each side, so a
        // non-square view still gets a round ring.
        this.oval.set(cx - size / 2 + stroke, cy - size / 2 + stroke, cx + size / 2 - stroke, cy + size / 2 - stroke);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(stroke);
        this.paint.setColor(getResources().getColor(R.color.m));
        canvas.drawArc(this.oval, 0, 360, false, this.paint);
        this.paint.setColor(getResources().getColor(R.color.c));
        // Example: done 30, total 120 gives a 90 degree sweep; total 0 gives no arc instead of a
        // division by zero.
        final float sweep = this.total > 0 ? 360f * this.done / this.total : 0;
        canvas.drawArc(this.oval, -90, sweep, false, this.paint);
        if (!this.highlight && !this.showProgress) {
            return;
        }
        // Integer division truncates: done 1, total 3 shows "33%"; total 0 shows "0%".
        final String percent = (this.total > 0 ? this.done * 100 / this.total : 0) + "%";
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setColor(getResources().getColor(R.color.n));
        if (this.highlight) {
            this.paint.setTextSize(24 * this.density);
            canvas.drawText(String.valueOf(this.done), cx, cy, this.paint);
            this.paint.setTextSize(12 * this.density);
            canvas.drawText("已做 " + percent, cx, cy + 18 * this.density, this.paint);
        } else {
            // Text scales with the ring, and the baseline is lowered by size/12 so the digits sit
            // near the centre.
            this.paint.setTextSize(size / 4);
            canvas.drawText(percent, cx, cy + size / 12, this.paint);
        }
    }

    public ArcView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.density = getResources().getDisplayMetrics().density;
    }
}
