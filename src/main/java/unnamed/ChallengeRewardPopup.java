/*
 * Builds a hidden overlay for a challenge reward: an animation label covering the root, and a
 * panel holding a reward header and value block with three special-reward labels, a challenge
 * number badge, and a next-milestone block with thumbnail and play button. When
 * "reward_info_visible" arrives with a QueuedReward, work posted to the screen input loads a
 * timeline animation, moves the root next to a user bar rect, reveals the blocks after 625 ms and
 * fades them after 4600 ms. When the animation ends, fails to load or is not ready, the
 * controller's finish callback is scheduled 200 ms later. onDetach clears the widgets and
 * callback, and the posted runnables check those fields for null.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Popup displays new milestone challenge rewards.
 */
public class ChallengeRewardPopup extends ViewBuilderHelper {

    /** The key of the special rewards row. */
    private static final int SPECIAL_REWARDS_CONTAINER = IdGenerator.nextId();

    /** The width of animation asset. */
    private static final double ANIM_WIDTH = 812.0;

    /** The height of animation asset. */
    private static final double ANIM_HEIGHT = 688;

    /** Show bounds of blocks for debug. */
    private static final boolean SHOW_BOUNDS = false;

    /** Pending request, cancelled on detach. */
    private Cancelable resource;

    /** Block with the reward header, value and special rewards. */
    private ContainerWidget titleBlock;

    /** Block with the next milestone, game thumbnail and play button. */
    private ContainerWidget rewardValueBlock;

    /** Badge with the challenge number. */
    private ContainerWidget challengeNumberBlock;

    /** The container to show panels. */
    private ContainerWidget panelNode;

    /** Widget that plays the reward animation. */
    private LabelWidget animContainer;

    /** True - label with challenge number was set. */
    private boolean challengeNumberVisible;

    /** Runnable to be called when the animation is finished. */
    private Runnable finishCallback;

    /** Popup root node. */
    private ContainerWidget rootNode;

    /**
     * Lays out every block from the wrapped root's size and hides them all; nothing is visible
     * until a reward is shown.
     */
    @SuppressWarnings("unused")
    @Override
    public Widget createView(Object source, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect bounds) {
        WidgetFactory factory = getWidgetFactory();
        rootNode = factory.wrapView(source);

        double width = rootNode.getWidth();
        double height = rootNode.getHeight();

        rootNode.setClickable(false);

        animContainer = factory.createLabelWidget();
        rootNode.addChild(animContainer);
        animContainer.setSize(width, height);

        // The header band is derived from width, not height: a 1000 x 800 root gives 145.
        double headerHeight = width * 0.145;

        // With a 1000 x 800 root the panel is 675 wide and 800 * 0.890 - 145 = 567 tall, placed at
        // (250, 145).
        panelNode = factory.createContainer(width * 0.675, height * 0.890 - headerHeight);
        rootNode.addChild(panelNode);
        panelNode.setPosition(width * 0.25, headerHeight);

        double panelWidth = panelNode.getWidth();
        // The reward block takes 37% of the panel height (about 210 of 567), and the milestone
        // block fills the rest below it after half a spacing unit.
        double panelHeight = panelNode.getHeight() * 0.37;

        titleBlock = createRewardPanel(panelNode, panelWidth, panelHeight);

        double badgeSize = panelNode.getWidth() * 0.09;
        double badgeWidth = badgeSize;
        double badgeHeight = badgeSize;
        // The badge size and its Y both scale with panel width, so a 675-wide panel gives a badge
        // about 60.75 square at Y 135.
        double badgeY = panelNode.getWidth() * 0.2;

        challengeNumberBlock = createChallengeBadge(panelNode, badgeWidth, badgeHeight, 0.93 * panelNode.getWidth(), badgeY);

        double margin = CellStyles.getSpacing() * 0.5;
        double blockHeight = panelNode.getHeight() - panelHeight - margin;

        rewardValueBlock = createMilestoneGameBlock(panelNode, panelWidth, blockHeight, 0, panelHeight + margin);

        // Everything starts hidden; showRewardBlocks later shows the root and decides which blocks
        // appear.
        rootNode.setVisible(false);
        titleBlock.setVisible(false);
        challengeNumberBlock.setVisible(false);
        rewardValueBlock.setVisible(false);

        // Read once here; a non-Runnable value throws ClassCastException. scheduleFinish passes it
        // to the executor, and onDetach sets it to null.
        finishCallback = (Runnable) controller.getOption("anim_finished_callback");

        return rootNode;
    }

