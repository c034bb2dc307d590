package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Helper class for building and maintaining the segments of a SliderWidget.
 * Each segment consists of an image widget and a container; their ids are generated
 * on demand and shared by all sliders.
 */
public class ViewIdHelper
{
    /**
     * Segment i of every slider uses the same pair of ids, and lookups are scoped by the slider
     * passed in. The lists only ever grow.
     */
    private static List<Integer> firstIds = new ArrayList<>();
    private static List<Integer> secondIds = new ArrayList<>();

    /**
     * Verifies the number of ids built is at least {@code minSize}.
     *
     * @param ids   The current list to expand.
     * @param minSize     The minimum size of ids.
     */
    private static void ensureSize(List<Integer> ids, int minSize)
    {
        // Appends new ids until the list reaches minSize and keeps the existing ones. A smaller minSize
        // changes nothing.
        while (ids.size() < minSize)
        {
            ids.add(IdGenerator.nextId());
        }
    }

    /**
     * Build the contents of a slider and select the first segment.
     *
     * @param widgetFactory   The WidgetFactory used to create the segments.
     * @param segmentRoot   The root for the segments.
     * @param slider        The slider itself.
     */
    static void buildSegments(WidgetFactory widgetFactory, ContainerWidget segmentRoot, SliderWidget slider)
    {
        final double w = segmentRoot.getWidth();
        final double h = segmentRoot.getHeight();
        // With zero segments nothing is built, and selectIndex(0) then returns false, so nothing
        // is selected.
        int segmentCount = slider.getSegmentCount();

        ensureSize(firstIds, segmentCount);
        ensureSize(secondIds, segmentCount);

        for (int i = 0; i < segmentCount; i++)
        {
            final int index = i;

            ImageWidget first = widgetFactory.createCheckBox();
            segmentRoot.addWidget(first);
            first.setId(firstIds.get(index));
            // The segment is bound with no listeners, so taps select it but notify no one until
            // refreshSegments rebinds it.
            bindSegment(first, index, slider, null);

            // Each container starts at the full size of the segment root.
            ContainerWidget second = widgetFactory.createContainer(w, h);
            segmentRoot.addWidget(second);
            second.setId(secondIds.get(index));
        }

        selectIndex(0, slider);
    }

    /**
     * Assigns a click action that selects the segment and notifies the listeners.
     *
     * @param view
     * @param index
     * @param slider
     * @param listeners
     */
    private static void bindSegment(ImageWidget view, final int index, final SliderWidget slider, final Set<SliderWidget.SliderCallback> listeners)
    {
        // Setting the click action replaces any earlier one, so rebinding swaps in the new
        // listener set.
        view.setOnClick(new Runnable()
        {
            @Override
            public void run()
            {
                notifySelected(index, slider, listeners);
            }
        });
    }

    /**
     * Refresh callbacks for the segments when the listeners or the item count changes.
     *
     * @param slider
     * @param listeners
     */
    static void refreshSegments(SliderWidget slider, final Set<SliderWidget.SliderCallback> listeners)
    {
        int itemCount = slider != null ? slider.getSegmentCount() : 0;

        for (int i = 0; i < itemCount; ++i)
        {
            // Segments not found under this slider are skipped.
            ImageWidget first = (ImageWidget)WidgetUtils.getChild(slider, firstIds.get(i));
            if (first != null)
            {
                bindSegment(first, i, slider, listeners);
            }
        }
    }

    /**
     * Selects the given segment and notifies the listeners if the selection succeeded.
     *
     * @param index
     * @param slider
     * @param listeners
     */
    static void notifySelected(int index, SliderWidget slider, Set<SliderWidget.SliderCallback> listeners)
    {
        // An out-of-range index changes nothing and notifies no one.
        if (selectIndex(index, slider))
        {
            if (listeners != null)
            {
                for (SliderWidget.SliderCallback listener : listeners)
                    listener.onTabSelected(index);
            }
        }
    }

    /**
     * Change the selected index.
     */
    private static boolean selectIndex(int selectedIndex, SliderWidget slider)
    {
        int segmentCount = slider != null ? slider.getSegmentCount() : 0;

        // Valid indices run from 0 to segmentCount-1. A null slider counts as zero segments.
        if (selectedIndex < 0 || selectedIndex >= segmentCount)
            return false;

        for (int i = 0; i < segmentCount; ++i)
        {
            ImageWidget first = (ImageWidget)WidgetUtils.getChild(slider, firstIds.get(i));

            if (first != null)
            {
                // The selected image is marked selected and disabled, while all the others are
                // enabled. Only the selected container is visible.
                first.setSelected(i == selectedIndex);
                first.setEnabled(i != selectedIndex);
            }

            ContainerWidget second = (ContainerWidget)WidgetUtils.getChild(slider, secondIds.get(i));

            if (second != null)
            {
                second.setVisible(i == selectedIndex);
            }
        }

        return true;
    }

