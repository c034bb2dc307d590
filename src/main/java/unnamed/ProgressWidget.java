package unnamed;

public interface ProgressWidget extends Widget {
    void setStrokeWidth(double d);

    void setStrokeWidthAndColor(double d, int i);

    /**
     * GameProgressWidget reads this as a percentage from 0 to 100.
     */
    void setProgress(int i);

    void setProgressRange(int i, int progress);

    void setColors(int color, int highlightColor);

    default void setThickness(double thickness) { setStrokeWidth(thickness); }
}
