/*
 * Builds and maintains the races leaderboard screen, a scrollable vertical column of header,
 * limits, restrictions, ranks, game thumbnails and an upcoming/completed tab pair, each list
 * backed by a ListWidget. createView reads the race type option and calls layoutTab, which sets
 * the padding and width fields that the create* helpers then read, so those helpers only work
 * after layoutTab has set them. Widgets get fixed ids so that later callbacks can find them again
 * through WidgetUtils.getChild. onBooleanProperty, handleTextInput and onPropertyUpdated react to
 * controller updates by resizing or toggling those widgets. Most of them end in refreshLayout,
 * which re-measures the main column and refreshes the scroll panel.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class LeaderboardRacesWidget extends ViewBuilderHelper {

    private static final boolean SHOW_BOUNDS = false;

    /**
     * Each id is taken from IdGenerator once, when the class is initialised. The property handlers
     * below find widgets only by these ids or by the LeaderboardRacePanel and ComponentKeys ids,
     * so a widget they must reach needs one of them.
     */
    private static final int CONTAINER_SCROLLVIEW = IdGenerator.nextId();
    private static final int CONTAINER_MAIN_LAYOUT = IdGenerator.nextId();
    private static final int CONTAINER_LIMITS = IdGenerator.nextId();
    private static final int CONTAINER_LIMITS_LAYOUT = IdGenerator.nextId();
    private static final int CONTAINER_TITLE_LAYOUT = IdGenerator.nextId();
    private static final int CONTAINER_DESC_LAYOUT = IdGenerator.nextId();
    private static final int CONTAINER_GAME_THUMBS = IdGenerator.nextId();
    private static final int CONTAINER_UPCOMING_COMPLETED_TABS = IdGenerator.nextId();
    private static final int CONTAINER_HEADER = IdGenerator.nextId();

    private static final int VERTICAL_SEPARATOR = IdGenerator.nextId();
    private static final int CONTAINER_TIMER = IdGenerator.nextId();

    private static final int LIST_LAYOUT_COMPLETED = IdGenerator.nextId();
    private static final int LIST_LAYOUT_UPCOMING = IdGenerator.nextId();
    private static final int ICON_TITLE = IdGenerator.nextId();

    private static final int CONTAINER_COMPLETED = IdGenerator.nextId();
    private static final int CONTAINER_UPCOMING = IdGenerator.nextId();

    /**
     * The two paddings and contentWidth are set in layoutTab and read by every create* helper.
     * descHeight and descWidth are set in createHeader and read again by onBooleanProperty and by
     * the "property_no_race" handler.
     */
    private double verticalPadding;
    private double horizontalPadding;
    private double contentWidth;
    private double descHeight;
    private double descWidth;
    private Race.RaceType raceType;

    @Override
    public Widget createView(Object model, ControllerFacade controller, StateBase owner, AnimationSink animationSink, WidgetRect size) {
        ContainerWidget root = getWidgetFactory().createRootContainer(model);

        // The field keeps the type laid out here, so that onPropertyUpdated does not lay it out
        // again.
        raceType = (Race.RaceType) controller.getOption("propertyRaceType");
        layoutTab(root, raceType);

        return root;
    }

    /**
     * Builds the whole screen under root. The order matters: the paddings and contentWidth must be
     * set before the helpers that size their panels from them are called. Each panel is appended
     * to mainLayout in call order, so that order is the order on screen.
     */
    private void layoutTab(final BaseWidget root, final Race.RaceType raceType) {

        final WidgetFactory f = getWidgetFactory();
        double width = root.getWidth();
        double height = root.getHeight();

        RaceUtils.layoutRaceBackground(f, root, raceType);

        ScrollPanelWidget scrollView = f.createScrollPanel(false);
        root.addChild(scrollView);
        scrollView.setId(CONTAINER_SCROLLVIEW);
        scrollView.setSize(width, height);
        scrollView.setFactory(f);

        // Both paddings are 2.5% of the style base size. With a base size of 1000 each is 25, and
        // a 600-wide scroll panel gives a contentWidth of 600 - 2 * 25 = 550.
        verticalPadding = CellStyles.getBaseSize() * 0.025;
        horizontalPadding = CellStyles.getBaseSize() * 0.025;

        contentWidth = scrollView.getWidth() - 2 * horizontalPadding;

        final AnchoredWidget mainLayout = f.createLayout(Orientation.VERTICAL);
        scrollView.setContent(mainLayout);
        mainLayout.setId(CONTAINER_MAIN_LAYOUT);
        mainLayout.setWidth(scrollView.getWidth());
        mainLayout.setSpacing(0.3 * verticalPadding);
        mainLayout.setAnchor(AnchoredWidget.AnchorPoint.CENTER);
        mainLayout.setPadding(0, verticalPadding);

        // header - title with logo, description + rule and timer
        createHeader(mainLayout, raceType);

        // limits - minimum bet and spin limit panel
        BaseWidget limitsPanel = createLimits(mainLayout);

        // restrictions
        final ContainerWidget restrictionsPanel = f.createContainer(width, 1);
        // The restrictions panel is only a placeholder of height 1 with a known ComponentKeys id,
        // so other code can find it by that id.
        mainLayout.addChild(restrictionsPanel);
        restrictionsPanel.setId(LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS);

        // ranks
        BaseWidget ranksPanel = createRanksButton(f, mainLayout);

        // game thumbs
        BaseWidget gameThumbs = createGameThumbs(f, mainLayout);

        // tabs and lists
        BaseWidget listsPanel = createTabs(f, mainLayout, root);

        // Only the tab lists start visible. Limits, restrictions, ranks and thumbnails stay hidden
        // until the matching onPropertyUpdated cases switch them.
        limitsPanel.setVisible(false);
        restrictionsPanel.setVisible(false);
        ranksPanel.setVisible(false);
        gameThumbs.setVisible(false);
        listsPanel.setVisible(true);

        // mainLayout is re-measured after the panels have been hidden, so its size reflects only
        // the visible children before refreshLayout resets the scroll.
        mainLayout.updateSize(true);

        refreshLayout();
    }

    /**
     * Adds an empty ranks container of contentWidth by 30% of the base size, inset by
     * horizontalPadding. It carries the RACES_RANKS key so that "property_show_restrictions" can
     * switch it.
     */
    private BaseWidget createRanksButton(WidgetFactory f, AnchoredWidget mainLayout) {
        final ContainerWidget ranksPanel = f.createContainer(contentWidth, 0.3 * CellStyles.getBaseSize());
        mainLayout.addChild(ranksPanel);
        ranksPanel.setId(LobbyNavigator.ComponentKeys.RACES_RANKS);
        ranksPanel.setX(horizontalPadding);
        return ranksPanel;
    }

    /**
     * Despite its name, setContainerVisible does not change visibility here. It re-measures the
     * main layout without re-laying it out, then resets and refreshes the scroll panel so that its
     * scrollable extent follows the new content height.
     */
    private void refreshLayout() {
        setContainerVisible(CONTAINER_MAIN_LAYOUT, false);

        // If the scroll panel is not found, for example before layoutTab has run, the main layout
        // is still re-measured but the scroll is left untouched.
        ScrollPanelWidget scrollPanel = (ScrollPanelWidget) WidgetUtils.getChild(getRootWidget(), CONTAINER_SCROLLVIEW);
        if (scrollPanel != null) {
            scrollPanel.resetScroll();
            updateScrollView(scrollPanel);
        }
    }

    private void updateScrollView(ScrollPanelWidget scrollPanel) {
        scrollPanel.refresh();
    }

    /**
     * Adds a full-width panel, 25% of the base size tall, holding a one-line rich label at the top
     * left and a thumbnails container with the GAME_THUMBS_HORIZONTAL key. The label and the
     * thumbnails container are filled elsewhere through their ids.
     */
    private BaseWidget createGameThumbs(WidgetFactory f, AnchoredWidget mainLayout) {
        ContainerWidget panel = f.createContainer(mainLayout.getWidth(), 0.25 * CellStyles.getBaseSize());
        mainLayout.addChild(panel);
        panel.setId(CONTAINER_GAME_THUMBS);

        TextTags label;
        ContainerWidget thumbsPanel;

        label = getWidgetFactory().createRichLabel();
        panel.addChild(label);
        label.setId(LeaderboardRacePanel.LABEL_GAME_THUMBS);
        label.setFont(CellStyles.getFont(CellStyles.FontWeight.NORMAL),  CellStyles.getFontSize(CellStyles.FontSize.LARGE));
        label.setTextColor(CellStyles.getColor(CellStyles.TextRole.TEXT));
        label.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        label.setHeight(label.getTextHeight());
        label.setShadow(-300871407, 1, 1, 4);
        label.setPosition(horizontalPadding, verticalPadding);
        // The label's left inset is mirrored on the right, so with a 600-wide layout and x = 25
        // the label is 550 wide.
        label.setWidth(mainLayout.getWidth() - label.getX() * 2);
        label.setMaxLines(1);

        // The thumbnails area is 55% of the panel height and narrower by both paddings. It is
        // anchored at the panel's horizontal centre, one verticalPadding above the panel bottom.
        thumbsPanel = f.createContainer(panel.getWidth() - 2 * horizontalPadding, panel.getHeight() * 0.55);

        panel.addChild(thumbsPanel);
        thumbsPanel.setAnchoredPosition(panel.getCenterX(), panel.getBottom() - verticalPadding, 51);
        thumbsPanel.setId(LobbyNavigator.ComponentKeys.GAME_THUMBS_HORIZONTAL);

        return panel;
    }

    /**
     * Builds two side-by-side tab images with a button laid over each, then the upcoming and
     * completed panels that the buttons switch between. It returns only the tab strip, so the
     * caller's visibility setting affects the strip and not the two panels.
     */
    private BaseWidget createTabs(WidgetFactory f, final AnchoredWidget mainLayout, final BaseWidget root) {
        // tabs header with images and labels
        double tabHeight = CellStyles.getBaseSize() * 0.08;
        final ContainerWidget tabsPanel = f.createContainer(contentWidth, tabHeight);
        mainLayout.addChild(tabsPanel);
        tabsPanel.setId(CONTAINER_UPCOMING_COMPLETED_TABS);
        tabsPanel.setX(horizontalPadding);

        // Each tab takes half of the content width. With contentWidth 550 and a base size of 1000,
        // each tab is 275 wide and 80 tall.
        double tabWidth = contentWidth * 0.5;
        final IImageViewWidget leftImage = f.createImage("buttontab_left_active");
        tabsPanel.addChild(leftImage);
        leftImage.setSize(tabWidth, tabHeight);
        leftImage.setScaleType(2);

        final ButtonApi upcomingButton = f.createButton();
        tabsPanel.addChild(upcomingButton);
        upcomingButton.setButtonStyle(3);
        upcomingButton.setText(getLocalizer().getString("loc_leaderboard_upcoming").toUpperCase());
        upcomingButton.setMaxLines(3);
        upcomingButton.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        // The button copies the image's bounds, so the text sits over the tab graphic and the
        // whole image area responds to clicks.
        upcomingButton.setBounds(leftImage.getBounds());
        upcomingButton.setFont(CellStyles.getFont(CellStyles.FontWeight.BOLD), CellStyles.getFontSize(CellStyles.FontSize.NORMAL));

        final IImageViewWidget rightImage = f.createImage("buttontab_right_inactive");
        tabsPanel.addChild(rightImage);
        rightImage.setSize(tabWidth, tabHeight);
        rightImage.alignRightOf(leftImage, 0, true);
        rightImage.setScaleType(2);

        final ButtonApi completedButton = f.createButton();
        tabsPanel.addChild(completedButton);
        completedButton.setButtonStyle(3);
        completedButton.setText(getLocalizer().getString("loc_leaderboard_completed").toUpperCase());
        completedButton.setMaxLines(3);
        completedButton.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        completedButton.setBounds(rightImage.getBounds());
        completedButton.setFont(CellStyles.getFont(CellStyles.FontWeight.BOLD), CellStyles.getFontSize(CellStyles.FontSize.NORMAL));

        // upcoming races tab
        final AnchoredWidget upcomingPanel = f.createLayout(Orientation.VERTICAL);
        mainLayout.addChild(upcomingPanel);
        upcomingPanel.setId(CONTAINER_UPCOMING);
        // The height of 100 is only a starting value before the layout is measured.
        upcomingPanel.setSize(contentWidth, 100);
        upcomingPanel.setX(horizontalPadding);
        upcomingPanel.setVisible(true);

        TextWidget noUpcomingLabel = f.createLabel();
        upcomingPanel.addChild(noUpcomingLabel);
        noUpcomingLabel.setX(horizontalPadding);
        noUpcomingLabel.setWidth(mainLayout.getWidth());
        noUpcomingLabel.setId(LeaderboardRacePanel.LABEL_NO_UPCOMING_RACES);
        noUpcomingLabel.setMaxLines(3);
        noUpcomingLabel.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        noUpcomingLabel.setHeight(0.15 * CellStyles.getBaseSize());
        noUpcomingLabel.setBackgroundColor(0x60000000);
        CellStyles.applyStyle(noUpcomingLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);

        final AnchoredWidget listUpcomingLayout = f.createLayout(Orientation.VERTICAL);
        upcomingPanel.addChild(listUpcomingLayout);
        listUpcomingLayout.setSize(contentWidth, 100);
        listUpcomingLayout.setSpacing(CellStyles.getListSpacing());
        listUpcomingLayout.setId(LIST_LAYOUT_UPCOMING);

        // The list is created with LIST_UPCOMING and the host of listUpcomingLayout, with
        // RaceLeaderboardRowWidget as its row class. The ListWidget itself is added to root and
        // not to the panel.
        final ListWidget listUpcomingWidget = f.createList(LeaderboardRacePanel.LIST_UPCOMING, listUpcomingLayout.getListHost(), RaceLeaderboardRowWidget.class);
        root.addChild(listUpcomingWidget);
        listUpcomingWidget.setVisible(true);

        // completed races tab
        final AnchoredWidget completedPanel = f.createLayout(Orientation.VERTICAL);
        mainLayout.addChild(completedPanel);
        completedPanel.setId(CONTAINER_COMPLETED);
        completedPanel.setSize(contentWidth, 100);
        completedPanel.setX(horizontalPadding);
        // The completed panel starts hidden, which matches the upcoming tab showing its active
        // image.
        completedPanel.setVisible(false);

        final AnchoredWidget listCompletedLayout = f.createLayout(Orientation.VERTICAL);
        completedPanel.addChild(listCompletedLayout);
        listCompletedLayout.setWidth(contentWidth);
        listCompletedLayout.setSpacing(CellStyles.getListSpacing());
        listCompletedLayout.setVisible(true);
        listCompletedLayout.setId(LIST_LAYOUT_COMPLETED);

        final ListWidget listCompletedWidget = f.createList(LeaderboardRacePanel.LIST_COMPLETED, listCompletedLayout.getListHost(), RaceLeaderboardRowWidget.class);
        root.addChild(listCompletedWidget);
        listCompletedWidget.setVisible(true);

        TextWidget noCompletedLabel = f.createLabel();
        completedPanel.addChild(noCompletedLabel);
        noCompletedLabel.setX(horizontalPadding);
        noCompletedLabel.setWidth(mainLayout.getWidth());
        noCompletedLabel.setId(LeaderboardRacePanel.LABEL_NO_COMPLETED_RACES);
        noCompletedLabel.setMaxLines(3);
        noCompletedLabel.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        noCompletedLabel.setHeight(0.15 * CellStyles.getBaseSize());
        noCompletedLabel.setBackgroundColor(0x60000000);
        CellStyles.applyStyle(noCompletedLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
        noCompletedLabel.setVisible(true);

        // add behavior to tabs
        upcomingButton.setOnClick(new Runnable() {
            @Override
            public void run() {
                upcomingPanel.setVisible(true);
                completedPanel.setVisible(false);
                leftImage.loadImage("buttontab_left_active", leftImage.getScaleType());
                rightImage.loadImage("buttontab_right_inactive", rightImage.getScaleType());
                refreshLayout();
            }
        });

        completedButton.setOnClick(new Runnable() {
            @Override
            public void run() {
                upcomingPanel.setVisible(false);
                completedPanel.setVisible(true);
                leftImage.loadImage("buttontab_left_inactive", leftImage.getScaleType());
                rightImage.loadImage("buttontab_right_active", rightImage.getScaleType());
                refreshLayout();
            }
        });

        return tabsPanel;
    }

    /**
     * Builds the timer box: a background image with two centred labels, a description and the time
     * left. The panel height is derived from the label text heights, and the image and label
     * positions are set only after that height is known.
     */
    private BaseWidget createTimer(BaseWidget container, double width) {
        WidgetFactory f = getWidgetFactory();

        ContainerWidget panel = f.createContainer(width, 1);
        panel.setId(CONTAINER_TIMER);
        container.addChild(panel);

        IImageViewWidget image = f.createImage("races_timer_bg");
        panel.addChild(image);
        image.setScaleType(2);

        String fontType = CellStyles.getFont(CellStyles.FontWeight.BOLD);
        float fontSize = CellStyles.getFontSize(CellStyles.FontSize.NORMAL);

        TextWidget label = f.createLabel();
        panel.addChild(label);
        label.setId(LeaderboardRacePanel.LABEL_TIMER_DESC);
        label.setFont(fontType, fontSize);
        label.setTextColor(CellStyles.getColor(CellStyles.TextRole.TEXT));
        // The labels take 95% of the panel width, so a 200-wide timer gets 190-wide labels.
        // timeLabel copies that width.
        label.setSize(panel.getWidth() * 0.95, label.getTextHeight());
        label.setMaxLines(3);
        label.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        TextWidget timeLabel = f.createLabel();
        panel.addChild(timeLabel);
        timeLabel.setId(LeaderboardRacePanel.LABEL_TIME_LEFT);
        timeLabel.setFont(fontType, fontSize);
        timeLabel.setTextColor(-14027923);
        timeLabel.setSize(label.getWidth(), timeLabel.getTextHeight());
        timeLabel.setMaxLines(3);
        timeLabel.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        // Each line is given 30% extra room. With two labels of text height 20, the panel is 20 *
        // 1.3 + 20 * 1.3 = 52 tall.
        panel.setHeight(label.getHeight() * 1.3 + timeLabel.getHeight() * 1.3);

        image.setSize(panel.getWidth(), panel.getHeight());
        // The description is centred at 30% of the height and the time at 70%. In the 52-tall
        // example those are y = 15.6 and y = 36.4.
        label.setAnchoredPosition(panel.getCenterX(), panel.getHeight() * 0.3, 35);
        timeLabel.setAnchoredPosition(panel.getCenterX(), panel.getHeight() * 0.7, 35);

        return panel;
    }

    /**
     * Lays out the header in three columns: the timer on the left, the rules button on the right
     * and, between them, a vertical title panel holding an icon-and-title row above a description.
     * The header height is the taller of the side widgets and the title panel, plus the top
     * padding.
     */
    private ContainerWidget createHeader(AnchoredWidget mainLayout, Race.RaceType raceType) {
        WidgetFactory f = getWidgetFactory();
        double w, padding;
        ButtonApi button;

        // title and description panel
        final ContainerWidget headerPanel = f.createContainer(mainLayout.getWidth(), 1);
        mainLayout.addChild(headerPanel);
        headerPanel.setId(CONTAINER_HEADER);

        // timer
        w = mainLayout.getWidth();
        padding = horizontalPadding;
        // The timer takes 20% of the main layout width. The rules button copies that width, so
        // both side columns are equally wide.
        BaseWidget timerPanel = createTimer(headerPanel, w * 0.2);
        timerPanel.setPosition(padding, verticalPadding);

        // right button
        button = f.createButton();
        headerPanel.addChild(button);
        button.setId(LeaderboardRacePanel.BUTTON_RULES);
        CellStyles.applyButtonStyle(button, 12);
        button.setWidth(timerPanel.getWidth());
        button.setY(verticalPadding);
        button.alignRight(padding);

        // title panel
        descWidth = button.getX() - timerPanel.getRight() - 2 * padding;
        final AnchoredWidget titlePanel = f.createLayout(Orientation.VERTICAL);
        headerPanel.addChild(titlePanel);
        titlePanel.setId(CONTAINER_DESC_LAYOUT);
        titlePanel.setY(verticalPadding);
        titlePanel.setX(timerPanel.getRight() + padding);
        titlePanel.setWidth(descWidth);
        titlePanel.setAnchor(AnchoredWidget.AnchorPoint.CENTER);
        titlePanel.updateLayout();

        final AnchoredWidget iconTitleLayout = f.createLayout(Orientation.HORIZONTAL);
        titlePanel.addChild(iconTitleLayout);
        iconTitleLayout.setId(CONTAINER_TITLE_LAYOUT);
        iconTitleLayout.setSpacing(0.5 * horizontalPadding);

        IImageViewWidget image = f.createImage(RaceUtils.getDiamondKey(raceType));
        iconTitleLayout.addChild(image);
        image.setId(ICON_TITLE);
        image.setScaleType(2);

        TextTags label = addTitleLabel(iconTitleLayout, CellStyles.FontWeight.BOLD, CellStyles.FontSize.XLARGE, LeaderboardRacePanel.LABEL_TITLE);
        label.setSize(w, label.getTextHeight());

        iconTitleLayout.setHeight(label.getHeight());
        // The icon is scaled to the title height while keeping its aspect ratio. A 64 by 32 image
        // next to a 40-tall title becomes 80 by 40.
        image.setSize(image.getWidth() / image.getHeight() * label.getHeight(), label.getHeight());
        iconTitleLayout.updateLayout();

        TextWidget descLabel = addTextLabel(titlePanel, CellStyles.FontWeight.NORMAL, CellStyles.FontSize.LARGE, LeaderboardRacePanel.LABEL_DESC);
        // The description is given room for about 3.2 lines of text, matching its limit of three
        // lines with some slack.
        descLabel.setSize(titlePanel.getWidth(), descLabel.getTextHeight() * 3.2);

        // adjust vertical size
        titlePanel.updateSize(true);

        // descHeight keeps the taller of the timer and the button. onBooleanProperty reuses it
        // when the description text changes, so the header never shrinks below the side widgets.
        descHeight = Math.max(timerPanel.getHeight(), button.getHeight());
        headerPanel.setHeight(verticalPadding + Math.max(descHeight, titlePanel.getHeight()));
        return headerPanel;
    }

    /**
     * Creates a shadowed, vertically centred rich label of up to three lines, adds it to container
     * under textId and sets its height from its text height.
     */
    private TextTags addTitleLabel(BaseWidget container, CellStyles.FontWeight fw, CellStyles.FontSize fs, int textId) {
        TextTags label = getWidgetFactory().createRichLabel();
        container.addChild(label);
        label.setId(textId);
        label.setFont(CellStyles.getFont(fw), CellStyles.getFontSize(fs));
        label.setTextColor(CellStyles.getColor(CellStyles.TextRole.TEXT));
        label.setMaxLines(3);
        label.setTextAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        label.setHeight(label.getTextHeight());
        label.setShadow(-300871407, 1, 1, 4);
        return label;
    }

    /**
     * Like addTitleLabel, but without the shadow and aligned to the top, so multi-line
     * descriptions grow downward.
     */
    private TextWidget addTextLabel(BaseWidget container, CellStyles.FontWeight fw, CellStyles.FontSize fs, int textId) {
        TextWidget label = getWidgetFactory().createRichLabel();
        container.addChild(label);
        label.setId(textId);
        label.setFont(CellStyles.getFont(fw), CellStyles.getFontSize(fs));
        label.setTextColor(CellStyles.getColor(CellStyles.TextRole.TEXT));
        label.setMaxLines(3);
        label.setTextAlignment(Alignment.ALIGN_TOP);
        label.setHeight(label.getTextHeight());

        return label;
    }

    /**
     * Builds a coloured strip holding a centred horizontal row: minimum-bet label, a 1-wide
     * separator, spin-limit label. The strip height is set from the first label before the row is
     * measured.
     */
    private BaseWidget createLimits(AnchoredWidget mainLayout) {
        WidgetFactory f = getWidgetFactory();

        final ContainerWidget rootPanel = f.createContainer(mainLayout.getWidth(), 1);
        mainLayout.addChild(rootPanel);
        rootPanel.setId(CONTAINER_LIMITS);
        rootPanel.setBackgroundColor(1711801106);

        final AnchoredWidget layout = f.createLayout(Orientation.HORIZONTAL);
        rootPanel.addChild(layout);
        layout.setId(CONTAINER_LIMITS_LAYOUT);
        layout.setAnchor(AnchoredWidget.AnchorPoint.CENTER);
        layout.setSpacing(horizontalPadding);
        layout.setWidth(mainLayout.getWidth());

        TextTags label1 = addTitleLabel(layout, CellStyles.FontWeight.NORMAL, CellStyles.FontSize.LARGE, LeaderboardRacePanel.LABEL_MINIMUM_BET);
        // The strip is 1.5 times the label height. A 30-tall label gives a 45-tall strip.
        rootPanel.setHeight(label1.getHeight() * 1.5);

        ContainerWidget middleImage = f.createContainer(1, label1.getHeight());
        layout.addChild(middleImage);
        middleImage.setId(VERTICAL_SEPARATOR);
        middleImage.setBackgroundColor(0x30ffffff);

        addTitleLabel(layout, CellStyles.FontWeight.NORMAL, CellStyles.FontSize.LARGE, LeaderboardRacePanel.LABEL_LIMIT_SPINS);

        // The row takes the strip's height before updateSize and updateLayout, so the centre
        // anchor places the labels within the full strip.
        layout.setHeight(rootPanel.getHeight());
        layout.updateSize(true);
        layout.updateLayout();

        return rootPanel;
    }

    @Override
    public void onBooleanProperty(ControllerFacade controller, int propertyId, boolean propertyValue) {

        final Widget root = getRootWidget();

        if (propertyId == LeaderboardRacePanel.LABEL_TIME_LEFT) {
            WidgetUtils.setChildFlag(root, CONTAINER_TIMER, propertyValue);
        } else if (propertyId == LeaderboardRacePanel.LABEL_MINIMUM_BET || propertyId == LeaderboardRacePanel.LABEL_LIMIT_SPINS) {
            setContainerVisible(CONTAINER_LIMITS_LAYOUT, true);
        } else if (propertyId == LeaderboardRacePanel.LABEL_DESC) {
            BaseWidget titlePanel = (BaseWidget) WidgetUtils.getChild(root, CONTAINER_DESC_LAYOUT);
            BaseWidget headerPanel = (BaseWidget) WidgetUtils.getChild(root, CONTAINER_HEADER);
            if (titlePanel != null && headerPanel != null) {
                titlePanel.updateSize(true);
                // titlePanel.getY() is the verticalPadding set in createHeader, so this repeats
                // the header height rule from createHeader using the updated title height.
                headerPanel.setHeight(titlePanel.getY() + Math.max(descHeight, titlePanel.getHeight()));
                setContainerVisible(CONTAINER_MAIN_LAYOUT, true);
            }
        }
    }

    /**
     * Finds the widget with this id under the root and re-measures it. It lays out its children
     * only when doLayout is true. Visibility itself is never changed, and a missing id is ignored.
     */
    private void setContainerVisible(int id, boolean doLayout) {
        BaseWidget panel = (BaseWidget) WidgetUtils.getChild(getRootWidget(), id);
        if (panel != null) {
            panel.updateSize(true);
            if (doLayout) {
                panel.updateLayout();
            }
        }
    }

    @Override
    public boolean handleTextInput(ControllerFacade controller, int propertyId, String propertyValue) {
        boolean res = super.handleTextInput(controller, propertyId, propertyValue);

        boolean isLimit = (propertyId == LeaderboardRacePanel.LABEL_MINIMUM_BET || propertyId == LeaderboardRacePanel.LABEL_LIMIT_SPINS);

        if (propertyId == LeaderboardRacePanel.LABEL_TITLE || isLimit) {
            TextTags label = (TextTags) WidgetUtils.getChild(getRootWidget(), propertyId);
            if (label != null) {
                DSize size = label.measureText(getWidgetFactory());
                label.setWidth(size != null ? size.width : label.getWidth());
            }
            // Limit labels live in the limits row and the title lives in the icon-title row, so
            // the row that holds the label is re-laid out.
            setContainerVisible(isLimit ? CONTAINER_LIMITS_LAYOUT : CONTAINER_TITLE_LAYOUT, true);
        }

        return res;
    }

    /**
     * Sets the selected flag on both list layouts and both tab panels, whichever tab is currently
     * showing.
     */
    public void resetLists() {
        WidgetUtils.setChildSelected(getRootWidget(), LIST_LAYOUT_UPCOMING, true);
        WidgetUtils.setChildSelected(getRootWidget(), CONTAINER_UPCOMING, true);
        WidgetUtils.setChildSelected(getRootWidget(), LIST_LAYOUT_COMPLETED, true);
        WidgetUtils.setChildSelected(getRootWidget(), CONTAINER_COMPLETED, true);
    }

    @Override
    public void onPropertyUpdated(String propertyType, final Object value) {
        super.onPropertyUpdated(propertyType, value);

        final Widget root = getRootWidget();
        // If the view has not been created there is nothing to update, and the captured root used
        // in the posted runnables is never null.
        if (root == null) {
            return;
        }

        // This branch and "update layout size" run on the calling thread; the others are posted to
        // the primary thread.
        // The tab of the type createView laid out is not laid out again (its copy would cover the bound views).
        if ("propertyCreateTabDisplay".equals(propertyType) && value instanceof Race.RaceType && value != raceType) {
            if (root instanceof BaseWidget) {
                layoutTab((BaseWidget) root, (Race.RaceType) value);
            }
        } else if ("property_show_limit_separator".equals(propertyType) && value instanceof Boolean) {
            // Shows or hides the separator between the two limit labels, then re-lays out the
            // limits row so the labels close or open the gap.
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    Widget panel = WidgetUtils.getChild(root, VERTICAL_SEPARATOR);
                    if (panel != null) {
                        panel.setVisible(((Boolean) value).booleanValue());
                        setContainerVisible(CONTAINER_LIMITS_LAYOUT, true);
                        refreshLayout();
                    }
                }
            });
        } else if ("property_show_limits".equals(propertyType) && value instanceof Boolean) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    WidgetUtils.setChildFlag(root, CONTAINER_LIMITS, Boolean.TRUE.equals(value));
                    refreshLayout();
                }
            });
        } else if ("property_show_restrictions".equals(propertyType) && value instanceof Boolean) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    // value is a Boolean here, so the two flags are always opposite: restrictions
                    // are shown exactly when ranks are hidden.
                    WidgetUtils.setChildFlag(getRootWidget(), LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS, Boolean.TRUE.equals(value));
                    WidgetUtils.setChildFlag(getRootWidget(), LobbyNavigator.ComponentKeys.RACES_RANKS, Boolean.FALSE.equals(value));
                    refreshLayout();
                }
            });
        } else if ("update layout size".equals(propertyType)) {
            // Runs directly, not posted, resetting the list selection before re-measuring and
            // scrolling back to the top.
            resetLists();
            refreshLayout();
        } else if ("property_update_layout".equals(propertyType) && value instanceof Boolean) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    refreshLayout();
                }
            });
        } else if ("property_show_title_icon".equals(propertyType) && value instanceof Boolean) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    WidgetUtils.setChildFlag(root, ICON_TITLE, Boolean.TRUE.equals(value));
                    setContainerVisible(CONTAINER_TITLE_LAYOUT, true);
                    refreshLayout();
                }
            });
        } else if ("property_hide_games".equals(propertyType) && value instanceof Boolean) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    boolean show = Boolean.FALSE.equals(value);
                    ContainerWidget panel = (ContainerWidget) WidgetUtils.getChild(getRootWidget(), CONTAINER_GAME_THUMBS);
                    AnchoredWidget mainLayout = (AnchoredWidget) WidgetUtils.getChild(getRootWidget(), CONTAINER_MAIN_LAYOUT);
                    // show is true when the games should be visible. The panel and the layout are
                    // touched only when the visibility actually changes, which avoids a needless
                    // relayout and scroll reset.
                    if (panel != null && mainLayout != null && panel.isVisible() != show) {
                        panel.setVisible(show);
                        mainLayout.updateSize(true);
                        refreshLayout();
                    }
                }
            });
        } else if ("property_no_race".equals(propertyType) && value instanceof Boolean) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    TextWidget descLabel = (TextWidget) WidgetUtils.getChild(getRootWidget(), LeaderboardRacePanel.LABEL_DESC);
                    AnchoredWidget layout = (AnchoredWidget) WidgetUtils.getChild(getRootWidget(), CONTAINER_DESC_LAYOUT);
                    if (descLabel != null && layout != null) {
                        boolean noRaces = ((Boolean) value);
                        if (noRaces) {
                            // With no races the description column is widened by 21%, so a
                            // descWidth of 500 becomes 605. Otherwise the width from createHeader
                            // is restored, and the label then follows the column width.
                            layout.setWidth(descWidth + 0.21 * descWidth);
                        } else {
                            layout.setWidth(descWidth);
                        }
                        descLabel.setWidth(layout.getWidth());
                        layout.updateLayout();
                        layout.updateSize(true);
                    }
                }
            });
        }
    }
}
