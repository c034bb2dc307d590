package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateRegisterFun;
import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Registration popup that lays out a page indicator and five field containers, one per step, all
 * placed at the same Y below the indicator. onBooleanChanged maps each container id to a step
 * number from 1 to 5.
 */
public class RegisterFormScreen extends AbstractPopupScreen {

    public static final double BUTTON_CONTINUE_WIDTH = 0.3;

    private static final boolean SHOW_BOUNDS = false;

    /**
     * Ids come from IdGenerator at class load, so every instance shares them. The ANIMATED ids are
     * set in addBenefitsSection and must match the ids queued for animation there.
     */
    private static final int IMAGE_BOTTOM_TWISTS = IdGenerator.nextId();

    private static final int CONTAINER_TOP_BONUS_FIVE = IdGenerator.nextId();

    private static final int CONTAINER_TOP_BONUS_TWO = IdGenerator.nextId();

    private static final int ANIMATED_IMAGE_FREESPINS = IdGenerator.nextId();

    private static final int ANIMATED_BG_FREESPINS = IdGenerator.nextId();

    private static final int ANIMATED_IMAGE_SECURE = IdGenerator.nextId();

    private static final int ANIMATED_TEXT_SECURE = IdGenerator.nextId();

    private static final int ANIMATED_IMAGE_MULTIDEVICE = IdGenerator.nextId();

    private static final int ANIMATED_TEXT_MULTIDEVICE = IdGenerator.nextId();

    private static final int ANIMATED_IMAGE_NEWSLETTER = IdGenerator.nextId();

    private static final int ANIMATED_TEXT_NEWSLETTER = IdGenerator.nextId();

    /**
     * Static, so the value from the last layoutContent call is shared with other screens through
     * getContentBounds. It stays null until layoutContent has run once, and callers dereference
     * it, so that run must come first.
     */
    private static LayoutMetrics contentBounds;

    public RegisterFormScreen() {
        super(ViewOptions.builder().setStyle(CellStyles.ColorScheme.GLASS_NO_DIVIDER_BIG).setMode(null).build());
    }

    @Override
    public void play(ContainerWidget rootWidget, ControllerFacade controller, StateBase data, AnimationSink animator, WidgetRect metrics) {
        double fullWidth = rootWidget.getWidth();
        double fullHeight = rootWidget.getHeight();

        // This goes through super because this class overrides getContentPadding to return zero
        // insets. Calling the override would lose the real padding the other screens read.
        contentBounds = super.getContentPadding();

        // Create the page indicator container; the form fields start below it
        ContainerWidget contentContainer = addContentContainer(rootWidget, fullWidth, fullHeight, contentBounds);
        // Fields start 0.8 of the standard spacing below the indicator. For example, an indicator
        // bottom of 100 and spacing of 20 give a top of 116.
        double containerTop = contentContainer.getBottom() + CellStyles.getSpacing() * 0.8;

        // Everything below the indicator goes to each field, e.g. 1000 - 116 = 884.
        double availableHeight = fullHeight - containerTop;

        // All five containers share the same top, width and height, so they overlap. The order
        // here is only the order they are added to the root.
        addEmailField(rootWidget, containerTop, fullWidth, availableHeight, contentBounds);
        addUsernameField(rootWidget, containerTop, fullWidth, availableHeight, contentBounds);
        addPasswordField(rootWidget, containerTop, fullWidth, availableHeight);
        addSecurityQuestionField(rootWidget, containerTop, fullWidth, availableHeight, contentBounds);
        addMarketingConsentField(rootWidget, containerTop, fullWidth, availableHeight);
    }

    /**
     * Creates and configures the title label.
     */
    public static TextWidget buildTitleLabel(AppMvcController controller,
                                             WidgetFactory factory,
                                             StringLookup strings,
                                             ContainerWidget parent,
                                             double yPos) {
        TextWidget title = factory.createLabel();
        parent.addChild(title);
        title.setPosition(0, yPos);
        // The title key depends on whether the client is a guest when the label is built. The text
        // is not updated here if that changes later.
        boolean isGuest = ((LoginComponent) controller.getScreenProvider().getComponent(LoginComponent.COMPONENT_KEY)).getUserSession().isGuestUser();
        title.setText(strings.lookupInContext(isGuest ? "loc_register_mail_guest_title": "loc_register_mail_full_title"));
        title.setWidth(parent.getWidth());
        title.setAlignment(Alignment.ALIGN_LEFT);
        title.setFlags(32);
        CellStyles.applyTextStyle(title, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);

        double titleFontSize = CellStyles.getFontSize(CellStyles.FontSize.LARGE);
        // Line height is 1.6 times the large font size, e.g. 20 gives 32.
        title.setLineHeight(titleFontSize * 1.6);
        title.setHeight(titleFontSize * 1.6);
        return title;
    }

