/*
 * Builds a two-sided booster card. The front face holds the booster icon, percentage and title
 * labels, an info button, a hidden strip for a running booster and a scrollable list of booster
 * items. The hidden back face holds the icon, title, description and a back button. createView
 * lays out the front, stores the list geometry in fields, then calls buildBoosterList and
 * buildBackSide. Later property updates find widgets by id under the root and apply changes on the
 * primary executor, and scroll callbacks recompute the fade shades above and below the list.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Registers itself as the scroll listener of its own booster scroll view, so onScrolled can
 * refresh the shades.
 */
public class BoosterCardView extends ViewBuilderHelper implements ScrollListener
{
    private static final boolean SHOW_BOUNDS	= false;
    private static final float ANIM_DURATION = 0.3f;

    /**
     * Static ids shared by all instances, taken from IdGenerator when the class loads; the update
     * handlers use them with findWidgetById instead of holding widget references.
     */
    private static final int CONTAINER = IdGenerator.nextId();
    private static final int CONTAINER_FRONT = IdGenerator.nextId();
    private static final int CONTAINER_BACK = IdGenerator.nextId();
    private static final int IMAGE_RUNNING_BOOSTER = IdGenerator.nextId();
    private static final int BOOSTER_SHADE_TOP = IdGenerator.nextId();
    private static final int BOOSTER_SHADE_BOTTOM = IdGenerator.nextId();
    private static final int BOOSTER_SCROLLVIEW = IdGenerator.nextId();
    private static final int BOOSTER_LIST_LAYOUT = IdGenerator.nextId();
    private static final int BOOSTER_ACTIVE_LAYOUT = IdGenerator.nextId();
    private static final int BOOSTER_ACTIVE_CONTAINER = IdGenerator.nextId();

    /**
     * Example: front height 600, title bottom 200, padding 12 and strip height 40 give listHeight
     * 388, expandedListHeight 348, collapsedListY 200 and expandedListY 240.
     */
    private int listHeight;
    private int expandedListHeight;
    private float collapsedListY;
    private float expandedListY;
    /**
     * Set in createView to 6% of the background width; it insets the scroll view and widens the
     * running-booster strip in onStringProperty.
     */
    private double padding;

    private BoosterCard.BoosterType boosterType;

    /**
     * Any id other than the two shop view types leaves boosterType null.
     */
    public BoosterCardView(int boosterTypeId)
    {
        if (boosterTypeId == CoinShopComponent.ShopViewTypes.BOOSTER_TIME)
        {
            boosterType = BoosterCard.BoosterType.Time;
        }
        else if (boosterTypeId == CoinShopComponent.ShopViewTypes.BOOSTER_XP)
        {
            boosterType = BoosterCard.BoosterType.Xp;
        }
    }

