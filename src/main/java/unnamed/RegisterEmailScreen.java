package unnamed;

/**
 * The view class responsible for building the user interface for the email registration screen.
 * It extends {@link ViewBuilderHelper} which provides utility methods.
 * It also implements {@link ValidationListener} to handle input validation events.
 */
public class RegisterEmailScreen extends ViewBuilderHelper implements ValidationListener {

    /** A registry to manage highlight containers for input fields. */
    private FormWidgets.HighlightRegistry highlightRegistry;

    /**
     * This depends on RegisterFormScreen.getContentBounds, so RegisterFormScreen.layoutContent
     * must have run before this view is built.
     */
    @Override
    public Widget createView(Object context, ControllerFacade controllerFacade, StateBase data, AnimationSink animator, WidgetRect metrics) {

        // Get the widget factory and create the root container of the view.
        WidgetFactory factory = getWidgetFactory();
        ContainerWidget root = factory.createRootContainer(context);

        // Get the main dimensions of the root container.
        double fullWidth = root.getWidth();
        double fullHeight = root.getHeight();

        // Define content padding (insets) for the layout.
        LayoutMetrics contentBounds = RegisterFormScreen.getContentBounds();
        // Only the bottom inset is reserved, e.g. 1000 - 50 leaves 950.
        double containerHeight = fullHeight - contentBounds.bottom; // Reserve space at the bottom

        // Add a decorative divider image at the bottom.
        RegisterFormScreen.addBottomDivider(getWidgetFactory(), fullWidth, fullHeight, root, (float) (0.4 * containerHeight));

        // Create the main content container that fits within the calculated bounds.
        double containerWidth = fullWidth - (contentBounds.left + contentBounds.right);
        ContainerWidget contentContainer = factory.createContainer(containerWidth, containerHeight);
        root.addChild(contentContainer);
        contentContainer.setPosition(contentBounds.left, 0);
        // Width and height are read back from the widget, and everything below is laid out from
        // these values.
        containerWidth = contentContainer.getWidth();
        containerHeight = contentContainer.getHeight();

        // Add title label
        TextWidget titleLabel = RegisterFormScreen.buildTitleLabel(getScreen(), getWidgetFactory(), getStrings(), contentContainer, 0);

        // Add email address label
        TextWidget emailLabel = RegisterFormScreen.createLabel(getWidgetFactory(), RegisterEmailView.LABEL_EMAIL, contentContainer, new WidgetRect(0, titleLabel.getBottom() + CellStyles.getSpacing() * 0.5, containerWidth, 0), CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);

        // Add email input field
        double buttonWidth = fullWidth * RegisterFormScreen.BUTTON_CONTINUE_WIDTH;
        // The button width is 30% of the full width, not the container width. For example,
        // fullWidth 1000, containerWidth 900 and padding 20 give a 300 button and an input of 900
        // - 300 - 10 = 590.
        WidgetRect inputRect = new WidgetRect(0, emailLabel.getBottom() + CellStyles.getSpacing(), containerWidth - buttonWidth - (CellStyles.getPadding() / 2.0), 0);
        TextFieldWidget emailInput = RegisterFormScreen.createInputField(getWidgetFactory(), RegisterEmailView.INPUTFIELD_EMAIL, contentContainer, inputRect);
        emailInput.setInputType(TextFieldWidget.InputType.EMAIL);

        // Add disposable email hint label
        TextWidget emailLabel1 = RegisterFormScreen.createLabel(getWidgetFactory(), null, contentContainer, new WidgetRect(0, emailInput.getBottom() + CellStyles.getSpacing(), containerWidth, 0), CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
        emailLabel1.setText(getStrings().lookupInContext("loc_register_mail_disposable"));

        // Add "next" button
        ButtonApi nextButton = factory.createButton();
        contentContainer.addChild(nextButton);
        nextButton.setId(RegisterEmailView.BUTTON_NEXT);
        // Styling comes before the height is read, so the next line uses the styled button height.
        CellStyles.applyButtonStyle(nextButton, 11);
        // Input top plus half its height, minus half the button height, lines up the two vertical
        // midpoints.
        nextButton.setY(emailInput.getY() + emailInput.getHeight() / 2 - nextButton.getHeight() / 2);
        nextButton.setWidth(buttonWidth);
        // X depends on the width just set, so setWidth must come first. This places the button's
        // right edge at the container's right edge.
        nextButton.setX(containerWidth - nextButton.getWidth());
        emailInput.attachButton(nextButton, CellStyles.getPadding(), false);

        // Add benefits section (free spins and account advantages)
        RegisterFormScreen.addBenefitsSection(getStrings(), factory, contentContainer, containerWidth, containerHeight, RegisterEmailView.LABEL_BENEFIT_FREESPINS, animator, true);

        // Initialize registry and add highlight for email input field
        highlightRegistry = new FormWidgets.HighlightRegistry();
        // The highlight takes x and height from the input bounds, uses the full content width, and
        // sits 0.3 spacing below the input.
        WidgetRect highlightRect = WidgetRect.newBuilder()
                .from(emailInput.getBounds())
                .width(containerWidth)
                .y(emailInput.getBottom() + CellStyles.getSpacing() * 0.3)
                .build();

        highlightRegistry.addHighlight(
                RegisterEmailView.INPUTFIELD_EMAIL,
                factory, root, contentContainer,
                highlightRect);

        return root;
    }

    /**
     * Called when validation for a specific field is cleared.
     * In this case, it handles clearing the visual highlight for the email input field.
     *
     * @param id The component ID that is now valid.
     * @return {@code true} if the event was handled, {@code false} otherwise.
     */
    @Override
    public boolean onFieldInvalid(int id) {
        // Only the email field is handled. Other ids return false so the event is not claimed
        // here.
        if (id == RegisterEmailView.INPUTFIELD_EMAIL) {
            Widget root = getRootWidget();
            highlightRegistry.removeHighlight(id, root);
            return true;
        }
        return false;
    }

    /**
     * Called when validation identifies an error for a specific field.
     * In this case, it handles showing a visual error highlight for the email input field.
     *
     * @param id The component ID that has an error.
     * @param text The error message to display.
     * @return {@code true} if the event was handled, {@code false} otherwise.
     */
    @Override
    public boolean onFieldValid(int id, String text) {
        if (id == RegisterEmailView.INPUTFIELD_EMAIL) {
            Widget root = getRootWidget();
            highlightRegistry.updateHighlight(id, root, text);
            return true;
        }
        return false;
    }

    /**
     * Checks if the validation is pending.
     * @return Always returns false.
     */
    @Override
    public boolean onValidityChanged(boolean isSoftValidation) {
        return false;
    }
}