    /**
     * Returns null until layoutContent has run.
     */
    public static LayoutMetrics getContentBounds() {
        return contentBounds;
    }

    /**
     * Adds a container for page information (e.g. steps or progress indicators).
     *
     * @param root The parent container.
     * @param fullWidth The full width of the content area.
     * @param fullHeight The full Height of the content area.
     * @param metrics The content insets.
     * @return The created ContainerWidget.
     */
    private ContainerWidget addContentContainer(ContainerWidget root, double fullWidth, double fullHeight, LayoutMetrics metrics) {
        // The indicator strip spans the full width and is 7% of the full height, e.g. 70 of 1000.
        ContainerWidget contentContainer = getWidgetFactory().createContainer(fullWidth, fullHeight * 0.07);
        root.addChild(contentContainer);
        // Placed 1.5 times the top inset down, e.g. an inset of 40 gives y = 60.
        contentContainer.setPosition(0, metrics.top * 1.5);
        contentContainer.setId(UserFunController.RegisterViewIds.REGISTER_PAGE_INDICATOR);
        return contentContainer;
    }

    /**
     * Reports zero insets for this screen. The real padding is still read through super in
     * layoutContent and handed out via getContentBounds.
     */
    @Override
    protected LayoutMetrics getContentPadding() {
        return new LayoutMetrics(0,0,0,0);
    }

    /**
     * Adds a bottom divider image to visually separate sections.
     *
     * @param factory The widget factory.
     * @param fullWidth The full width of the content area.
     * @param fullHeight The full Height of the content area.
     * @param root The parent container.
     */
    public static void addBottomDivider(WidgetFactory factory, double fullWidth, double fullHeight, ContainerWidget root, float alpha) {
        IImageViewWidget divider = factory.createImage("large_bg_divider_no_extra_empty_space");
        root.addChild(divider);
        // Bounds are derived from the placeholder image and the full width only.
        WidgetRect fitRect = WidgetRect.fitWidth(divider.getPlaceholderImage(), fullWidth);
        divider.setBounds(fitRect);
        divider.setAlpha(alpha);
        divider.setContentMode(2);
    }

    /**
     * Adds a username input field container.
     *
     * @param root The parent container.
     * @param containerTop Y-position for the field.
     * @param fullWidth Full width of the container.
     * @param availableHeight Remaining height for fields.
     * @param metrics The content insets.
     */
    private void addUsernameField(ContainerWidget root, double containerTop, double fullWidth, double availableHeight, LayoutMetrics metrics) {
        // createFieldContainer only creates the container. Adding it to the root and setting its Y
        // happen here.
        ContainerWidget usernameFieldContainer = createFieldContainer(UserFunController.RegisterViewIds.REGISTER_USERNAME, fullWidth, availableHeight);
        root.addChild(usernameFieldContainer);
        usernameFieldContainer.setY(containerTop);
    }

    /**
     * Adds a password input field container.
     *
     * @param root The parent container.
     * @param containerTop Y-position for the field.
     * @param fullWidth Full width of the container.
     * @param availableHeight Remaining height for fields.
     */
    private void addPasswordField(ContainerWidget root, double containerTop, double fullWidth, double availableHeight) {
        ContainerWidget passwordFieldContainer = createFieldContainer(UserFunController.RegisterViewIds.REGISTER_PASSWORD, fullWidth, availableHeight);
        root.addChild(passwordFieldContainer);
        passwordFieldContainer.setY(containerTop);
    }

    /**
     * Adds an email input field container.
     *
     * @param root The parent container.
     * @param containerTop Y-position for the field.
     * @param fullWidth Full width of the container.
     * @param availableHeight Remaining height for fields.
     * @param metrics The content insets.
     */
    private void addEmailField(ContainerWidget root, double containerTop, double fullWidth, double availableHeight, LayoutMetrics metrics) {
        ContainerWidget emailFieldContainer = createFieldContainer(UserFunController.RegisterViewIds.REGISTER_EMAIL, fullWidth, availableHeight);
        root.addChild(emailFieldContainer);
        emailFieldContainer.setY(containerTop);
    }

