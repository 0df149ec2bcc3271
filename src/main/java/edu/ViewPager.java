/*
 * Holds up to three pages at once: the current position and its neighbours, laid out side by side
 * and scrolled so the current one fills the view. show() is the one place that picks the pages,
 * reusing views already loaded and asking the adapter for the rest, then notifying the switch
 * listener. Touch handling takes over horizontal drags, scrolls with the finger, and on release
 * turns at most one page.
 */
package edu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager over an adapter: the page shown and its neighbours are loaded side by side, a
 * horizontal drag moves them with the finger, and a drag past a quarter of the width turns the page.
 */
public class ViewPager extends AdapterView<Adapter> {
    // loaded pages in adapter order, the first one at adapter position first
    public final List<View> views = new ArrayList<View>();
    /**
     * Minimum horizontal travel in pixels before a move counts as a page drag.
     */
    public final int touchSlop;
    public Adapter adapter;
    /**
     * Adapter position of views.get(0); position - first is the current page's index among the
     * children.
     */
    public int first;
    public int position;
    /**
     * Set on ACTION_DOWN by onInterceptTouchEvent or onTouchEvent; onTouchEvent measures dx from
     * it.
     */
    public float downX;
    public float downY;
    public boolean dragging;
    public OnViewSwitchListener switchListener;
    public OnViewEndListener endListener;

    /**
     * Rebinds each loaded page in place, passing its old view for reuse, then calls show so
     * position is clamped again if the adapter shrank.
     */
    public final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = adapter.getCount();
            // Stops at the new count, so no getView call is made for a position that no longer
            // exists.
            for (int i = 0; i < views.size() && first + i < count; i++) {
                views.set(i, adapter.getView(first + i, views.get(i), ViewPager.this));
            }
            show(position);
        }
    };

    public interface OnViewSwitchListener {
        void onViewSwitch(View view, int position);
    }

    public interface OnPageSelectedListener extends OnViewSwitchListener {
        void onPageSelected(View view, int position);

        @Override
        default void onViewSwitch(final View view, final int position) {
            onPageSelected(view, position);
        }
    }

    public interface OnViewEndListener {
    }

    public void setOnViewSwitchListener(final OnViewSwitchListener listener) {
        this.switchListener = listener;
    }

    public void setOnViewEndListener(final OnViewEndListener listener) {
        this.endListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        setAdapter(adapter, 0);
    }

    /**
     * The old adapter's observer is removed first so its changes no longer reach this view;
     * clearing views makes show ask the new adapter for every page.
     */
    public void setAdapter(final Adapter adapter, final int initialPosition) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.observer);
        }
        this.adapter = adapter;
        this.views.clear();
        // The adapter must not be null here, since it is used directly.
        adapter.registerDataSetObserver(this.observer);
        show(initialPosition);
    }

    @Override
    public View getSelectedView() {
        // Null when no page is loaded, for example with an empty adapter.
        int index = this.position - this.first;
        return index >= 0 && index < this.views.size() ? this.views.get(index) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return this.position;
    }

    @Override
    public void setSelection(final int position) {
        show(position);
    }

    /**
     * On the last page this does nothing.
     */
    public void showNext() {
        if (this.adapter != null && this.position + 1 < this.adapter.getCount()) {
            show(this.position + 1);
        }
    }

    /**
     * Shows the page at position and loads its neighbours. Pages already loaded keep their views;
     * the others are made by the adapter.
     */
    public final void show(final int position) {
        // The old list and its first position are kept so pages that stay loaded can be matched by
        // adapter position.
        final List<View> old = new ArrayList<View>(this.views);
        final int oldFirst = this.first;
        this.views.clear();
        removeAllViewsInLayout();
        final int count = this.adapter == null ? 0 : this.adapter.getCount();
        if (count == 0) {
            requestLayout();
            return;
        }
        // Clamping example: count 10 and position 12 give position 9, first 8, last 9, so only two
        // pages load; position 0 loads pages 0 and 1.
        this.position = Math.max(0, Math.min(position, count - 1));
        this.first = Math.max(0, this.position - 1);
        final int last = Math.min(count - 1, this.position + 1);
        for (int i = this.first; i <= last; i++) {
            // k is the index of position i in the old list: old first 3 and new first 4 give k = 1
            // for i = 4, reusing old page 4.
            final int k = i - oldFirst;
            final View view = k >= 0 && k < old.size() ? old.get(k) : this.adapter.getView(i, null, this);
            this.views.add(view);
            // addViewInLayout skips a layout request per child; the single requestLayout below
            // covers all of them.
            addViewInLayout(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        }
        requestLayout();
        invalidate();
        // Called after the pages are in place, so getSelectedView returns the new current page.
        if (this.switchListener != null) {
            this.switchListener.onViewSwitch(getSelectedView(), this.position);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each page is measured exactly to the pager's own size.
        final int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        final int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i sits at i widths from the left, in the same order as views.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
        }
        // Scrolls so the current page is visible: position 5 with first 4 scrolls one width.
        scrollTo((this.position - this.first) * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Claims the gesture only once horizontal travel passes the slop and exceeds the vertical
        // travel, so vertical scrolling inside a page still works.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.downX = event.getX();
            this.downY = event.getY();
            this.dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            final float dx = Math.abs(event.getX() - this.downX);
            this.dragging = dx > this.touchSlop && dx > Math.abs(event.getY() - this.downY);
        }
        return this.dragging;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int width = getWidth();
        // Positive dx means the finger moved right, toward the previous page.
        final int dx = (int) (event.getX() - this.downX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger from the current page's offset.
                scrollTo((this.position - this.first) * width - dx, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.dragging = false;
                // Turning takes more than a quarter width: at width 1080 a dx of -300 goes to the
                // next page, and -200 stays.
                final int target = dx < -width / 4 ? this.position + 1 : dx > width / 4 ? this.position - 1 : this.position;
                // Snaps back to the current page first; if the page turns, show and the next
                // layout scroll to the new one.
                scrollTo((this.position - this.first) * width, 0);
                // Past the first or last page the drag only snaps back.
                if (target != this.position && target >= 0 && this.adapter != null && target < this.adapter.getCount()) {
                    show(target);
                }
                break;
        }
        return true;
    }

    public ViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
