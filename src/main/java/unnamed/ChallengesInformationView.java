/*
 * Builds and runs the challenge information popup: a teaser banner across the top, an info strip
 * with the time remaining and a rules link laid over the banner's bottom edge, and a scroll panel
 * below holding a game-thumbs area and a milestones list. play creates every widget and starts an
 * async task that loads the banner and then calls layoutTeaserSized, which sizes the banner from
 * its image's aspect ratio and pushes the strip and scroll area under it. The strip and scroll
 * area start hidden and are shown or swapped for a no-challenge label and icon when the
 * "no_challenge_found" property arrives. String properties right-align the text widgets after
 * their text is known, scroll events drive the top and bottom shading alpha, and onGameEvent
 * scrolls to center a milestone, keeping its arguments so the resize after image loading can
 * repeat it.
 */
package unnamed;

import com.ixledor.gta.app.states.StateChallengesInformation;
import com.rennonex.app.mvc.components.states.BusyComponentState;
import com.rennonex.app.widgets.IImageViewWidget;

import lombok.val;

/**
 * Challenge Information Screen
 */
public class ChallengesInformationView extends AbstractPopupScreen implements ScrollListener {

    private static final boolean SHOW_BOUNDS = false;

    /**
     * Key for the busy flag that play sets before the teaser image task starts and the task's
     * finalizer clears.
     */
    public static final String TASK_LOAD_IMAGES = "taskLoadImages";

    /**
     * Generated ids let later callbacks find the widgets again through findChild on the root
     * widget.
     */
    private static final int TOP_TEASER_IMAGE = IdGenerator.nextId();

    private static final int TOP_TEASER_INFO_CONTAINER = IdGenerator.nextId();

    private static final int SCROLLVIEW_CONTAINER = IdGenerator.nextId();

    private static final int SCROLLVIEW = IdGenerator.nextId();

    private static final int SCROLLVIEW_LAYOUT = IdGenerator.nextId();

    private static final int GAME_AREA_CONTAINER = IdGenerator.nextId();

    private static final int MILESTONES_LIST_LAYOUT = IdGenerator.nextId();

    private static final int SCROLLVIEW_SHADING_TOP = IdGenerator.nextId();

    private static final int SCROLLVIEW_SHADING_BOTTOM = IdGenerator.nextId();

    private static final int IMAGE_CHALLENGE_ICON = IdGenerator.nextId();

    /**
     * Set to 2% of the root width in play; used for inner spacing, the scroll panel inset and the
     * rules link margin.
     */
    private double padding = 0;

    /**
     * True when the active challenge is TypeB; it hides the game area and switches the milestone
     * view types.
     */
    private boolean isTypeB;

    /**
     * Set in play to 66% of the info strip height; reused in onStringProperty to size the rules
     * link around its icon.
     */
    private double iconSize;

    // saved so that onGameEvent() can be invoked again after the top
    // container was resized
    private int savedIndex;
    /**
     * Zero and null until the first onGameEvent call; with an index of 0 the replay from
     * layoutTeaserSized does not scroll.
     */
    private ViewInfos.ListInfo savedState;
    private int savedScroll;

    ChallengesInformationView() {
        super(ViewOptions.builder().style(CellStyles.ColorScheme.DEFAULT).mode(CellStyles.ColorMode.DEFAULT).build());
    }

