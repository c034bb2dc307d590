package com.ixledor.gta.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in one row at equal widths.
 */
public class MessageBoxButtonsViewGroup extends ViewGroup {

    private int spacing = 10;

    public MessageBoxButtonsViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = 0;
        int h = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Children are measured under AT_MOST and EXACTLY. Other modes leave the group at 0 by 0.
        if ((widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) && getChildCount() > 0) {
            final int count = getChildCount();
            // For example, width 320 with 3 children and spacing 10 gives (320 - 20) / 3 = 100
            // each.
            int elementWidth = (widthSize - (spacing * (count - 1)))/ count;
            for (int i = 0; i < count; ++ i) {
                View v = getChildAt(i);
                measureChild(v, View.MeasureSpec.makeMeasureSpec(elementWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);
                // Spacing is added between children, so the measured width is the sum of the
                // children plus the gaps, e.g. 320 of 320.
                w += v.getMeasuredWidth();
                if (i > 0) {
                    w += spacing;
                }
                int h1 = v.getMeasuredHeight();
                if (h1 > h) {
                    h = h1;
                }
            }
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int currentX = 0;
        for (int i = 0; i < count; ++ i) {
            View v = getChildAt(i);
            // Children are placed from x 0, separated by the spacing gap.
            v.layout(currentX, 0, currentX + v.getMeasuredWidth(), 0 + v.getMeasuredHeight());
            currentX += v.getMeasuredWidth() + spacing;
        }
    }
}
