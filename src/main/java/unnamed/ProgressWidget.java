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

    /** setArcSize is setProgressRange (start angle, angle range). */
    default void setArcSize(int startAngle, int angleRange) { setProgressRange(startAngle, angleRange); }

    default void setRingSize(int startAngle, int angleRange) { setProgressRange(startAngle, angleRange); }

    default void setAngles(int startAngle, int angleRange) { setProgressRange(startAngle, angleRange); }

    default void setArcAngles(int startAngle, int angleRange) { setProgressRange(startAngle, angleRange); }

    /** The arc's thickness as a share of its size. */
    default void setWidthRatio(double thickness) { setStrokeWidth(thickness); }

    default void setGradientColors(int color, int highlightColor) { setColors(color, highlightColor); }

    /** Progress as a fraction (0.2 is 20 percent). */
    default void setProgress(double fraction) { setProgress((int) Math.round(fraction * 100)); }

    default void setValue(double fraction) { setProgress(fraction); }

    /** A ring of this width ratio in this colour marks the arc (setStrokeWidthAndColor). */
    default void setValueMarker(double ratio, int color) { setStrokeWidthAndColor(ratio, color); }

    /** An arc is drawn at once; widgets that animate their progress override this. */
    default void setAnimated(boolean animated) { }
}
