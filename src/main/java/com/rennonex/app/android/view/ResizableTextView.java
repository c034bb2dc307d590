/*
 * A plain TextView subclass whose three constructors pass their arguments straight to the matching
 * TextView constructors; it adds no state or behaviour of its own.
 */
package com.rennonex.app.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view that TextViewWithImagesAndHighlights builds on. */
public class ResizableTextView extends TextView {

    public ResizableTextView(Context context) {
        super(context);
    }

    public ResizableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
