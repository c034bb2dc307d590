/*
 * A ListView that sets its public measuring flag before each super.onMeasure call and clears it
 * afterwards, so code that runs while the list is being measured can tell that pass apart from
 * layout.
 */
package com.rennonex.app.mvc.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MvcListView extends ListView {

    // true while onMeasure is running
    public boolean measuring = false;

    public MvcListView(Context context) {
        super(context);
    }

    public MvcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MvcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.measuring = true;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Reset after the superclass pass returns, so the flag is false outside measurement.
        this.measuring = false;
    }
}
