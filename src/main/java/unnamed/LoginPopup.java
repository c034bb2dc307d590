/*
 * Builds a login popup over a dimmed backdrop. It shows a background image and a content panel
 * laid out in three columns: nickname and password fields, an eye toggle that masks or reveals the
 * password, and a login button, followed by a label row and a centered help row. createView
 * creates every widget and stores the vertical layout and highlight registry in fields, which the
 * validation callbacks later use to refresh per-field highlights and re-lay out. Text arriving for
 * the help label triggers a measurement that positions the label and its icon. onDetach drops the
 * layout reference, so validation callbacks belong between createView and detach.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_core.states.StateUserLogin;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.widgets.IImageViewWidget;

/**
 * View - popup login
 */
public class LoginPopup extends ViewBuilderHelper implements ValidationListener {

    private static final boolean SHOW_BOUNDS = false;
    private static final int POPUP_CONTAINER = IdGenerator.nextId();
    private static final int IMAGE_TROUBLE = IdGenerator.nextId();
    private static final int CONTENT_CONTAINER = IdGenerator.nextId();
    private static final int CONTAINER_ERROR = IdGenerator.nextId();
    private AnchoredWidget verticalLayout;
    /**
     * Holds the highlight entries for the two input fields; filled at the end of createView and
     * refreshed from onFieldInvalid and onFieldValid.
     */
    private FormWidgets.HighlightRegistry inputFieldsHandler;

    /**
     * Starts true to match the PASSWORD input type given to the password field and the
     * half-transparent eye icon; the eye button flips it, and the field and icon follow it.
     */
    private boolean passwordMasked = true;

    public LoginPopup() {
        // The controller receives the popup layer's id, which createView assigns to the centered
        // layer container.
        setController(new FadeViewVisibility(this, POPUP_CONTAINER));
    }

