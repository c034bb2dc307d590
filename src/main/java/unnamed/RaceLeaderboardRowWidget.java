/*
 * Builds and drives an expandable race row. createView lays out a fixed-height header with race
 * type, time and date labels, two separators, a lock icon, an arrow and a row-wide toggle button,
 * plus a hidden container below that holds a restrictions area and a vertical ranks column.
 * bindView fills the header texts and re-chains the date label, second separator and lock icon
 * from left to right. Property updates either switch between restrictions and ranks content or run
 * the expand/collapse animation, which measures the visible content and resizes the background box
 * to match. rowHeight and expandedHeight are instance state shared by these paths, so createView
 * must run first.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.Date;

/**
 * Creates and manages an expandable list row for a race entry.
 */
public class RaceLeaderboardRowWidget extends ItemFactory<Race> {

    private static final boolean SHOW_BOUNDS = false;

    private static final int LABEL_RACE_TYPE = IdGenerator.nextId();
    private static final int LABEL_TIME_INFO = IdGenerator.nextId();
    private static final int LABEL_DATE = IdGenerator.nextId();
    private static final int CONTAINER_MAIN = IdGenerator.nextId();
    private static final int IMAGE_BACKGROUND = IdGenerator.nextId();
    private static final int IMAGE_ARROW = IdGenerator.nextId();
    private static final int SEPARATOR_2 = IdGenerator.nextId();
    private static final int EXPANDED_CONTENT_CONTAINER = IdGenerator.nextId();
    private static final int IMAGE_LOCK = IdGenerator.nextId();
    private static final int CONTAINER_RANKS_INFO = IdGenerator.nextId();

    /**
     * Header height: the floor of 8% of the content height, for example 64 for 800. It is used for
     * layout, as the collapse target and as the base of the measured expanded height.
     */
    private double rowHeight;
    /**
     * Full row height when expanded. It starts as the whole content height for sizing the hidden
     * container, and measureExpandedHeight replaces it on every animation.
     */
    private double expandedHeight;

