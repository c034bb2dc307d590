/*
 * Builds a welcome screen over a dimmed root. A hidden full-size container holds a background
 * fitted to the screen height, a title, and a guest section with text, a button, a terms label
 * with links and two side images. At the bottom it shows either separate login and register
 * buttons or a single login row, depending on a user setting. The container stays hidden until a
 * "container_fade_in" property fades it in on the UI executor. Later string properties fill the
 * title, terms and bonus labels by widget id, and a "link_handler" property supplies the consumer
 * that receives terms links until onDetach clears it.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;
import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Welcome screen with integrated background
 */
public class WelcomeScreen extends ViewBuilderHelper {

    private static final boolean SHOW_BOUNDS = false;
    private static final int CONTAINER_FULL_WELCOME = IdGenerator.nextId();
    private static final int LABEL_WELCOME_SIMPLE = IdGenerator.nextId();
    /**
     * Receives link clicks from the terms label. It is set through onPropertyUpdated and cleared
     * on detach, so the terms label's own handler checks it for null.
     */
    private ValueConsumer<String> linkHandler;

    private ControllerFacade host;

    public WelcomeScreen() {
        setController(new ImmediateRunner());
    }

    @Override
    public Widget createView(Object data, ControllerFacade host, StateBase state, AnimationSink animationSink, WidgetRect boundsHint) {
        this.host = host;
        final WidgetFactory widgetFactory = getWidgetFactory();
        final ContainerWidget input = widgetFactory.createRootContainer(data);

        // The dim layer and all content go into the root container itself, which is what
        // createView returns.
        final BaseWidget container = createRoot(input, widgetFactory);
        buildContent(container, widgetFactory);
        return input;
    }

    /**
     * When this setting is on, buildContent shows separate login and register buttons; otherwise
     * it shows only a single login row.
     */
    private boolean showExistingAccount() {
        return getApp().getUserSettings().isShowRegisterButton();
    }

    @Override
    public void onPropertyUpdated(String propertyName, Object value) {
        super.onPropertyUpdated(propertyName, value);

        // Any Boolean value, true or false, starts the fade-in. The work is posted to the UI
        // executor, so the root is looked up again when the task runs and the task is skipped if
        // the view is gone; the container starts fully transparent and becomes visible before the
        // 0.5 fade.
        if ("container_fade_in".equals(propertyName) && value instanceof Boolean) {
            getApp().getUiExecutor().post(new Runnable() {
                @Override
                public void run() {
                    final Widget root = getRootWidget();
                    if (root == null) {
                        return;
                    }

                    final Widget welcomeContainer = root.findById(CONTAINER_FULL_WELCOME);
                    if (welcomeContainer != null) {
                        welcomeContainer.setAlpha(0f);
                        welcomeContainer.setVisible(true);
                        welcomeContainer.fadeIn(0.5f, null);
                    }
                }
            });
        }else if("link_handler".equals(propertyName)&&value instanceof ValueConsumer){
            // An unchecked cast: only the ValueConsumer type is checked, not its type argument.
            linkHandler=(ValueConsumer<String>)value;
        }
    }

