/*
 * Builds a vertical sidebar column with four blocks in order: a description block with an error
 * icon, a timer and restrictions block, a win streak progress row, and a game thumbs label, each
 * starting with a thin separator strip. timerMode changes the layout: in timer mode the timer
 * labels sit side by side and the icon sits beside the text; otherwise the labels are stacked and
 * the icon is large and centred. After the first build and after each visibility change from
 * onBooleanChanged or onPropertyUpdated, refreshMainLayout relayouts the column, sets the root
 * height to the content height and reports that height to the optional callback taken from the
 * controller's properties. Property updates and refreshRestrictions do their widget work through
 * ExecutorHelper.executeOnPrimary.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class RestrictionsPanel extends ViewBuilderHelper {

    /**
     * Red is used for the minimum bet label and for the spins label when the spin limit is zero.
     * Green is used for the time left label.
     */
    private static final int RED_TEXT_COLOR = 0xFFFF8080, GREEN_TEXT_COLOR = 0xFF29F36D;
    private static final boolean SHOW_BOUNDS = false;

    private static final int MAIN_LAYOUT = IdGenerator.nextId();
    private static final int TIMER_LAYOUT = IdGenerator.nextId();
    private static final int DESC_LAYOUT = IdGenerator.nextId();
    private static final int ERROR_ICON = IdGenerator.nextId();
    private static final int TIMER_AND_RESTR_INNER_LAYOUT = IdGenerator.nextId();
    private static final int BET_LIMIT_CONTAINER = IdGenerator.nextId();
    private static final int WIN_STREAK_CONTAINER = IdGenerator.nextId();
    private static final int THUMBS_SEPARATOR = IdGenerator.nextId();

    /**
     * This is computed once, when the class is initialised, from the spacing CellStyles reports at
     * that moment.
     */
    private static final double VERT_SPACING = CellStyles.getSpacing() * 0.5;
    /**
     * Fixed per instance. It picks the layout in addDescription and addTimerRestrictions and
     * decides which widgets refreshRestrictions and the timer handlers check.
     */
    private final boolean timerMode;

    /**
     * Set only when the controller property holds a ValueConsumer, and cleared in onDetach. Every
     * refreshMainLayout then passes it the new content height.
     */
    private ValueConsumer<Double> updateCallback;

    /**
     * innerWidth is the root width minus paddingX on both sides, truncated to an int. For example,
     * a width of 300.7 with padding 10 gives 280.
     */
    private double innerWidth, paddingX;

    RestrictionsPanel(boolean timerMode) {
        this.timerMode = timerMode;
    }

    @Override
    public Widget createView(Object data, final ControllerFacade m_controller, StateBase state, AnimationSink animationSink, final WidgetRect geometry) {
        final WidgetFactory factory = getWidgetFactory();

        final ContainerWidget container = factory.createRootContainer(data);
        Object updateCallbackObj = m_controller.getProperty("property_update_callback");
        if (updateCallbackObj instanceof ValueConsumer) {
            //the callback is used to notify the parent about content update
            updateCallback = (ValueConsumer<Double>) updateCallbackObj;
        }
        final double sWidth = container.getWidth();

        paddingX = RacesPanelLayout.HORIZONTAL_PADDING;
        innerWidth = (int) (sWidth - paddingX * 2);

        AnchoredWidget mainLayout = factory.createLinearLayout(Orientation.VERTICAL);
        container.addChild(mainLayout);
        mainLayout.setId(MAIN_LAYOUT);
        mainLayout.setWidth(sWidth);
        mainLayout.setSpacing(VERT_SPACING);
        mainLayout.setAlignment(AnchoredWidget.AnchorPoint.CENTER);

        // The call order fixes the vertical order in the linear layout. refreshMainLayout runs
        // last so the measured height includes every block.
        addDescription(mainLayout);
        addTimerRestrictions(mainLayout);
        addWinStreakRow(mainLayout);
        addThumbsRow(mainLayout);

        refreshMainLayout(container);

        return container;

    }

    /**
     * Relayout has to happen before the height is read, or the root and the callback would get a
     * stale height. If the main layout is missing, nothing changes and the callback is not called.
     */
    private void refreshMainLayout(Widget root) {
        AnchoredWidget mainContainer = (AnchoredWidget) WidgetUtils.getChild(root, MAIN_LAYOUT);
        if (mainContainer != null) {
            mainContainer.relayout(true);
            final double contentHeight = mainContainer.getHeight();
            root.setHeight(contentHeight);
            if (updateCallback != null) {
                updateCallback.accept(contentHeight);
            }
        }
    }

    private void addThumbsRow(final AnchoredWidget mainContainer) {

        // The separator gets its own id so onBooleanChanged can toggle it apart from the label.
        Widget separator = addInnerLayout(mainContainer);
        separator.setId(THUMBS_SEPARATOR);

        int labelColor = CellStyles.getColor(CellStyles.TextRole.TEXT);

        final Widget gameThumbsLabel = addLabel(
                mainContainer,
                RacesSidebarInfo.LABEL_GAME_THUMBS,
                labelColor,
                CellStyles.FontSize.NORMAL,
                CellStyles.FontWeight.NORMAL,
                1
        );
        // addLabel has already sized the label to the parent width and one line. Here the width is
        // narrowed to innerWidth and the height grows to 1.5 times that one-line height.
        gameThumbsLabel.setSize(innerWidth, gameThumbsLabel.getHeight() * 1.5);

    }

    private void addWinStreakRow(AnchoredWidget mainContainer) {
        WidgetFactory factory = getWidgetFactory();
        double width = mainContainer.getWidth();
        AnchoredWidget winStreakContainer = factory.createLinearLayout(Orientation.VERTICAL);
        mainContainer.addChild(winStreakContainer);
        winStreakContainer.setId(WIN_STREAK_CONTAINER);
        // The grid below is 90% of the column width and 70% of the label's height.
        winStreakContainer.setMargins(VERT_SPACING, VERT_SPACING);
        winStreakContainer.setAlignment(AnchoredWidget.AnchorPoint.CENTER);
        winStreakContainer.setWidth(width);

        addInnerLayout(winStreakContainer);

        int textColor = CellStyles.getColor(CellStyles.TextRole.TEXT);
        final TextWidget label = addLabel(
                winStreakContainer,
                RacesSidebarInfo.LABEL_WIN_STREAK_DESC,
                textColor,
                CellStyles.FontSize.LARGE,
                CellStyles.FontWeight.BOLD,
                1
        );
        label.setWidth(innerWidth);

        //grid showing the win streak progress
        ContainerWidget winStreakGrid = factory.createContainer(width * 0.9, label.getHeight() * 0.7);
        winStreakContainer.addChild(winStreakGrid);

        RaceUtils.buildProgressGrid(factory, winStreakGrid, RacesSidebarInfo.VALUE_SELECTOR_WIN_STREAK, 5);
        // Relaying out here makes this block report its full height, including the grid, before
        // the main column measures it.
        winStreakContainer.relayout(true);
    }

    private void addTimerRestrictions(AnchoredWidget mainContainer) {
        final WidgetFactory factory = getWidgetFactory();
        double width = mainContainer.getWidth();
        AnchoredWidget timerAndRestrictions = factory.createLinearLayout(Orientation.VERTICAL);
        mainContainer.addChild(timerAndRestrictions);
        timerAndRestrictions.setId(TIMER_AND_RESTR_INNER_LAYOUT);
        timerAndRestrictions.setWidth(width);
        timerAndRestrictions.setAlignment(AnchoredWidget.AnchorPoint.CENTER);

        addInnerLayout(timerAndRestrictions);

        if (timerMode) {
            addTimerPair(timerAndRestrictions);
        } else {
            addTimerLabels(timerAndRestrictions);
        }

        int textColor = CellStyles.getColor(CellStyles.TextRole.TEXT);
        TextTags limitSpinsLabel = addTextLabel(
                timerAndRestrictions,
                RacesSidebarInfo.LABEL_LIMIT_SPINS,
                textColor,
                CellStyles.FontSize.NORMAL,
                CellStyles.FontWeight.BOLD,
                1
        );
        limitSpinsLabel.setWidth(innerWidth);

        // The container starts at height 1. It is resized to the three-line label's height once
        // that is known, and the background is stretched to the same size.
        ContainerWidget betLimitContainer = factory.createContainer(width, 1);
        timerAndRestrictions.addChild(betLimitContainer);
        betLimitContainer.setId(BET_LIMIT_CONTAINER);

        IImageViewWidget betLimitBg = factory.createImage("bg_limit_sidebar");
        betLimitContainer.addChild(betLimitBg);
        betLimitBg.setScaleType(2);
        // The height is 3 × 1.1 × line height. It depends on the font size, which is LARGE in
        // timer mode and SMALL otherwise.
        TextTags betLimitLabel = addTextLabel(
                betLimitContainer,
                RacesSidebarInfo.LABEL_MINIMUM_BET,
                RED_TEXT_COLOR,
                timerMode ? CellStyles.FontSize.LARGE : CellStyles.FontSize.SMALL,
                CellStyles.FontWeight.BOLD,
                3
        );
        // BaseWidget and background take the three-line label height.
        betLimitContainer.setHeight(betLimitLabel.getHeight());
        betLimitBg.setSize(width, betLimitLabel.getHeight());

        // Created empty with height 1. This class only ever toggles its visibility flag, through
        // property_show_restrictions and refreshRestrictions.
        final ContainerWidget restrictions = factory.createContainer(width, 1);
        timerAndRestrictions.addChild(restrictions);
        restrictions.setId(LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS);

        // The block is relaid out after all its children are added so its height is current when
        // the main column lays out.
        timerAndRestrictions.relayout(true);
    }

    private void addDescription(AnchoredWidget mainContainer) {
        final WidgetFactory factory = getWidgetFactory();
        double width = mainContainer.getWidth();
        ContainerWidget descriptionContainer = factory.createContainer(width, 1);
        mainContainer.addChild(descriptionContainer);
        descriptionContainer.setId(DESC_LAYOUT);

        // The separator is 1 high, so spacingY is the top offset of everything that follows in
        // this block.
        Widget descLayout = addInnerLayout(descriptionContainer);
        final double spacingY = descLayout.getHeight();
        IImageViewWidget errorIcon;
        double y;
        double aspectRatio;
        errorIcon = factory.createImage("ic_error");
        descriptionContainer.addChild(errorIcon);
        errorIcon.setId(ERROR_ICON);
        errorIcon.setX(paddingX);
        errorIcon.setScaleType(2);
        // The aspect ratio comes from the icon's natural size, before any setSize call.
        aspectRatio = errorIcon.getWidth() / errorIcon.getHeight();
        // In timer mode both labels start at spacingY, and the block height is that plus the
        // taller label. For example, labels 40 and 60 high give y = 61 and an icon 30 high. The
        // error label starts at the icon's right edge and is narrowed by the icon width.
        if (timerMode) {
            final Widget desc = addLabel(descriptionContainer,
                    RacesSidebarInfo.LABEL_DESC,
                    CellStyles.getColor(CellStyles.TextRole.TEXT),
                    CellStyles.FontSize.NORMAL,
                    CellStyles.FontWeight.BOLD,
                    4
            );
            desc.setPosition(paddingX, spacingY);
            desc.setWidth(innerWidth);

            final Widget error = addLabel(descriptionContainer,
                    RacesSidebarInfo.LABEL_ERROR,
                    CellStyles.getColor(CellStyles.TextRole.TEXT),
                    CellStyles.FontSize.NORMAL,
                    CellStyles.FontWeight.NORMAL,
                    4
            );

            y = spacingY + Math.max(desc.getHeight(), error.getHeight());
            double iconHeight = error.getHeight() * 0.5;
            errorIcon.setSize(iconHeight * aspectRatio, iconHeight);
            error.setPosition(errorIcon.getRight(), spacingY);
            error.setWidth(innerWidth - errorIcon.getWidth());

        } else {
            // Otherwise the block holds only the separator and an icon 60% of the width. For
            // example, width 300 and aspect ratio 2 give a 180x90 icon and y = 1 + 90 + spacing.
            double iconWidth = width * 0.6;
            double iconHeight = iconWidth / aspectRatio;
            errorIcon.setSize(iconWidth, iconHeight);
            y = spacingY + (errorIcon.getHeight() + CellStyles.getSpacing());
            errorIcon.centerHorizontally();
        }
        descriptionContainer.setHeight(y);
        // This comes after setHeight so the icon is centred in the block's final height.
        errorIcon.centerVertically();
    }

    private void addTimerPair(AnchoredWidget mainContainer) {
        final double width = mainContainer.getWidth();
        // Each label gets half of the width less half a margin. For example, width 300 and margin
        // 20 give 145 each. The description is right-aligned and the time left is left-aligned, so
        // the two texts meet in the middle.
        final double paddingMid = (width - CellStyles.getMargin() * 0.5) / 2;
        final ContainerWidget content = getWidgetFactory().createContainer(innerWidth, 1);
        mainContainer.addChild(content);
        content.setId(TIMER_LAYOUT);

        final TextWidget timerDesc = addLabel(
                content,
                RacesSidebarInfo.LABEL_TIMER_DESC,
                CellStyles.getColor(CellStyles.TextRole.TEXT),
                CellStyles.FontSize.NORMAL,
                CellStyles.FontWeight.BOLD,
                1
        );
        timerDesc.setWidth(paddingMid);
        timerDesc.setTextAlignment(Alignment.ALIGN_RIGHT);

        final TextWidget timeLeft = addLabel(content,
                RacesSidebarInfo.LABEL_TIME_LEFT, GREEN_TEXT_COLOR,
                CellStyles.FontSize.NORMAL,
                CellStyles.FontWeight.BOLD,
                1);
        timeLeft.setWidth(paddingMid);
        timeLeft.setPosition(width, 0, 2);
        timeLeft.setTextAlignment(Alignment.ALIGN_LEFT);

        // The row is 1.4 times the taller label, and both labels are centred vertically inside it.
        content.setHeight(Math.max(timerDesc.getHeight(), timeLeft.getHeight()) * 1.4);
        timerDesc.centerVertically();
        timeLeft.centerVertically();

    }

    /**
     * Without timer mode the two labels are stacked directly in the block with no row container,
     * and the time left label is given three lines.
     */
    private void addTimerLabels(AnchoredWidget mainContainer) {
        addLabel(
                mainContainer,
                RacesSidebarInfo.LABEL_TIMER_DESC,
                CellStyles.getColor(CellStyles.TextRole.TEXT),
                CellStyles.FontSize.NORMAL,
                CellStyles.FontWeight.BOLD,
                1
        );

        addLabel(
                mainContainer,
                RacesSidebarInfo.LABEL_TIME_LEFT,
                GREEN_TEXT_COLOR,
                CellStyles.FontSize.NORMAL,
                CellStyles.FontWeight.BOLD,
                3
        );
    }

    /**
     * The label takes the parent's width and a height of 1.1 × lines × line height. For example, a
     * line height of 20 and 4 lines give 88.
     */
    private TextWidget addLabel(BaseWidget parent, int id, int textColor, CellStyles.FontSize fontSize, CellStyles.FontWeight fontWeight, int lines) {
        final TextWidget restriction = getWidgetFactory().createTextWidget();
        parent.addChild(restriction);
        restriction.setId(id);
        CellStyles.applyTextStyle(restriction, fontSize, fontWeight);
        restriction.setTextColor(textColor);
        double restrictionWidth = parent.getWidth();
        restriction.setSize(restrictionWidth, 1.1 * lines * restriction.getLineHeight());
        restriction.setTextFlags(32);
        restriction.setTextAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        return restriction;
    }

    /**
     * Same sizing as addLabel but creates TextTags. The restriction labels use this.
     */
    private TextTags addTextLabel(BaseWidget parent, int id, int textColor, CellStyles.FontSize fontSize, CellStyles.FontWeight weight, int lines) {
        final TextTags restriction = getWidgetFactory().createTextTags();
        parent.addChild(restriction);
        restriction.setId(id);
        CellStyles.applyTextStyle(restriction, fontSize, weight);
        restriction.setTextColor(textColor);
        double restrictionWidth = parent.getWidth();
        restriction.setSize(restrictionWidth, 1.1 * lines * restriction.getLineHeight());
        restriction.setTextFlags(32);
        restriction.setTextAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        return restriction;
    }

    /**
     * A full-width strip 1 unit high, returned so callers can give it an id or use its height as
     * an offset.
     */
    private Widget addInnerLayout(BaseWidget container) {
        Widget innerLayout = getWidgetFactory().createColorWidget(0x40FFFFFF);
        container.addChild(innerLayout);
        innerLayout.setSize(container.getWidth(), 1);
        return innerLayout;
    }

    /**
     * Shows the timer and restrictions block only while one of its parts is visible.
     */
    private void refreshRestrictions() {
        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                // The block stays visible while any part is flagged. The bitwise | evaluates every
                // check, and in timer mode the TIMER_LAYOUT row replaces the two separate timer
                // labels.
                boolean innerVisible = (timerMode ? WidgetUtils.isChildFlagSet(getRootWidget(), TIMER_LAYOUT)
                        : WidgetUtils.isChildFlagSet(getRootWidget(), RacesSidebarInfo.LABEL_TIMER_DESC) || WidgetUtils.isChildFlagSet(getRootWidget(), RacesSidebarInfo.LABEL_TIME_LEFT))
                        | WidgetUtils.isChildFlagSet(getRootWidget(), RacesSidebarInfo.LABEL_LIMIT_SPINS)
                        | WidgetUtils.isChildFlagSet(getRootWidget(), BET_LIMIT_CONTAINER)
                        | WidgetUtils.isChildFlagSet(getRootWidget(), LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS);
                BaseWidget innerLayout = (BaseWidget) WidgetUtils.getChild(getRootWidget(), TIMER_AND_RESTR_INNER_LAYOUT);
                if (innerLayout != null) {
                    innerLayout.setVisible(innerVisible);
                    innerLayout.relayout(true);
                    refreshMainLayout(getRootWidget());
                }
            }
        });
    }

    /**
     * Notifies about a boolean attribute value change.
     *
     * @param controller the controller
     * @param attribute  attribute id
     * @param active     value
     */
    @Override
    public void onBooleanChanged(ControllerFacade controller, int attribute, boolean active) {
        final Widget root = getRootWidget();
        // Returns early when no view has been built.
        if (root == null) {
            return;
        }


        if (attribute == RacesSidebarInfo.LABEL_DESC || attribute == RacesSidebarInfo.LABEL_ERROR) {
            // The description block hides only when both the description and the error flags are
            // off.
            WidgetUtils.setChildFlag(root,
                    DESC_LAYOUT,
                    WidgetUtils.isChildFlagSet(root, RacesSidebarInfo.LABEL_DESC) || WidgetUtils.isChildFlagSet(root, RacesSidebarInfo.LABEL_ERROR)
            );

            // On iOS the description's alignment is set to left and then back to centred, so the
            // final alignment is unchanged.
            if (attribute == RacesSidebarInfo.LABEL_DESC && getContext().getDeviceInfo().getPlatform() == Platform.ios) {
                TextWidget description = (TextWidget) root.findById(RacesSidebarInfo.LABEL_DESC);
                if (description != null) {
                    description.setTextAlignment(Alignment.ALIGN_LEFT);
                    description.setTextAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
                }
            }
            refreshMainLayout(root);
        } else if (attribute == RacesSidebarInfo.LABEL_LIMIT_SPINS) {
            refreshRestrictions();
        } else if (attribute == RacesSidebarInfo.LABEL_TIME_LEFT || attribute == RacesSidebarInfo.LABEL_TIMER_DESC) {
            // Only timer mode has the TIMER_LAYOUT row, shown while either label is visible. In
            // the other mode the labels sit directly in the block, and refreshRestrictions checks
            // them there.
            if (timerMode) {
                final Widget timeLeft = WidgetUtils.getChild(root, RacesSidebarInfo.LABEL_TIME_LEFT);
                final Widget timerDesc = WidgetUtils.getChild(root, RacesSidebarInfo.LABEL_TIMER_DESC);
                WidgetUtils.setChildFlag(root, TIMER_LAYOUT, (timeLeft != null && timeLeft.isVisible()) || (timerDesc != null && timerDesc.isVisible()));
            }
            refreshRestrictions();
        } else if (attribute == RacesSidebarInfo.LABEL_MINIMUM_BET) {
            Widget betLimit = WidgetUtils.getChild(root, BET_LIMIT_CONTAINER);
            if (betLimit != null) {
                betLimit.setVisible(active);
                refreshRestrictions();
            }
        } else if (attribute == RacesSidebarInfo.LABEL_WIN_STREAK_DESC) {
            WidgetUtils.setChildFlag(root, WIN_STREAK_CONTAINER, active);
            refreshMainLayout(root);
        } else if (attribute == RacesSidebarInfo.LABEL_GAME_THUMBS) {
            // The separator follows active. The label is shown only in timer mode, so in the other
            // mode a lone separator can appear.
            WidgetUtils.setChildFlag(root, THUMBS_SEPARATOR, active);
            WidgetUtils.setChildFlag(root, RacesSidebarInfo.LABEL_GAME_THUMBS, active && timerMode);
            refreshMainLayout(root);
        }
    }

    /**
     * Notifies about a property value change.
     *
     * @param propertyKey   property key
     * @param propertyValue object representing new property value
     */
    @Override
    public void onPropertyUpdated(String propertyKey, final Object propertyValue) {
        final Widget root = getRootWidget();
        if (root == null) {
            return;
        }
        if ("property_show_error_icon".equals(propertyKey) && propertyValue instanceof Boolean) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    // In the other mode the description block holds only the separator and this
                    // icon, so the whole block follows the property too.
                    WidgetUtils.setChildFlag(root, ERROR_ICON, Boolean.TRUE.equals(propertyValue));
                    if (!timerMode) {
                        WidgetUtils.setChildFlag(root, DESC_LAYOUT, Boolean.TRUE.equals(propertyValue));
                    }
                    refreshMainLayout(root);
                }
            });
        } else if ("property_update_spins_limit_font_color".equals(propertyKey)) {
            // The colour is chosen before posting: red only for a Long equal to 0. Any other
            // value, including an Integer 0 or null, gives the normal text colour.
            final int color = (propertyValue instanceof Long && 0 == ((Long) propertyValue).longValue()) ? RED_TEXT_COLOR : CellStyles.getColor(CellStyles.TextRole.TEXT);
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    TextWidget spinsWidget = (TextWidget) WidgetUtils.getChild(root, RacesSidebarInfo.LABEL_LIMIT_SPINS);
                    if (spinsWidget != null) {
                        spinsWidget.setTextColor(color);
                    }
                }
            });
        } else if ("property_update_main_layout".equals(propertyKey) && propertyValue instanceof Boolean) {
            // The Boolean's value is ignored; only its type gates the relayout.
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    refreshMainLayout(root);
                }
            });
        } else if ("property_show_restrictions".equals(propertyKey) && propertyValue instanceof Boolean) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    WidgetUtils.setChildFlag(root, LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS, Boolean.TRUE.equals(propertyValue));
                    // The restrictions container's flag changes the block's content, so the block
                    // is relaid out before the main column.
                    AnchoredWidget innerLayout = (AnchoredWidget) root.findById(TIMER_AND_RESTR_INNER_LAYOUT);
                    if (innerLayout != null) {
                        innerLayout.relayout(true);
                    }
                    refreshMainLayout(root);
                }
            });

        } else if ("property_center_timeLabels".equals(propertyKey) && propertyValue instanceof Boolean) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    boolean center = (Boolean) propertyValue;
                    final TextWidget timerDesc = (TextWidget) WidgetUtils.getChild(root, RacesSidebarInfo.LABEL_TIMER_DESC);
                    final TextWidget timeLeft = (TextWidget) WidgetUtils.getChild(root, RacesSidebarInfo.LABEL_TIME_LEFT);
                    final BaseWidget content = (BaseWidget) WidgetUtils.getChild(root, TIMER_LAYOUT);
                    if (content != null && timerDesc != null && timeLeft != null) {
                        double itemMargin = CellStyles.getMargin() * 0.3;
                        // Example with content 300 and margin 20, so itemMargin is 6. Not centred:
                        // w is 294, each label 147, the description at x 0 and the time left at x
                        // 153. Centred: w is 300, and measured widths 100 and 80 give space 60, so
                        // x is 60 and 166.
                        double w = content.getWidth() - (center ? 0 : itemMargin);
                        positionTimeLabel(timerDesc, center, w);
                        positionTimeLabel(timeLeft, center, w);
                        double space = (w - timerDesc.getWidth() - timeLeft.getWidth()) / 2;
                        timerDesc.setX(space);
                        timeLeft.setX(timerDesc.getRight() + itemMargin);
                    }
                }
            });
        }
    }

    /**
     * Centred labels shrink to their measured text width, and if measuring returns null the
     * current width is kept. Otherwise each label takes half of w.
     */
    private void positionTimeLabel(TextWidget label, boolean center, double w) {
        if (label != null) {
            if (center) {
                DSize d = label.measure(getWidgetFactory());
                if (d != null) {
                    label.setWidth(d.width);
                } else {
                    label.setWidth(label.getWidth());
                }
            } else {
                label.setWidth(w / 2);
            }
        }
    }

    @Override
    public void onDetach() {
        // Dropping the callback means later refreshes can no longer report heights to the parent.
        updateCallback = null;
        super.onDetach();
    }
}
