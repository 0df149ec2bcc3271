/*
 * Draws one answer marker as a 32dp circle or square with a letter or a number. The setters only
 * store type, index and state; the marker changes at the next redraw. onDraw picks the colour from
 * the state, fills the shape for selected, right and wrong, and outlines it for normal and half
 * right. The text is white on a filled shape and in the state colour on an outlined one.
 */
package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.beikaobaodian.jianli_8.R;

/**
 * The letter of an option (A, B, ...), round for one answer and square for several, or the number
 * of a cell of the answer sheet (type -1). Its state colours it: normal, selected, right, wrong, or
 * half right (a right option that was not chosen).
 */
public class OptionButton extends View {
    /**
     * State values kept in state; any other value draws like NORMAL.
     */
    public static final int NORMAL = 0;
    public static final int SELECTED = 1;
    public static final int RIGHT = 2;
    public static final int WRONG = 3;
    public static final int HALF_RIGHT = 4;

    /**
     * Types 2 and 3 draw a square, -1 numbers a sheet cell, and any other type draws a circle with
     * a letter.
     */
    public int type;
    /**
     * Zero-based: index 0 shows "A", or "1" when type is -1.
     */
    public int index;
    public int state;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;

    public void setType(final int type) {
        this.type = type;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public void setNormal() {
        this.state = NORMAL;
    }

    public void setSelected() {
        this.state = SELECTED;
    }

    public void setRight() {
        this.state = RIGHT;
    }

    public void setWrong() {
        this.state = WRONG;
    }

    public void setHalfRight() {
        this.state = HALF_RIGHT;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // 32dp is the wanted size; resolveSize lets an exact or tighter parent size win.
        final int size = (int) (32 * this.density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int color;
        switch (this.state) {
            case SELECTED:
                color = getResources().getColor(R.color.c);
                break;
            case RIGHT:
            case HALF_RIGHT:
                color = getResources().getColor(R.color.l);
                break;
            case WRONG:
                color = getResources().getColor(R.color.p);
                break;
            default:
                color = getResources().getColor(R.color.o);
                break;
        }
        // HALF_RIGHT shares the right colour but stays an outline, which tells it apart from a
        // chosen right option.
        final boolean filled = this.state != NORMAL && this.state != HALF_RIGHT;
        final float stroke = 1.5f * this.density;
        // The stroke is subtracted so the outline, drawn centred on the edge, stays inside the
        // view.
        final float size = Math.min(getWidth(), getHeight()) - 2 * stroke;
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        this.paint.setColor(color);
        this.paint.setStrokeWidth(stroke);
        this.paint.setStyle(filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        if (this.type == 2 || this.type == 3) {
            canvas.drawRect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2, this.paint);
        } else {
            canvas.drawCircle(cx, cy, size / 2, this.paint);
        }
        this.paint.setStyle(Paint.Style.FILL);
        // Text must contrast with the fill: white on a filled shape, the state colour on an
        // outline.
        this.paint.setColor(filled ? getResources().getColor(R.color.white) : color);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setTextSize(size / 2);
        // Example: index 2 gives "C", or "3" when type is -1.
        final String text = this.type == -1 ? String.valueOf(this.index + 1) : String.valueOf((char) ('A' + this.index));
        // Text is drawn from its baseline, so it is shifted down by a sixth of the size to look
        // centred.
        canvas.drawText(text, cx, cy + size / 6, this.paint);
    }

    public OptionButton(final Context context) {
        this(context, null);
    }

    public OptionButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.density = getResources().getDisplayMetrics().density;
    }
}
