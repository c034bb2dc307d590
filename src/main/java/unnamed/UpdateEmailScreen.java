/*
 * Lays out a popup that asks for a new email address, with an update button on the same row as the
 * field, a hint line and an error highlight below. play builds all widgets inside the given
 * content and creates formBinder. The field callbacks then remove or update the email highlight
 * through formBinder. The two private helpers create a left-aligned label and an email-typed text
 * field below its own bold label.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateUpdateEmail;

public class UpdateEmailScreen extends AbstractPopupScreen implements ValidationListener {

	private static final boolean SHOW_BOUNDS = false;

	private FormWidgets.HighlightRegistry formBinder;

	public UpdateEmailScreen() {
		// Every instance uses the same popup style and colour mode, fixed here.
		super(ViewOptions.builder().style(CellStyles.ColorScheme.GLASS_DIVIDER_BIG).mode(CellStyles.ColorMode.YELLOW).build());
	}

	@Override
	public void play(final ContainerWidget content, final ControllerFacade rootController,
			final StateBase state, final AnimationSink animationSink, final WidgetRect rect) {
		WidgetFactory factory = getFactory();

		// Title
		createTitleLabel(StateUpdateEmail.LABEL_TITLE, null);

		final double spacing = CellStyles.getSpacing();
		// Label row height is 1.8 times the NORMAL font size, so a size of 20 gives 36.
		final double labelHeight = CellStyles.sizeOf(CellStyles.FontSize.NORMAL) * 1.8;

		ButtonApi btnUpdate = factory.createButton();
		content.addChild(btnUpdate);
		btnUpdate.setTag(StateUpdateEmail.BUTTON_UPDATE);
		CellStyles.applyStyle(btnUpdate, 11);
		// The button takes a third of the content width, and the field gets the rest minus one
		// gap. With 900 wide and a gap of 10, the button is 300 and the field 590.
		btnUpdate.setWidth(content.getWidth() / 3.0);

		TextFieldWidget inputEmail = createInputField(content, StateUpdateEmail.LABEL_EMAIL,
				StateUpdateEmail.INPUTFIELD_EMAIL, 0, 0, content.getWidth() - btnUpdate.getWidth() - CellStyles.getGap(),
				labelHeight, TextFieldWidget.ReturnKey.DONE);

		// Placed one gap right of the field, with its top aligned to the field's top, which is the
		// bottom of the field's label.
		btnUpdate.setPosition(inputEmail.getRight() + CellStyles.getGap(), inputEmail.getY());

		TextWidget labelEnterMail = createLabel(null, content,
				new WidgetRect(0, inputEmail.getBottom() + spacing, content.getWidth(), 0),
				CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
		labelEnterMail.setText(getStrings().get("loc_select_valid_mail"));

		formBinder = new FormWidgets.HighlightRegistry();
		// The highlight sits one spacing below the hint label, spans the full width, takes the
		// email field's height and is added to content.
		formBinder.addHighlight(StateUpdateEmail.INPUTFIELD_EMAIL, factory, content, content,
				new WidgetRect(0, labelEnterMail.getBottom() + spacing, content.getWidth(), inputEmail.getHeight()));
	}

	private TextWidget createLabel(final Integer tag, ContainerWidget content, WidgetRect bounds,
			CellStyles.FontSize size, CellStyles.FontWeight weight) {
		TextWidget textLabel = getFactory().createText();

		content.addChild(textLabel);

		// A null tag leaves the widget untagged, so findChild by tag will not reach it.
		if (tag != null)
			textLabel.setTag(tag.intValue());

		textLabel.setBounds(bounds);
		textLabel.setHorizontalAlignment(Alignment.ALIGN_LEFT);
		textLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		CellStyles.applyStyle(textLabel, size, weight);
		// Font is 1.6 times the chosen size, overriding the size applied by the style above.
		textLabel.setFontSize(CellStyles.sizeOf(size) * 1.6);
		return textLabel;
	}

	private TextFieldWidget createInputField(final ContainerWidget content, int labelTag, final int editTextTag, double x, double y,
			double w, double h, TextFieldWidget.ReturnKey returnKey) {
		WidgetFactory factory = getFactory();

		TextWidget label = factory.createText();
		content.addChild(label);
		label.setTag(labelTag);
		CellStyles.applyStyle(label, CellStyles.FontWeight.BOLD);
		label.setPosition(x, y);
		// The label takes the full given width and height; the field then starts at the label's
		// bottom, so h moves the field down.
		label.setSize(w, h);
		label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		TextFieldWidget edit = factory.createTextField();
		content.addChild(edit);
		edit.setTag(editTextTag);
		CellStyles.applyStyle(edit);
		edit.setPosition(x, label.getBottom());
		edit.setWidth(w);
		// Every field made here is email-typed, whatever the caller passes.
		edit.setReturnKey(returnKey);
		edit.setInputType(TextFieldWidget.InputType.EMAIL);

		return edit;
	}

	@Override
	public boolean onValidityChanged(boolean longPress) {
		return false;
	}

	@Override
	public boolean onFieldInvalid(final int fieldTag) {
		// Only the email field is handled; other tags return false for the caller.
		if (fieldTag == StateUpdateEmail.INPUTFIELD_EMAIL) {
			Widget root = getRootWidget();
			formBinder.removeHighlight(fieldTag, root);
			return true;
		}
		return false;
	}

	@Override
	public boolean onFieldValid(final int fieldTag, final String errorMessage) {
		if (fieldTag == StateUpdateEmail.INPUTFIELD_EMAIL) {
			Widget root = getRootWidget();
			// Shows errorMessage in the email highlight.
			formBinder.updateHighlight(fieldTag, root, errorMessage);
			return true;
		}
		return false;
	}
}