    @Override
    public Widget createView(DSize cellSize, int rootWidth) {
        WidgetFactory factory = getWidgetFactory();

        double listOffsetX = CellStyles.getMarginX();
        rowHeight = Math.floor(CellStyles.getContentHeight() * 0.08);
        expandedHeight = CellStyles.getContentHeight();

        // main row container
        ContainerWidget root = factory.createContainer(cellSize.width, rowHeight);
        root.setTag(CONTAINER_MAIN);

        // background box placed behind the race info cells
        IImageViewWidget backgroundBox =
                factory.createImage("text_background_box_transparent_blue");
        root.addChild(backgroundBox);
        // The background copies the root frame but is one unit shorter. The animations also end at
        // the target height minus 1, so the gap stays the same in both states.
        backgroundBox.setFrame(root.getFrame());
        backgroundBox.setHeight(root.getHeight() - 1);
        backgroundBox.setContentMode(2);
        backgroundBox.setTag(IMAGE_BACKGROUND);

        // show race type

        TextWidget raceTopic = factory.createText();
        root.addChild(raceTopic);
        raceTopic.setTag(LABEL_RACE_TYPE);
        raceTopic.setTextFlags(32);
        raceTopic.setFont(
                CellStyles.getFont(CellStyles.FontWeight.NORMAL),
                CellStyles.getFontSize(CellStyles.FontSize.NORMAL));
        raceTopic.setTextColor(CellStyles.getTextColor(CellStyles.TextRole.TEXT));
        // The race type takes 23% of the row width at the left margin. The first separator follows
        // one margin to its right, and the time label comes one margin after that.
        raceTopic.setSize(cellSize.width * 0.23, rowHeight);
        raceTopic.setX(listOffsetX);

        // show start time

        Widget separator1 = buildSeparator(root, raceTopic.getRight() + listOffsetX, factory);

        TextWidget timeInfoLabel = factory.createText();
        root.addChild(timeInfoLabel);
        timeInfoLabel.setTag(LABEL_TIME_INFO);
        timeInfoLabel.setTextFlags(32);
        timeInfoLabel.setFont(
                CellStyles.getFont(CellStyles.FontWeight.BOLD),
                CellStyles.getFontSize(CellStyles.FontSize.NORMAL));
        timeInfoLabel.setTextColor(CellStyles.getTextColor(CellStyles.TextRole.TEXT));
        timeInfoLabel.placeRightOf(separator1, listOffsetX, true);
        timeInfoLabel.setHeight(rowHeight);

        // show start date

        TextWidget timeDateLabel = factory.createText();
        root.addChild(timeDateLabel);
        timeDateLabel.setTag(LABEL_DATE);
        timeDateLabel.setTextFlags(32);
        timeDateLabel.setFont(
                CellStyles.getFont(CellStyles.FontWeight.BOLD),
                CellStyles.getFontSize(CellStyles.FontSize.NORMAL));
        timeDateLabel.setTextColor(-8269677);
        // The date label only gets its height here. bindView sizes it to its text and places it
        // after the time label.
        timeDateLabel.setHeight(rowHeight);

        // expand/collapse sign (arrow pointing down)

        double arrowSize = 0.4 * rowHeight;
        IImageViewWidget toggleSign = factory.createImage("arrow_expand");
        root.addChild(toggleSign);
        toggleSign.setSize(arrowSize, arrowSize);
        // The arrow is pinned 1.5 margins from the right edge and vertically centered. At 40% of
        // the row height, its top sits 30% down.
        toggleSign.setRightOffset(listOffsetX * 1.5);
        toggleSign.setY((rowHeight - toggleSign.getHeight()) / 2);
        toggleSign.setY((rowHeight - toggleSign.getHeight()) / 2);
        toggleSign.setTag(IMAGE_ARROW);

        // lock icon on the right that shows when the race is locked for the player and another
        // separator between

        Widget separator2 = buildSeparator(root, cellSize.width * 0.66, factory);
        // The separator's initial x at 66% of the width holds only until bindView moves it after
        // the date label.
        separator2.setTag(SEPARATOR_2);

        IImageViewWidget lockImage = factory.createImage("races_lock");
        root.addChild(lockImage);
        double lockImageSize = 0.6 * rowHeight;
        lockImage.setSize(lockImage.getFrame().getAspectRatio() * lockImageSize, lockImageSize);
        lockImage.placeRightOf(separator2, CellStyles.getMarginX(), true);
        lockImage.setTag(IMAGE_LOCK);
        // The lock icon keeps its image's aspect ratio at 60% of the row height and is vertically
        // centered, with its top 20% down.
        lockImage.setY((rowHeight - lockImageSize) / 2);

        // a clickable button that spans the whole row

        ButtonApi collapseButton = factory.createButton();
        root.addChild(collapseButton);
        collapseButton.setContentAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        collapseButton.setSize(cellSize.width, rowHeight);
        collapseButton.setTag(RaceDetailsController.BUTTON_TOGGLE_COLLAPSE);

        // expanded content, initially hidden

        double expandedContentHeight = expandedHeight - rowHeight;

        // The expanded content starts right under the header and takes the rest of the initial
        // expanded height. It stays hidden until animateExpand shows it.
        ContainerWidget expandedContainer = factory.createContainer(root.getWidth(), expandedContentHeight);
        root.addChild(expandedContainer);
        expandedContainer.setPosition(0, rowHeight);
        expandedContainer.setTag(EXPANDED_CONTENT_CONTAINER);
        // initially hidden
        expandedContainer.setVisible(false);

        // expanded content: restrictions/rules info

        buildRestrictions(factory, expandedContainer, expandedContentHeight);

        // expanded content: ranks info

        buildRanksInfo(factory, expandedContainer, expandedContentHeight);

        return root;
    }

