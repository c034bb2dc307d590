/*
 * Lays out a container's visible children in equal cells, wrapping to a new line when the next
 * cell would pass the container's edge. VERTICAL fills rows left to right and stacks them
 * downward; HORIZONTAL fills columns top to bottom and moves right. Each child is aligned inside
 * its cell, the container is optionally resized to fit, and onLayoutDone ends the pass.
 */
package unnamed;

import java.util.Map;

public class FlowLayoutHelper {

    public static void layoutChildren(Widget container, Orientation orientation, DSize size, double horizontalSpacing, double verticalSpacing, int defaultAlignment, Map<Integer, Integer> indexAlignments, Map<Widget, Integer> childAlignments, boolean resizeContainer) {
        double containerWidth = container.getWidth();
        double containerHeight = container.getHeight();
        double maxLineExtent = 0;
        double totalSize = 0;
        double offset = 0;
        int index = 0;

        // A cell wider (VERTICAL) or taller (HORIZONTAL) than the container can never fit a line,
        // so nothing is placed or resized and onLayoutDone is not called.
        if (size.width > containerWidth && orientation == Orientation.VERTICAL ||
                size.height > containerHeight && orientation == Orientation.HORIZONTAL)
            return;

        for (Widget child : container.getChildren()) {
            if (!child.isVisible())
                continue;

            if (orientation == Orientation.VERTICAL) {
                // The check runs before placing and the early return guarantees one cell fits, so
                // the first cell of a line never wraps; wrapping restarts the in-line index and
                // moves down by cell height plus spacing.
                if (size.width + offset > containerWidth) {
                    maxLineExtent = Math.max(offset, maxLineExtent);
                    offset = 0;
                    index = 0;
                    totalSize += size.height + verticalSpacing;
                }
            } else {
                // Mirror of the row case: a full column restarts at the top and moves right by
                // cell width plus spacing.
                if (size.height + totalSize > containerHeight) {
                    maxLineExtent = Math.max(totalSize, maxLineExtent);
                    totalSize = 0;
                    index = 0;
                    offset += size.width + horizontalSpacing;
                }
            }

            // A per-child alignment wins, then one keyed by position within the current line (the
            // index restarts at 0 on each line), then the default.
            int alignment = defaultAlignment;
            if (childAlignments.containsKey(child)) {
                alignment = childAlignments.get(child);
            } else if (indexAlignments.containsKey(index)) {
                alignment = indexAlignments.get(index);
            }

            WidgetRect rect = WidgetRect.alignWithin(size, child.getSize(), alignment);
            rect.x += offset;
            rect.y += totalSize;

            child.setBounds(rect);

            if (orientation == Orientation.VERTICAL) {
                offset += size.width + horizontalSpacing;
            } else {
                totalSize += size.height + verticalSpacing;
            }

            index++;
        }

        if (resizeContainer) {
            if (orientation == Orientation.VERTICAL) {
                // Example: width 100, cells 40x30, spacing 10, three children: x 0 and 50 on row
                // one, then the third wraps to (0, 40), so height = 40 + 30 = 70. With no visible
                // child, offset stays 0 and -10 is clamped to 0.
                double height = offset == 0 ? totalSize - verticalSpacing : totalSize + size.height;
                container.setHeightValue(Math.max(0, height));
            } else {
                double width = totalSize == 0 ? offset - horizontalSpacing : offset + size.width;
                container.setWidthValue(Math.max(0, width));
            }
        }
        container.onLayoutDone();
    }

}
