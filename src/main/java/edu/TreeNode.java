package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.beikaobaodian.jianli_8.R;

/**
 * The left part of a tree row: one indent step per level below 1, the connector of the row to its
 * parent, and a box with + (collapsed) or - (expanded) for a row with children.
 */
public class TreeNode extends View {
    public static final int LEAF = 0;
    public static final int COLLAPSED = 1;
    public static final int EXPANDED = 2;

    public int icon;
    public int level = 1;
    public boolean lastSibling;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float step;

    public TreeNode(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        step = 20 * getResources().getDisplayMetrics().density;
        paint.setColor(getResources().getColor(R.color.o));
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setIcon(final int icon) {
        this.icon = icon;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public void setLastSibling(final boolean lastSibling) {
        this.lastSibling = lastSibling;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = (int) (step * Math.max(level, 1));
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        float h = getHeight();
        float x = step * (Math.max(level, 1) - 1) + step / 2;
        if (level > 1) {
            // the connector from the parent's line: down to the middle, on for a later sibling
            float px = x - step;
            canvas.drawLine(px, 0, px, lastSibling ? h / 2 : h, paint);
            canvas.drawLine(px, h / 2, x - step / 4, h / 2, paint);
        }
        if (icon != LEAF) {
            float r = step / 4;
            canvas.drawRect(x - r, h / 2 - r, x + r, h / 2 + r, paint);
            canvas.drawLine(x - r / 2, h / 2, x + r / 2, h / 2, paint);
            if (icon == COLLAPSED) {
                canvas.drawLine(x, h / 2 - r / 2, x, h / 2 + r / 2, paint);
            }
        }
    }
}