    /**
     * Separators are containers 1 unit wide and 60% of the row height, starting 20% down so they
     * are centered in the header. rowHeight must be set before this is called.
     */
    private Widget buildSeparator(ContainerWidget root, double xPos, WidgetFactory factory) {
        Widget separator = factory.createContainer(1.0, rowHeight * 0.6);
        root.addChild(separator);
        separator.setPosition(xPos, rowHeight * 0.2);
        separator.setBackgroundColor(-11579036);
        return separator;
    }

    /**
     * The anchored vertical column stacks the ranks container above the participants label with
     * the style spacing, inset by one margin on each side. relayout runs after both children are
     * added so their positions are computed. Content-type updates toggle this column by its
     * CONTAINER_RANKS_INFO tag, and measureExpandedHeight measures it.
     */
    private void buildRanksInfo(WidgetFactory factory, ContainerWidget expandedContainer,
                                double expandedHeight) {
        double listOffsetX = CellStyles.getMarginX();

        AnchoredWidget columnWidget = factory.createAnchored(Orientation.VERTICAL);
        expandedContainer.addChild(columnWidget);
        columnWidget.setWidth(expandedContainer.getWidth() - 2 * listOffsetX);
        columnWidget.setX(listOffsetX);
        columnWidget.setTag(CONTAINER_RANKS_INFO);
        columnWidget.setSpacing(CellStyles.getSpacing());

        // show ranks & prizes info

        ContainerWidget ranksContainer = factory.createContainer(columnWidget.getWidth(), expandedHeight);
        columnWidget.addChild(ranksContainer);
        ranksContainer.setTag(LobbyNavigator.ComponentKeys.RACES_RANKS);

        // "x participating players"

        TextTags participantsCount = factory.createTextTags();
        columnWidget.addChild(participantsCount);
        participantsCount.setWidth(columnWidget.getWidth());
        participantsCount.setTag(RaceDetailsController.LABEL_PARTICIPATING_PLAYERS);
        participantsCount.setTextFlags(32);
        CellStyles.applyFont(participantsCount,
                CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);

        columnWidget.relayout(true);
    }

    /**
     * Creates an empty container sized to the whole expanded area and tags it with the
     * restrictions key. That tag lets it be found and toggled against the ranks column.
     */
    private void buildRestrictions(WidgetFactory factory, ContainerWidget expandedContainer,
                                   double expandedHeight) {
        ContainerWidget infoContainer = factory.createContainer(expandedContainer.getWidth(), expandedHeight);
        expandedContainer.addChild(infoContainer);
        infoContainer.setTag(LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS);
    }

