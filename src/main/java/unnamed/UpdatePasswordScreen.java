/*
 * Lays out a popup for changing a password: two password fields with labels, a change button
 * beside the second field, two hint lines, and a vertical anchored layout holding error highlights
 * for both fields. play wires the first field's return key to move on to the second. The field
 * callbacks update or remove a highlight through formBinder and then mark layout dirty, so they
 * rely on play having run and on onDetach not having cleared layout.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateUpdatePassword;

public class UpdatePasswordScreen extends AbstractPopupScreen implements ValidationListener {

	/**
	 * Label height as a fraction of content height: 6%, so a content 800 high gives 48.
	 */
	private static final double CONTINUOUS_TEXT_HEIGHT = 0.06;
	private static final boolean SHOW_BOUNDS = false;

	private AnchoredWidget layout;
	private FormWidgets.HighlightRegistry formBinder;

	public UpdatePasswordScreen() {
		super(ViewOptions.builder().style(CellStyles.ColorScheme.GLASS_DIVIDER_BIG).mode(CellStyles.ColorMode.YELLOW).build());
	}

	@Override
	public void play(final ContainerWidget content, final ControllerFacade rootController,
			final StateBase state, final AnimationSink animationSink, final WidgetRect rect) {
		WidgetFactory factory = getFactory();

		// Title
		createTitleLabel(StateUpdatePassword.LABEL_TITLE, null);

		final double contentWidth = content.getWidth();
		final double labelHeight = content.getHeight() * CONTINUOUS_TEXT_HEIGHT;

		ButtonApi btnChange = factory.createButton();
		content.addChild(btnChange);
		CellStyles.applyStyle(btnChange, 11);
		btnChange.setTag(StateUpdatePassword.BUTTON_CHANGE);
		btnChange.setWidth(contentWidth / 3.0);
		// The height stays 0 until the new-password row exists; it is then set from that row.
		btnChange.setHeight(0);

		TextWidget labelCurrentPassword = factory.createText();
		content.addChild(labelCurrentPassword);
		labelCurrentPassword.setTag(StateUpdatePassword.LABEL_PASSWORD);
		CellStyles.applyStyle(labelCurrentPassword, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
		labelCurrentPassword.setY(0);
		labelCurrentPassword.setSize(contentWidth, labelHeight);
		labelCurrentPassword.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		// FormWidgets builds the field as a container. The inner text field is reached below
		// through findChild by the same tag.
		ContainerWidget inputCurrentPassword = FormWidgets.createPasswordField(factory, content, StateUpdatePassword.INPUTFIELD_PASSWORD, WidgetRect.newBuilder()
				.x(0).y(labelCurrentPassword.getBottom()).right(content.getWidth()).height(0).build());

		TextWidget labelChangePassword = factory.createText();
		content.addChild(labelChangePassword);
		labelChangePassword.setTag(StateUpdatePassword.LABEL_NEW_PW);
		CellStyles.applyStyle(labelChangePassword, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
		labelChangePassword.setY(inputCurrentPassword.getBottom() + CellStyles.getSpacing());
		labelChangePassword.setSize(contentWidth, labelHeight);
		labelChangePassword.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		// The width is given after right, so the row leaves room for the button and one gap. With
		// 900 wide, a 300 button and a gap of 10, it is 590.
		ContainerWidget inputChangePassword = FormWidgets.createPasswordField(factory, content, StateUpdatePassword.INPUTFIELD_NEW_PW, WidgetRect.newBuilder()
				.x(0).y(labelChangePassword.getBottom()).right(content.getWidth()).width(contentWidth - btnChange.getWidth() - CellStyles.getGap()).height(0).build());

		TextFieldWidget inputCurrentPasswordTextField = (TextFieldWidget) content.findChild(StateUpdatePassword.INPUTFIELD_PASSWORD);
		TextFieldWidget inputChangePasswordTextField = (TextFieldWidget) content.findChild(StateUpdatePassword.INPUTFIELD_NEW_PW);
		// The NEXT key and setNextField are set only when both inner text fields are found by tag.
		if (inputCurrentPasswordTextField != null && inputChangePasswordTextField != null) {

			inputCurrentPasswordTextField.setReturnKey(TextFieldWidget.ReturnKey.NEXT);
			inputCurrentPasswordTextField.setNextField(inputChangePasswordTextField);
		}
		// The change button shares the new-password field's row: its height (set 0 above) and the
		// room right of the field.
		btnChange.setY(inputChangePassword.getY());
		btnChange.setHeight(inputChangePassword.getHeight());
		btnChange.alignRightOf(inputChangePassword, CellStyles.getGap(), true);

		// Both hint labels start at the new-password field's x, so they line up under it; the
		// second starts at the first one's bottom.
		TextWidget labelCharLimit = createLabel(null, content, new WidgetRect(inputChangePassword.getX(),
				CellStyles.getSpacing() + inputChangePassword.getBottom(), content.getWidth(), 0),
				CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
		labelCharLimit.setText(getStrings().get("loc_passwords_cannot_be_identical"));

		TextWidget labelIdentical = createLabel(null, content, new WidgetRect(inputChangePassword.getX(),
				labelCharLimit.getBottom(), content.getWidth(), 0),
				CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
		labelIdentical.setText(getStrings().get("loc_password_character_limits"));

		layout = factory.createAnchored(Orientation.VERTICAL);
		content.addChild(layout);
		// The highlight stack starts one spacing below the lower hint line.
		layout.setY(labelIdentical.getBottom() + CellStyles.getSpacing());
		layout.setWidth(content.getWidth());
		layout.setSpacing(CellStyles.getSpacing());

		formBinder = new FormWidgets.HighlightRegistry();
		// Both highlight rects use the inner new-password field's height and leave placement to
		// layout.
		formBinder.addHighlight(StateUpdatePassword.INPUTFIELD_PASSWORD, factory, content, layout,
				new WidgetRect(0, 0, content.getWidth(), inputChangePasswordTextField.getHeight()));
		formBinder.addHighlight(StateUpdatePassword.INPUTFIELD_NEW_PW, factory, content, layout,
				new WidgetRect(0, 0, content.getWidth(), inputChangePasswordTextField.getHeight()));
	}

	private TextWidget createLabel(final Integer tag, ContainerWidget content, WidgetRect bounds,
			CellStyles.FontSize fontSize, CellStyles.FontWeight weight) {
		TextWidget textWidget = getFactory().createText();
		content.addChild(textWidget);
		// A null tag leaves the widget untagged.
		if (tag != null)
			textWidget.setTag(tag.intValue());

		textWidget.setBounds(bounds);
		textWidget.setHorizontalAlignment(Alignment.ALIGN_LEFT);
		textWidget.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		CellStyles.applyStyle(textWidget, fontSize, weight);
		// Font is 1.6 times the chosen size, overriding the style's size.
		textWidget.setFontSize(CellStyles.sizeOf(fontSize) * 1.6);
		return textWidget;
	}

	@Override
	public void onDetach() {
		// layout is cleared before the superclass detaches, and the field callbacks dereference it
		// afterwards.
		layout = null;
		super.onDetach();
	}

	@Override
	public boolean onFieldInvalid(final int fieldTag) {
		// Only the two password fields are handled; any other tag returns false.
		if (fieldTag != StateUpdatePassword.INPUTFIELD_PASSWORD && fieldTag != StateUpdatePassword.INPUTFIELD_NEW_PW) {
			return false;
		}
		formBinder.removeHighlight(fieldTag, getRootWidget());
		// The layout is marked dirty so the remaining highlights are stacked again.
		layout.setLayoutDirty(true);
		return true;
	}

	@Override
	public boolean onFieldValid(final int fieldTag, final String errorMessage) {
		if (fieldTag != StateUpdatePassword.INPUTFIELD_PASSWORD && fieldTag != StateUpdatePassword.INPUTFIELD_NEW_PW) {
			return false;
		}
		formBinder.updateHighlight(fieldTag, getRootWidget(), errorMessage);
		// Marked dirty after updating, because the highlight's text can change its size.
		layout.setLayoutDirty(true);
		return true;
	}

	@Override
	public boolean onValidityChanged(boolean longPress) {
		// Never consumes validity changes.
		return false;
	}
}