    /**
     * Builds top to bottom, passing nextY from one helper into the next so each row starts at the
     * previous row's bottom plus a gap.
     */
    @Override
    public Widget createView(Object data, ControllerFacade host, StateBase state, AnimationSink animationSink, WidgetRect boundsHint) {
        final WidgetFactory widgetFactory = getWidgetFactory();
        final ContainerWidget root = widgetFactory.createRootContainer(data);

        // Full-size container that covers the whole root with a dark translucent color; it is
        // added before the popup layer.
        final Widget panelRootBlocker = widgetFactory.createContainer(root.getWidth(), root.getHeight());
        root.addChild(panelRootBlocker);
        panelRootBlocker.setBackgroundColor(0xAA000000);

        final ContainerWidget layer = widgetFactory.createContainer(root.getWidth(), root.getHeight(), true);
        root.addChild(layer);
        layer.setId(POPUP_CONTAINER);
        layer.centerHorizontally();
        layer.centerVertically();

        //BACKGROUND
        final IImageViewWidget background = widgetFactory.createImage("login_back");
        layer.addChild(background);
        DSize bgSize = background.getImageSize();
        // Scales the background to the root height and keeps its aspect ratio, e.g. a 1600x900
        // image on a 720-high root gives a width of 1600/900*720 = 1280.
        double bgWidth = bgSize.width / bgSize.height * root.getHeight();
        background.setSize(bgWidth, root.getHeight());

        background.setX((root.getWidth() / 2.0) - background.getWidth() / 2);
        // The background is as tall as the root, so this puts its top at 6% of the root height
        // (43.2 on a 720-high root), and the bottom 6% of the image falls below the root.
        background.setY(root.getHeight() - (background.getHeight() * 0.94));

        // The panel size depends only on the root height: on a 720-high root it is 799.2 wide and
        // 360 high, centered horizontally below.
        final ContainerWidget popup = widgetFactory.createContainer(root.getHeight() * 1.11, root.getHeight() * .5);
        layer.addChild(popup);
        popup.setId(CONTENT_CONTAINER);

        popup.setX((root.getWidth() / 2.0) - (popup.getWidth() / 2.0));

        final double popupWidth = popup.getWidth();
        final double popupHeight = popup.getHeight();

        // Splits the panel into three equal columns for nickname, password and login button. With
        // a 799.2 panel and a horizontal padding of 20: column 266.4, field width 251.4, left
        // margin 10, password field from 276.4 to 527.8, login button at 537.8.
        final double columnWidth = popupWidth / 3.0;
        final double fieldWidth = columnWidth - (CellStyles.getHorizontalPadding() * 0.75);
        final double fieldLeftMargin = CellStyles.getHorizontalPadding() / 2.0;
        final double rightInputX = columnWidth + fieldLeftMargin;
        final double rightInputRight = rightInputX + fieldWidth;
        final double buttonX = rightInputRight + (CellStyles.getHorizontalPadding() / 2.0);

        final double FONT_SIZE_AS_DP = CellStyles.getFontSize(CellStyles.FontSize.NORMAL);
        final double FONT_SIZE = FONT_SIZE_AS_DP;
        final double labelY = 0.18 * popupHeight;

        // Places the close button at 18% of the panel height on the right edge; it does not take
        // part in the nextY chain.
        addCloseButton(popup, widgetFactory, labelY);

        double nextY = addTitle(popup, widgetFactory, StateUserLogin.LABEL_TITLE);
        nextY +=CellStyles.getVerticalSpacing() * 0.9;

        nextY = addSubtitle(popup, widgetFactory, StateUserLogin.LABEL_SUBTITLE, nextY);

        // Both fields share the same top Y, so their labels and inputs form one row; each label is
        // 1.8 times the normal font size tall.
        final TextFieldWidget nicknameInput = addInputField(popup, StateUserLogin.LABEL_NICKNAME, StateUserLogin.INPUTFIELD_NICKNAME, fieldLeftMargin, nextY, fieldWidth, FONT_SIZE * 1.8, TextFieldWidget.ReturnKey.NEXT, false);
        final TextFieldWidget passwordInput = addInputField(popup, StateUserLogin.LABEL_PASSWORD, StateUserLogin.INPUTFIELD_PASSWORD, rightInputX, nextY, fieldWidth, FONT_SIZE * 1.8, TextFieldWidget.ReturnKey.DONE, true);

        // Chains the nickname field's NEXT return key to the password field.
        nicknameInput.setNextField(passwordInput);

        // Holds the top Y of the nickname input (below its label); the login button and the rows
        // that follow are measured from it.
        final double lastInputBottomY = nicknameInput.getY();

        //ADD eye button
        final IImageViewWidget imgEye = getWidgetFactory().createImage("icon_eye");
        popup.addChild(imgEye);
        // Fits the eye image's current size into the password field's bounds; the button takes the
        // fitted size, while the icon is drawn at 80% of its width and 60% of its height.
        DSize eyeSize = WidgetRect.fitSize(new DSize(imgEye.getWidth(), imgEye.getHeight()), passwordInput.getBounds());
        imgEye.setSize(eyeSize.width * 0.8, eyeSize.height * 0.6);

        final ButtonApi btnEye = getWidgetFactory().createButton();
        popup.addChild(btnEye);
        CellStyles.applyButtonStyle(btnEye, 3);
        btnEye.setSize(eyeSize.width, eyeSize.height);
        btnEye.setPosition(passwordInput.getRight(), passwordInput.getCenterY(), 34);
        btnEye.setOnClick(new Runnable() {
            @Override
            public void run() {
                // Flips the mask state, switches the field between PASSWORD and TEXT input, and
                // shows the icon dimmed while masked and opaque while revealed.
                passwordMasked = !passwordMasked;
                passwordInput.setInputType(passwordMasked ? TextFieldWidget.InputType.PASSWORD : TextFieldWidget.InputType.TEXT);
                imgEye.setAlpha(passwordMasked ? 0.5f : 1.0f);
            }
        });
        // Centers the icon on the button and makes it non-clickable, leaving clicks to the button.
        imgEye.setPosition(btnEye.getCenterX(), btnEye.getCenterY(), 35);
        imgEye.setClickable(false);
        imgEye.setAlpha(0.5f);//at first always masked

        final ButtonApi buttonLogin = addButton(StateUserLogin.BUTTON_LOGIN, popup, widgetFactory, 11, buttonX, lastInputBottomY, fieldWidth);
        // Recenters the login button vertically on the nickname input: input Y + input height / 2
        // - button height / 2.
        buttonLogin.setY(lastInputBottomY + (nicknameInput.getHeight() / 2.0) - (buttonLogin.getHeight() / 2.0));

        // The next row starts below the password input plus a gap of 5% of the panel height, e.g.
        // 18 on a 360-high panel.
        nextY = lastInputBottomY + (passwordInput.getHeight() + (popupHeight * 0.05));

        CellStyles.getVerticalSpacing();

        nextY = addLabel(popup, widgetFactory, StateUserLogin.LABEL_COMEBACK, nextY);

        // Leaves 6% of the panel height before the help row.
        nextY += popupHeight * 0.06;
        addTroubleRow(popup, widgetFactory, nextY);

        // The vertical layout sits below the panel, as wide as the panel and centered
        // horizontally; the highlight registry places its entries in it.
        verticalLayout = widgetFactory.createLayout(Orientation.VERTICAL);
        layer.addChild(verticalLayout);
        verticalLayout.setY(popup.getBottom() + CellStyles.getVerticalSpacing());
        verticalLayout.setWidth(popupWidth);
        verticalLayout.setSpacing(CellStyles.getVerticalSpacing());
        verticalLayout.centerHorizontally();

        inputFieldsHandler = new FormWidgets.HighlightRegistry();
        // Both entries use the full panel width and the nickname input's height as their bounds.
        inputFieldsHandler.register(StateUserLogin.INPUTFIELD_NICKNAME, widgetFactory, layer, verticalLayout, new WidgetRect(0d, 0d, popupWidth, nicknameInput.getHeight()));
        inputFieldsHandler.register(StateUserLogin.INPUTFIELD_PASSWORD, widgetFactory, layer, verticalLayout, new WidgetRect(0d, 0d, popupWidth, nicknameInput.getHeight()));

        return root;
    }

