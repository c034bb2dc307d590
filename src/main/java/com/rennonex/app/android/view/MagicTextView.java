package com.rennonex.app.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.rennonex.app.widgets.AdvancedTextViewControl;

/**
 * Outlined text of the launcher screen: an AdvancedTextViewControl with its outer stroke and shadow
 * under the names that PermissionsActivity calls.
 */
public class MagicTextView extends AdvancedTextViewControl {

    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Draws the outer stroke, in the text colour until setOuterStroke sets another. */
    public void enableOuterStroke() {
        setOuterStroke(getCurrentTextColor(), 1);
    }

    public void addOuterShadow(float radius, float dx, float dy, int color) {
        addShadow(radius, dx, dy, color);
    }

    /** The colour comes as a float (an ARGB int widened); the join is always ROUND, as in setOuterStroke. */
    public void setOuterStroke(float color, float width, Paint.Join join, float miter) {
        setOuterStroke((int) color, width);
    }
}