    /**
     * Accounts for the size of the Widget in whichever dimension is required by the given edge.
     *
     * @param edge
     * @param widget
     *
     * @return  The extent of the widget in the dimension along the edge.
     */
    private static double edgeOf(SliderWidget.Side edge, Widget widget)
    {
        if (widget == null)
            return 0;

        switch (edge)
        {
            case LEFT:
            case RIGHT:
                return widget.getWidth();

            case TOP:
            case BOTTOM:
                return widget.getHeight();
        }

        return 0;
    }

    /**
     * Lays out all segments along the given edge of the bounds. If no extent is given,
     * the extent of the first segment is used.
     *
     * @param crossExtent
     * @param edge
     * @param slider
     * @param bounds
     */
    static void layoutSegments(Double crossExtent, SliderWidget.Side edge, SliderWidget slider, WidgetRect bounds)
    {
        int segmentCount = slider != null ? slider.getSegmentCount() : 0;
        double x = 0;

        // An explicit crossExtent wins. Otherwise the first segment's extent along the edge
        // applies to all segments, and with no segments it stays 0.
        if (crossExtent != null)
        {
            x = crossExtent;
        }
        else if (segmentCount > 0)
        {
            x = edgeOf(edge, WidgetUtils.getChild(slider, firstIds.get(0)));
        }

        for (int i = 0; i < segmentCount; ++i)
        {
            Widget first = WidgetUtils.getChild(slider, firstIds.get(i));
            ContainerWidget second = (ContainerWidget)WidgetUtils.getChild(slider, secondIds.get(i));
            layoutSegment(x, edge, first, second, bounds);
        }
    }

    /**
     * The image takes size along the edge, and the container fills the rest. For LEFT with width
     * 300 and size 80, the image is 80 wide and the container sits at x 80 with width 220.
     */
    private static void layoutSegment(double size, SliderWidget.Side edge, Widget first, Widget second, WidgetRect bounds)
    {
        switch (edge)
        {
            case LEFT:
                first.setWidthValue(size);
                second.setX(size);
                second.setWidthValue(bounds.width - size);
                second.setHeightValue(bounds.height);
                break;

            // For RIGHT and BOTTOM the image moves to the far side, while the container keeps its
            // position with the reduced extent.
            case RIGHT:
                first.setWidthValue(size);
                first.setX(bounds.width - size);
                second.setWidthValue(bounds.width - size);
                second.setHeightValue(bounds.height);
                break;

            case TOP:
                first.setHeightValue(size);
                second.setY(size);
                second.setHeightValue(bounds.height - size);
                second.setWidthValue(bounds.width);
                break;

            case BOTTOM:
                first.setHeightValue(size);
                first.setY(bounds.height - size);
                second.setHeightValue(bounds.height - size);
                second.setWidthValue(bounds.width);
                break;
        }
    }

    /**
     * Passes each pair of segment widgets to the given listener.
     *
     * @param listener
     * @param slider
     */
    static void forEachSegment(LayoutListener listener, SliderWidget slider)
    {
        // The slider must not be null when a listener is given. Pairs with either widget missing
        // are skipped.
        if (listener != null)
        {
            int segmentCount = slider.getSegmentCount();

            for (int i = 0; i < segmentCount; ++i)
            {
                ImageWidget first = (ImageWidget)WidgetUtils.getChild(slider, firstIds.get(i));
                ContainerWidget second = (ContainerWidget)WidgetUtils.getChild(slider, secondIds.get(i));

                if (first != null && second != null)
                {
                    listener.onLayout(i, first, second);
                }
            }
        }
    }

    /**
     * Styles the given selection.
     *
     * @param slider
     * @param selected
     */
    public static void styleSelection(Widget slider, int selected)
    {
        // Widgets that are not sliders are ignored. The selected segment gets TEXT style on black
        // with alpha 0x7F, and the others get LINK style on a transparent background.
        if (slider instanceof SliderWidget)
        {
            SliderWidget sliderWidget = (SliderWidget)slider;
            int segmentCount = sliderWidget.getSegmentCount();

            for (int i = 0; i < segmentCount; ++i)
            {
                boolean isSelected = (i == selected);
                ImageWidget tap0 = (ImageWidget)WidgetUtils.getChild(sliderWidget, firstIds.get(i));

                if (tap0 != null)
                {
                    tap0.setTextColor(CellStyles.styleFor(isSelected ? CellStyles.TextRole.TEXT : CellStyles.TextRole.LINK));
                    tap0.setBackgroundColor(isSelected ? 0x7F000000 : 0);
                }
            }
        }
    }
}
