/*
 * A frame-layout widget that keeps flow settings: cell size, spacings, and default and per-index
 * alignments. On setChildrenEnabled it hands them, with its fixed orientation, to
 * FlowLayoutHelper; the boolean decides whether the widget resizes itself to the result.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.HashMap;
import java.util.Map;

import resources.R;

public class FlowLayoutWidget extends ViewGroupWidget implements FlowLayoutApi {

    private DSize size;
    private double horizontalSpacing;
    private double verticalSpacing;
    /**
     * Passed to the helper as the default alignment, not as a line count;
     * FlowLayoutApi.setAlignment(int) stores its value here.
     */
    private int lineLimit;
    private Map<Integer, Integer> indexAlignments = new HashMap<>();
    private Map<Widget, Integer> childAlignments = new HashMap<>();
    private final Orientation orientation;

    public FlowLayoutWidget(Context context, Orientation orientation) {
        super(LayoutInflater.from(context).inflate(R.layout.framelayout_widget, null));
        this.orientation = orientation;
    }

    @Override
    public void setSize2(double width, double height) {
        size = new DSize(width, height);
    }

    @Override
    public void setHorizontalSpacing(double spacing) {
        horizontalSpacing = spacing;
    }

    @Override
    public void setVerticalSpacing(double spacing) {
        verticalSpacing = spacing;
    }

    @Override
    public void setLineLimit(int i) {
        lineLimit = i;
    }

    @Override
    public void putIndexAlignment(int index, int alignment) {
        indexAlignments.put(index, alignment);
    }

    @Override
    public void setChildrenEnabled(boolean resize) {
        // Kept in a local so a computed cell size is never stored: each pass recomputes it from
        // the children's current sizes, hidden children included.
        DSize size = this.size;
        if (size == null) {
            // No cell size given: the cells are as large as the largest child.
            size = new DSize();
            for (Widget child : getChildren()) {
                size.width = Math.max(size.width, child.getWidth());
                size.height = Math.max(size.height, child.getHeight());
            }
        }
        FlowLayoutHelper.layoutChildren(this, orientation, size, horizontalSpacing, verticalSpacing, lineLimit, indexAlignments, childAlignments, resize);
    }

    @Override
    public DSize getLayoutSize() {
        // Until a cell size is set, reports the widget's own size instead.
        return size == null ? getSize() : size;
    }

    @Override
    public void dispose() {
        // Drops the maps' references to children and indices before the base class disposes the
        // view.
        childAlignments.clear();
        indexAlignments.clear();
        super.dispose();
    }
}
