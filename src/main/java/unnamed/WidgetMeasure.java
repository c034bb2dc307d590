package unnamed;

/**
 * Utility class to help measuring widgets.
 */
public class WidgetMeasure {
	/**
	 * Measures a widget.
	 * @param widget   Widget to measure.
	 * @return   Size of the widget.
	 */
	public static DSize measure(BaseWidget widget) {
		// The result is measured from this widget's origin, and it never goes negative. With no
		// children it is 0 x 0; children at right 120 and bottom 40 give 120 x 40.
		double maxWidth = 0;
		double maxHeight = 0;

		for (Widget current : widget.getChildren()) {
			maxWidth = Math.max(maxWidth, current.getRight());
			maxHeight = Math.max(maxHeight, current.getBottom());
		}

		return new DSize(maxWidth, maxHeight);
	}
}
