package unnamed;

import java.util.List;

/**
 * Utility class which does box layout.
 */
public class BoxLayout {
	private final Orientation orientation;
	private double spacing;
	private double offset;
	private double padding;
	private AnchoredWidget.AnchorPoint alignment;
	private boolean skipHidden;

	/**
	 * Constructor.
	 *
	 * @param orientation Orientation.
	 */
	public BoxLayout(Orientation orientation) {
		this.orientation = orientation;
		// The default alignment is on the cross axis: top for a horizontal row, left for a
		// vertical column.
		alignment = (orientation == Orientation.HORIZONTAL) ? AnchoredWidget.AnchorPoint.TOP : AnchoredWidget.AnchorPoint.LEFT;
		skipHidden = true;
	}

	/**
	 * Perform layout.
	 *
	 * @param container Box widget.
	 * @param resize Whether or not we can resize.
	 */
	public void layout(AnchoredWidget container, boolean resize) {
		// position
		double x = offset;

		// layout
		List<Widget> children = container.getChildren();
		// Parent size is read once, before any child moves, and is used only for cross-axis
		// alignment.
		double parentHeight = container.getHeight();
		double parentWidth = container.getWidth();
		for (Widget current : children) {
			// Hidden children take no space when skipHidden is set, which is the default.
			if (!current.isVisible() && skipHidden) {
				continue;
			}

			double currentHeight = current.getHeight();
			double currentWidth = current.getWidth();

			if (orientation == Orientation.HORIZONTAL) {
				// position
				double currentX = x;
				double currentY = 0;

				// arrange on the axis
				switch (alignment) {
					case TOP:
						currentY = 0;
						break;
					case CENTER:
						currentY = (parentHeight - currentHeight) / 2;
						break;
					case BOTTOM:
						currentY = parentHeight - currentHeight;
						break;
					// Alignments that do not apply to this axis, such as LEFT in a row, leave the
					// child at 0.
					default:
						break;
				}

				// apply
				current.setPosition(currentX, currentY);
				// Children keep their own size; only their position changes.
				current.setSize(currentWidth, currentHeight);

				// advance
				x += currentWidth + spacing;

			} else {
				// position
				double currentX = 0;
				double currentY = x;

				// arrange on the axis
				switch (alignment) {
					case CENTER:
						currentX = (parentWidth - currentWidth) / 2;
						break;
					case LEFT:
						currentX = 0;
						break;
					case RIGHT:
						currentX = parentWidth - currentWidth;
						break;
					default:
						// empty
						break;
				}

				// apply
				current.setPosition(currentX, currentY);
				current.setSize(currentWidth, currentHeight);

				// advance to next row
				x += currentHeight + spacing;
			}
		}

		// Example for a row: offset 10, widths 50 and 30, spacing 5 and padding 10 give x = 100,
		// so width = 100 - 5 + 10 = 105. With no visible children the width is offset - spacing +
		// padding, clamped at 0.
		if (resize) {
			// resize container to fit the children
			if (orientation == Orientation.HORIZONTAL) {
				double width = (x - spacing) + padding;
				container.setWidthValue(Math.max(0, width));
			} else {
				double height = (x - spacing) + padding;
				container.setHeightValue(Math.max(0, height));
			}
		}

		// This is called whether or not the container was resized.
		container.onLayoutDone();
	}

	/**
	 * Set alignment.
	 * @param alignment   Alignment.
	 */
	public void setAlignment(AnchoredWidget.AnchorPoint alignment) {
		this.alignment = alignment;
	}

	/**
	 * Set spacing between elements.
	 * @param spacing   Spacing.
	 */
	public void setSpacing(double spacing) {
		this.spacing = spacing;
	}


	/**
	 * Set padding.
	 * @param offset Offset for layout.
	 * @param padding Padding on the remaining side.
	 */
	public void setOffsetAndPadding(double offset, double padding) {
		this.offset = offset;
		this.padding = padding;
	}

	/**
	 * Set whether or not we skip hidden children.
	 * @param skipHidden   Skip hidden children if set to true.
	 */
	public void setSkipHidden(boolean skipHidden) {
		this.skipHidden = skipHidden;
	}
}