    /**
     * Creates the block with the next milestone, game thumbnail, total count link and play button.
     */
    @SuppressWarnings("unused")
    private ContainerWidget createMilestoneGameBlock(ContainerWidget parent, double width, double height, double x, double y) {
        // From top to bottom: a one-line title, the thumbnail with total-count text to its right,
        // and the play button pinned to the bottom margin.
        WidgetFactory factory = getWidgetFactory();
        ContainerWidget result = factory.createContainer(width, height);
        parent.addChild(result);
        result.setPosition(x, y);

        TextTags title = factory.createTextTags();
        result.addChild(title);
        CellStyles.applyStyle(title, CellStyles.FontSize.SMALL, CellStyles.FontWeight.BOLD);
        title.setSize(width, title.getTextHeight());
        title.setTextKey(ChallengeRewardController.LABEL_NEXT_MILESTONE_TITLE);
        title.setHorizontalAlignment(Alignment.ALIGN_LEFT);
        title.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        title.setMaxLines(1);

        double margin = CellStyles.getSpacing() * 0.5;

        ButtonApi play = getWidgetFactory().createButton();
        result.addChild(play);
        CellStyles.applyStyle(play, 9);
        play.setWidth(width);
        play.setTextKey(ChallengeRewardController.BUTTON_PLAY);
        // Placed after styling so getHeight reflects the styled button, leaving one margin below
        // it.
        play.setY(height - play.getHeight() - margin);

        // Only the placeholder's dimensions are used, to keep the thumbnail's aspect ratio in
        // fitInside.
        DSize size = factory.createImage("game_preview_icon_placeholder").getPlaceholderImage();

        double top = title.getBottom() + margin;
        // The thumbnail may use the left 45% and the gap between title and button: width 675,
        // title bottom 20, margin 5 and button Y 300 give a 303.75 x 270 box at Y 25.
        WidgetRect bounds = new WidgetRect(0.0, top, width * 0.45, play.getY() - margin - top);
        WidgetRect thumbs = WidgetRect.fitInside(bounds, size.width, size.height);
        ContainerWidget thumbsContainer = factory.createContainer(thumbs.width, thumbs.height);
        result.addChild(thumbsContainer);
        thumbsContainer.setKey(LobbyNavigator.ComponentKeys.GAME_THUMBS_SINGLE);
        thumbsContainer.setBounds(thumbs);
        // Y is set again after setBounds so the thumbnail sits directly under the title, whatever
        // offset fitInside produced.
        thumbsContainer.setY(top);

        double textX = thumbsContainer.getRight() + margin;
        TextTags totalCount = factory.createTextTags();
        result.addChild(totalCount);
        totalCount.setTextKey(ChallengeRewardController.LABEL_TOTAL_COUNT);
        CellStyles.applyStyle(totalCount, CellStyles.FontSize.SMALL);
        totalCount.setPosition(textX, thumbsContainer.getY());
        // The height allows four text lines plus 0.3 line of slack, matching setMaxLines(4).
        totalCount.setSize(width - textX, totalCount.getTextHeight() * 4.3);
        totalCount.setHorizontalAlignment(Alignment.ALIGN_LEFT);
        totalCount.setVerticalAlignment(Alignment.ALIGN_TOP);
        totalCount.setMaxLines(4);
        totalCount.setLinkStyle(CellStyles.textStyle(CellStyles.TextRole.LINK), false);

        // This button takes exactly the count text's bounds, so it lies over that text and
        // receives its taps.
        ButtonApi totalCountLink = factory.createButton();
        result.addChild(totalCountLink);
        totalCountLink.setTextKey(ChallengeRewardController.BUTTON_TITLE);
        totalCountLink.setBounds(totalCount.getBounds());

        return result;
    }