    /**
     * Builds the help row at origY, 18% of the panel height tall: an icon half the row height and
     * vertically centered in it, a bold link-colored label, and a button spanning the full panel
     * width and the row height. The label and icon get no X here; onStringProperty sets it once
     * the label text can be measured.
     */
    private void addTroubleRow(ContainerWidget popup, WidgetFactory widgetFactory, double origY) {
        final double troubleHeight = popup.getHeight() * 0.18;

        final IImageViewWidget imgTrouble = widgetFactory.createImage("icon_help");
        popup.addChild(imgTrouble);
        imgTrouble.setId(IMAGE_TROUBLE);
        final double troubleIconWH = troubleHeight * 0.5;
        imgTrouble.setSize(troubleIconWH, troubleIconWH);
        imgTrouble.setY(origY + (troubleHeight - imgTrouble.getHeight()) / 2);

        final TextWidget textTrouble = widgetFactory.createLabel();
        popup.addChild(textTrouble);
        textTrouble.setId(StateUserLogin.LABEL_TROUBLE);
        CellStyles.applyTextStyle(textTrouble, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        textTrouble.setTextColor(CellStyles.getTextColor(CellStyles.TextRole.LINK));
        textTrouble.setY(origY);
        textTrouble.setHeight(troubleHeight);
        textTrouble.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        textTrouble.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        final ButtonApi btnTrouble = widgetFactory.createButton();
        popup.addChild(btnTrouble);
        CellStyles.applyButtonStyle(btnTrouble, 0);
        btnTrouble.setId(StateUserLogin.BUTTON_TROUBLE);
        btnTrouble.setY(origY);
        btnTrouble.setWidth(popup.getWidth());
        btnTrouble.setHeight(troubleHeight);
    }

    /**
     * Square close control 11% of the panel height on a side, right-aligned at origY; the icon
     * inside is 60% of that height, takes its width from the image's current aspect ratio, and is
     * centered in the square.
     */
    private void addCloseButton(ContainerWidget popup, WidgetFactory widgetFactory, double origY) {
        final double closeWH = popup.getHeight() * 0.11;
        final ContainerWidget closeButton = widgetFactory.createContainer(closeWH, closeWH);
        popup.addChild(closeButton);
        closeButton.setId(StatePopupBase.BUTTON_CLOSE);
        closeButton.setClickable(true);
        closeButton.setY(origY);
        closeButton.setX(popup.getWidth() - closeWH);

        double closeIconWH = closeWH * 0.60;

        final IImageViewWidget closeImage = widgetFactory.createImage("yellow_close");
        closeButton.addChild(closeImage);
        closeImage.setScaleMode(2);
        final double ratio = closeImage.getWidth() / closeImage.getHeight();
        closeImage.setSize(closeIconWH * ratio, closeIconWH);
        closeImage.centerHorizontally();
        closeImage.centerVertically();
    }

    /**
     * Adds a normal-size label at nextY, half a padding in from the left and 1.3 times the font
     * size tall, and returns its bottom so callers can chain rows.
     */
    private double addLabel(ContainerWidget container, WidgetFactory widgetFactory, int labelId, double nextY) {
        final TextWidget textLabel = widgetFactory.createLabel();
        container.addChild(textLabel);
        textLabel.setId(labelId);
        CellStyles.applyTextStyle(textLabel, CellStyles.FontSize.NORMAL);
        final float textHeight = CellStyles.getFontSize(CellStyles.FontSize.NORMAL) * 1.3f;
        textLabel.setY(nextY);
        textLabel.setX(CellStyles.getHorizontalPadding() / 2.0);
        textLabel.setSize(container.getWidth(), textHeight);
        return textLabel.getBottom();
    }

    /**
     * Like addLabel but bold and centered horizontally; the final size is the full container width
     * by 1.3 times the font size, and the label's bottom is returned for chaining.
     */
    private double addSubtitle(ContainerWidget container, WidgetFactory widgetFactory, int labelId, double nextY) {
        final TextWidget textFieldLabel = widgetFactory.createLabel();
        container.addChild(textFieldLabel);
        textFieldLabel.setId(labelId);
        CellStyles.applyTextStyle(textFieldLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        textFieldLabel.setWidth(container.getWidth() - CellStyles.getHorizontalPadding());
        final float textHeight = CellStyles.getFontSize(CellStyles.FontSize.NORMAL) * 1.3f;
        textFieldLabel.setSize(container.getWidth(), textHeight);
        textFieldLabel.setY(nextY);
        textFieldLabel.setX(CellStyles.getHorizontalPadding() / 2.0);
        textFieldLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        return textFieldLabel.getBottom();
    }

    /**
     * Adds the title as a rich label, 93% of the container width and 1.2 times the XHUGE font size
     * tall, centered horizontally; no Y is set here. The text layout is applied before the bottom
     * is read, and the caller uses that bottom as the start of the next row.
     */
    private double addTitle(ContainerWidget container, WidgetFactory widgetFactory, int labelId) {
        final TextTags title = widgetFactory.createRichLabel();
        container.addChild(title);

        title.setId(labelId);
        CellStyles.applyTextStyle(title, CellStyles.FontSize.XHUGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.BIG_YELLOW);
        float titleFontHeight = CellStyles.getFontSize(CellStyles.FontSize.XHUGE) * 1.2f;
        title.setSize(container.getWidth() * 0.93, titleFontHeight);
        title.centerHorizontally();
        title.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        title.setVerticalAlignment(Alignment.ALIGN_BOTTOM);
        title.applyTextLayout();
        return title.getBottom();
    }

    /**
     * Adds a bold label of the given size at (x, y), then an input field of the same width
     * directly under the label's bottom with the given return key and input type. Only the input
     * field is returned, and callers position other widgets relative to it.
     */
    private TextFieldWidget addInputField(ContainerWidget container, int labelId, int inputFieldId, double x, double y, double width, double height, TextFieldWidget.ReturnKey returnKey, boolean isPassword) {
        final WidgetFactory widgetFactory = getWidgetFactory();
        final TextWidget nicknameLabel = widgetFactory.createLabel();
        container.addChild(nicknameLabel);
        nicknameLabel.setId(labelId);
        CellStyles.applyTextStyle(nicknameLabel, CellStyles.FontWeight.BOLD);
        nicknameLabel.setPosition(x, y);
        nicknameLabel.setSize(width, height);
        nicknameLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        final TextFieldWidget inputNickname = widgetFactory.createTextField();
        container.addChild(inputNickname);
        inputNickname.setId(inputFieldId);
        CellStyles.applyInputStyle(inputNickname);
        inputNickname.setPosition(x, nicknameLabel.getBottom());
        inputNickname.setWidth(width);
        inputNickname.setReturnKey(returnKey);
        inputNickname.setInputType(isPassword ? TextFieldWidget.InputType.PASSWORD : TextFieldWidget.InputType.TEXT);
        return inputNickname;
    }

    /**
     * Creates a styled button with the given id at (x, y) and the given width; its height comes
     * from the style, and the caller may move it afterwards.
     */
    private ButtonApi addButton(int id, ContainerWidget container, WidgetFactory widgetFactory, int button, double x, double y, double width) {
        final ButtonApi buttonNickname = widgetFactory.createButton();
        container.addChild(buttonNickname);
        CellStyles.applyButtonStyle(buttonNickname, button);
        buttonNickname.setId(id);
        buttonNickname.setPosition(x, y);
        buttonNickname.setWidth(width);
        return buttonNickname;
    }

    @Override
    public void onStringProperty(ControllerFacade host, int propertyName, String strValue) {
        super.onStringProperty(host, propertyName, strValue);

        // String properties can arrive when no view exists; in that case nothing is adjusted.
        final Widget root = getRootWidget();
        if (root == null) {
            return;
        }

        if (propertyName == StateUserLogin.LABEL_TROUBLE) {
            final TextWidget troubleSolo = (TextWidget)root.findById(StateUserLogin.LABEL_TROUBLE);
            final IImageViewWidget imgTroubleSolo = (IImageViewWidget)root.findById(IMAGE_TROUBLE);
            final ContainerWidget popup = (ContainerWidget)root.findById(CONTENT_CONTAINER);

            // Sizes the help label to its measured text and places the icon to its left. Example:
            // panel 800, text 200, icon 32, padding 20 gives label X = 400 - 100 + 16 + 5 = 321
            // and icon X = 321 - (32 + 5) = 284, with a 5-unit gap between them.
            final DSize size = troubleSolo.measureText(getWidgetFactory());
            troubleSolo.setWidth(size.width);
            troubleSolo.setX(popup.getWidth() / 2.0 - (troubleSolo.getWidth() / 2.0) + imgTroubleSolo.getWidth() / 2.0 + (CellStyles.getHorizontalPadding() / 4.0));//reposition text
            imgTroubleSolo.setX(troubleSolo.getX() - (imgTroubleSolo.getWidth() + (CellStyles.getHorizontalPadding() / 4.0)));//relocate image to left from text
        }
    }

    @Override
    public void onPropertyUpdated(String propertyName, Object value) {
        super.onPropertyUpdated(propertyName, value);

        // Only a Boolean under "propertyLoginError" toggles the widget with the CONTAINER_ERROR
        // id, showing it when the value is true; other values are ignored.
        if (("propertyLoginError".equals(propertyName)) && (value instanceof Boolean)) {
            final Widget root = getRootWidget();
            if (root != null) {
                final Widget containerError = root.findById(LoginPopup.CONTAINER_ERROR);
                containerError.setVisible((Boolean)value);
            }
        }
    }

    @Override
    public void onDetach() {
        // Drops the layout reference before the superclass detach runs.
        verticalLayout = null;
        super.onDetach();
    }

    /**
     * For the two login fields, refreshes that field's highlight entry and re-lays out the
     * vertical layout, then reports the event as handled; any other id returns false.
     */
    @Override
    public boolean onFieldInvalid(int id) {
        final Widget root = getRootWidget();
        if ((id == StateUserLogin.INPUTFIELD_NICKNAME) || (id == StateUserLogin.INPUTFIELD_PASSWORD)) {
            if (root != null) {
                inputFieldsHandler.refresh(id, root);
            }
            verticalLayout.updateLayout(true);
            return true;
        }
        return false;
    }

    /**
     * Does the same refresh as onFieldInvalid but also passes the value; it returns false in every
     * case, even for the two login fields.
     */
    @Override
    public boolean onFieldValid(int id, String value) {
        final Widget root = getRootWidget();
        if ((id == StateUserLogin.INPUTFIELD_NICKNAME) || (id == StateUserLogin.INPUTFIELD_PASSWORD)) {
            if (root != null) {
                inputFieldsHandler.refresh(id, root, value);
            }
            verticalLayout.updateLayout(true);
        }
        return false;
    }

    /**
     * Ignores validity changes and returns false in every case.
     */
    @Override
    public boolean onValidityChanged(boolean forcedClose) {
        return false;
    }
}