    /**
     * Fills the header from the race and repositions the trailing widgets. Each lookup is checked
     * for null, so a view missing a child skips that step instead of failing. A negative prizePool
     * selects the end time and end text, and any other value selects the start time and start
     * text.
     */
    @Override
    public void bindView(Object view, Race item,
                         int rootWidth, int column) {
        Widget rootWidget = (Widget) view;
        final AppMvcController controller = getAppController();
        final StringLookup stringLookup = controller.getStringLookup();

        // set race type

        WidgetUtils.setChildText(rootWidget, LABEL_RACE_TYPE,
                RaceUtils.getLocalizedEventType(stringLookup, item.eventType).toUpperCase());

        // next event info

        final String timeString = (item.prizePool < 0)
                ? getStrings().lookupInContext("loc_leaderboard_end")
                : getStrings().lookupInContext("loc_leaderboard_start");

        final Date aDate = (item.prizePool < 0)
                ? new Date(item.endTime)
                : new Date(item.startTime);

        final String dateString = DateUtils.formatDateRange(aDate,
                DateFormatting.DateStyle.SHORT, DateFormatting.DateStyle.SHORT);

        // next event: time label

        TextWidget timeInfoLabel =
                (TextWidget) WidgetUtils.getChild(rootWidget, LABEL_TIME_INFO);
        // sizeToFit must run before the date label reads this label's right edge for its
        // placement.
        if (timeInfoLabel != null) {
            timeInfoLabel.setText(timeString.toUpperCase());
            timeInfoLabel.sizeToFit();
        }

        // next event: date label

        TextWidget timeDateLabel =
                (TextWidget) WidgetUtils.getChild(rootWidget, LABEL_DATE);

        if (timeDateLabel != null) {
            timeDateLabel.setText(dateString);
            timeDateLabel.sizeToFit();
            // Order matters here. The date goes after the time label at half a margin, then
            // separator 2 after the date, then the lock after the separator, each reading the
            // previous widget's right edge after that widget was sized.
            timeDateLabel.placeRightOf(timeInfoLabel, CellStyles.getMarginX() * 0.5, true);
        }

        // next event: reposition separators

        Widget separator2 = WidgetUtils.getChild(rootWidget, SEPARATOR_2);

        if (separator2 != null) {
            if (timeDateLabel != null) {
                separator2.placeRightOf(timeDateLabel, CellStyles.getMarginX(), true);
            }
        }

        IImageViewWidget lockImage = (IImageViewWidget)
                WidgetUtils.getChild(rootWidget, IMAGE_LOCK);

        if (lockImage != null) {
            if (separator2 != null) {
                lockImage.placeRightOf(separator2, CellStyles.getMarginX(), true);
            }
        }
    }

    /**
     * A "show details" value must be a ValuePair whose first element is the Boolean expand flag
     * and whose second is the Runnable for completion; a null first element is ignored. A "content
     * type" Integer equal to locked turns the restrictions and lock flags on and the ranks flag
     * off. The ranks value does the reverse, and any other value changes nothing.
     */
    @Override
    public void onPropertyUpdated(String key, Object value) {
        super.onPropertyUpdated(key, value);

        if ("show details".equals(key) && value instanceof ValuePair) {
            ValuePair showDetails = (ValuePair) value;
            if (showDetails.first != null) {
                animateExpand(
                        (Boolean) showDetails.first, (Runnable) showDetails.second);
            }
        } else if ("content type".equals(key) && value instanceof Integer) {
            Integer intValue = (Integer) value;

            if (intValue == RaceDetailsController.CONTENT_TYPE_LOCKED) {
                WidgetUtils.setChildFlag(getRootWidget(),
                        LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS, true);
                WidgetUtils.setChildFlag(getRootWidget(),
                        CONTAINER_RANKS_INFO, false);
                WidgetUtils.setChildFlag(getRootWidget(), IMAGE_LOCK, true);

            } else if (intValue == RaceDetailsController.CONTENT_TYPE_RANKS) {
                WidgetUtils.setChildFlag(getRootWidget(),
                        LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS, false);
                WidgetUtils.setChildFlag(getRootWidget(),
                        CONTAINER_RANKS_INFO, true);
                WidgetUtils.setChildFlag(getRootWidget(), IMAGE_LOCK, false);
            }
        }
    }

