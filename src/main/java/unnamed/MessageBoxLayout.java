/*
 * Lays out a message box popup. play adds a title label, a message text and a horizontal anchored
 * container holding two buttons, each sized and placed as a fraction of the content rectangle. The
 * widgets take their ids from the message box state. Later string and boolean property updates for
 * the two button ids look up the matching button under the root widget, set its text or enabled
 * state, and re-lay out the button container. The default button width and container position
 * saved during play are reused by those updates, so play has to run before them.
 */
package unnamed;

import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;

/**
 * Message box layout.
 */
class MessageBoxLayout extends AnimatedPopupBase {
    private static final boolean SHOW_BOUNDS = false;
    /**
     * Generated once when the class loads, and used to find the button container again during
     * property updates.
     */
    private static final int CONTAINER_BUTTONS = IdGenerator.nextId();
    public static final String BUTTON_FONT_NAME = CellStyles.fontName(CellStyles.FontWeight.BOLD);
    public static final float BUTTON_FONT_SIZE = CellStyles.fontSize(CellStyles.FontSize.LARGE);
    public static final float MSG_FONT_SIZE = CellStyles.fontSize(CellStyles.FontSize.XLARGE);
    /**
     * Holds the content rect's centre x and the button row's y, taken from layoutButtons and
     * reused to reposition the container after each property update.
     */
    private Vec2 buttonSize;
    /**
     * Default minimum button width; a button whose text measures wider gets a larger minimum.
     */
    private double buttonWidth;

    @Override
    public void play(ContainerWidget container, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect contentRect) {
        WidgetFactory factory = getWidgetFactory();

        layoutTitle(container, contentRect, factory);
        layoutMessage(container, contentRect, factory);
        layoutButtons(container, contentRect, factory);
    }