    /**
     * Adds a benefits section showing account advantages.
     *
     * @param strings String lookup.
     * @param factory Widget factory.
     * @param root The parent container.
     * @param fullWidth Full width of the container.
     * @param containerHeight Height of the container.
     * @param bonusTextId ID for bonus text label.
     * @param animator Animation sink.
     * @param animate Whether animations should be triggered.
     */
    static void addBenefitsSection(StringLookup strings, WidgetFactory factory, ContainerWidget root, double fullWidth, double containerHeight, int bonusTextId, AnimationSink animator, boolean animate) {
        // Background container
        IImageViewWidget containerBG = factory.createImage("generic_light_box_bg");
        // All positions and sizes below are fractions of fullWidth and containerHeight. For
        // example, with a 1000 by 600 container the background sits at 150, 276 and measures 830
        // by 126.
        root.addChild(containerBG);
        containerBG.setId(ANIMATED_BG_FREESPINS);
        containerBG.setBounds(new WidgetRect(fullWidth * 0.15, containerHeight * 0.46, fullWidth * 0.83, containerHeight * 0.21));
        containerBG.setContentMode(2);

        // Free Spins icon
        IImageViewWidget freeSpins = factory.createImage("account_advantage_freespins");
        root.addChild(freeSpins);
        freeSpins.setId(ANIMATED_IMAGE_FREESPINS);
        freeSpins.setContentMode(1);
        freeSpins.setSize(fullWidth * 0.32, containerHeight * 0.4);
        freeSpins.setPositionAnchored(fullWidth * 0.13, containerHeight * 0.57, 35);

        // Bonus text
        TextTags freeSpinText = factory.createTextTags();
        root.addChild(freeSpinText);
        // The caller supplies this id, so the caller can find the bonus text later, and the text
        // joins the animation queue below.
        freeSpinText.setId(bonusTextId);
        freeSpinText.setBounds(new WidgetRect(fullWidth * 0.25, containerHeight * 0.49, fullWidth * 0.705, containerHeight * 0.15));
        CellStyles.applyTextStyle(freeSpinText, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        freeSpinText.setFlags(32);
        AdvantageHelper.applyDefaultColors(freeSpinText);

        // Each row of icons and each row of labels shares one Y value. A container height of 600
        // puts icons at 453 and labels at 594.
        double benefitsIconY = containerHeight * 0.755;
        double benefitsTextY = containerHeight * 0.99;

        // Secure icon
        IImageViewWidget secure = factory.createImage("account_advantage_secure");
        root.addChild(secure);
        secure.setId(ANIMATED_IMAGE_SECURE);
        secure.setSize(fullWidth * 0.16, containerHeight * 0.16);
        // The three benefit columns sit at 19%, 50% and 81% of the width, and each label uses the
        // same X as its icon.
        secure.setPositionAnchored(fullWidth * 0.19, benefitsIconY, 35);

        TextWidget secureBenefitsLabel = factory.createLabel();
        root.addChild(secureBenefitsLabel);
        secureBenefitsLabel.setText(strings.lookupInContext("loc_upgrade_keep_twists"));
        secureBenefitsLabel.setId(ANIMATED_TEXT_SECURE);
        secureBenefitsLabel.setSize(fullWidth * 0.26, containerHeight * 0.35);
        secureBenefitsLabel.setPositionAnchored(fullWidth * 0.19, benefitsTextY, 35);
        CellStyles.applyTextStyle(secureBenefitsLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
        secureBenefitsLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

        // Newsletter icon
        IImageViewWidget newsletter = factory.createImage("account_advantage_treasure");
        root.addChild(newsletter);
        newsletter.setId(ANIMATED_IMAGE_NEWSLETTER);
        newsletter.setSize(fullWidth * 0.16, containerHeight * 0.16);
        newsletter.setPositionAnchored(fullWidth * 0.5, benefitsIconY, 35);

        TextWidget benefitsNewsletterLabel = factory.createLabel();
        root.addChild(benefitsNewsletterLabel);
        benefitsNewsletterLabel.setId(ANIMATED_TEXT_NEWSLETTER);
        benefitsNewsletterLabel.setText(strings.lookupInContext("loc_upgrade_newsletter"));
        benefitsNewsletterLabel.setSize(fullWidth * 0.34, containerHeight * 0.35);
        benefitsNewsletterLabel.setPositionAnchored(fullWidth * 0.5, benefitsTextY, 35);
        CellStyles.applyTextStyle(benefitsNewsletterLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
        benefitsNewsletterLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

        // Multi-device icon
        IImageViewWidget treasure = factory.createImage("account_advantage_multiple_devices");
        root.addChild(treasure);
        treasure.setId(ANIMATED_IMAGE_MULTIDEVICE);
        treasure.setSize(fullWidth * 0.16, containerHeight * 0.16);
        treasure.setPositionAnchored(fullWidth * 0.81, benefitsIconY, 35);

        TextWidget benefitsTreasureLabel = factory.createLabel();
        root.addChild(benefitsTreasureLabel);
        benefitsTreasureLabel.setId(ANIMATED_TEXT_MULTIDEVICE);
        benefitsTreasureLabel.setText(strings.lookupInContext("loc_upgrade_multiple_devices"));
        benefitsTreasureLabel.setSize(fullWidth * 0.26, containerHeight * 0.35);
        benefitsTreasureLabel.setPositionAnchored(fullWidth * 0.81, benefitsTextY, 35);
        CellStyles.applyTextStyle(benefitsTreasureLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
        benefitsTreasureLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

        // Nothing is queued when animate is false; the widgets are still added as configured
        // above. In the queue, the free spins icon has the value 10, the background and bonus text
        // 20, and the three icons and labels 30.
        if (animate) {
            FrameBuilder.enqueueAll(animator, new AnimationStep[]{
                    new AnimationStep(ANIMATED_IMAGE_FREESPINS, 10, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE, VisibilityState.INIT),
                    new AnimationStep(ANIMATED_BG_FREESPINS, 20, AnimationType.FADE_IN, VisibilityState.INIT),
                    new AnimationStep(bonusTextId, 20, AnimationType.FADE_IN, VisibilityState.INIT),
                    new AnimationStep(ANIMATED_IMAGE_SECURE, 30, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE, VisibilityState.INIT),
                    new AnimationStep(ANIMATED_IMAGE_MULTIDEVICE, 30, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE, VisibilityState.INIT),
                    new AnimationStep(ANIMATED_IMAGE_NEWSLETTER, 30, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE, VisibilityState.INIT),
                    new AnimationStep(ANIMATED_TEXT_SECURE, 30, AnimationType.FADE_IN, VisibilityState.INIT),
                    new AnimationStep(ANIMATED_TEXT_MULTIDEVICE, 30, AnimationType.FADE_IN, VisibilityState.INIT),
                    new AnimationStep(ANIMATED_TEXT_NEWSLETTER, 30, AnimationType.FADE_IN, VisibilityState.INIT)
            });
        }
    }

    /**
     * Adds a security question input field container.
     *
     * @param rootWidget The parent container.
     * @param containerTop Y-position for the field.
     * @param fullWidth Full width of the container.
     * @param availableHeight Remaining height for fields.
     * @param contentBounds The content insets.
     */
    private void addSecurityQuestionField(ContainerWidget rootWidget, double containerTop, double fullWidth, double availableHeight, LayoutMetrics contentBounds) {
        ContainerWidget secretQuestionFieldContainer = createFieldContainer(UserFunController.RegisterViewIds.REGISTER_SECURITY_QUESTION, fullWidth, availableHeight);
        rootWidget.addChild(secretQuestionFieldContainer);
        secretQuestionFieldContainer.setY(containerTop);
    }

    /**
     * Adds a marketing consent field container.
     */
    private void addMarketingConsentField(ContainerWidget rootWidget, double containerTop, double fullWidth, double availableHeight) {
        ContainerWidget marketingConsentFieldContainer = createFieldContainer(UserFunController.RegisterViewIds.REGISTER_MARKETING_CONSENT, fullWidth, availableHeight);
        rootWidget.addChild(marketingConsentFieldContainer);
        marketingConsentFieldContainer.setY(containerTop);
    }

    /**
     * Factory method to create a label.
     */
    public static TextWidget createLabel(WidgetFactory factory, Integer id, ContainerWidget parent, WidgetRect bounds, CellStyles.FontSize fontSize, CellStyles.FontWeight fontWeight) {
        TextWidget label = factory.createLabel();
        parent.addChild(label);
        // id is an Integer so callers can pass null. In that case no id is set here.
        if (id != null) {
            label.setId(id);
        }
        label.setBounds(bounds);
        label.setAlignment(Alignment.ALIGN_LEFT);
        label.setFlags(32);
        CellStyles.applyTextStyle(label, fontSize, fontWeight);
        double titleFontSize = CellStyles.getFontSize(fontSize);
        // This uses the same 1.6 line-height factor as the title, e.g. a 16 font gives 25.6.
        label.setLineHeight(titleFontSize * 1.6);
        label.setHeight(titleFontSize * 1.6);
        return label;
    }

    /**
     * Factory method to create an input field.
     */
    public static TextFieldWidget createInputField(WidgetFactory factory, int id, ContainerWidget parent, WidgetRect bounds) {
        TextFieldWidget inputField = factory.createInputField();
        parent.addChild(inputField);
        inputField.setId(id);
        CellStyles.applyInputStyle(inputField);
        // Only width, x and y are taken from bounds. bounds.height is not applied, so the field
        // keeps the height it has after styling.
        inputField.setWidth(bounds.width);
        inputField.setPosition(bounds.x, bounds.y);
        return inputField;
    }

    /**
     * Factory method to create a field container for registration fields.
     *
     * @param containerId Unique ID for the container.
     * @param fullWidth Width of the container.
     * @param availableHeight Height of the container.
     * @return The created ContainerWidget.
     */
    private ContainerWidget createFieldContainer(int containerId, double fullWidth, double availableHeight) {
        // The container is not attached anywhere; callers add it to a parent.
        ContainerWidget container = getWidgetFactory().createContainer(fullWidth, availableHeight);
        container.setId(containerId);
        return container;
    }

    /**
     * Called when a boolean property is updated (step tracking and visibility).
     */
    @Override
    public void onBooleanChanged(ControllerFacade controller, int id, boolean value) {
        super.onBooleanChanged(controller, id, value);
        // currentStep stays 0 when the id is not a field container or when value is false. In that
        // case the bonus containers are left as they are.
        int currentStep = 0;

        // The first matching id wins. Steps 1 to 3 also clear their input so a revisited step
        // starts empty; steps 4 and 5 clear nothing.
        if (id == UserFunController.RegisterViewIds.REGISTER_EMAIL && value) {
            currentStep = 1;
            resetInputField(RegisterEmailView.INPUTFIELD_EMAIL);
        } else if (id == UserFunController.RegisterViewIds.REGISTER_USERNAME && value) {
            currentStep = 2;
            resetInputField(UsernameRegisterComponent.INPUTFIELD_USERNAME);
        } else if (id == UserFunController.RegisterViewIds.REGISTER_PASSWORD && value) {
            currentStep = 3;
            resetInputField(PasswordRegisterComponent.INPUTFIELD_PASSWORD);
        } else if (id == UserFunController.RegisterViewIds.REGISTER_SECURITY_QUESTION && value) {
            currentStep = 4;
        } else if (id == UserFunController.RegisterViewIds.REGISTER_MARKETING_CONSENT && value) {
            currentStep = 5;
        }

        Widget rootWidget = getRootWidget();

        // Both lookups may return null and are then skipped. Both bonus containers are hidden on
        // step 5 and shown on steps 1 to 4.
        if (rootWidget != null && currentStep > 0) {
            // Toggle visibility for top bonus containers
            Widget containerFive = rootWidget.getChildById(CONTAINER_TOP_BONUS_FIVE);
            if (containerFive != null) containerFive.setVisible(currentStep != 5);

            Widget containerTwo = rootWidget.getChildById(CONTAINER_TOP_BONUS_TWO);
            if (containerTwo != null) containerTwo.setVisible(currentStep == 5 ? false: true);
        }
    }

    /**
     * Clears text input for the given field ID.
     */
    private void resetInputField(int fieldId) {
        Widget rootWidget = getRootWidget();
        if (rootWidget != null) {
            // The cast throws ClassCastException if the id maps to a widget that is not a
            // TextFieldWidget.
            TextFieldWidget inputField = (TextFieldWidget) rootWidget.getChildById(fieldId);
            if (inputField != null) {
                inputField.clear();
            }
        }
    }

    @Override
    public void onPropertyUpdated(String property, Object value) {
        super.onPropertyUpdated(property, value);
    }

    /**
     * Called when a string property is updated (e.g. bonus label).
     */
    @Override
    public void onStringProperty(ControllerFacade controller, int controlId, String value) {
        super.onStringProperty(controller, controlId, value);

        // Fit the bonus label to its text and reposition the bottom twists image
        if (controlId == StateRegisterFun.LABEL_BONUS && value != null && !value.isEmpty() && getRootWidget() != null) {
            // Neither lookup is null-checked, so the bonus label and the IMAGE_BOTTOM_TWISTS image
            // must both be in the root whenever LABEL_BONUS gets text.
            TextWidget bonusLabel = (TextWidget) getRootWidget().getChildById(StateRegisterFun.LABEL_BONUS);
            // The label width becomes the measured text width.
            bonusLabel.setWidth(bonusLabel.measure(getWidgetFactory()).width);
            IImageViewWidget vfxImage = (IImageViewWidget) getRootWidget().getChildById(IMAGE_BOTTOM_TWISTS);
            // The image sits just below the label text. For example, a text height of 40 and
            // padding of 20 give y = 46.
            vfxImage.setY(bonusLabel.getTextHeight() + CellStyles.getPadding() * 0.3);
        }
    }
}
