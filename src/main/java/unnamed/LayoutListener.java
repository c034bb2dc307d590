package unnamed;

public interface LayoutListener {

    /**
     * Callback receiving positioning information for a child of a slider widget.
     *
     * @param matrixIndex the child index
     * @param widget the widget to position
     * @param container the container of the slider
     */
    void onLayout(int matrixIndex, ImageWidget widget, ContainerWidget container);
}
