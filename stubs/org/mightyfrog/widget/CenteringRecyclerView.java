// Stand-in for org.mightyfrog.widget.CenteringRecyclerView (a RecyclerView library not on Maven
// Central). Only what GtaViewBase calls: scroll an item to the head (j), tail (k) or centre (l).
package org.mightyfrog.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenteringRecyclerView extends RecyclerView {

    public CenteringRecyclerView(Context context) {
        super(context);
    }

    public CenteringRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void j(int position) {
        scrollTo(position, 0f);
    }

    public void k(int position) {
        scrollTo(position, 1f);
    }

    public void l(int position) {
        scrollTo(position, 0.5f);
    }

    /** Places the item so that its share 'where' of the free space lies before it. */
    private void scrollTo(int position, float where) {
        LayoutManager manager = getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            scrollToPosition(position);
            return;
        }
        LinearLayoutManager linear = (LinearLayoutManager) manager;
        boolean vertical = linear.getOrientation() == VERTICAL;
        int size = vertical ? getHeight() : getWidth();
        android.view.View child = linear.findViewByPosition(position);
        int itemSize = child == null ? 0 : (vertical ? child.getHeight() : child.getWidth());
        linear.scrollToPositionWithOffset(position, (int) ((size - itemSize) * where));
    }
}
