/*
 * Wraps an inflated frame layout as a slider-style widget. The constructor creates one container
 * child through the factory and gives it to ViewIdHelper to build segments. After that, every
 * change of step, side, width or height runs ViewIdHelper.layoutSegments again with the current
 * anchor and bounds. Callbacks are kept in a set guarded by lock, and setValue passes that set to
 * ViewIdHelper so it can report a selection.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.HashSet;
import java.util.Set;

import resources.R;

/**
 * {@link android.widget.FrameLayout} widget implementation.
 */
public class FrameWidget extends ViewWidget implements SliderWidget {
    private final int index;
    private SliderWidget.Side anchor;
    private Set<SliderCallback> listeners3 = new HashSet<>();

    public FrameWidget(Context context, int index, WidgetFactory factory) {
        super(LayoutInflater.from(context).inflate(R.layout.framelayout_widget, null));
        ContainerWidget container = factory.createContainer(view);
        children.add(container);
        this.index = index;

        // Assigned before buildSegments receives this widget, so anchor already holds LEFT at that
        // point.
        anchor = SliderWidget.Side.LEFT; // set defaults that can potentially be modified later.
        ViewIdHelper.buildSegments(factory, container, this);
    }

    @Override
    public void setStep(double offset) {
        ViewIdHelper.layoutSegments(offset, anchor, this, getBounds());
    }

    @Override
    public void setLayoutListener(final LayoutListener listener) {
        ViewIdHelper.forEachSegment(listener, this);
    }

    @Override
    public void setSide(SliderWidget.Side anchor) {
        this.anchor = anchor;
        // Passes a null offset, unlike setStep, so segments are laid out again for the new side
        // without a step value.
        ViewIdHelper.layoutSegments(null, this.anchor, this, getBounds());
    }

    @Override
    public void setWidthValue(double width) {
        // Resizes first, then lays segments out again against the bounds read after the resize.
        super.setWidthValue(width);
        ViewIdHelper.layoutSegments(null, this.anchor, this, getBounds());
    }

    @Override
    public void setHeightValue(double height) {
        super.setHeightValue(height);
        ViewIdHelper.layoutSegments(null, this.anchor, this, getBounds());
    }

    @Override
    public void setValue(int index) {
        ViewIdHelper.notifySelected(index, this, listeners3);
    }

    @Override
    public void setCallback(final SliderCallback callback) {
        synchronized (lock) {
            // A null callback is ignored, but refreshSegments still runs. Because listeners3 is a
            // set, adding the same callback twice keeps one entry.
            if (callback != null) listeners3.add(callback);
        }
        ViewIdHelper.refreshSegments(this, listeners3);
    }


    @Override
    public int getSegmentCount() {
        // Returns the index given to the constructor.
        return index;
    }

    @Override
    public void dispose() {
        synchronized (lock) {
            // Cleared under the same lock as setCallback, before the base dispose runs.
            listeners3.clear();
        }
        super.dispose();
    }

    private final Object lock = new Object();



}