    private void buildContent(BaseWidget container, WidgetFactory widgetFactory) {
        final double containerWidth = container.getWidth();
        final double containerHeight = container.getHeight();

        //WELCOME SCREEN
        final ContainerWidget welcomeScreenContainer = widgetFactory.createContainer(containerWidth, containerHeight);
        container.addChild(welcomeScreenContainer);
        welcomeScreenContainer.setId(CONTAINER_FULL_WELCOME);

        //initial welcome is off
        welcomeScreenContainer.setVisible(false);
        final IImageViewWidget imgWelcomeScreen = widgetFactory.createImage("welcome_screen_background_full");
        DSize imgWelcomeSize = imgWelcomeScreen.getImageSize();
        // Scales the background to the full height and keeps its aspect ratio, e.g. a 1920x1080
        // image on a 720-high screen gives a width of 1280.
        final double welcomeBackgroundWidth = imgWelcomeSize.width / imgWelcomeSize.height * containerHeight;

        final ContainerWidget aspect = widgetFactory.createContainer(welcomeBackgroundWidth, containerHeight);
        welcomeScreenContainer.addChild(aspect);
        // Centers the fitted background horizontally; on a screen narrower than the image the X
        // goes negative, e.g. 960 wide with a 1280 image gives -160, so both sides extend past the
        // edges equally.
        aspect.setPosition((containerWidth - aspect.getWidth()) / 2.0, container.getY());
        aspect.addChild(imgWelcomeScreen);
        imgWelcomeScreen.setSize(aspect.getWidth(), aspect.getHeight());

        {
            // The title starts at 35% of the background height, and the guest section follows
            // directly from the title's bottom.
            final double titleContainerY = imgWelcomeScreen.getY() + (imgWelcomeScreen.getHeight() * 0.35);
            double nextY = titleContainerY;
            nextY = addTitle(aspect, widgetFactory, imgWelcomeScreen.getWidth(), imgWelcomeScreen.getHeight(), nextY, StateWelcome.LABEL_TITLE);

            addGuestSection(aspect, widgetFactory, imgWelcomeScreen.getWidth(), imgWelcomeScreen.getHeight(), nextY);
        }

        //buttons with login and register
        if(showExistingAccount()){
            // Places the two buttons on either side of the horizontal center, each offset by 1% of
            // the background width, with the divider at the center. With a 1280 background on a
            // 720 screen: gap 12.8, buttons 1280*0.285 - 25.6 = 339.2 wide and 72 high, top at 720
            // - 104.4 = 615.6.
            final double spaceWidth=aspect.getWidth()*0.01;

            final double guestScreenButtonsY=containerHeight-containerHeight*0.145;
            final double guestButtonHeight=containerHeight*0.1;
            DSize buttonSize=new DSize(aspect.getWidth()*0.285-spaceWidth*2.0,guestButtonHeight);

            addTwoLineButton(aspect,widgetFactory,guestScreenButtonsY, buttonSize,StateWelcome.BUTTON_LOGIN,"loc_welcome_existing_account","loc_welcome_login_here")
                    .setPosition(aspect.getWidth()/2.0-spaceWidth,guestScreenButtonsY,18);

            final IImageViewWidget imgDividerLine = widgetFactory.createImage("welcome_screen_divider");
            final DSize dividerImgSize = imgDividerLine.getImageSize();
            // The divider keeps its image aspect ratio at the button height, with 0.5 added before
            // rounding, e.g. a 4x120 image at 72 high gives 2.4 + 0.5 = 2.9, rounded to 3.
            final long dividerWidth = Math.round(dividerImgSize.width / dividerImgSize.height * guestButtonHeight + 0.5);
            imgDividerLine.setSize(dividerWidth, guestButtonHeight);
            aspect.addChild(imgDividerLine);
            imgDividerLine.setPosition(aspect.getWidth()/2.0, guestScreenButtonsY, 19);

            addTwoLineButton(aspect,widgetFactory,guestScreenButtonsY, buttonSize,StateWelcome.BUTTON_REGISTER,"loc_welcome_make_new_account","loc_welcome_register_here")
                    .setPosition(aspect.getWidth()/2.0+spaceWidth,guestScreenButtonsY,17);
        }else{
            //login button only
            final double guestScreenButtonsY=containerHeight-containerHeight*0.145;
            final double guestButtonHeight=containerHeight*0.1;
            // The row gets the full background width as its reference size; that width only sets
            // the 1% label spacing, because the row's own width is never set directly.
            final DSize buttonSize=new DSize(aspect.getWidth(),guestButtonHeight);

            addSingleLineButton(aspect,widgetFactory,guestScreenButtonsY, buttonSize,StateWelcome.BUTTON_LOGIN,"loc_welcome_existing_account","loc_welcome_login_here");
        }
    }

    /**
     * Adds a rich title label 54.1% of the background width and 8.6% of its height, centered
     * horizontally at nextY. It holds a single space until onStringProperty sets the title by
     * textId, and its bottom is returned for the next section.
     */
    private double addTitle(BaseWidget container, WidgetFactory widgetFactory, double containerWidth, double containerHeight, double nextY, int textId) {
        final double welcomeTitleContainerHeight = containerHeight * 0.086;
        final TextTags welcomeTitle = widgetFactory.createRichLabel();
        container.addChild(welcomeTitle);
        welcomeTitle.setText(" ");
        CellStyles.applyTextStyle(welcomeTitle, CellStyles.FontSize.HUGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.BIG_YELLOW);
        welcomeTitle.setSize(containerWidth * 0.541, welcomeTitleContainerHeight);
        welcomeTitle.setY(nextY);
        welcomeTitle.centerHorizontally();
        welcomeTitle.setId(textId);
        welcomeTitle.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        return welcomeTitle.getBottom();
    }

