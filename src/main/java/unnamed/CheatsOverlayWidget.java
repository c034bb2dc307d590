/*
 * Builds an overlay whose root container holds a cheats panel, plus an extra square button when
 * the state passed to createView is a StateGameBase. The panel holds a button and two text labels
 * of up to two lines each, one placed below the other. createView stores the root width in
 * parentWidth, and the property and orientation callbacks refresh that width and place the panel
 * again against the root's right edge. Visibility changes arrive as a Boolean property and are
 * applied on the primary executor, which shows or hides the panel and shifts the root's X.
 */
package unnamed;

import com.ixledor.gta.app.states.game.StateGameBase;

public class CheatsOverlayWidget extends ViewBuilderHelper {
	/**
	 * Widget id taken once per class load; the visibility and layout callbacks use it to find the
	 * panel again.
	 */
	private static final int CONTAINER_APP_CHEATS = IdGenerator.nextId();
	
    /**
     * Root width stored at creation and refreshed by the size-change and orientation callbacks;
     * when the panel is shown, the visibility callback moves the root to this X.
     */
    private double parentWidth;
	
    @Override
    public Widget createView(Object params, ControllerFacade controllerFacade, StateBase stateBase, AnimationSink animationSink, WidgetRect rect) {
    	WidgetFactory widgetFactory = getWidgetFactory();
		ContainerWidget rootNode = widgetFactory.createContainer(params);

		parentWidth = readParentWidth(stateBase, widgetFactory, rootNode);
		if (stateBase instanceof StateGameBase) {
			createGameCheatsButton(getWidgetFactory(), rootNode);
		}
		createCheatsContainer(getWidgetFactory(), rootNode);
        return rootNode;
    }

	/**
	 * The button is attached before it is sized, and every caller gets the same minimum size
	 * (button size by small padding), whatever width and height it passes.
	 */
	private static Widget createButton(
			int id, WidgetFactory widgetFactory, BaseWidget container, double width, double height) {
		ButtonApi button = widgetFactory.createButton();
		container.addChild(button);
		button.setId(id);

		button.setSize(width, height);
		button.setMinSize(getButtonSize(), getSmallPadding());

		button.setBackgroundColor(0x88FFFFFF);
		button.setBorderColor(0xCCFFFFFF);
		button.setTextStyle(
				CellStyles.weightOf(CellStyles.FontWeight.BOLD), CellStyles.sizeOf(CellStyles.FontSize.NORMAL));
		return button;
	}

	private static double readParentWidth(StateBase stateBase, WidgetFactory widgetFactory, Widget rootNode) {
		return rootNode.getWidth();
	}
	
	private static double getSmallPadding() {
		return CellStyles.getBaseSize() * 0.08;
	}

	private static double getButtonSize() {
		return CellStyles.getBaseSize() * 0.2;
	}
	
	private static double getContainerHeight() {
		return CellStyles.getBaseSize() * 0.3;
	}

	/**
	 * Panel width is its height plus one button plus a border on each side; with a base size of
	 * 100 that is 30 + 20 + 2 × 1.33 = 52.66.
	 */
	private static double getContainerWidth() {
		return getContainerHeight() + getButtonSize() + (getBorderWidth() * 2);
	}

	private static double getBorderWidth() {
		return CellStyles.getBaseSize() * 0.0133;
	}
	
	private static Widget createGameCheatsButton(WidgetFactory widgetFactory, BaseWidget container) {
		double size = getButtonSize();
		return createButton(CheatMenuState.BUTTON_GAME_CHEATS, widgetFactory, container, size, size);
	}

