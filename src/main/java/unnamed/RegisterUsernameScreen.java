/*
 * Builds the username step of a registration form and switches the error highlight of the username
 * field on validation events. createView lays out a title, a label, the input with a next button
 * attached, a character-limit note and a benefits section inside a padded centre container. It
 * then registers one highlight for the input in formBinder. Both field callbacks use formBinder,
 * so createView must have run before either is called.
 */
package unnamed;

public class RegisterUsernameScreen extends ViewBuilderHelper implements ValidationListener {

	/**
	 * Replaced on every createView call; it holds the highlight slot for the username field that
	 * the field callbacks update and remove.
	 */
	private FormWidgets.HighlightRegistry formBinder;

	@Override
	public Widget createView(Object model, ControllerFacade controller, StateBase state, AnimationSink animationSink,
			WidgetRect widgetRect) {

		WidgetFactory factory = getFactory();

		ContainerWidget root = factory.createContainer(model);

		final double rootWidth = root.getWidth();
		final double rootHeight = root.getHeight();
		LayoutMetrics metrics = RegisterFormScreen.getContentBounds();
		// Root height minus the bottom content margin. For a root 1100 high with a bottom margin
		// of 100 this gives 1000, which sizes the centre container and places the divider.
		final double availableHeight = rootHeight - metrics.bottom;
		// The divider offset is 39.9% of the available height, so with 1000 available it is 399.
		RegisterFormScreen.addBottomDivider(getFactory(), rootWidth, rootHeight, root, (float) (0.399f * availableHeight));

		// The centre is narrower than root by the left and right margins and is shifted right by
		// the left margin, so children placed at x 0 line up with the margin.
		ContainerWidget center = factory.createContainer(rootWidth - (metrics.left + metrics.right), availableHeight);
		root.addChild(center);
		center.setPosition(metrics.left, 0);
		final double contentWidth = center.getWidth();
		final double contentHeight = center.getHeight();

		TextWidget labelTitle = RegisterFormScreen.buildTitleLabel(getScreen(), getFactory(),
				getStrings(), center, 0);

		TextWidget labelNick = RegisterFormScreen.createLabel(getFactory(), UsernameRegisterComponent.LABEL_USERNAME_NICK, center,
				new WidgetRect(0, labelTitle.getBottom() + CellStyles.getSpacing() * 0.5, contentWidth, 0),
				CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);

		// This is 30% of the full root width, not of the narrower centre: a root 1000 wide gives a
		// button 300 wide.
		final double buttonWidth = root.getWidth() * 0.3;
		TextFieldWidget inputUsername = RegisterFormScreen.createInputField(getFactory(), UsernameRegisterComponent.INPUTFIELD_USERNAME, center,
				new WidgetRect(0, labelNick.getBottom() + CellStyles.getSpacing(), contentWidth, 0));

		TextWidget labelCharLimit = RegisterFormScreen.createLabel(getFactory(), null, center,
				new WidgetRect(0, inputUsername.getBottom() + CellStyles.getSpacing(), center.getWidth(), 0),
				CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
		labelCharLimit.setText(getStrings().get("loc_register_character_limits"));

		ButtonApi btnNext = getFactory().createButton();
		center.addChild(btnNext);
		btnNext.setTag(UsernameRegisterComponent.BUTTON_NEXT);
		CellStyles.applyStyle(btnNext, 11);
		// Centres the button on the input's row. With the input at y 200 and 60 high and a button
		// 40 high: 200 + 30 - 20 = 210.
		btnNext.setY(inputUsername.getY() + inputUsername.getHeight() / 2.0 - btnNext.getHeight() / 2.0);
		btnNext.setWidth(buttonWidth);
		btnNext.setHeight(0);
		inputUsername.attachButton(btnNext, CellStyles.getGap(), false);

		RegisterFormScreen.addBenefitsSection(getStrings(), factory, center, contentWidth, contentHeight,
				UsernameRegisterComponent.LABEL_BENEFIT_FREESPINS, animationSink, false);

		formBinder = new FormWidgets.HighlightRegistry();

		// The highlight spans the centre width, starts at the input's left and sits 0.3 spacing
		// below the input's bottom. It is given both root and center.
		formBinder.addHighlight(UsernameRegisterComponent.INPUTFIELD_USERNAME, factory, root, center,
				WidgetRect.newBuilder().x(inputUsername.getLeft()).width(contentWidth).y(inputUsername.getBottom() + CellStyles.getSpacing() * 0.3)
						.build());

		return root;
	}

	@Override
	public boolean onFieldInvalid(final int fieldTag) {
		// Only the username tag is consumed here; any other tag returns false so the caller can
		// deal with it.
		if (fieldTag == UsernameRegisterComponent.INPUTFIELD_USERNAME) {
			Widget root = getRootWidget();
			formBinder.removeHighlight(fieldTag, root);
			return true;
		}
		return false;
	}

	@Override
	public boolean onFieldValid(final int fieldTag, final String errorMessage) {
		if (fieldTag == UsernameRegisterComponent.INPUTFIELD_USERNAME) {
			Widget root = getRootWidget();
			// Shows errorMessage in the username highlight, which needs formBinder from
			// createView; other tags fall through with false.
			formBinder.updateHighlight(fieldTag, root, errorMessage);
			return true;
		}
		return false;
	}

	@Override
	public boolean onValidityChanged(boolean longPress) { return false; }
}
