/*
 * Shows a hint panel with an icon and a text that slides vertically by its own height plus a
 * margin. The text arrives through onStringProperty and is capped in width before the row is laid
 * out again. A slide is started, and its completion callback is set, through property keys.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Hint panel with an icon and a text that slides in and out.
 */
class DeleteGameInfoPanel extends ViewBuilderHelper {

	private static final int LINEAR_LAYOUT = IdGenerator.nextId();
	private static final int MAIN_CONTAINER = IdGenerator.nextId();

	/**
	 * Both slide positions are computed in createView and read by runSlideAnimation.
	 */
	private double slideStart;
	private double slideEnd;
	/**
	 * Set or cleared through the "finishedSlideAnimation" property and passed to each slide.
	 */
	private Runnable slideFinishedCallback;

	@Override
	public Widget createView(Object layoutData,
	                         ControllerFacade controller,
	                         StateBase state,
	                         AnimationSink sink,
	                         WidgetRect geometry) {

		final WidgetFactory factory = getWidgetFactory();

		final ContainerWidget root = factory.createContainer(layoutData);
		root.setId(MAIN_CONTAINER);

		final double right = getHost().getDimensions().getLeft();
		final double width = root.getWidth();
		// The slide distance adds 1.2 times the left dimension to the root height; with a root at
		// y 900, 100 high, and a left dimension of 20, the height is 124 and slideEnd is 776.
		final double height = root.getHeight() + right*1.2;
		slideStart = root.getY();
		slideEnd = slideStart-height;


		final IImageViewWidget animationImage = factory.createImage("delete_game_info_bg");
		root.addChild(animationImage);
		animationImage.setBounds(new WidgetRect(0, 0, width, height * 1.05));
		animationImage.setContentMode(2);

		AnchoredWidget layout = factory.createAnchored(Orientation.HORIZONTAL);
		root.addChild(layout);
		layout.setBounds(new WidgetRect(0, 0, width, height * 1.05));
		layout.setAnchorPoint(AnchoredWidget.AnchorPoint.CENTER);
		layout.setId(LINEAR_LAYOUT);
		layout.setSpacing(CellStyles.paddingUnit());

		final IImageViewWidget icon = factory.createImage("delete_game_info_icon");
		layout.addChild(icon);
		// The icon is 40% of the slide height wide and 40% of the 1.05-scaled height tall.
		icon.setSize(height * 0.4, height * 1.05 * 0.4);

		final TextWidget text = factory.createText();
		layout.addChild(text);
		text.setHeight(height * 1.05);
		text.setFlags(32);
		text.setFont(CellStyles.weightOf(CellStyles.FontWeight.NORMAL), CellStyles.sizeOf(CellStyles.FontSize.LARGE));
		// The text starts at zero width and is sized only once the hint text arrives.
		text.setWidth(0);
		text.setId(BottomHintController.LABEL_HINT_TEXT);
		text.setStyle(CellStyles.roleOf(CellStyles.TextRole.TEXT));

		layout.setFitContent(true);
		layout.layout();

		return root;
	}

	@Override
	public void onStringProperty(ControllerFacade controller, int id, String value) {
		super.onStringProperty(controller, id, value);
		final Widget root = getRootWidget();
		if (id == BottomHintController.LABEL_HINT_TEXT && root != null) {
			AnchoredWidget layout = (AnchoredWidget) root.findById(LINEAR_LAYOUT);
			TextWidget text = (TextWidget) root.findById(BottomHintController.LABEL_HINT_TEXT);
			ContainerWidget container = (ContainerWidget) root.findById(MAIN_CONTAINER);

			if (text != null && layout != null && container != null) {
				text.setText(value);
				double containerWidth = 0.75 * container.getWidth();
				DSize size = text.measure(getWidgetFactory());
				// The measured width is capped at 75% of the container; in an 800-wide panel a
				// 700-wide text is cut to 600.
				text.setWidth(size.width <= containerWidth ? size.width : containerWidth);

				layout.setFitContent(true);
				layout.layout();

			}
		}
	}

	public void runSlideAnimation(final boolean slideOut) {
		ExecutorHelper.executeOnPrimary(new Runnable() {
			@Override
			public void run() {
				final Widget root = getRootWidget();
				if (root != null) {
					final TextWidget text = (TextWidget) root.findById(BottomHintController.LABEL_HINT_TEXT);
					text.setVisible(true);

					// Sliding out moves from slideStart to slideEnd; any other call moves back
					// from slideEnd to slideStart.
					root.slide(1f,
							(float) (slideOut ? slideStart : slideEnd),
							(float) (slideOut ? slideEnd : slideStart),
							slideFinishedCallback
					);
				}
			}
		});
	}

	@Override
	public void onPropertyUpdated(String key, Object value) {
		// null clears the callback; this method does not call super, so other keys are not
		// forwarded.
		if ("finishedSlideAnimation".equals(key) && (value instanceof Runnable || value==null) ) {
			this.slideFinishedCallback = value == null ? null : (Runnable) value;
		}
		if ("startSlideAnimation".equals(key) && value instanceof Boolean) {
			// The callback is read when the posted runnable runs, so setting it before starting
			// the slide makes sure it is used.
			runSlideAnimation((Boolean) value);
		}
	}
}
