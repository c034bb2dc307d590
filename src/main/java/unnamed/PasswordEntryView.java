/*
 * Builds the password step of registration: a title, a password label, a password field with a
 * next button beside it, a character-limits hint and a benefits section, all inside a content
 * container inset from the root. The password field's highlight is created in createView and later
 * removed or updated by onFieldInvalid and onFieldValid, so those require createView to have run.
 */
package unnamed;

/**
 * Registration view for entering the password.
 */
public class PasswordEntryView extends ViewBuilderHelper implements ValidationListener {

  /** Highlighting for the password input field. */
  private FormWidgets.HighlightRegistry passwordGroupController;

  @Override
  public Widget createView(Object parent, ControllerFacade controller, StateBase state, AnimationSink sink,
      WidgetRect personalDataRect) {
    WidgetFactory f = getWidgetFactory();
    // create root container
    final ContainerWidget thisContainer = f.createRootContainer(parent);
    double containerWidth = thisContainer.getWidth();
    double containerHeight = thisContainer.getHeight();

    // content bounds of the registration screen
    LayoutMetrics contentBounds = RegisterFormScreen.getContentBounds();

    // create a second content container
    double mainHeight = containerHeight - contentBounds.bottom;
    // Divider at 39.9% of mainHeight, e.g. 239.4 for a mainHeight of 600.
    RegisterFormScreen.addBottomDivider(getWidgetFactory(), containerWidth, containerHeight,
        thisContainer, (float) (mainHeight * 0.399));


    ContainerWidget subContainer =
        f.createContainer(containerWidth - (contentBounds.left
            + contentBounds.right), mainHeight);
    thisContainer.addChild(subContainer);
    subContainer.setPosition(contentBounds.left, 0);

    // define local member variables for convenience.
    final double contentWidth = subContainer.getWidth();
    final double contentHeight = subContainer.getHeight();

    TextWidget primaryTextLabel =
        RegisterFormScreen.buildTitleLabel(getApplication(), getWidgetFactory(), getLocalizer(), subContainer,
            0.0);

    // next button
    ButtonApi registerButton = getWidgetFactory().createButton();
    subContainer.addChild(registerButton);
    registerButton.setId(PasswordRegisterComponent.BUTTON_NEXT);
    CellStyles.applyButtonStyle(registerButton, 11);
    registerButton.setWidth(containerWidth * 0.3);
    // The next button is right-aligned in the content width; its y is set later, once the password
    // field exists.
    registerButton.setX(contentWidth - registerButton.getWidth());

    // password label
    TextWidget passwordVisibilityLabel =
        RegisterFormScreen.createLabel(getWidgetFactory(), PasswordRegisterComponent.LABEL_PASSWORD, subContainer,
            new WidgetRect(0, primaryTextLabel.getBottom()
                + CellStyles.getVerticalSpacing() * 0.5, contentWidth, 0),
            CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);

    // The field runs from x 0 to one horizontal spacing left of the button, one vertical spacing
    // under the password label.
    ContainerWidget passwordContainer =
        FormWidgets.createPasswordField(f, subContainer,
            PasswordRegisterComponent.INPUTFIELD_PASSWORD,
            WidgetRect.newBuilder().xAt(0).yAt(
                passwordVisibilityLabel.getBottom() + CellStyles.getVerticalSpacing()).rightAt(registerButton.getX()
                - CellStyles.getHorizontalSpacing()).height(0).build());

    TextWidget tt =
        RegisterFormScreen.createLabel(getWidgetFactory(), null, subContainer,
            new WidgetRect(0, passwordContainer.getBottom()
                + CellStyles.getVerticalSpacing(), contentWidth, 0),
            CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
    // The hint comes from the localizer and sits one vertical spacing below the field.
    tt.setText(getLocalizer().getString("loc_password_character_limits"));

    // Despite the name this is the button's top y, chosen to centre the button on the field: field
    // y 100, height 40 and button height 30 give 105.
    double buttonBottom =
        passwordContainer.getY()
            + passwordContainer.getHeight() / 2 - registerButton.getHeight() / 2;
    registerButton.setY(buttonBottom);

    RegisterFormScreen
        .addBenefitsSection(
            getLocalizer(),
            f,
            subContainer,
            contentWidth,
            contentHeight,
            PasswordRegisterComponent.LABEL_BENEFIT_FREESPINS,
            sink, false);

    // The highlight sits under the field, 0.3 of a vertical spacing below it, across the content
    // width.
    passwordGroupController = new FormWidgets.HighlightRegistry();
    passwordGroupController.addHighlight(PasswordRegisterComponent.INPUTFIELD_PASSWORD, f,
        subContainer, subContainer,
        WidgetRect.newBuilder().xAt(passwordContainer.getX()).width(contentWidth).yAt(
            passwordContainer.getBottom() + CellStyles.getVerticalSpacing()
                * 0.3).build());

    // Returns the content container, not the root container created above.
    return subContainer;
  }


  @Override
  public boolean onFieldInvalid(int layerId) {
    // Only the password field is handled and true returned; any other layer id gives false.
    if (layerId == PasswordRegisterComponent.INPUTFIELD_PASSWORD) {
      Widget root = getRootView();
      passwordGroupController.removeHighlight(layerId, root);
      return true;
    }
    return false;
  }

  @Override
  public boolean onFieldValid(int layerId, String text) {
    if (layerId == PasswordRegisterComponent.INPUTFIELD_PASSWORD) {
      Widget root = getRootView();
      passwordGroupController.updateHighlight(layerId, root, text);
      return true;
    }
    return false;
  }

  @Override
  public boolean onValidityChanged(boolean menuViaBack) {
    return false;
  }
}
