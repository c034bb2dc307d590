package unnamed;

/**
 * A {@link ViewEventListener} is attached to a view to receive changes made to it.
 */
public interface ViewEventListener extends BooleanFlagStore
{
    /**
     * Called after the layout has changed.
     * 
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void onRectChanged(int left, int top, int right, int bottom);

    /**
     * Called when the size has changed.
     * 
     * @param width
     * @param height
     */
    public void onSizeChanged(int width, int height);

    /** Callers' names when used as a value selector: setRange is onRectChanged, setValue onSizeChanged. */
    default void setRange(int key, int minValue, int maxValue, int step) { onRectChanged(key, minValue, maxValue, step); }

    default void setValue(int key, int value) { onSizeChanged(key, value); }

}
