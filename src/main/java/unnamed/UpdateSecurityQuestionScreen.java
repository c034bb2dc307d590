/*
 * Lays out a popup for changing the security question: a password field, a question picker button,
 * an answer field with an update button beside it, a warning line, and a vertical anchored layout.
 * The layout holds error highlights for the password, the picker and the answer. Rows below the
 * password field are placed from a running y offset rather than from the widgets above them. The
 * field callbacks change a highlight through formBinder and then mark layout dirty, so play must
 * have run first.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateUpdateSecurityQuestion;

public class UpdateSecurityQuestionScreen extends AbstractPopupScreen implements ValidationListener {

	private static final boolean SHOW_BOUNDS = false;

	private AnchoredWidget layout;
	private FormWidgets.HighlightRegistry formBinder;

	public UpdateSecurityQuestionScreen() {
		super(ViewOptions.builder().style(CellStyles.ColorScheme.GLASS_DIVIDER_BIG).mode(CellStyles.ColorMode.YELLOW).build());
	}

	@Override
	public void play(final ContainerWidget content, final ControllerFacade rootController,
			final StateBase state, final AnimationSink animationSink, final WidgetRect rect) {
		WidgetFactory factory = getFactory();

		// Title
		createTitleLabel(StateUpdateSecurityQuestion.LABEL_TITLE, null);

		final double contentWidth = content.getWidth();
		final double spacing = CellStyles.getSpacing();
		// Label row height is 1.8 times the NORMAL font size, so a size of 20 gives 36.
		final double size = CellStyles.sizeOf(CellStyles.FontSize.NORMAL) * 1.8D;

		TextWidget labelEnterPassword = factory.createText();
		content.addChild(labelEnterPassword);
		labelEnterPassword.setTag(StateUpdateSecurityQuestion.LABEL_ENTER_PASSWORD);
		CellStyles.applyStyle(labelEnterPassword, CellStyles.FontWeight.BOLD);
		labelEnterPassword.setPosition(0, 0);
		labelEnterPassword.setSize(contentWidth, size);
		labelEnterPassword.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		// The returned container is not kept, because the password field is only reached again
		// through its tag.
		FormWidgets.createPasswordField(factory, content, StateUpdateSecurityQuestion.INPUTFIELD_PASSWORD, WidgetRect.newBuilder()
				.x(0).y(labelEnterPassword.getBottom()).right(content.getWidth()).height(0).build());

		// The running offset starts at the top padding plus one label row and one spacing. It does
		// not start from the password field's bottom. With padding 10, size 36 and spacing 12, y =
		// 58.
		double y = CellStyles.getTopPadding();
		y += size;
		y += spacing;
		y += 0;

		TextWidget labelSecurityQuestion = factory.createText();
		content.addChild(labelSecurityQuestion);
		labelSecurityQuestion.setTag(StateUpdateSecurityQuestion.LABEL_SEC_QUESTION);
		CellStyles.applyStyle(labelSecurityQuestion, CellStyles.FontWeight.BOLD);
		labelSecurityQuestion.setPosition(0, y);
		labelSecurityQuestion.setSize(contentWidth, size);
		labelSecurityQuestion.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		// The offset advances by the label's actual height, which setSize just fixed at size.
		y += labelSecurityQuestion.getHeight();
		ButtonApi btnSelectSecurityQuestion = getFactory().createButton();
		content.addChild(btnSelectSecurityQuestion);
		btnSelectSecurityQuestion.setTag(StateUpdateSecurityQuestion.BUTTON_SECURITY_QUESTIONS);
		CellStyles.applyStyle(btnSelectSecurityQuestion, 10);
		btnSelectSecurityQuestion.setPosition(0, y);
		btnSelectSecurityQuestion.setWidth(contentWidth);

		// The offset advances past the picker button plus one spacing. With y = 94 and a button 50
		// high it becomes 156.
		y += btnSelectSecurityQuestion.getHeight() + spacing;
		TextWidget labelSecurityAnswer = factory.createText();
		content.addChild(labelSecurityAnswer);
		labelSecurityAnswer.setTag(StateUpdateSecurityQuestion.LABEL_SEC_ANSWER);
		CellStyles.applyStyle(labelSecurityAnswer, CellStyles.FontWeight.BOLD);
		labelSecurityAnswer.setPosition(0, y);
		labelSecurityAnswer.setSize(contentWidth, size);
		labelSecurityAnswer.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		y += labelSecurityAnswer.getHeight();

		ButtonApi btnUpdate = factory.createButton();
		content.addChild(btnUpdate);
		btnUpdate.setTag(StateUpdateSecurityQuestion.BUTTON_UPDATE);
		CellStyles.applyStyle(btnUpdate, 11);
		// The button is a third of the content width; the answer field below takes the rest minus
		// one gap.
		btnUpdate.setWidth(contentWidth / 3.0);

		TextFieldWidget inputSecurityAnswer = factory.createTextField();
		content.addChild(inputSecurityAnswer);
		inputSecurityAnswer.setTag(StateUpdateSecurityQuestion.INPUTFIELD_SECURITY_QUESTION_ANSWER);
		CellStyles.applyStyle(inputSecurityAnswer);
		inputSecurityAnswer.setPosition(0, y);
		inputSecurityAnswer.setWidth(contentWidth - btnUpdate.getWidth() - CellStyles.getGap());
		inputSecurityAnswer.setReturnKey(TextFieldWidget.ReturnKey.DONE);
		inputSecurityAnswer.setInputType(TextFieldWidget.InputType.TEXT);
		// The button is placed one gap right of the answer field, with its top aligned to the
		// field's top.
		btnUpdate.setPosition(inputSecurityAnswer.getRight() + CellStyles.getGap(), inputSecurityAnswer.getY());

		// The warning spans from the answer field's left edge to the update button's right edge,
		// one spacing below the field.
		TextWidget warning = createLabel(null, content, new WidgetRect(inputSecurityAnswer.getX(),
				inputSecurityAnswer.getBottom() + CellStyles.getSpacing(),
				btnUpdate.getRight() - inputSecurityAnswer.getX(), 0), CellStyles.FontSize.NORMAL,
				CellStyles.FontWeight.NORMAL);
		warning.setText(getStrings().get("loc_security_error"));

		layout = factory.createAnchored(Orientation.VERTICAL);
		content.addChild(layout);
		layout.setWidth(contentWidth);
		// The layout starts at the warning's y, so the highlights are stacked from the warning
		// line down.
		layout.setY(warning.getY());
		layout.setSpacing(CellStyles.getSpacing());

		formBinder = new FormWidgets.HighlightRegistry();
		// Each of the three highlight rects uses the answer field's height and leaves placement to
		// layout.
		formBinder.addHighlight(StateUpdateSecurityQuestion.INPUTFIELD_PASSWORD, factory, content, layout,
				new WidgetRect(0, 0, contentWidth, inputSecurityAnswer.getHeight()));

		formBinder.addHighlight(StateUpdateSecurityQuestion.BUTTON_SECURITY_QUESTIONS, factory, content, layout,
				new WidgetRect(0, 0, contentWidth, inputSecurityAnswer.getHeight()));

		formBinder.addHighlight(StateUpdateSecurityQuestion.INPUTFIELD_SECURITY_QUESTION_ANSWER, factory, content,
				layout, new WidgetRect(0, 0, contentWidth, inputSecurityAnswer.getHeight()));
	}

	private TextWidget createLabel(final Integer tag, ContainerWidget content, WidgetRect bounds,
			CellStyles.FontSize fontSize, CellStyles.FontWeight weight) {
		TextWidget textWidget = getFactory().createText();
		content.addChild(textWidget);
		if (tag != null)
			textWidget.setTag(tag.intValue());

		textWidget.setBounds(bounds);
		textWidget.setHorizontalAlignment(Alignment.ALIGN_LEFT);
		textWidget.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		CellStyles.applyStyle(textWidget, fontSize, weight);
		textWidget.setFontSize(CellStyles.sizeOf(fontSize) * 1.6);
		return textWidget;
	}

	@Override
	public boolean onFieldInvalid(final int fieldTag) {
		// Only the password, picker and answer tags are handled; any other tag returns false.
		if (fieldTag != StateUpdateSecurityQuestion.INPUTFIELD_PASSWORD
				&& fieldTag != StateUpdateSecurityQuestion.BUTTON_SECURITY_QUESTIONS
				&& fieldTag != StateUpdateSecurityQuestion.INPUTFIELD_SECURITY_QUESTION_ANSWER) {
			return false;
		}
		formBinder.removeHighlight(fieldTag, getRootWidget());
		// The layout is marked dirty so the remaining highlights are stacked again.
		layout.setLayoutDirty(true);
		return true;
	}

	@Override
	public boolean onFieldValid(final int fieldTag, final String errorMessage) {
		if (fieldTag != StateUpdateSecurityQuestion.INPUTFIELD_PASSWORD
				&& fieldTag != StateUpdateSecurityQuestion.BUTTON_SECURITY_QUESTIONS
				&& fieldTag != StateUpdateSecurityQuestion.INPUTFIELD_SECURITY_QUESTION_ANSWER) {
			return false;
		}
		// Shows errorMessage in the highlight for this tag, then marks layout dirty so the stack
		// is laid out again.
		formBinder.updateHighlight(fieldTag, getRootWidget(), errorMessage);
		layout.setLayoutDirty(true);
		return true;
	}

	@Override
	public boolean onValidityChanged(boolean longPress) {
		// Never consumes validity changes.
		return false;
	}
}