	private static Widget createCheatsContainer(WidgetFactory widgetFactory, BaseWidget container) {
		double containerSize = getContainerHeight();
		double smallPadding = getSmallPadding();
		double containerBorder = getBorderWidth();
		double containerWidth = getContainerWidth();

		// The panel starts with the computed width and a height of twice the small padding (16
		// with base size 100). Subtracting its width from the parent's width right-aligns it, and
		// it sits one border width down.
		ContainerWidget cheatsContainer = widgetFactory.createContainer(containerWidth, smallPadding * 2);
		container.addChild(cheatsContainer);
		cheatsContainer.setId(CONTAINER_APP_CHEATS);
		cheatsContainer.setPosition(container.getWidth() - containerWidth, containerBorder);

		// The panel button is one panel height plus one border wide and is given height 0; its
		// minimum height is the small padding set in createButton.
		createButton(CheatMenuState.BUTTON_APP_CHEATS, widgetFactory, cheatsContainer,
				containerSize + containerBorder, 0);

		TextWidget content = widgetFactory.createText();
		cheatsContainer.addChild(content);
		content.setId(CheatMenuState.LABEL_CHEATED_RESPONSES);
		content.setMinSize(containerSize, smallPadding);
		CellStyles.applyStyle(content, CellStyles.FontSize.NORMAL);
		content.setTextColor(0xffff0000);
		content.setMaxLines(2);
		content.setTextSize(32);
		TextWidget label = widgetFactory.createText();
		cheatsContainer.addChild(label);
		label.setId(CheatMenuState.LABEL_FAILING_WEBSOCKET);
		label.setMinSize(containerSize, smallPadding);
		label.alignBelow(content, 0, true);
		CellStyles.applyStyle(label, CellStyles.FontSize.NORMAL);
		label.setTextColor(0xffff0000);
		label.setMaxLines(2);
		label.setTextSize(32);

		return cheatsContainer;
	}
	
	@Override
	public void onPropertyUpdated(final String key, final Object value) {
		super.onPropertyUpdated(key, value);

		// Only Boolean values are acted on, and any other key or value type gets only the
		// superclass call above. The work is posted to the primary executor rather than done on
		// the calling thread.
		if ("property_app_cheats_visibility".equals(key) && value instanceof Boolean) {
			ExecutorHelper.executeOnPrimary(new Runnable() {

				public void run() {
					Boolean visibility = (Boolean) value;

					WidgetUtils.setChildFlag(getRootWidget(), CONTAINER_APP_CHEATS, visibility);

					// Hiding the panel moves the root so its left edge sits at the game button's
					// right edge, if that button exists; showing it moves the root to the stored
					// parent width.
					if (!visibility) {
						Widget gameButton = getRootWidget().findChild(CheatMenuState.BUTTON_GAME_CHEATS);
						if (gameButton != null) {
							getRootWidget().setX(gameButton.getX() + gameButton.getWidth());
						}
					} else {
						getRootWidget().setX(parentWidth);
					}
				}
			});
		} else if ("property_parent_size_changed".equals(key) && value instanceof Boolean) {
			ExecutorHelper.executeOnPrimary(new Runnable() {

				public void run() {
					Widget root = getRootWidget();
					if (root != null) {
						parentWidth = root.getWidth();
						updateCheatsLayout();
					}
				}
			});
		}
	}

	private void updateCheatsLayout() {
		Widget root = getRootWidget();
		if (root == null) {
			return;
		}
		Widget cheatsContainer = root.findChild(CONTAINER_APP_CHEATS);
		if (cheatsContainer != null) {
			double borderWidth = getBorderWidth();
			// Puts the panel at X equal to the root width minus one border width and keeps its
			// current Y.
			cheatsContainer.setPositionAligned(
					root.getWidth() - borderWidth, cheatsContainer.getY(), 2);
		}
	}

	@Override
	public void onOrientationChanged(ScreenOrientation orientation) {
		Widget root = getRootWidget();
		if (root == null) {
			return;
		}
		// Reads the root width again, passing the state machine's current state, then runs the
		// same relayout as a size change.
		parentWidth = readParentWidth(getMvcController().getStateMachine2().getCurrentState(), getWidgetFactory(), root);
		updateCheatsLayout();
	}
}