    /**
     * expandedHeight is re-measured first so it reflects the content currently visible. The root
     * container, background, expanded container and toggle button must all be found; otherwise
     * only the arrow turns. The button is disabled during the animation and re-enabled in the
     * completion callback, which blocks toggles while it runs. In both directions the root height
     * is set and doneRunnable runs at once, and both are repeated when the 0.3-second size
     * animation ends.
     */
    private void animateExpand(boolean expand, final Runnable doneRunnable) {
        final Widget root = getRootWidget();

        // flip the toggle sign (arrow)

        IImageViewWidget toggleSign =
                (IImageViewWidget) WidgetUtils.getChild(root, IMAGE_ARROW);
        if (toggleSign != null) {
            // The arrow turns from 0 to 180 degrees on expand and back on collapse.
            toggleSign.animateRotation(0.3f, expand ? 0 : 180, expand ? 180 : 0, Widget.Easing.EASE_IN_OUT);
        }

        // collapse the background box

        final BaseWidget rootContainer = (BaseWidget)
                WidgetUtils.getChild(root, CONTAINER_MAIN);
        final IImageViewWidget backgroundBox = (IImageViewWidget)
                WidgetUtils.getChild(root, IMAGE_BACKGROUND);
        final Widget expandedContainer = WidgetUtils.getChild(root, EXPANDED_CONTENT_CONTAINER);
        final ButtonApi collapseButton = (ButtonApi)
                WidgetUtils.getChild(root, RaceDetailsController.BUTTON_TOGGLE_COLLAPSE);

        // catch current height measurements of components to build animation keys

        expandedHeight = measureExpandedHeight(expandedContainer);

        if (rootContainer != null && backgroundBox != null && expandedContainer != null &&
                collapseButton != null) {
            final double targetHeight = expand ? this.expandedHeight : rowHeight;
            collapseButton.setEnabled(false);

            if (expand) {
                // show expanded content immediately
                rootContainer.setHeight(targetHeight);
                doneRunnable.run();

                // save initial size of background box
                float fromWidth = (float) backgroundBox.getWidth();
                float fromHeight = (float) backgroundBox.getHeight();

                expandedContainer.setVisible(true);
                expandedContainer.fadeIn(0.3f, null);

                // animate the height of the background box
                backgroundBox.animateSize(0.3f,
                        fromWidth, fromHeight, fromWidth,
                        (float) targetHeight - 1, new Runnable() {
                            @Override
                            public void run() {
                                rootContainer.setHeight(targetHeight);
                                doneRunnable.run();
                                collapseButton.setEnabled(true);
                            }
                        });

            } else {
                // On collapse, the expanded content stays visible while it fades and the box
                // shrinks. It is hidden only in the callback after the animation ends.
                rootContainer.setHeight(targetHeight);
                doneRunnable.run();

                // save initial size of background box
                float fromWidth = (float) backgroundBox.getWidth();
                float fromHeight = (float) backgroundBox.getHeight();

                // "hide" the expanded content
                expandedContainer.fadeOut(0.3f, null);

                backgroundBox.animateSize(0.3f,
                        fromWidth, fromHeight, fromWidth,
                        (float) targetHeight - 1, new Runnable() {
                            @Override
                            public void run() {
                                // after animation is ended, hide expanded content
                                rootContainer.setHeight(targetHeight);
                                expandedContainer.setVisible(false);
                                collapseButton.setEnabled(true);
                                doneRunnable.run();
                            }
                        });
            }
        }
    }

    /**
     * Starts from rowHeight and adds the height plus one spacing for the ranks column and for the
     * restrictions area, each only when visible. The ranks column is relaid out first so its
     * height covers its current children. With a 64-high header, a visible 300-high ranks column
     * and spacing 8, it returns 372. With neither part visible it returns 64, so expanding only
     * reaches the header height.
     */
    private double measureExpandedHeight(Widget expandedContainer) {
        // get the initial height of the expanded part, we either use the restrictions or the info
        Widget restrictionsInfo =
                WidgetUtils.getChild(expandedContainer, LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS);
        BaseWidget ranksInfo = (BaseWidget)
                WidgetUtils.getChild(expandedContainer, CONTAINER_RANKS_INFO);

        double measuredHeight = rowHeight;

        if (ranksInfo != null) {
            if (ranksInfo.isVisible()) {


                ranksInfo.relayout(true);
                measuredHeight +=
                        ranksInfo.getHeight() + CellStyles.getSpacing();
            }
        }

        if (restrictionsInfo != null) {
            if (restrictionsInfo.isVisible()) {
                measuredHeight +=
                        restrictionsInfo.getHeight() + CellStyles.getSpacing();
            }
        }

        return measuredHeight;
    }
}
