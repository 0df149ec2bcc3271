/*
 * Holds a row of TextView segments built by setTexts, each taking an equal share of the width.
 * setSelectedIndex colours the chosen one with the accent fill and white text and the rest the
 * other way round. A click finds the tapped child's position and passes it to the listener only
 * when it differs from the current one.
 */
package edu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

/**
 * A row of equal segments, one selected. A tap on another segment selects it and tells the
 * listener.
 */
public class SegmentView extends LinearLayout implements View.OnClickListener {

    public interface OnSegmentChangedListener {
        void onSegmentChanged(SegmentView view, int index);
    }

    /**
     * Kept across setTexts, so a selection made before the texts are set is applied to the new
     * segments.
     */
    public int selectedIndex;
    public OnSegmentChangedListener listener;

    public SegmentView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces all segments; width 0 with weight 1 splits the row equally, for example three texts
     * in a 300px row get 100px each.
     */
    public void setTexts(final String[] texts) {
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (String text : texts) {
            TextView segment = new TextView(getContext());
            segment.setText(text);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(0, padding, 0, padding);
            segment.setOnClickListener(this);
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // New children start uncoloured, so the stored selection is applied again.
        setSelectedIndex(selectedIndex);
    }

    /**
     * Every child is recoloured, which clears the old selection; an index outside the range leaves
     * no segment selected.
     */
    public void setSelectedIndex(final int index) {
        selectedIndex = index;
        int accent = getResources().getColor(R.color.c);
        int white = getResources().getColor(R.color.white);
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            segment.setBackgroundColor(i == index ? accent : white);
            segment.setTextColor(i == index ? white : accent);
        }
    }

    public void setOnSegmentChangedListener(final OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View view) {
        // The position among the children is the segment index, since setTexts adds them in text
        // order.
        int index = indexOfChild(view);
        // A tap on the selected segment does nothing and does not notify.
        if (index != selectedIndex) {
            setSelectedIndex(index);
            listener.onSegmentChanged(this, index);
        }
    }
}
