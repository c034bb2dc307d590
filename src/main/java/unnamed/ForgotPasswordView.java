/*
 * Builds a forgot-password popup with a nickname field, an email field with a submit button to its
 * right, and a vertical layout under the button where the highlight registry puts one entry per
 * field. play lays the widgets out from the top down using a running y offset. The validation
 * callbacks then update or remove the nickname or email entry and relayout contentLayout. Both
 * fields are set in play and read by the callbacks, so the callbacks rely on play having run
 * first.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_core.states.StateForgotPassword;

public class ForgotPasswordView extends AbstractPopupScreen implements ValidationListener {

    private static final boolean SHOW_BOUNDS = false;

    private FormWidgets.HighlightRegistry inputFieldGroup;
    /**
     * Vertical layout that both highlight entries are added to, re-laid out after each validation
     * callback.
     */
    private AnchoredWidget contentLayout;

    public ForgotPasswordView() {
        super(ViewOptions.builder()
                .setStyle(CellStyles.ColorScheme.GLASS_DIVIDER_BIG)
                .setMode(CellStyles.ColorMode.YELLOW)
                .setAlpha(0.5f)
                .build());
    }

    @Override
    public void play(ContainerWidget oContainer, ControllerFacade oRootController, StateBase oDestState, AnimationSink animationSink, WidgetRect oDefaultRect) {

        WidgetFactory oFactory = getWidgetFactory();

        // TITLE
        this.createTitleLabel(StateForgotPassword.LABEL_DIALOG_TITLE, null);

        double formWidth = oContainer.getWidth();
        double containerHeight = oContainer.getHeight();
        // The label row height is 1.8 times the normal font size; a font size of 20 gives 36.
        double inputHeight = 1.8 * CellStyles.getFontSize(CellStyles.FontSize.NORMAL);
        double y = 0;
        TextFieldWidget nicknameInput = addInputField(oContainer, StateForgotPassword.LABEL_NICKNAME, StateForgotPassword.INPUTFIELD_NICKNAME,
                0, y, formWidth, inputHeight, TextFieldWidget.ReturnKey.NEXT, false);
        // The email row starts after the nickname label and text field heights, the row spacing
        // and 3% of the container height.
        y = y + inputHeight + nicknameInput.getHeight() + CellStyles.getRowSpacing() + containerHeight * .03;
        TextFieldWidget emailInput = addInputField(oContainer, StateForgotPassword.LABEL_EMAIL, StateForgotPassword.INPUTFIELD_EMAIL,
                0, y, formWidth - (formWidth * .3) - CellStyles.getHorizontalGap(), inputHeight, TextFieldWidget.ReturnKey.DONE, true);
        // Links the nickname field to the email field, matching the NEXT return key on the
        // nickname field and DONE on the email field.
        nicknameInput.setNextField(emailInput);

        ButtonApi submitBtn = oFactory.createButton();
        oContainer.addChild(submitBtn);
        submitBtn.setId(StateForgotPassword.BUTTON_SUBMIT);
        CellStyles.applyButtonStyle(submitBtn, 12);
        // y + inputHeight is the bottom of the email label, which is the row where addInputField
        // placed the email text field.
        submitBtn.setY(y + inputHeight);
        submitBtn.setWidth(formWidth * .3);
        submitBtn.placeRightOf(emailInput, CellStyles.getHorizontalGap(), true);

        contentLayout = oFactory.createLayout(Orientation.VERTICAL);
        oContainer.addChild(contentLayout);
        // The layout starts at the submit button's bottom edge, so the highlights appear below the
        // whole form.
        contentLayout.setY(submitBtn.getBottom());
        contentLayout.setWidth(formWidth);
        contentLayout.setSpacing(CellStyles.getVerticalGap());
        contentLayout.relayout(true);

        inputFieldGroup = new FormWidgets.HighlightRegistry();
        // Both entries share the container and contentLayout. Each is keyed by its field id, which
        // is the id the validation callbacks pass back.
        inputFieldGroup.addHighlight(StateForgotPassword.INPUTFIELD_NICKNAME, oFactory, oContainer, contentLayout,
                new WidgetRect(0, 0, formWidth, nicknameInput.getHeight()));
        inputFieldGroup.addHighlight(StateForgotPassword.INPUTFIELD_EMAIL, oFactory, oContainer, contentLayout,
                new WidgetRect(0, 0, formWidth, nicknameInput.getHeight()));
    }

    /**
     * Adds a bold label with id targetId at (x, y), sized width by height, and then the text field
     * with id inputFieldId at the label's bottom edge. height sizes only the label; the field's
     * height comes from the input style. The field is returned so the caller can measure it and
     * chain it to the next field.
     */
    private TextFieldWidget addInputField(ContainerWidget parent, int targetId, int inputFieldId, double x, double y, double width, double height, TextFieldWidget.ReturnKey returnKey, boolean isEmailInput) {
        WidgetFactory oFactory = getWidgetFactory();

        TextWidget labelField = oFactory.createText();
        parent.addChild(labelField);
        labelField.setId(targetId);
        CellStyles.applyFontWeight(labelField, CellStyles.FontWeight.BOLD);
        labelField.setPosition(x, y);
        labelField.setSize(width, height);
        labelField.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        TextFieldWidget textFieldWidget = oFactory.createTextField();
        parent.addChild(textFieldWidget);
        textFieldWidget.setId(inputFieldId);
        CellStyles.applyInputStyle(textFieldWidget);
        textFieldWidget.setPosition(x, labelField.getBottom());
        textFieldWidget.setWidth(width);
        textFieldWidget.setReturnKey(returnKey);
        textFieldWidget.setInputType(isEmailInput? TextFieldWidget.InputType.EMAIL : TextFieldWidget.InputType.TEXT);
        return textFieldWidget;
    }

    @Override
    public void onDetach() {
        contentLayout = null;
        super.onDetach();
    }

    @Override
    public boolean onFieldInvalid(int targetId) {
        Widget animatedWidget = getRootWidget();
        if (targetId == StateForgotPassword.INPUTFIELD_NICKNAME || targetId == StateForgotPassword.INPUTFIELD_EMAIL) {
            if (animatedWidget != null) {
                inputFieldGroup.removeHighlight(targetId, animatedWidget);
            }
            contentLayout.relayout(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldValid(int targetId, String value) {
        Widget animatedWidget = getRootWidget();
        if (targetId == StateForgotPassword.INPUTFIELD_NICKNAME || targetId == StateForgotPassword.INPUTFIELD_EMAIL) {
            if (animatedWidget != null) {
                inputFieldGroup.updateHighlight(targetId, animatedWidget, value);
            }
            contentLayout.relayout(true);
        }
        return false; // no change in state
    }

    @Override
    public boolean onValidityChanged(boolean b) {
        // Ignores the validity flag and reports no change.
        return false;
    }
}
