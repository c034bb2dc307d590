/*
 * Builds the security-question step of registration: a question picker button, an answer field
 * with a next button attached, a warning line, an image with a benefits title and text, and a
 * vertical anchored layout. The layout holds error highlights for the picker button and the answer
 * field. createView fills layout and formBinder. The field callbacks update or remove a highlight
 * and then mark layout dirty, so they depend on both fields and run between createView and
 * onDetach.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class SecurityQuestionScreen extends ViewBuilderHelper implements ValidationListener {

	private static final boolean SHOW_BOUNDS = false;
	private static final int CONTAINER_ERROR_QUESTION = IdGenerator.nextId();
	private static final int TEXT_ERROR_QUESTION = IdGenerator.nextId();
	private static final int CONTAINER_ERROR_ANSWER = IdGenerator.nextId();
	private static final int TEXT_ERROR_ANSWER = IdGenerator.nextId();

	/**
	 * Vertical container holding both highlights with spacing between them. It is set in
	 * createView and cleared in onDetach.
	 */
	private AnchoredWidget layout;
	private FormWidgets.HighlightRegistry formBinder;

	@Override
	public Widget createView(Object model, ControllerFacade controller, StateBase state, AnimationSink animationSink,
			WidgetRect widgetRect) {
		WidgetFactory factory = getFactory();

		ContainerWidget root = factory.createContainer(model);

		final double rootWidth = root.getWidth();
		final double rootHeight = root.getHeight();
		LayoutMetrics metrics = RegisterFormScreen.getContentBounds();
		final double availableHeight = rootHeight - metrics.bottom;
		// The divider sits at 56% of the available height, so with 1000 available it is at 560.
		RegisterFormScreen.addBottomDivider(getFactory(), rootWidth, rootHeight, root, (float) (0.56f * availableHeight));

		ContainerWidget center = factory.createContainer(rootWidth - (metrics.left + metrics.right), availableHeight);
		root.addChild(center);
		center.setPosition(metrics.left, 0);

		final double contentWidth = center.getWidth();
		final double contentHeight = center.getHeight();

		TextWidget labelTitle = RegisterFormScreen.buildTitleLabel(getScreen(), getFactory(),
				getStrings(), center, 0);

		ButtonApi btnNext = getFactory().createButton();
		center.addChild(btnNext);
		btnNext.setTag(SecurityQuestionComponent.BUTTON_NEXT);
		CellStyles.applyStyle(btnNext, 11);
		// The button is 30% of the centre width and right-aligned: a centre 700 wide gives a width
		// of 210 and x = 700 - 210 = 490. Its y is set only after the answer field exists.
		btnNext.setWidth(center.getWidth() * 0.3);
		btnNext.setX(center.getWidth() - btnNext.getWidth());

		TextWidget labelSecurityQuestion = RegisterFormScreen.createLabel(getFactory(),
				SecurityQuestionComponent.LABEL_SECURITY_QUESTION, center,
				new WidgetRect(0, labelTitle.getBottom() + CellStyles.getSpacing() * 0.5, center.getWidth(), 0),
				CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);

		ButtonApi btnSecurityQuestion = getFactory().createButton();
		center.addChild(btnSecurityQuestion);
		btnSecurityQuestion.setTag(SecurityQuestionComponent.BUTTON_SECURITY_QUESTION);
		CellStyles.applyStyle(btnSecurityQuestion, 10);
		// The picker button starts right at the bottom of the question label, with no added
		// spacing.
		btnSecurityQuestion.setY(labelSecurityQuestion.getBottom());
		btnSecurityQuestion.setWidth(center.getWidth());

		TextWidget labelSecurityAnswer = RegisterFormScreen.createLabel(getFactory(),
				SecurityQuestionComponent.LABEL_SECURITY_ANSWER, center, new WidgetRect(0, 0, center.getWidth(), 0),
				CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
		// The label is first created at y 0 and then moved directly under the picker button.
		labelSecurityAnswer.setY(btnSecurityQuestion.getBottom());

		TextFieldWidget inputSecurityAnswer = RegisterFormScreen.createInputField(getFactory(),
				SecurityQuestionComponent.INPUTFIELD_SECURITY_ANSWER, center,
				new WidgetRect(0, labelSecurityAnswer.getBottom(), center.getWidth(), 0));
		// attachButton runs before setY, and the button's top is then aligned with the answer
		// field's top.
		inputSecurityAnswer.attachButton(btnNext, CellStyles.getGap(), false);
		btnNext.setY(inputSecurityAnswer.getY());

		IImageViewWidget pic = getFactory().createImage("account_advantage_secure");
		center.addChild(pic);
		// The image is fitted to 29% of the centre height, with its width coming from fitHeight on
		// the placeholder. It is then aligned at half the width and 53% of the height, using
		// alignment code 19.
		pic.setBounds(WidgetRect.fitHeight(pic.getPlaceholderImage(), center.getHeight() * 0.29));
		pic.alignTo(center.getWidth() * 0.5, center.getHeight() * 0.53, 19);

		TextWidget labelBenefitsTitle = getFactory().createText();
		center.addChild(labelBenefitsTitle);
		labelBenefitsTitle.setTag(SecurityQuestionComponent.LABEL_SECURITY_BENEFITS_TITLE);
		labelBenefitsTitle.setWidth(center.getWidth());
		labelBenefitsTitle.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		labelBenefitsTitle.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		CellStyles.applyStyle(labelBenefitsTitle, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
		// The font is 1.6 times the LARGE size, set after the style and overriding the size the
		// style applied.
		labelBenefitsTitle.setFontSize(CellStyles.sizeOf(CellStyles.FontSize.LARGE) * 1.6);
		// Aligned from the image's horizontal centre and one spacing below its bottom, using
		// alignment code 51.
		labelBenefitsTitle.alignTo(pic.getCenterX(), pic.getBottom() + CellStyles.getSpacing(), 51);

		TextTags tagBenefits = getFactory().createTags();
		center.addChild(tagBenefits);
		tagBenefits.setTag(SecurityQuestionComponent.LABEL_SECURITY_BENEFITS_INFO);
		tagBenefits.setWidth(center.getWidth());
		tagBenefits.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		tagBenefits.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		CellStyles.applyStyle(tagBenefits, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
		tagBenefits.setFontSize(CellStyles.sizeOf(CellStyles.FontSize.NORMAL) * 3.2);
		// relayout is called after the width and font changes and before alignTo, which places the
		// tags from the image centre and just under the benefits title.
		tagBenefits.relayout();
		tagBenefits.alignTo(pic.getCenterX(), labelBenefitsTitle.getBottom() + CellStyles.getSpacing() * 0.3, 19);

		// An untagged label one spacing below the answer field; its text comes straight from the
		// strings table.
		TextWidget warning = RegisterFormScreen.createLabel(getFactory(), null, center,
				new WidgetRect(0, inputSecurityAnswer.getBottom() + CellStyles.getSpacing(), center.getWidth(), 0),
				CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
		warning.setText(getStrings().get("loc_security_error"));

		layout = factory.createAnchored(Orientation.VERTICAL);
		center.addChild(layout);
		// The layout starts at 57% of the content height, so with a content height of 1000 it is
		// at y 570.
		layout.setY(contentHeight * 0.57);
		layout.setWidth(contentWidth);
		layout.setSpacing(CellStyles.getSpacing());

		formBinder = new FormWidgets.HighlightRegistry();
		// Both rects have origin 0,0 and the answer field's height, so where they appear is left
		// to layout.
		formBinder.addHighlight(SecurityQuestionComponent.BUTTON_SECURITY_QUESTION, factory, root, layout,
				new WidgetRect(0, 0, contentWidth, inputSecurityAnswer.getHeight()));
		formBinder.addHighlight(SecurityQuestionComponent.INPUTFIELD_SECURITY_ANSWER, factory, root, layout,
				new WidgetRect(0, 0, contentWidth, inputSecurityAnswer.getHeight()));

		return root;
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
		// Only the picker button and the answer field are handled; any other tag returns false.
		if (fieldTag != SecurityQuestionComponent.INPUTFIELD_SECURITY_ANSWER
				&& fieldTag != SecurityQuestionComponent.BUTTON_SECURITY_QUESTION) {
			return false;
		}
		formBinder.removeHighlight(fieldTag, getRootWidget());
		// The layout is marked dirty because removing a highlight changes what it stacks.
		layout.setLayoutDirty(true);
		return true;
	}

	@Override
	public boolean onFieldValid(final int fieldTag, final String errorMessage) {
		if (fieldTag != SecurityQuestionComponent.INPUTFIELD_SECURITY_ANSWER
				&& fieldTag != SecurityQuestionComponent.BUTTON_SECURITY_QUESTION) {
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
