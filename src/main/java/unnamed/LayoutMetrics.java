/*
 * Holds four public integer edges that callers may set directly or through setBounds, with width
 * and height computed on each call.
 */
package unnamed;

/** Four integer edges: insets, or a rectangle in pixels. */
public class LayoutMetrics {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public LayoutMetrics(int left, int top, int right, int bottom) {
        setBounds(left, top, right, bottom);
    }

    public void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Nothing is clamped, so left 10 and right 4 give a width of -6.
     */
    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }
}
