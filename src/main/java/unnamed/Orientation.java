package unnamed;

/**
 * Enum for orientation in box layouts.
 */
public enum Orientation {

	/**
	 * Horizontally stacked.
	 */
	HORIZONTAL,

	/**
	 * Vertically stacked.
	 */
	VERTICAL
}