    /**
     * Creates a block with challenges number text.
     */
    @SuppressWarnings("unused")
    private ContainerWidget createChallengeBadge(ContainerWidget parent, double width, double height, double x, double y) {
        // The background image and the centred one-line number text both fill the whole badge box.
        WidgetFactory factory = getWidgetFactory();
        ContainerWidget result = factory.createContainer(width, height);
        parent.addChild(result);
        result.setPositionAligned(x, y, 35);

        IImageViewWidget bg = factory.createImage("challenge_milestone_game_bg");
        result.addChild(bg);
        bg.setSize(width, height);
        bg.setContentMode(1);

        TextTags message = factory.createTextTags();
        result.addChild(message);
        message.setSize(width, height);
        CellStyles.applyStyle(message, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD, CellStyles.TextColor.DEFAULT);
        message.setTextKey(ChallengeRewardController.LABEL_CHALLENGE_NUMBER);
        message.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        message.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        message.setMaxLines(1);

        return result;
    }

    /**
     * Adds the yellow close image in the top right corner of the container; it carries the popup
     * base close id, so a tap closes the popup.
     */
    static void addCloseButton(WidgetFactory factory, ContainerWidget container) {
        // The size is relative to the container: a 1000 x 600 container gives a 54 x 60 image 12
        // down, with right margin 0 putting it at the right edge.
        IImageViewWidget close = factory.createImage("yellow_close");
        container.addChild(close);
        close.setSize(0.054 * container.getWidth(), 0.10 * container.getHeight());
        close.setY(0.02 * container.getHeight());
        close.setRightMargin(0);
        close.setId(com.rennonex.app.mvc.components.states.StatePopupBase.BUTTON_CLOSE);
    }

    /**
     * Adds a container for the milestone reward image.
     */
    static void addMilestoneRewardIcon(WidgetFactory factory, BaseWidget container) {
        // The icon box is 60% of the container height with a fixed width ratio: a 200-high
        // container gives 120 high and about 141.6 wide, placed 10% in from the left and top.
        double height = container.getHeight() * 0.6;
        ContainerWidget result = factory.createContainer(1.180232558139535 * height, height);
        container.addChild(result);
        result.setPosition(container.getWidth() * 0.1, container.getHeight() * 0.1);
        result.setKey(LobbyNavigator.ComponentKeys.CHALLENGES_MILESTONE_REWARD);
    }

