/*
 * A GridView whose public measuring flag is set just before each super.onMeasure call and cleared
 * just after it, so code that runs during a measure pass can check the flag.
 */
package com.rennonex.app.mvc.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MvcGridView extends GridView {

    // true while onMeasure is running
    public boolean measuring = false;

    public MvcGridView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public MvcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public MvcGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.measuring = true;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cleared only once the superclass has measured, so the flag reads false again during
        // layout and drawing.
        this.measuring = false;
    }
}