    /**
     * Creates the title.
     *
     * @param container   container
     * @param contentRect rect
     * @param factory     factory
     */
    private void layoutTitle(ContainerWidget container, WidgetRect contentRect, WidgetFactory factory) {
        final TextTags titleWidget = factory.createLabel();
        container.addChild(titleWidget);

        // The title takes 90% of the width and 20% of the height, for example 450 by 80 in a 500
        // by 400 content rect.
        titleWidget.setSize(contentRect.width * 0.9, contentRect.height * 0.2);
        titleWidget.setY(contentRect.yAt(0.13));
        titleWidget.show();
        titleWidget.setId(StateMessageBox.LABEL_TITLE);
        CellStyles.applyTextStyle(titleWidget, CellStyles.FontSize.XXLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
        titleWidget.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        titleWidget.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    }

    /**
     * Creates the buttons area.
     */
    private void layoutButtons(ContainerWidget container, WidgetRect contentRect, WidgetFactory factory) {

        final double buttonY = contentRect.yAt(0.84);
        // Layout.
        AnchoredWidget containerButtons = factory.createAnchored(Orientation.HORIZONTAL);
        container.addChild(containerButtons);
        containerButtons.setSpacing(contentRect.width * 0.04);
        containerButtons.setId(CONTAINER_BUTTONS);
        containerButtons.setHeight(contentRect.height * 0.16);
        // The same centre x and button y are passed here, to both buttons, and to every later
        // relayout through buttonSize.
        containerButtons.setSize(contentRect.getCenterX(), buttonY, 35);
        // A centre anchor keeps the button row centred on that x as the buttons' widths change.
        containerButtons.setAnchor(AnchoredWidget.AnchorPoint.CENTER);

        ButtonApi option1 = factory.createButton();
        containerButtons.addChild(option1);
        CellStyles.applyButtonStyle(option1, 11);
        // 35.8% of the content width, for example 179 for a 500-wide rect; two buttons plus the 4%
        // spacing (20) then need 378.
        buttonWidth = contentRect.width * 0.358;
        option1.setMinWidth(buttonWidth);
        option1.setId(StateMessageBox.BUTTON_OPT1);
        option1.setSize(contentRect.getCenterX(), buttonY, 35);

        ButtonApi option2 = factory.createButton();
        containerButtons.addChild(option2);
        CellStyles.applyButtonStyle(option2, 11);
        option2.setMinWidth(buttonWidth);
        option2.setId(StateMessageBox.BUTTON_OPT2);

        buttonSize = new Vec2(contentRect.getCenterX(), buttonY);
        option2.setSize(contentRect.getCenterX(), buttonY, 35);

        // Flagged once both buttons are added, so their positions are computed together.
        containerButtons.setNeedsLayout(true);
    }

    /**
     * Creates the message area.
     */
    private void layoutMessage(ContainerWidget container, WidgetRect contentRect, WidgetFactory factory) {
        final TextWidget messageWidget = factory.createText();
        container.addChild(messageWidget);
        // The message fills 86% of the width and 44% of the height, placed at 30%, between the
        // title at 13% and the buttons at 84%.
        messageWidget.setSize(contentRect.width * 0.86, contentRect.height * 0.44);
        messageWidget.setY(contentRect.yAt(0.30));
        messageWidget.show();
        // The message uses the bold button font name but the larger message size.
        messageWidget.setFont(BUTTON_FONT_NAME, MSG_FONT_SIZE);
        messageWidget.setTextColor(CellStyles.textColor(CellStyles.TextRole.TEXT));
        messageWidget.setId(StateMessageBox.LABEL_MESSAGE);
        messageWidget.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        messageWidget.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStringProperty(ControllerFacade controller, int property, String value) {
        super.onStringProperty(controller, property, value);

        // Only the two button ids get extra handling; other string properties go only to the
        // superclass.
        if (property == StateMessageBox.BUTTON_OPT1 || property == StateMessageBox.BUTTON_OPT2) {
            final Widget rootWidget = getRootWidget();
            if (rootWidget != null) {
                final Widget child = rootWidget.findWidget(property);
                if (child instanceof ButtonApi) {
                    final ButtonApi button = (ButtonApi) child;
                    button.setText(value);

                    final double minimumWidth;
                    // A null text counts as zero width, so the minimum falls back to buttonWidth.
                    if (value == null) {
                        minimumWidth = 0;
                    } else {
                        final WidgetFactory widgetFactory = getWidgetFactory();
                        minimumWidth = widgetFactory.measureText(value, BUTTON_FONT_NAME, BUTTON_FONT_SIZE).width;
                    }

                    // The minimum never drops below the default. With a default of 179, a text
                    // measuring 210 gives 210, and one measuring 120 keeps 179.
                    button.setMinWidth(Math.max(buttonWidth, minimumWidth));
                    final AnchoredWidget containerButtons = (AnchoredWidget) rootWidget.findWidget(CONTAINER_BUTTONS);
                    // The row's total width may have changed, so the container is re-laid out and
                    // re-placed at the saved centre and y.
                    containerButtons.setNeedsLayout(true);
                    containerButtons.setSize(buttonSize.x, buttonSize.y, 35);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBooleanProperty(ControllerFacade controller, int property, boolean value) {
        super.onBooleanProperty(controller, property, value);

        // Enabling or disabling either button also re-lays out the container at the saved
        // position, when the container is found.
        if (property == StateMessageBox.BUTTON_OPT1 || property == StateMessageBox.BUTTON_OPT2) {
            final Widget rootWidget = getRootWidget();
            if (rootWidget != null) {
                final Widget child = rootWidget.findWidget(property);
                if (child != null) {
                    child.setEnabled(value);

                    final AnchoredWidget containerButtons = (AnchoredWidget) rootWidget.findWidget(CONTAINER_BUTTONS);
                    if (containerButtons != null) {
                        containerButtons.setNeedsLayout(true);
                        containerButtons.setSize(buttonSize.x, buttonSize.y, 35);
                    }
                }
            }
        }
    }
}