    /**
     * Creates the block with the reward header, value and special rewards.
     */
    @SuppressWarnings("unused")
    private ContainerWidget createRewardPanel(ContainerWidget parent, double width, double height) {
        // The header takes 70% of the width and 2.1 text lines so two lines fit, the large yellow
        // value sits directly under it, and the special-rewards row fills the rest of the height.
        WidgetFactory factory = getWidgetFactory();
        ContainerWidget result = factory.createContainer(width, height);
        parent.addChild(result);

        TextTags header = factory.createTextTags();
        result.addChild(header);
        CellStyles.applyStyle(header, CellStyles.FontSize.SMALL, CellStyles.FontWeight.BOLD);
        header.setSize(width * 0.7, header.getTextHeight() * 2.1);
        header.setTextKey(ChallengeRewardController.LABEL_CHALLENGE_REWARD_HEADER);
        header.setHorizontalAlignment(Alignment.ALIGN_LEFT);
        header.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        header.setStyle(CellStyles.textStyle(CellStyles.TextRole.TEXT));
        header.setMaxLines(2);

        TextTags label = factory.createTextTags();
        result.addChild(label);
        label.setTextKey(ChallengeRewardController.LABEL_CHALLENGE_REWARD_VALUE);
        label.alignBelow(header, 0.0, true);
        CellStyles.applyStyle(label, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
        label.setSize(width, label.getTextHeight());
        label.setHorizontalAlignment(Alignment.ALIGN_LEFT);
        label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        label.setMaxLines(1);

        AnchoredWidget special = factory.createLayout(Orientation.HORIZONTAL);
        result.addChild(special);
        special.setKey(SPECIAL_REWARDS_CONTAINER);
        // getBottom is read after the label's setSize, so the row takes exactly the height left
        // below the value label.
        special.setSize(width, height - label.getBottom());
        special.alignBelow(label, 0.0, true);

        // The row needs its size before these calls, because each label takes a third of the row's
        // width and all of its height.
        addRewardLabel(special, ChallengeRewardController.LABEL_VIP_POINTS);
        addRewardLabel(special, ChallengeRewardController.LABEL_FREESPINS);
        addRewardLabel(special, ChallengeRewardController.LABEL_BOOSTER_DURATION);

        // Layout is turned on only after all three labels are added, so the horizontal layout sees
        // the whole row.
        special.setLayoutEnabled(true);

        return result;
    }

    /**
     * Adds a reward label taking a third of the container width.
     */
    private void addRewardLabel(BaseWidget container, int key) {
        // The row's width and height are read now; a label added before the row is sized would get
        // zero size.
        TextTags label = getWidgetFactory().createTextTags();
        container.addChild(label);
        label.setTextKey(key);
        label.setStyle(CellStyles.textStyle(CellStyles.TextRole.TEXT));
        CellStyles.applyStyle(label, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        label.setSize(container.getWidth() / 3.0, container.getHeight());
        label.setHorizontalAlignment(Alignment.ALIGN_LEFT);
        label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        label.setMaxLines(1);
    }

    /**
     * Only a "reward_info_visible" update carrying a QueuedReward starts the animation; other
     * values, and any update before the root exists, are ignored.
     */
    @Override
    public void onPropertyUpdated(String property, Object newValue) {
        super.onPropertyUpdated(property, newValue);

        if (getRootWidget() == null) {
            return;
        }

        if ("reward_info_visible".equals(property)) {
            if (newValue instanceof ChallengeRewardController.QueuedReward) {
                showRewardAnimation((ChallengeRewardController.QueuedReward) newValue);
            }
        }
    }

    /**
     * Runs animation to show reward.
     */
    private void showRewardAnimation(final ChallengeRewardController.QueuedReward item) {
        if (item == null) {
            return;
        }
        final String fileName;
        // TypeB rewards that are not the final milestone use the big animation; final milestones
        // and other types use the regular one.
        if (item.challengeType == Challenge.ChallengeType.TypeB && !item.finalMilestone) {
            fileName = "challenge_reward_big_anim.json";
        } else {
            fileName = "challenge_reward_anim.json";
        }
        // Posted to the screen input queue, so the animation is built on that queue's thread and
        // not inside the property callback.
        getScreen().getInput().post(new Runnable() {
            @Override
            public void run() {
                // The screen runs it once resumed (a reward that came in a game, when the lobby is back): a popup
                // detached meanwhile (rootNode null) shows nothing.
                if (rootNode == null) {
                    return;
                }
                // A fresh player is loaded for each reward; null means the file could not be
                // loaded.
                TimelinePlayer anim = AnimationLoader.loadAnimation(getStrings(), fileName, false);
                if (anim != null) {
                    // Order matters: the root is positioned and the reveal and fade timers are
                    // posted before the animation is attached, so both timers count from roughly
                    // when the animation starts.
                    updateValueLabel();
                    showRewardBlocks(item.challengeType, item.finalMilestone);
                    fadeOutBlocks();

                    anim.addListener(new AnimationListener() {
                        @Override
                        public void onStep(int i) {
                        }

                        @Override
                        public void onFinished() {
                            // The root is hidden and finish scheduled only while the popup is
                            // still attached.
                            if (rootNode != null) {
                                rootNode.setVisible(false);

                                scheduleFinish();
                            }
                        }
                    });
                    animContainer.setAnimation(anim);

                    // A player that is not ready may never call onFinished, so finish is scheduled
                    // now to keep the caller from waiting.
                    if (!anim.isReady()) {
                        scheduleFinish();
                    }

                } else {
                    // With no animation no blocks are shown, but the finish callback is still
                    // scheduled.
                    scheduleFinish();
                }
            }
        });
    }

    /**
     * Schedules a finish message a short time later.
     */
    private void scheduleFinish() {
        // The lock matches onDetach, so this reads either the callback or the null that onDetach
        // wrote.
        synchronized (this) {
            ExecutorHelper.scheduleDelayed(this, 200L, finishCallback);
        }
    }

    /**
     * Updates token label position.
     */
    private void updateValueLabel() {
        // The root's left edge goes 62% of its own width left of the found rect: rect left 900
        // with a 1000-wide root gives X 280, top aligned. If the rect is not found, the position
        // is left unchanged.
        RectFinder layout = getScreen().openUpdateAppForced();
        LayoutMetrics bounds = layout.findRect(UserBar.LABEL_CHALLENGE_VALUE_1, null);
        if (bounds != null) {
            rootNode.setPosition(bounds.left - rootNode.getWidth() * 0.62, bounds.top);
        }
    }

    /**
     * Shows the blocks.
     */
    private void showRewardBlocks(final Challenge.ChallengeType type, final boolean compact) {
        // The blocks are hidden again so each reveal starts from invisible, even when a previous
        // reward left them showing.
        rootNode.setVisible(true);

        if (titleBlock != null) {
            titleBlock.setVisible(false);
        }
        if (rewardValueBlock != null) {
            rewardValueBlock.setVisible(false);
        }
        if (challengeNumberBlock != null) {
            challengeNumberBlock.setVisible(false);
        }

        // The reveal runs 625 ms after posting.
        long delay = 625L;

        getScreen().getInput().post(this, new Runnable() {
            @Override
            public void run() {
                if (titleBlock != null) {
                    titleBlock.setVisible(true);
                    titleBlock.fadeIn(0.2f, null);
                }
                if (rewardValueBlock != null) {
                    // The milestone block appears only for TypeB rewards that are not compact;
                    // compact carries the item's finalMilestone flag.
                    if (type == Challenge.ChallengeType.TypeB && !compact) {
                        rewardValueBlock.setVisible(true);
                        rewardValueBlock.fadeIn(0.2f, null);
                    } else {
                        rewardValueBlock.setVisible(false);
                    }
                }
                if (challengeNumberBlock != null) {
                    // The badge depends on the flag set earlier by onBooleanProperty for
                    // LABEL_CHALLENGE_NUMBER.
                    if (challengeNumberVisible) {
                        challengeNumberBlock.setVisible(true);
                        challengeNumberBlock.fadeIn(0.2f, null);
                    } else {
                        challengeNumberBlock.setVisible(false);
                    }
                }
            }
        }, delay);
    }

    /**
     * Fades out the blocks.
     */
    private void fadeOutBlocks() {
        // All three blocks fade 4600 ms after posting, including blocks that were never revealed.
        long delay = (long) (4600);

        getScreen().getInput().post(this, new Runnable() {
            @Override
            public void run() {
                if (titleBlock != null) {
                    titleBlock.fadeOut(0.2f, null);
                }
                if (rewardValueBlock != null) {
                    rewardValueBlock.fadeOut(0.2f, null);
                }
                if (challengeNumberBlock != null) {
                    challengeNumberBlock.fadeOut(0.2f, null);
                }
            }
        }, delay);
    }

    @Override
    public void onBooleanProperty(ControllerFacade controller, int propertyCode, boolean value) {
        super.onBooleanProperty(controller, propertyCode, value);

        // The number flag is only stored here; it takes effect at the next showRewardBlocks.
        if (propertyCode == ChallengeRewardController.LABEL_CHALLENGE_NUMBER) {
            challengeNumberVisible = value;
        } else if (propertyCode == ChallengeRewardController.LABEL_VIP_POINTS || propertyCode == ChallengeRewardController.LABEL_FREESPINS || propertyCode == ChallengeRewardController.LABEL_BOOSTER_DURATION) {
            // A boolean for any of the three special rewards turns the row's layout on again, so
            // the labels are laid out once more; the row is found by key and may be absent.
            BaseWidget box = (BaseWidget) WidgetUtils.getChild(getRootWidget(), SPECIAL_REWARDS_CONTAINER);
            if (box != null) {
                box.setLayoutEnabled(true);
            }
        }
    }

    @Override
    public void onDetach() {
        // This write shares its lock with scheduleFinish.
        synchronized (this) {
            finishCallback = null;
        }

        animContainer = null;

        // The root is hidden before its reference is dropped, since later runnables treat a null
        // root as detached.
        if (rootNode != null) {
            rootNode.setVisible(false);
        }

        rootNode = null;

        titleBlock = null;
        challengeNumberBlock = null;
        rewardValueBlock = null;
        panelNode = null;

        // The pending request is cancelled once and cleared, so a second detach does nothing here.
        if (resource != null) {
            resource.cancel();
            resource = null;
        }
        super.onDetach();
    }
}