    /**
     * Builds a clickable container of the given size and id with two bold labels, each 38% of the
     * button height and as wide as its text, the second in link color. Both labels are placed at
     * the button center with different third arguments to setPosition. Only Y is set here; the
     * caller positions the button along X.
     */
    private ContainerWidget addTwoLineButton(BaseWidget container, WidgetFactory widgetFactory,double y,DSize size,int idx,String textLoginLocId,String textRegisterLocId) {
        final double guestTextPercentage = 0.38;

        final ContainerWidget exitingAccountButton = widgetFactory.createContainer(size.width, size.height);
        container.addChild(exitingAccountButton);
        exitingAccountButton.setId(idx);
        exitingAccountButton.setClickable(true);
        exitingAccountButton.setY(y);

        final TextWidget label1 = widgetFactory.createLabel();
        exitingAccountButton.addChild(label1);
        label1.setText(getLocalizer().getString(textLoginLocId));
        CellStyles.applyTextStyle(label1, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        label1.setHeight(size.height * guestTextPercentage);
        label1.fitWidthToText();
        label1.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        label1.setPosition(size.width / 2.0, size.height / 2.0, 51);

        final TextWidget label2 = widgetFactory.createLabel();
        exitingAccountButton.addChild(label2);
        label2.setText(getLocalizer().getString(textRegisterLocId));
        label2.setHeight(size.height * guestTextPercentage);
        CellStyles.applyTextStyle(label2, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        label2.setTextColor(CellStyles.getTextColor(CellStyles.TextRole.LINK));
        label2.fitWidthToText();
        label2.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        label2.setPosition(size.width / 2.0, size.height / 2.0, 19);

        return exitingAccountButton;
    }

    /**
     * Builds a clickable horizontal layout of the given height holding two bold labels of full
     * height and fitted width, the second in link color, spaced by 1% of size.width. The layout is
     * updated before it is centered, so the centering uses the width the labels produce.
     */
    private AnchoredWidget addSingleLineButton(BaseWidget container, WidgetFactory widgetFactory,double y,DSize size,int idx,String textLoginLocId,String textRegisterLocId) {
        final AnchoredWidget exitingAccountButton = widgetFactory.createLayout(Orientation.HORIZONTAL);
        container.addChild(exitingAccountButton);
        exitingAccountButton.setHeight(size.height);
        exitingAccountButton.setY(y);
        exitingAccountButton.setId(idx);
        exitingAccountButton.setClickable(true);
        exitingAccountButton.setSpacing(size.width*0.01);

        final TextWidget label1 = widgetFactory.createLabel();
        exitingAccountButton.addChild(label1);
        label1.setText(getLocalizer().getString(textLoginLocId));
        label1.setHeight(size.height);
        CellStyles.applyTextStyle(label1, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        label1.fitWidthToText();
        label1.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        final TextWidget label2 = widgetFactory.createLabel();
        exitingAccountButton.addChild(label2);
        label2.setText(getLocalizer().getString(textRegisterLocId));
        label2.setHeight(size.height);
        CellStyles.applyTextStyle(label2, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        label2.setTextColor(CellStyles.getTextColor(CellStyles.TextRole.LINK));
        label2.fitWidthToText();
        label2.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        exitingAccountButton.updateLayout(true);
        exitingAccountButton.centerHorizontally();
        return exitingAccountButton;
    }

    /**
     * Stacks the guest section from nextY using a margin of 1% of the background height. A large
     * bold text box (45% x 11% of the background) comes first, a styled button 27.6% wide sits
     * under it, and a rich terms label (50% x 19%) sits half a margin below the button. Two images
     * then flank the terms label, and the terms label's bottom is returned.
     */
    private double addGuestSection(BaseWidget container, WidgetFactory widgetFactory, double containerWidth, double containerHeight, double nextY) {
        final double anchorMarginY = containerHeight * 0.01;

        final TextWidget welcomeGuestText = widgetFactory.createLabel();
        container.addChild(welcomeGuestText);
        CellStyles.applyTextStyle(welcomeGuestText, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        welcomeGuestText.setId(StateWelcome.LABEL_GUEST_TEXT);
        welcomeGuestText.setSize(containerWidth * 0.45, containerHeight * 0.11);
        welcomeGuestText.setY(nextY + anchorMarginY);
        welcomeGuestText.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        welcomeGuestText.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        welcomeGuestText.centerHorizontally();

        final ButtonApi freeChipsButton = widgetFactory.createButton();
        container.addChild(freeChipsButton);
        CellStyles.applyButtonStyle(freeChipsButton,11);
        freeChipsButton.setWidth(containerWidth * 0.276);
        freeChipsButton.setY(welcomeGuestText.getBottom());
        freeChipsButton.setId(StateWelcome.BUTTON_GUEST);
        freeChipsButton.centerHorizontally();

        final TextTags freeTerms = widgetFactory.createRichLabel();
        container.addChild(freeTerms);
        freeTerms.setSize(containerWidth * .50, containerHeight * .19);
        freeTerms.setY(freeChipsButton.getBottom()+anchorMarginY/2.0);
        freeTerms.centerHorizontally();
        freeTerms.setId(StateWelcome.LABEL_GUEST_TERMS);
        freeTerms.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        freeTerms.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        freeTerms.centerHorizontally();
        freeTerms.setLinkColor(CellStyles.getTextColor(CellStyles.TextRole.LINK), true);

        CellStyles.applyTextStyle(freeTerms,CellStyles.FontSize.NORMAL,CellStyles.FontWeight.NORMAL);
        // Forwards links through the linkHandler field at click time, so a handler supplied after
        // the view is built still receives them and a cleared handler drops them.
        freeTerms.setLinkHandler(new ValueConsumer<String>(){
            @Override
            public void accept(String value){
                if(linkHandler!=null) linkHandler.accept(value);
            }
        });

        final double chestBottomMargin = containerHeight * 0.045;
        final double chestHeight = containerHeight * 0.2;

        //add image from left
        final IImageViewWidget leftBottomImg = widgetFactory.createImage("welcome_chest");
        container.addChild(leftBottomImg);

        final DSize chestSize = leftBottomImg.getImageSize();
        // Sizes the chest image to 20% of the background height with its aspect-ratio width. It is
        // shifted left so 80% of it lies outside the terms label's left edge, and lowered by 4.5%
        // of the height. E.g. 720 high with a 300x200 image: 144 high, 216 wide, X = termsX -
        // 172.8, Y = termsY + 32.4.
        leftBottomImg.setSize(Math.round(chestSize.width / chestSize.height * chestHeight), chestHeight);
        leftBottomImg.setX(freeTerms.getX() - leftBottomImg.getWidth() * 0.8);
        leftBottomImg.setY(freeTerms.getY() + chestBottomMargin);

        //add image from right
        final double coinsBottomMargin = containerHeight * 0.085;
        final double coinsHeight = containerHeight * 0.16;

        final IImageViewWidget rightBottomImg = widgetFactory.createImage("welcome_coins");
        container.addChild(rightBottomImg);

        final DSize coinsSize = rightBottomImg.getImageSize();
        // Sizes the coins image to 16% of the height; it starts 30% of its width inside the terms
        // label's right edge and is lowered by 8.5% of the height.
        rightBottomImg.setSize(Math.round(coinsSize.width / coinsSize.height * coinsHeight), coinsHeight);
        rightBottomImg.setX(freeTerms.getX() + freeTerms.getWidth() - rightBottomImg.getWidth() * 0.3);
        rightBottomImg.setY(freeTerms.getY() + coinsBottomMargin);

        return freeTerms.getBottom();
    }

    /**
     * Adds a full-size dim layer to the given root and returns the same root, so content is built
     * directly into it.
     */
    private BaseWidget createRoot(ContainerWidget input, WidgetFactory widgetFactory) {
        final Widget dimBackground = widgetFactory.createContainer(input.getWidth(), input.getHeight());
        input.addChild(dimBackground);
        dimBackground.setBackgroundColor(0x44000000);
        return input;
    }

    @Override
    public void onStringProperty(ControllerFacade host, int propertyName, String strValue) {
        super.onStringProperty(host, propertyName, strValue);

        final Widget root = getRootWidget();
        if (root == null) {
            return;
        }

        // Finds the terms label first, then posts the tagged-text update to the UI executor with
        // the captured string.
        if (StateWelcome.LABEL_GUEST_TERMS == propertyName) {
            final TextTags termsLabel = (TextTags)root.findById(propertyName);
            if (null == termsLabel) {
                return;
            }
            getApp().getUiExecutor().post(new Runnable() {
                @Override
                public void run() {
                    termsLabel.setTaggedText(strValue);
                }
            });
        } else if (StateWelcome.LABEL_TITLE == propertyName) {
            // The title is set directly, without the executor post used for the terms label.
            final TextTags welcomeTitle = (TextTags)root.findById(StateWelcome.LABEL_TITLE);
            if (null == welcomeTitle) {
                return;
            }
            welcomeTitle.setText(strValue);
        } else if ((StateWelcome.LABEL_WELCOME_BONUS == propertyName) || (StateWelcome.LABEL_GUEST_BONUS == propertyName)) {
            // A bonus label, if a widget with that id exists, takes the text and fits its width.
            // Its enclosing layout is then updated with true and, if that layout's parent is also
            // a layout, the parent is updated with false. The inner layout comes first so the
            // outer one sees its new size.
            final TextTags welcomeTitle = (TextTags)root.findById(propertyName);
            if (null == welcomeTitle) {
                return;
            }
            welcomeTitle.setText(strValue);
            welcomeTitle.fitWidthToText();

            Widget parent = welcomeTitle.getParent();
            if(parent instanceof AnchoredWidget){
                AnchoredWidget layout=((AnchoredWidget)parent);
                layout.updateLayout(true);
                parent=layout.getParent();
                if(parent instanceof AnchoredWidget){
                    layout=((AnchoredWidget)parent);
                    layout.updateLayout(false);
                }
            }

        }
    }

    @Override
    public void onDetach() {
        // Clears the link handler, so terms links clicked after detach are dropped by the null
        // check.
        linkHandler=null;
        super.onDetach();
    }
}