    @Override
    public Widget createView(Object controller, ControllerFacade globalController, StateBase globalState, AnimationSink animationSink, WidgetRect textRect)
    {
        WidgetFactory f = getWidgetFactory();
        ContainerWidget container = f.createRootContainer(controller);
        container.setId(CONTAINER);

        ContainerWidget front = f.createContainer(container.getWidth(), container.getHeight());
        container.addChild(front);
        front.setId(CONTAINER_FRONT);

        ContainerWidget back = f.createContainer(container.getWidth(), container.getHeight());
        container.addChild(back);
        back.setVisible(false);
        back.setId(CONTAINER_BACK);

        // Only Time picks the time icon; Xp or a null type gets the xp icon.
        String iconName = (boosterType == BoosterCard.BoosterType.Time) ? "timebooster_icon" : "xpbooster_icon";

        // info card
        double baseRadius = container.getWidth() * 0.01;

        // icon
        IImageViewWidget boosterIcon = getWidgetFactory().createImage(iconName);
        double iconWidth = container.getWidth() * 0.3;
        // Keeps the image's aspect ratio; for example, a 500 wide container gives a 150 wide icon,
        // and a 200x100 image then makes it 75 high.
        double ratio = boosterIcon.getHeight() / boosterIcon.getWidth();
        double iconHeight = iconWidth * ratio;
        boosterIcon.setScaleMode(2);
        boosterIcon.setSize(iconWidth, iconHeight);
        boosterIcon.alignTo(container.getWidth()/2, baseRadius, 19);

        // background
        IImageViewWidget background = getWidgetFactory().createImage("text_background_box_transparent_light");
        background.setAlpha(0.1f);
        front.addChild(background);
        // Local value, 3% of the container width, separate from the padding field.
        double padding = container.getWidth() * 0.03;
        background.setScaleMode(2);
        // The height runs from the icon's vertical centre down to padding above the container
        // bottom, because the background is aligned on the icon centre in the next steps.
        background.setSize(container.getWidth() - padding * 2, (container.getHeight() - padding) - boosterIcon.getHeight()/2.0 - boosterIcon.getY());
        background.alignTo(boosterIcon.getCenterX(), boosterIcon.getCenterY(), 19);
        background.setZIndex(0);

        front.addChild(boosterIcon);

        // label: percentage
        TextTags percentageLabel = getWidgetFactory().createLabel();
        front.addChild(percentageLabel);
        percentageLabel.setId(BoosterCard.LABEL_PERCENTAGE);
        // The percentage label is as wide as the icon and 48% of its height, placed against the
        // icon's bottom edge.
        percentageLabel.setSize(boosterIcon.getWidth(), boosterIcon.getHeight() * 0.48);
        percentageLabel.alignTo(boosterIcon.getCenterX(), boosterIcon.getBottom(), 51);
        percentageLabel.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        percentageLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        CellStyles.applyTextStyle(percentageLabel, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        percentageLabel.setMaxLines(1);
        percentageLabel.enableAutoShrink();
        percentageLabel.setShadow(0x50000000, -1f, -1f, 4f);

        // button: info
        ButtonApi infoButton = f.createButton();
        front.addChild(infoButton);
        infoButton.setId(BoosterCard.BUTTON_INFO);
        infoButton.setImages("icon_questionmark", "icon_questionmark", "icon_questionmark");
        double infoIconSzie = boosterIcon.getHeight() * 0.5;
        // Keeps the button's own aspect ratio at half the icon height; odisp insets it from the
        // background's top-right corner by 20% of that size.
        double temp = infoButton.getHeight() / infoButton.getWidth() * infoIconSzie;
        double odisp = infoIconSzie * 0.2;
        infoButton.setSize(infoIconSzie, temp);
        infoButton.alignTo(background.getRight() - odisp, background.getY() + odisp, 18);

        // label: title
        TextTags titleLabel = getWidgetFactory().createLabel();
        titleLabel.setId(BoosterCard.LABEL_TITLE);
        front.addChild(titleLabel);
        titleLabel.setSize(background.getWidth() - this.padding*2, background.getHeight() * 0.15);
        titleLabel.alignTo(boosterIcon.getCenterX(), boosterIcon.getBottom(), 19);
        CellStyles.applyTextStyle(titleLabel, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
        titleLabel.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        titleLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        titleLabel.setMaxLines(1);
        titleLabel.enableAutoShrink();

        // active booster
        double activeBoosterPadding = background.getWidth() * 0.06;
        // Stored in the field here so buildBoosterList and onStringProperty can use this value.
        this.padding = activeBoosterPadding;

        // booster background
        IImageViewWidget bgRunningBooster = f.createImage("booster_bg_dark_small");
        bgRunningBooster.setId(IMAGE_RUNNING_BOOSTER);
        bgRunningBooster.setScaleMode(2);

        double usedHeight = CellStyles.getLineHeight(11);
        // The strip is as wide as the background and 70% of the line height that CellStyles gives
        // for 11.
        bgRunningBooster.setSize(background.getWidth(), usedHeight * 0.7);
        ContainerWidget containerActive = f.createContainer(background.getWidth(), bgRunningBooster.getHeight());
        front.addChild(containerActive);
        containerActive.addChild(bgRunningBooster);
        containerActive.setId(BOOSTER_ACTIVE_CONTAINER);
        // Stays hidden until property_booster_active arrives as true; it overlaps the title's
        // bottom edge by 15% of its own height.
        containerActive.setVisible(false);
        containerActive.alignTo(front.getCenterX(), titleLabel.getBottom() - bgRunningBooster.getHeight() * 0.15, 19);

        // layout
        AnchoredWidget activeLayout = f.createLayout(Orientation.HORIZONTAL);
        containerActive.addChild(activeLayout);
        activeLayout.setSpacing(activeBoosterPadding/2.0);
        activeLayout.setId(BOOSTER_ACTIVE_LAYOUT);
        activeLayout.setSize(background.getWidth() - activeBoosterPadding, bgRunningBooster.getHeight());
        activeLayout.setAlignment(AnchoredWidget.AnchorPoint.CENTER);

        // subtitle
        TextTags activeDescription = f.createLabel();
        activeLayout.addChild(activeDescription);
        activeDescription.setId(BoosterCard.LABEL_ACTIVE_DESCRIPTION);
        activeDescription.setHeight(activeLayout.getHeight());
        activeDescription.setWidth(activeLayout.getWidth() * 0.3);
        activeDescription.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        CellStyles.applyTextStyle(activeDescription, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        activeDescription.setMaxLines(1);
        activeDescription.enableAutoShrink();

        // timestamp
        TextTags activeTime = f.createLabel();
        activeLayout.addChild(activeTime);
        activeTime.setId(BoosterCard.LABEL_ACTIVE_TIME);
        activeTime.setHeight(activeLayout.getHeight() * 0.6);
        activeTime.setWidth(activeLayout.getWidth() * 0.7);
        activeTime.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        CellStyles.applyTextStyle(activeTime, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD, CellStyles.TextColor.BOOSTER_ORANGE);
        activeTime.setMaxLines(1);
        activeTime.enableAutoShrink();

        // Wrapping content before layoutChildren lets the layout fit the two labels;
        // onStringProperty repeats this after remeasuring them.
        activeLayout.setWrapContent(true);
        activeLayout.layoutChildren();

        // heights
        this.listHeight = (int)(front.getHeight() - titleLabel.getBottom() - this.padding);
        this.expandedListHeight = (int)(this.listHeight - bgRunningBooster.getHeight());
        this.collapsedListY = (float)titleLabel.getBottom();
        this.expandedListY = (float)(titleLabel.getBottom() + bgRunningBooster.getHeight());

        // The background image is passed as the parameter named bgRunningBooster, so the list's x
        // position and width come from the background.
        buildBoosterList(f, front, background);

        // label: Available soon
        TextWidget unavailableLabel = f.createTextWidget();
        front.addChild(unavailableLabel);
        CellStyles.applyTextStyle(unavailableLabel, CellStyles.FontSize.NORMAL);
        unavailableLabel.setId(BoosterCard.LABEL_UNAVAILABLE);
        unavailableLabel.setHeight(CellStyles.getLineHeight());
        unavailableLabel.setWidth(background.getWidth() * 0.9);
        // Centred on the background, the same anchor code used for the running-booster strip in
        // onStringProperty.
        unavailableLabel.alignTo(background.getCenterX(), background.getCenterY(), 35);
        unavailableLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        unavailableLabel.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        // The back face is built last and stays hidden until property_info_visible flips the card.
        buildBackSide(back);

        return container;
    }

    private void buildBoosterList(WidgetFactory f, ContainerWidget container, IImageViewWidget bgRunningBooster)
    {
        ScrollPanelWidget scrollView = f.createScrollView(false);
        container.addChild(scrollView);
        scrollView.setId(BOOSTER_SCROLLVIEW);
        // The x offset is half the padding and the width shrinks by the full padding, so the inset
        // is equal on both sides; the height starts as listHeight at collapsedListY.
        scrollView.setBounds(new WidgetRect(bgRunningBooster.getX() + this.padding/2.0, this.collapsedListY, bgRunningBooster.getWidth() - this.padding, this.listHeight));
        scrollView.addScrollListener(this);

        // vertical layout inside the scroll view holding the booster items
        AnchoredWidget list = f.createLayout(Orientation.VERTICAL);
        scrollView.setContent(list);
        list.setId(BOOSTER_LIST_LAYOUT);
        list.setSize(scrollView.getWidth(), scrollView.getHeight());

        // Binds LIST_BOOSTER_ITEMS to the vertical layout's list host, with rows built by
        // BoosterItemFactory.
        ListWidget possibleBoosterList = f.createList(BoosterCard.LIST_BOOSTER_ITEMS, list.getListHost(), BoosterItemFactory.class);
        container.addChild(possibleBoosterList);
        // Maps each item to an int: the rank for a RankedCoinPack, otherwise the Xp booster type
        // code.
        possibleBoosterList.setValueMapper(new ValueMapper() {
            @Override
            public int map(Object value, int position) {
                if (value instanceof RankedCoinPack)
                {
                    return ((RankedCoinPack) value).getRank();
                }
                return Booster.BoosterType.Xp.getCode();
            }
        });

        // booster item list shading
        IImageViewWidget boosterShadeTop = f.createImage("filter_blending_booster_top");
        container.addChild(boosterShadeTop);
        boosterShadeTop.setId(BOOSTER_SHADE_TOP);
        // The top shade sits 1 unit above the scroll view top, and the bottom shade 1 unit below
        // its bottom, so each overlaps the edge; both start transparent.
        boosterShadeTop.setPosition(scrollView.getX(), scrollView.getY() - 1f);
        boosterShadeTop.setScaleMode(2);
        boosterShadeTop.setWidth(scrollView.getWidth());
        boosterShadeTop.setAlpha(0f);

        IImageViewWidget boosterShadeBottom = f.createImage("filter_blending_booster_bottom");
        container.addChild(boosterShadeBottom);
        boosterShadeBottom.setId(BOOSTER_SHADE_BOTTOM);
        boosterShadeBottom.setPosition(scrollView.getX(), (scrollView.getBottom() - boosterShadeBottom.getHeight()) + 1f);
        boosterShadeBottom.setScaleMode(2);
        boosterShadeBottom.setWidth(scrollView.getWidth());
        boosterShadeBottom.setAlpha(0f);

        // Sets the initial shade alphas from the current content height.
        updateScrollShades(scrollView, scrollView.getContentHeight());
    }

    private void buildBackSide(ContainerWidget back)
    {
        // Repeats the front face's icon and background geometry, so the two faces line up when
        // they swap.
        String iconName = (boosterType == BoosterCard.BoosterType.Time) ? "timebooster_icon" : "xpbooster_icon";

        // info card
        double baseRadius = back.getWidth() * 0.01;

        // icon
        IImageViewWidget boosterIcon = getWidgetFactory().createImage(iconName);
        double iconWidth = back.getWidth() * 0.3;
        double ratio = boosterIcon.getHeight() / boosterIcon.getWidth();
        double iconHeight = iconWidth * ratio;
        boosterIcon.setScaleMode(2);
        boosterIcon.setSize(iconWidth, iconHeight);
        boosterIcon.alignTo(back.getWidth()/2, baseRadius, 19);

        // background
        IImageViewWidget background = getWidgetFactory().createImage("text_background_box_transparent_light");
        back.addChild(background);
        background.setAlpha(0.1f);
        // Local 3% padding; it also sets the gap between title and description.
        double padding = back.getWidth() * 0.03;
        background.setScaleMode(2);
        background.setSize(back.getWidth() - padding * 2, (back.getHeight() - padding) - boosterIcon.getHeight()/2.0 - boosterIcon.getY());
        background.alignTo(boosterIcon.getCenterX(), boosterIcon.getCenterY(), 19);
        background.setZIndex(0);

        back.addChild(boosterIcon);

        // label: percentage
        TextTags percentageLabel = getWidgetFactory().createLabel();
        back.addChild(percentageLabel);
        percentageLabel.setId(BoosterCard.LABEL_PERCENTAGE_BACK);
        percentageLabel.setSize(boosterIcon.getWidth(), boosterIcon.getHeight() * 0.48);
        percentageLabel.alignTo(boosterIcon.getCenterX(), boosterIcon.getBottom(), 51);
        percentageLabel.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        percentageLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        CellStyles.applyTextStyle(percentageLabel, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        percentageLabel.setMaxLines(1);
        percentageLabel.enableAutoShrink();
        percentageLabel.setShadow(0x50000000, -1f, -1f, 4f);

        // label: title
        TextTags titleLabel = getWidgetFactory().createLabel();
        titleLabel.setId(BoosterCard.LABEL_TITLE_BACK);
        back.addChild(titleLabel);
        titleLabel.setSize(background.getWidth(), background.getHeight() * 0.15);
        titleLabel.alignTo(boosterIcon.getCenterX(), boosterIcon.getBottom(), 19);
        CellStyles.applyTextStyle(titleLabel, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
        titleLabel.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        titleLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        titleLabel.setMaxLines(1);
        titleLabel.enableAutoShrink();

        // label: description
        TextTags description = getWidgetFactory().createLabel();
        back.addChild(description);
        CellStyles.applyTextStyle(description, CellStyles.FontSize.NORMAL);
        description.setId(BoosterCard.LABEL_DESCRIPTION);
        description.setHeight(background.getHeight() * 0.25);
        description.setWidth(background.getWidth() * 0.85);
        // Starts the description one padding below the title, centred on the background.
        description.alignTo(background.getCenterX(), titleLabel.getBottom() + padding, 19);
        description.enableAutoShrink();
        description.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

        // button: back
        ButtonApi backButton = getWidgetFactory().createButton();
        back.addChild(backButton);
        backButton.setId(BoosterCard.BUTTON_BACK);
        CellStyles.applyButtonStyle(backButton, 12);
        backButton.setWidth(back.getWidth() * 0.5);
        // The back button is half the card wide, placed just below the description.
        backButton.alignTo(background.getCenterX(), description.getBottom(), 19);
    }

    @Override
    public void onPropertyUpdated(String property, final Object value)
    {
        super.onPropertyUpdated(property, value);

        final Widget root = getRootWidget();
        // No root means no view has been built yet, so updates are dropped.
        if(root == null) return;

        if("property_booster_visible".equals(property) && value instanceof Boolean)
        {
            // visibility change
            ExecutorHelper.executeOnPrimary(new Runnable()
            {
                @Override
                public void run()
                {
                    Widget boosterItemList = root.findWidgetById(BoosterCard.LIST_BOOSTER_ITEMS);
                    if(boosterItemList != null)
                    {
                        boosterItemList.setVisible(((Boolean)value).booleanValue());
                    }
                }
            });
        }
        else if("property_info_visible".equals(property) && value instanceof Boolean)
        {
            ExecutorHelper.executeOnPrimary(new Runnable()
            {
                @Override
                public void run()
                {
                    final boolean showBack = ((Boolean)value).booleanValue();
                    final ContainerWidget back = (ContainerWidget)root.findWidgetById(CONTAINER_BACK);
                    final ContainerWidget front = (ContainerWidget)root.findWidgetById(CONTAINER_FRONT);

                    // With showBack true, the front is showView: it scales horizontally from 1 to
                    // 0.01 with duration 0.15 and is then hidden. The back is then shown and
                    // scaled from 0.01 to 1. With false, the roles are swapped.
                    final ContainerWidget showView = (showBack) ? front : back;
                    final ContainerWidget hideView = (!showBack) ? front : back;
                    showView.setVisible(true);
                    showView.animateScaleX(0.15f, 1f, 0.01f, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showView.setVisible(false);
                            hideView.setVisible(true);
                            hideView.animateScaleX(0.15f, 0.01f, 1f, new Runnable()
                            {
                                // Nothing runs when the second half of the flip ends.
                                public void run() {}
                            });
                        }
                    });
                }
            });
        }
        else if("property_booster_active".equals(property) && value instanceof Boolean)
        {
            ExecutorHelper.executeOnPrimary(new Runnable()
            {
                @Override
                public void run() {

                    Widget activeContainer = root.findWidgetById(BOOSTER_ACTIVE_CONTAINER);

                    Widget boosterScrollView = root.findWidgetById(BOOSTER_SCROLLVIEW);
                    Widget boosterShadeTop = root.findWidgetById(BOOSTER_SHADE_TOP);
                    Widget boosterItemList = root.findWidgetById(BOOSTER_LIST_LAYOUT);

                    boolean isActive = ((Boolean)value).booleanValue();

                    // The strip appears only while a booster is active, and the list slides below
                    // it.
                    activeContainer.setVisible(isActive);

                    double targetY = (isActive) ? expandedListY : collapsedListY;
                    // Moves the top shade to stay 1 unit above the list's new top, keeping its own
                    // height.
                    boosterShadeTop.animateY(ANIM_DURATION, (float)targetY - 1f, (int)(boosterShadeTop.getHeight()));

                    int targetH = (isActive) ? expandedListHeight : listHeight;
                    // Moves the scroll view to the Y position for that state with the matching
                    // height, for example 240 and 348 when active in the class example.
                    boosterScrollView.animateY(ANIM_DURATION, (float)targetY, targetH);

                    // The bottom shade is forced fully visible only when activating and the list
                    // layout is taller than the expanded height.
                    boolean showScrollShading = expandedListHeight < boosterItemList.getHeight();
                    if(isActive && showScrollShading)
                    {
                        root.findWidgetById(BOOSTER_SHADE_BOTTOM).setAlpha(1.0f);
                    }
                }
            });
        }
        else if("property_booster_active".equals(property))
        {
            ExecutorHelper.executeOnPrimary(new Runnable()
            {
                @Override
                public void run() {
                    ScrollPanelWidget boosterScroll = (ScrollPanelWidget)root.findWidgetById(BOOSTER_SCROLLVIEW);
                    Widget boosterItemList = root.findWidgetById(BOOSTER_LIST_LAYOUT);

                    if(boosterScroll != null && boosterItemList != null)
                    {
                        // reset scroll position
                        boosterScroll.resetScroll();

                        // calculate shading of scroll view
                        updateScrollShades(boosterScroll, boosterItemList.getHeight());
                    }
                }
            });
        }
    }

    @Override
    public void onStringProperty(ControllerFacade controller, int property, String value)
    {
        super.onStringProperty(controller, property, value);

        final Widget root = getRootWidget();
        if(root == null) return;

        // A change to either active-booster label remeasures both labels and refits the strip.
        if(property == BoosterCard.LABEL_ACTIVE_TIME ||	property == BoosterCard.LABEL_ACTIVE_DESCRIPTION)
        {
            Widget labelTime = root.findWidgetById(BoosterCard.LABEL_ACTIVE_DESCRIPTION);
            Widget labelDescription = root.findWidgetById(BoosterCard.LABEL_ACTIVE_TIME);
            final Widget bgRunningBooster = root.findWidgetById(IMAGE_RUNNING_BOOSTER);
            Widget layout = root.findWidgetById(BOOSTER_ACTIVE_LAYOUT);

            ContainerWidget backContainer = (ContainerWidget)root.findWidgetById(CONTAINER);
            ContainerWidget frontContainer = (ContainerWidget)root.findWidgetById(CONTAINER_FRONT);

            if(labelTime instanceof TextTags &&
                    labelDescription instanceof TextTags &&
                    layout instanceof AnchoredWidget)
            {
                TextTags labelTimeTT = (TextTags)labelTime;
                TextTags labelDescriptionTT = (TextTags)labelDescription;
                AnchoredWidget layoutAW = (AnchoredWidget)layout;

                // Each label is measured with the widget factory and then set to its text width,
                // so the wrapping layout can size itself to the text.
                double timeWidth = labelTimeTT.measure(getWidgetFactory()).width;
                double descriptionWidth = labelDescriptionTT.measure(getWidgetFactory()).width;

                labelTimeTT.setWidth(timeWidth);
                labelDescriptionTT.setWidth(descriptionWidth);

                // Refits only when the root container and the front container have equal widths
                // and the front is visible.
                boolean cardFlipped = (frontContainer.getWidth() == backContainer.getWidth() && frontContainer.isVisible());
                if(cardFlipped)
                {
                    // resize layout by setting a new width
                    layoutAW.setWrapContent(true);
                    layoutAW.layoutChildren();
                    // Widens the strip by padding on each side of the refitted layout, keeps the
                    // layout's height, and recentres the strip on it.
                    bgRunningBooster.setSize(layoutAW.getWidth() + this.padding * 2.0, layoutAW.getHeight());
                    bgRunningBooster.alignTo(layoutAW.getCenterX(), layoutAW.getCenterY(), 35);
                }
            }
        }
    }

    @Override
    public void onScrolled(ScrollPanelWidget widget, double scrolledX, double scrolledY) {
        LogFacade.info("BoosterScroll");
        // The content height is passed as maxScroll, the same as in the initial call from
        // buildBoosterList.
        updateScrollShades(widget, widget.getContentHeight());
    }

    /**
     * Nothing happens when a scroll ends; the shades are already updated on every scroll step.
     */
    @Override
    public void onScrollEnd(ScrollPanelWidget widget, ScrollListener.ScrollState state) {

    }

    /**
     * Example: content 800 in a 400 high view gives a range of 400. At offset 100 the ratio is
     * 0.25, so the top alpha is 0.5 and the bottom is 1.5, clamped to 1. At offset 300 the top is
     * 1 and the bottom 0.5. Content no taller than the view hides both shades.
     */
    private void updateScrollShades(ScrollPanelWidget scrollView, double maxScroll)
    {
        final Widget root = getRootWidget();
        if(root != null)
        {
            Widget topShading = root.findWidgetById(BOOSTER_SHADE_TOP);
            Widget bottomShading = root.findWidgetById(BOOSTER_SHADE_BOTTOM);
            if(topShading != null && bottomShading != null)
            {
                // scrollable range and current scroll position on the scroll view
                double scrollWidth = maxScroll - scrollView.getHeight();

                float scrollRatio;
                if(scrollWidth <= 0) scrollRatio = 0;
                else scrollRatio = (float)(scrollView.getScrollOffset() / scrollWidth);

                topShading.setAlpha(MathUtils.clampFloat(scrollRatio * 2f, 0f, 1f));

                float bottomBalpha;
                if(scrollWidth <= 0) bottomBalpha = 0;
                else bottomBalpha = (1f - scrollRatio) * 2f;

                bottomShading.setAlpha(MathUtils.clampFloat(bottomBalpha, 0f, 1f));
            }

            // force update
            root.invalidate();
        }
    }
}