    @Override
    public void play(ContainerWidget root, final ControllerFacade controller, final StateBase state, AnimationSink sink,
            WidgetRect clientRect) {

        // Looks the navigator up in the screen's components by key; the active challenge may be
        // null, which leaves isTypeB false.
        val navigator = (LobbyNavigator) this.getScreen().getComponents().get(LobbyNavigator.COMPONENT_KEY);
        val challenge = navigator.isMuted().getChallengesModel().getActiveChallenge();
        this.isTypeB = challenge != null && challenge.type == Challenge.ChallengeType.TypeB;

        // build content
        WidgetFactory df = getRenderer();

        createTitleLabel(StateChallengesInformation.LABEL_TITLE, null);

        final double x = root.getWidth();
        final double y = root.getHeight();

        // For example, a 1000 wide root gives padding 20.
        padding = x * 0.02;

        // image that stretches across top of the top container
        val teaserImage = df.createImage(false);
        root.addChild(teaserImage);
        teaserImage.setId(TOP_TEASER_IMAGE);
        teaserImage.setContentMode(2);
        layoutTeaser(df, root);

        // The info strip is 8% of the root height tall; its final y is set later by
        // layoutTeaserSized.
        val infoContainer = df.createContainer(x, y * 0.08);
        root.addChild(infoContainer);
        infoContainer.setId(TOP_TEASER_INFO_CONTAINER);
        // Stays hidden until the "no_challenge_found" property reports whether a challenge exists.
        infoContainer.setVisible(false);

        {
            // layer on top of picture for higher contrast
            val shade = df.createImage("filter_blending_layer_adjacent_dark");
            infoContainer.addChild(shade);
            shade.setSize(infoContainer.getWidth(), infoContainer.getHeight());
            shade.setContentMode(2);
            shade.setAlpha(0.8f);
        }

        TextWidget header = df.createText();
        infoContainer.addChild(header);
        header.setId(StateChallengesInformation.LABEL_TIME_REMAINING_HEADER);
        CellStyles.applyStyle(header, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        header.setSize(infoContainer.getWidth(), infoContainer.getHeight());
        header.setX(df.getScreenWidth() * 0.015);
        header.setAlignment(Alignment.ALIGN_LEFT);
        header.setFlags(32);
        TextWidget value = df.createText();
        infoContainer.addChild(value);
        value.setId(StateChallengesInformation.LABEL_TIME_REMAINING_VALUE);
        CellStyles.applyStyle(value, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        value.setSize(infoContainer.getWidth() * 0.35, infoContainer.getHeight());
        value.setAlignment(Alignment.ALIGN_LEFT);
        value.setFlags(32);
        value.setColor(0xFF37C086);

        final TextWidget rules = df.createText();
        infoContainer.addChild(rules);
        rules.setId(StateChallengesInformation.BUTTON_RULES);
        CellStyles.applyStyle(rules, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        rules.setSize(infoContainer.getWidth() * 0.35, infoContainer.getHeight());
        rules.setAlignment(Alignment.ALIGN_RIGHT);
        rules.setFlags(32);
        rules.setColor(CellStyles.getColor(CellStyles.TextRole.LINK));
        // For example, a strip 80 tall gives an icon 52.8 square, used as both width and height of
        // the question mark drawable.
        iconSize = infoContainer.getHeight() * 0.66;
        rules.setRightDrawable("icon_questionmark", iconSize, iconSize);
        rules.setClickable(true);

        {
            val cont = df.createContainer(x, y);
            root.addChild(cont);
            cont.setId(SCROLLVIEW_CONTAINER);
            cont.setVisible(false);
            // Provisional offset just below the strip height; layoutTeaserSized moves the
            // container to the banner's bottom once the image is sized.
            cont.setY(infoContainer.getHeight());

            val scroll = df.createScrollPanel(false);
            cont.addChild(scroll);
            scroll.setId(SCROLLVIEW);
            // The panel is inset by padding on the left, top and right, and by 1.5 times padding
            // in height; layoutTeaserSized keeps the same 1.5 factor when it resizes.
            scroll.setRect(new WidgetRect(padding, padding, cont.getWidth() - padding * 2,
                    cont.getHeight() - padding * 1.5));
            // Registered here and removed in onDetach; each scroll calls onScrolled, which updates
            // the shading.
            scroll.addScrollListener(this);

            val main = df.createLayout(Orientation.VERTICAL);
            scroll.setContent(main);
            main.setId(SCROLLVIEW_LAYOUT);
            main.setSize(scroll.getWidth(), scroll.getHeight());
            main.setPadding(padding);

            {
                // Game area is 23% of the root height; onGameEvent adds this height plus padding
                // before the milestones when it computes scroll offsets.
                ContainerWidget activeList = df.createContainer(x, root.getHeight() * 0.23d);
                main.addChild(activeList);
                activeList.setPosition(x, 0, 34);
                activeList.setId(GAME_AREA_CONTAINER);

                // In TypeB the area is hidden, and onGameEvent leaves its height out of the
                // offset.
                activeList.setVisible(!isTypeB);

                TextWidget participating = df.createText();
                activeList.addChild(participating);
                participating.setId(StateChallengesInformation.LABEL_PARTICIPATING_GAMES);
                CellStyles.applyStyle(participating, CellStyles.FontSize.LARGE, CellStyles.FontWeight.NORMAL);
                participating.setLines(1);
                // Height is 1.1 times the measured text height, limited to one line.
                participating.setSize(activeList.getWidth() - padding * 2, participating.getTextHeight() * 1.1);
                participating.setPosition(0, 0);
                participating.setFlags(32);

                // The thumbs container fills what is left of the game area below the label, less
                // one padding, and sits padding below the label's bottom.
                ContainerWidget thumbs = df.createContainer(activeList.getWidth() - padding, activeList.getHeight()
                        - participating.getHeight() - padding);
                activeList.addChild(thumbs);
                thumbs.setId(LobbyNavigator.ComponentKeys.GAME_THUMBS_HORIZONTAL);
                thumbs.setPosition(0, participating.getBottom() + padding);
            }

            val milestonesLayout = df.createLayout(Orientation.VERTICAL);
            main.addChild(milestonesLayout);
            milestonesLayout.setId(MILESTONES_LIST_LAYOUT);

            milestonesLayout.setSize(scroll.getWidth(), scroll.getHeight());
            final val list = df.createList(StateChallengesInformation.LIST_MILESTONES, Orientation.VERTICAL,
                    MilestoneTypeBFactory.class);
            milestonesLayout.addChild(list);
            // Maps each list item to a view type: a Milestone gives its status, offset by 10 in
            // TypeB, so status 2 becomes 12; any other value gives 1.
            list.setViewTypeProvider(new ValueMapper() {
                @Override
                public int map(Object value, int index) {
                    if (value instanceof StateChallengesInformation.Milestone) {
                        StateChallengesInformation.Milestone ms = (StateChallengesInformation.Milestone) value;
                        return isTypeB ? 10 + ms.status : ms.status;
                    }
                    return 1;
                }
            });

            // add top and bottom shading for the scrollview
            val scrollTop = df.createImage("filter_blending_layer_top");
            cont.addChild(scrollTop);
            scrollTop.setId(SCROLLVIEW_SHADING_TOP);
            scrollTop.setPosition(scroll.getX(), scroll.getY());
            scrollTop.setContentMode(2);
            scrollTop.setWidth(scroll.getWidth());
            // Both shading images start fully transparent; updateShading raises their alpha once
            // content exceeds the visible height.
            scrollTop.setAlpha(0.0f);

            val scrollBottom = df.createImage("filter_blending_layer_bottom");
            cont.addChild(scrollBottom);
            scrollBottom.setId(SCROLLVIEW_SHADING_BOTTOM);
            // The bottom shade is aligned to the panel's bottom edge; layoutTeaserSized repeats
            // this after changing the panel height.
            scrollBottom.setPosition(scroll.getX(), scroll.getBottom() - scrollBottom.getHeight());
            scrollBottom.setContentMode(2);
            scrollBottom.setWidth(scroll.getWidth());
            scrollBottom.setAlpha(0.0f);
        }

        // start async task to load the teaser image
        final String imageKey = headerImageKey(challenge);

        // The busy flag is only set and cleared when the state supports it; other states run the
        // task without it.
        if (state instanceof BusyComponentState) {
            ((BusyComponentState) state).setBusyFor(TASK_LOAD_IMAGES, true);
        }

        ResultTask.from(new ResultTask<Boolean>() {
            @Override
            public void process(Object input) {
                // Hidden while loading so the banner is not shown at its unscaled size before
                // layoutTeaserSized runs.
                teaserImage.setVisible(false);

                if (imageKey != null) {
                    teaserImage.loadImage(imageKey, ChallengesInformationView.this.getScreen().getStateMachine(),
                            new ValueConsumer<Boolean>() {
                                @Override
                                public void accept(Boolean success) {
                                    // null is handled like false
                                    onSuccess(Boolean.TRUE.equals(success));
                                }
                            });
                } else {
                    // the success handler fills in the placeholder image
                    onSuccess(false);
                }
            }
        }).setSuccessHandlerOn(ExecutorHolder.customExecutor, new ValueConsumer<Boolean>() {
            @Override
            public void accept(Boolean drawImage) {
                // A failed load or a missing key both end here with false, so the placeholder
                // banner is loaded instead.
                if (!drawImage) {
                    // add a placeholder image
                    teaserImage.loadImage("leaderboard_banner", null);
                }

                // fixup layout
                teaserImage.setVisible(true);
                // Runs after the image is in place because the layout derives the banner height
                // from the image's size.
                layoutTeaserSized(root);

            }
        }).setFinalizerOn(ExecutorHolder.customExecutor, new Runnable() {
            @Override
            public void run() {
                // release the busy state
                if (state instanceof BusyComponentState) {
                    ((BusyComponentState) state).setBusyFor(TASK_LOAD_IMAGES, false);
                }
            }
        }).start();
    }

    /**
     * Tablets get the default graphics variant and other devices the 912x147 variant; the key is
     * built from the challenge content set.
     */
    private String headerImageKey(Challenge challenge) {

        // derive Variant from devicesize
        AdvantageHelper.GraphicsVariant var = DeviceInfo.DeviceClass.TABLET == getScreen().getDeviceInfo().getDeviceClass()
                ? AdvantageHelper.GraphicsVariant.DEFAULT
                : AdvantageHelper.GraphicsVariant.var_912x147;

        String mutation = null;
        if (challenge != null) {
            if (challenge.contentSet != null) {
                mutation = "challenges-header-image-app-" + challenge.contentSet;
            }
        }
        // return null if mutation is not set!
        return mutation != null ? AdvantageHelper.buildGraphicsUrl(getScreen(), mutation, var) : null;
    }

    /**
     * Sizes the banner to the full root width at its native aspect ratio and stacks the other
     * parts relative to its height.
     */
    private void layoutTeaserSized(ContainerWidget root) {
        double x = root.getWidth();
        double y = root.getHeight();

        Widget container = root.findChild(TOP_TEASER_INFO_CONTAINER);
        Widget scroll = root.findChild(SCROLLVIEW_CONTAINER);
        val innerScroll = (ScrollPanelWidget) root.findChild(SCROLLVIEW);
        Widget bottomShading = root.findChild(SCROLLVIEW_SHADING_BOTTOM);

        // layout teaser to given size onLayout
        double finalHeight = 0;

        {
            val teaser = (IImageViewWidget) root.findChild(TOP_TEASER_IMAGE);
            if (teaser != null) {
                // image stretches across top
                DSize nativeSize = teaser.getSize();
                // For example, a 1000 wide root and a 912 by 147 image give a banner about 161.2
                // tall.
                finalHeight = x * nativeSize.height / nativeSize.width;

                teaser.setSize(x, finalHeight);
            }
        }
        // the info container sits at the bottom of the teaser, the scroll
        // container starts below it
        if (container != null) {
            // The strip's bottom edge is aligned with the banner's bottom, so the strip overlays
            // the lower part of the image.
            container.setY(finalHeight - container.getHeight());
        }
        if (scroll != null && innerScroll != null) {
            // The scroll container takes all height below the banner; the inner panel loses 1.5
            // times padding, as in play.
            double height = y - finalHeight;
            scroll.setY(finalHeight);
            scroll.setHeight(height);
            innerScroll.setHeight(height - padding * 1.5);
            // Content size is recomputed so scrolling limits match the new panel height.
            innerScroll.updateContentSize();

            if (bottomShading != null) {
                bottomShading.setY(innerScroll.getBottom() - bottomShading.getHeight());
            }

            // refresh the contentview after resizing
            onGameEvent(savedIndex, savedState, savedScroll);
        }
    }

    @Override
    protected LayoutMetrics getContentPadding() {
        // Zero padding on all sides so the banner and containers can span the whole root.
        return new LayoutMetrics(0, 0, 0, 0);
    }

    @Override
    public void onStringProperty(final ControllerFacade controller, final int id, final String value) {
        super.onStringProperty(controller, id, value);

        final Widget root = getRootWidget();
        if (root == null) {
            return;
        }

        // The time value is placed right after the header text, since the header's width depends
        // on the string just received.
        if (id == StateChallengesInformation.LABEL_TIME_REMAINING_HEADER) {
            // right attach value to header
            final TextWidget header = (TextWidget) root.findChild(StateChallengesInformation.LABEL_TIME_REMAINING_HEADER);
            Widget value2 = root.findChild(StateChallengesInformation.LABEL_TIME_REMAINING_VALUE);
            if (header != null && value2 != null) {
                DSize size = getRenderer().measureText(header.getText(),
                        CellStyles.getFontWeight(CellStyles.FontWeight.BOLD), CellStyles.getFontSize(CellStyles.FontSize.LARGE));
                // For example, header x 15, text width 200 and root width 1000 give value x 15 +
                // 200 + 12 = 227.
                value2.setX(header.getX() + size.width + (root.getWidth() * 0.012));
                value2.onLayoutDone();
            }
        } else if (id == StateChallengesInformation.BUTTON_RULES) {
            // resize and reposition link ...
            TextWidget rules = (TextWidget) root.findChild(StateChallengesInformation.BUTTON_RULES);
            if (rules != null) {

                double textWidth = getRenderer().measureText(rules.getText(),
                        CellStyles.getFontWeight(CellStyles.FontWeight.BOLD), CellStyles.getFontSize(CellStyles.FontSize.LARGE)).width;
                // Width covers the text, the icon and one padding between them.
                double width = textWidth + iconSize + padding;

                // X is computed from the info strip's width, so the link ends padding before its
                // right edge.
                rules.setX(rules.getParent().getWidth() - width - padding);
                rules.setWidth(width);
                rules.onLayoutDone();
            }
        }

    }

    /**
     * Adds the label and the icon that are shown when there is no challenge.
     */
    private void layoutTeaser(WidgetFactory df, ContainerWidget root) {
        TextWidget noChallenge = df.createText();
        root.addChild(noChallenge);

        double margin = root.getWidth() * 0.1;
        double horizontalMargin = margin * 2.0;
        // With margin m at 10% of the root width, the label is inset by m horizontally, starts at
        // 3m and is 4m shorter than the root.
        noChallenge.setRect(new WidgetRect(margin, margin * 3.0, root.getWidth() - horizontalMargin,
                root.getHeight() - 4.0 * margin));
        noChallenge.setId(StateChallengesInformation.LABEL_NO_CHALLENGE);
        noChallenge.setFont(CellStyles.getFontWeight(CellStyles.FontWeight.NORMAL),
                CellStyles.getFontSize(CellStyles.FontSize.XLARGE));
        noChallenge.setColor(CellStyles.getColor(CellStyles.TextRole.TEXT));
        noChallenge.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        noChallenge.setFlags(32);
        noChallenge.setVisible(false);

        IImageViewWidget challengeIcon = df.createImage("popup_challenges_icon");
        root.addChild(challengeIcon);
        challengeIcon.setId(IMAGE_CHALLENGE_ICON);
        // The icon's top sits at 2m, above the label's top at 3m.
        challengeIcon.setY(horizontalMargin);
        challengeIcon.centerHorizontally();
        challengeIcon.setVisible(false);

    }

    @Override
    public void onPropertyUpdated(final String key, Object value) {
        // After the milestones change, the layout is told to skip hidden children, the content
        // size is refreshed and the shading is recomputed, all on the primary executor.
        if ("propertyMilestonesListUpdated".equals(key)) {
            Widget root = getRootWidget();
            if (root == null) {
                return;
            }

            final ScrollPanelWidget scroll = (ScrollPanelWidget) root.findChild(SCROLLVIEW);
            final AnchoredWidget list = (AnchoredWidget) root.findChild(SCROLLVIEW_LAYOUT);

            if (scroll != null && list != null) {
                ExecutorHelper.executeOnPrimary(new Runnable() {

                    @Override
                    public void run() {
                        list.setSkipHidden(true);

                        scroll.updateContentSize();

                        // The layout height is passed as the content height here, whereas
                        // onScrolled passes the panel's own content height.
                        updateShading(scroll, list.getHeight());
                    }
                });
            }
        } else if ("no_challenge_found".equals(key) && value instanceof Boolean) {
            // Both pairs of set-child-flag calls below receive opposite values, so the challenge
            // parts and the no-challenge parts are never flagged the same way.
            final boolean noChallenge = (Boolean) value;

            final Widget root = getRootWidget();
            if (root == null) {
                return;
            }

            ExecutorHelper.executeOnPrimary(new Runnable() {

                @Override
                public void run() {
                    // show the placeholder banner when there is no challenge
                    Widget teaserImage = root.findChild(TOP_TEASER_IMAGE);
                    if (teaserImage instanceof IImageViewWidget) {
                        if (noChallenge) {
                            IImageViewWidget image = (IImageViewWidget) teaserImage;
                            // The placeholder banner is only loaded when no challenge exists;
                            // otherwise the image from the async task stays.
                            image.loadImage("leaderboard_banner", image.getPlaceholderImage());
                        }
                    }
                    WidgetUtils.setChildFlag(root, SCROLLVIEW_CONTAINER, !noChallenge);
                    WidgetUtils.setChildFlag(root, TOP_TEASER_INFO_CONTAINER, !noChallenge);
                    WidgetUtils.setChildFlag(root, IMAGE_CHALLENGE_ICON, noChallenge);
                    WidgetUtils.setChildFlag(root, StateChallengesInformation.LABEL_NO_CHALLENGE, noChallenge);
                }
            });
        } else {
            super.onPropertyUpdated(key, value);
        }
    }

    @Override
    public void onScrollEnd(ScrollPanelWidget scrollpanel, ScrollListener.ScrollState state) {
        // ignored
    }

    @Override
    public void onScrolled(ScrollPanelWidget scrollpanel, double scrolledX, double scrolledY) {
        updateShading(scrollpanel, scrollpanel.getContentHeight());
    }

    /**
     * y is the full content height; the part of it beyond the visible panel height is the
     * scrollable range.
     */
    private void updateShading(ScrollPanelWidget scrollpanel, double y) {

        Widget root = getRootWidget();
        if (root == null) {
            return;
        }
        Widget top = root.findChild(SCROLLVIEW_SHADING_TOP);
        Widget bottom = root.findChild(SCROLLVIEW_SHADING_BOTTOM);
        if (top != null && bottom != null) {

            double viewHeight = y - scrollpanel.getHeight();

            float topAlpha;
            if (viewHeight <= 0) {
                topAlpha = 0;
            } else {
                // Fraction of the scrollable range already scrolled, between 0 at the top and 1 at
                // the end when the offset stays in range.
                topAlpha = (float) (scrollpanel.getScrollOffset() / viewHeight);
            }

            // Doubling makes each shade reach full alpha halfway through the range: content 1000,
            // panel 400 and offset 150 give range 600, fraction 0.25, top alpha 0.5 and bottom
            // alpha 1.5 clamped to 1.
            top.setAlpha(MathUtils.clampFloat(topAlpha * 2, 0, 1.0f));
            // With no scrollable range both shades stay transparent.
            bottom.setAlpha(MathUtils.clampFloat(viewHeight <= 0 ? 0.0f : (1.0f - topAlpha) * 2, 0, 1.0f));
        }
        root.onLayoutDone();
    }

    @Override
    public void onDetach() {
        Widget root = getRootWidget();
        if (root != null) {
            Widget view = root.findChild(SCROLLVIEW);
            if (view instanceof ScrollPanelWidget) {
                ScrollPanelWidget scroll = (ScrollPanelWidget) view;
                // Unregisters the listener added in play before the base class detaches the view.
                scroll.removeScrollListener(this);
            }
        }

        super.onDetach();
    }

    @Override
    public void onGameEvent(int index, ViewInfos.ListInfo state, int isChallengeMode) {
        super.onGameEvent(index, state, isChallengeMode);

        // Saved before the root check so a later layoutTeaserSized can repeat the call even if the
        // root was absent now.
        savedIndex = index;
        savedState = state;
        savedScroll = isChallengeMode;

        final Widget root = getRootWidget();
        if (root == null) {
            return;
        }

        final val scroll = (ScrollPanelWidget) root.findChild(SCROLLVIEW);

        final val list = (AnchoredWidget) root.findChild(MILESTONES_LIST_LAYOUT);
        val iconGameView = root.findChild(GAME_AREA_CONTAINER);

        if (scroll == null || list == null || iconGameView == null) {
            return;
        }

        // Offset starts with the game area height plus padding, except in TypeB where that area is
        // hidden.
        int sum = isTypeB ? 0 : (int) (iconGameView.getHeight() + padding);

        // Adds the heights of every child before the target, giving the target's top offset within
        // the content.
        for (int i = 0; i < isChallengeMode; i++) {
            sum = (int) (sum + list.getChildren().get(i).getHeight());
        }

        double half;
        if (list.getChildren().size() <= isChallengeMode) {
            // fall-back: no item to center
            half = 0;
        } else {
            half = list.getChildren().get(isChallengeMode).getHeight() / 2;
        }
        // The target's middle is placed at the panel's middle: game area 200 with padding 10, two
        // children of 100, a target of 80 and a panel of 500 give 410 - (250 - 40) = 200.
        final int location = (int) (sum - (scroll.getHeight() / 2 - half));

        // Position 0 and non-positive offsets leave the scroll position unchanged.
        if (isChallengeMode != 0 && location > 0) {

            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    // scroll so that the active milestone is centered
                    scroll.scrollTo(Math.max(0, location), true);
                    root.onLayoutDone();
                }
            });
        }

    }
}
