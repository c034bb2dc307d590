/*
 * Builds the timed-bonus view and keeps it in step with the bonus state through BonusListener
 * callbacks. createView sizes a container at the design aspect ratio from the laid-out drawing
 * area. It then fills the container with the collect label, time label, two stacked timelines
 * (normal and boosted, only one visible), a progress arc, amount labels, a collect button and a
 * busy area, and puts a full-size background label on the root for coin animations. The callbacks
 * find these widgets again by their generated ids and play frame ranges on whichever timeline
 * selectAnimation picks: 0–50 then a 50–290 loop, 291–331, and 332–355 then a 353–355 loop. Boost
 * property changes recolor the arc on the primary executor.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

/**
 * TimedBonusPanel.
 * 
 */
public class TimedBonusPanel extends ViewBuilderHelper implements BonusListener {
    private static final boolean SHOW_BOUNDS = false;
    /** - 600x400 */
    private static final DSize DESIGN_SIZE = new DSize(600.0, 400.0);
    private static final int ANIMATION_TIMED_BONUS = IdGenerator.nextId();
    private static final int ANIMATION_BOOSTED_TIMED_BONUS = IdGenerator.nextId();
    private static final int ANIMATION_TIMED_BONUS_COLLECT = IdGenerator.nextId();
    private static final int LABEL_COLLECT = IdGenerator.nextId();
    private static final int CONTAINER_TIMED_BONUS = IdGenerator.nextId();
    /**
     * Start and end colors for the progress arc, picked by the boosted flag here and in
     * onPropertyUpdated.
     */
    private static final ValuePair<Integer, Integer> NORMAL_COLORS = new ValuePair<>(-11758408, -10562141);
    private static final ValuePair<Integer, Integer> BOOSTED_COLORS = new ValuePair<>(-1676544, -198502);

    @Override
    public Widget createView(Object params, ControllerFacade model, StateBase state,
            AnimationSink sink, WidgetRect bounds) {
        WidgetFactory f = getFactory();
        ContainerWidget root = f.createContainer(params);
        double rw = root.getWidth();
        double rh = root.getHeight();
        double scale = getScreen().getMetrics().getScale();
        LayoutHelper.LayoutResult lrTest = LayoutHelper.layout(f, getScreen(), root);
        // A first layout pass finds the free width beside the target's placeholder image, and a
        // second pass lays out the drawing area within that width.
        double freeWidth = LayoutHelper.measure(lrTest.getTarget().getPlaceholderImage(), root);
        LayoutHelper.LayoutResult drawingArea = LayoutHelper.layout(f, getScreen(), lrTest.getRoot(), root, freeWidth,
                scale > 0.0);
        double areaHeight = drawingArea.getRoot().height;
        // The container is 1.625 times the drawing area's height with the design ratio kept: a
        // height of 200 gives dh 325 and dw 600/400 × 325 = 487.5.
        double dh = 1.625 * areaHeight;
        double dw = DESIGN_SIZE.width / DESIGN_SIZE.height * dh;
        WidgetRect area = LayoutHelper.toRect(drawingArea.getRoot());
        ContainerWidget container = f.createSizedContainer(dw, dh);
        root.addChild(container);
        container.setId(CONTAINER_TIMED_BONUS);
        // The anchor sits at the area's horizontal center, 40% of its height above its bottom
        // edge; with bottom 500 and height 200 that is y 420.
        container.setAnchor(area.getCenterX(), area.getBottom() - areaHeight * 0.4, 51);
        addCollectContent(f, container, model);
        // The background is added to root, not to the container, so it covers the whole root for
        // onBalanceChanged's coin animation.
        addCollectBackground(f, root, rw, rh);
        FrameBuilder.addVisibleFramesDefault(sink, new int[] { TimedBonusState.LABEL_BOOSTER_VALUE }, 0);
        return root;
    }

    /**
     * Add collect background.
     * 
     * @param f
     *            the f
     * @param container
     *            the container
     * @param rw
     *            the rw
     * @param rh
     *            the rh
     */
    private void addCollectBackground(WidgetFactory f, ContainerWidget container, double rw, double rh) {
        LabelWidget background = f.createLabelWidget();
        container.addChild(background);
        background.setBounds(new WidgetRect(0.0, 0.0, rw, rh));
        background.setId(ANIMATION_TIMED_BONUS_COLLECT);
        background.setAnimating(false);
    }

    /**
     * Adds the collect content.
     * 
     * @param f
     *            the f
     * @param dp
     *            the dp
     * @param model
     *            the model
     */
    private void addCollectContent(WidgetFactory f, ContainerWidget dp, ControllerFacade model) {
        double dw = dp.getWidth();
        double dh = dp.getHeight();
        TextTags tv = f.createTags();
        dp.addChild(tv);
        tv.setSize(dw, 0.11 * dh);
        double centerX = dw / 2.0;
        // The collect label is anchored at the container's horizontal center and bottom edge and
        // takes 11% of its height.
        tv.setAnchor(centerX, dh, 51);
        tv.setId(LABEL_COLLECT);
        tv.setFont(CellStyles.fontWeight(CellStyles.FontWeight.BOLD), CellStyles.fontSize(CellStyles.FontSize.SMALL));
        tv.setRole(CellStyles.textRole(CellStyles.TextRole.TEXT));
        CellStyles.applyColor(tv, CellStyles.TextColor.GREY);
        tv.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        tv.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        tv.setWrap(true);
        IImageViewWidget sep = f.createImage("actionbar_separator");
        dp.addChild(sep);
        // The separator is never shown. Its vertical middle, tvSepY, only serves as the baseline
        // for the animations, progress arc, booster label and busy area.
        sep.setX(dw);
        sep.setAnchor(centerX, tv.getY(), 51);
        sep.setVisible(false);
        TextTags time = f.createTags();
        dp.addChild(time);
        time.setId(TimedBonusState.LABEL_TIME_LEFT);
        time.setStyle(tv.getStyle());
        time.setSize(dw, tv.getHeight());
        time.setFont(CellStyles.fontWeight(CellStyles.FontWeight.BOLD), CellStyles.fontSize(CellStyles.FontSize.SMALL));
        time.setRole(CellStyles.textRole(CellStyles.TextRole.TEXT));
        CellStyles.applyColor(time, CellStyles.TextColor.GREY);
        time.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        time.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        Boolean boosted = (Boolean) model.getOption("property_boosted");
        // A missing or non-true property_boosted counts as not boosted.
        final boolean btime = (boosted != null && boosted) ? true : false;
        double tvSepY = sep.getY() + sep.getHeight() * 0.5;
        // Both timelines fill the container with their bottom edge at tvSepY, and only the one
        // matching the boost state starts visible.
        addBonusAnimation(dp, "timebonus_anim.json", ANIMATION_TIMED_BONUS, 0.0, tvSepY - dh, dw, dh, !btime);
        addBonusAnimation(dp, "timebonus_boosted_anim.json", ANIMATION_BOOSTED_TIMED_BONUS, 0.0, tvSepY - dh, dw,
                dh, btime);
        ProgressWidget p = f.createProgress();
        dp.addChild(p);
        double ps = dh * 0.784;
        final WidgetRect rect = new WidgetRect(dw * 0.243, tvSepY - 0.45 * dh, ps, ps);
        // On iOS the arc uses slightly different offsets and an unequal width and height; other
        // platforms use the square rect with side 0.784 × dh.
        p.setBounds(getScreen().getDevice().getPlatform() == Platform.ios ? new WidgetRect(dw * 0.232,
                tvSepY - 0.475 * dh, dh * 0.822, dh * 0.829) : rect);
        p.setArcAngles(257, 103);
        ValuePair<Integer, Integer> colors = btime ? BOOSTED_COLORS : NORMAL_COLORS;
        p.setColors(colors.first.intValue(), colors.second.intValue());
        p.setId(TimedBonusState.VALUE_SELECTOR_TIME_BONUS);
        p.setWidthRatio(0.19);
        TextTags label3 = f.createTags();
        dp.addChild(label3);
        label3.setId(TimedBonusState.LABEL_COLLECT_AMOUNT);
        double amountHeight = dh * 0.22;
        // The amount label sits directly above the collect label and is 22% of the height tall.
        label3.setBounds(new WidgetRect(0.0, tv.getY() - amountHeight, dw, amountHeight));
        label3.layout();
        label3.setFont(CellStyles.fontWeight(CellStyles.FontWeight.BOLD), CellStyles.fontSize(CellStyles.FontSize.XLARGE));
        label3.setTextColor(-1);
        label3.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        CellStyles.applyColor(label3, CellStyles.TextColor.HIGHLIGHT);
        TextTags label4 = f.createTags();
        dp.addChild(label4);
        label4.setId(TimedBonusState.LABEL_COLLECT_AMOUNT_AVAILABLE);
        // The available-amount label copies the amount label's style but gets no bounds here.
        label4.setStyle(label3.getStyle());
        label4.setFont(CellStyles.fontWeight(CellStyles.FontWeight.BOLD), CellStyles.fontSize(CellStyles.FontSize.XLARGE));
        label4.setTextColor(-1);
        label4.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        CellStyles.applyColor(label4, CellStyles.TextColor.HIGHLIGHT);
        TextTags tags = f.createTags();
        dp.addChild(tags);
        tags.setId(TimedBonusState.LABEL_BOOSTER_VALUE);
        tags.setY(tv.getY() - 0.46 * dh);
        tags.setSize(dw * 0.2, 0.2 * dh);
        tags.layout();
        tags.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        CellStyles.applyFont(tags, CellStyles.FontSize.SMALL, CellStyles.FontWeight.BOLD);
        tags.setShadow(0x50000000, -1.0F, -1.0F, 2.0F);
        ButtonApi widget2 = f.createButton();
        dp.addChild(widget2);
        double buttonHeight = dh * 0.6;
        // The button covers the bottom 60% of the height, from 13.7% to 85.8% of the width.
        widget2.setBounds(new WidgetRect(dw * 0.137, dh - buttonHeight, dw * 0.721, buttonHeight));
        widget2.setId(TimedBonusState.BUTTON_COLLECT);
        Widget widget = f.createWidget();
        dp.addChild(widget);
        widget.setBounds(new WidgetRect(dw * 0.834, tvSepY - 0.582 * dh, 0.148 * dw, 0.198 * dh));
        widget.setId(TimedBonusState.LABEL_BUSY);
    }

    /**
     * Adds the bonus animation.
     * 
     * @param container
     *            the container
     * @param animation
     *            the animation
     * @param containerId
     *            the container id
     * @param x
     *            the x
     * @param y
     *            the y
     * @param width
     *            the width
     * @param height
     *            the height
     * @param visible
     *            the visibility
     */
    private void addBonusAnimation(ContainerWidget container, String animation, int containerId, double x, double y,
            double width, double height, boolean visible) {
        // Each timeline is hosted in its own label widget so it can be shown or hidden alone.
        LabelWidget animation_tv = getFactory().createLabelWidget();
        container.addChild(animation_tv);
        TimelinePlayer player = AnimationLoader.loadAnimation(getStrings(), animation, true);
        player.setCompleteOnEnd(false);
        animation_tv.setPosition(x, y);
        animation_tv.setSize(width, height);
        animation_tv.setTimeline(player);
        // Frames 353–355 loop as the idle state, the same range onBonusTimerState returns to.
        player.playRange(353, 355, true);
        animation_tv.setId(containerId);
        animation_tv.setVisible(visible);
        animation_tv.setAnimating(false);
    }

    /**
     * Select animation.
     * 
     * @param state
     *            the state
     */
    private TimelinePlayer selectAnimation(boolean state) {
        // Returns null when the container is missing or either child is not a LabelWidget, and
        // every caller then skips playback.
        ContainerWidget container = (ContainerWidget) WidgetUtils.getChild(getRootWidget(), CONTAINER_TIMED_BONUS);
        if (container != null) {
            Widget normal = container.findChild(ANIMATION_TIMED_BONUS);
            Widget boost = container.findChild(ANIMATION_BOOSTED_TIMED_BONUS);
            if (normal instanceof LabelWidget && boost instanceof LabelWidget) {
                // The two timelines are toggled together, so exactly one is visible after a
                // successful call.
                normal.setVisible(!state);
                boost.setVisible(state);
                return (TimelinePlayer) (state ? ((LabelWidget) boost).getActiveAnimation()
                        : ((LabelWidget) normal).getActiveAnimation());
            }
        }
        return null;
    }

    @Override
    public void onBonusBoostChanged(boolean boosted, AnimationListener listener) {
        TimelinePlayer animation = selectAnimation(boosted);
        if (animation != null) {
            // The wrapper plays the second stage after the 0–50 intro, so the listener must be
            // added before the intro starts.
            animation.addListener(wrapListener(listener, animation));
            animation.playRange(0, 50, false);
        }
    }

    /**
     * Wrap listener.
     * 
     * @param listener
     *            the listener
     * @param animation
     *            the animation
     * @return the animation listener
     */
    protected static AnimationListener wrapListener(final AnimationListener listener, final TimelinePlayer animation) {
        return new AnimationListener() {

            @Override
            public void onStep(int frame) {
                // The wrapper reacts only to the range-complete event, reports
                // ANIM_EVENT_BOOSTED_LABEL_VISIBLE once and removes itself before starting the
                // 50–290 loop, so it does not react to later ranges.
                if (TimelinePlayer.ANIM_EVENT_RANGE_COMPLETE == frame) {
                    if (listener != null) {
                        listener.onStep(TimedBonusState.ANIM_EVENT_BOOSTED_LABEL_VISIBLE);
                    }
                    animation.removeListener(this);
                    animation.playRange(50, 290, true);
                }
            }

            @Override
            public void onFinished() {
            }
        };
    }

    @Override
    public void onClaimStateChanged(boolean state) {
        TimelinePlayer animation = selectAnimation(state);
        if (animation != null) {
            // Frames 291–331 play once for a claim change, with no listener and no follow-up
            // range.
            animation.playRange(291, 331, false);
        }
    }

    @Override
    public void onBalanceChanged(LayoutMetrics coinRect, final AnimationListener ownerListener) {
        final Widget root = getRootWidget();
        // With no root view there is no collect label to attach the coin animation to.
        if (root == null) return;
        final LabelWidget collect = (LabelWidget) root.findChild(ANIMATION_TIMED_BONUS_COLLECT);
        if (collect != null) {
            TimeBonusCoinAnim coinAnim = new TimeBonusCoinAnim(getScreen());
            // Steps are forwarded to the owner's listener, and finishing clears the collect
            // label's animating flag.
            coinAnim.addListener(new AnimationListener() {
                @Override
                public void onFinished() {
                    collect.setAnimating(false);
                }

                @Override
                public void onStep(int frame) {
                    if (ownerListener != null) {
                        ownerListener.onStep(frame);
                    }
                }
            });
            coinAnim.setBounds(coinRect);
            collect.setCoinAnimation(coinAnim);
            collect.setAnimating(false);
        }
    }

    @Override
    public void onBonusTimerState(AnimationListener iterationListener, boolean state) {
        final TimelinePlayer animation = selectAnimation(state);
        if (animation != null) {
            final AnimationListener listener = iterationListener;
            animation.addListener(new AnimationListener() {
                @Override
                public void onStep(int frame) {
                    if (TimelinePlayer.ANIM_EVENT_RANGE_COMPLETE == frame) {
                        // Removed before the idle range starts, so the countdown event is sent
                        // only once per call.
                        animation.removeListener(this);
                        if (listener != null) {
                            listener.onStep(TimedBonusState.ANIM_EVENT_READY_TO_SHOW_COUNTDOWN);
                        }
                        animation.playRange(353, 355, true);
                    }
                }

                @Override
                public void onFinished() {
                }
            });
            // Frames 332–355 play once, then the listener switches to the 353–355 idle loop.
            animation.playRange(332, 355, false);
        }
    }

    @Override
    public void onBooleanProperty(ControllerFacade controller, int id, boolean value) {
        if (id == TimedBonusState.BUTTON_COLLECT) {
            // Flags for the collect button are applied to the collect label above it rather than
            // to the button.
            WidgetUtils.setChildFlag(getRootWidget(), LABEL_COLLECT, value);
        }
    }

    @Override
    public void onStringProperty(ControllerFacade controller, int id, String value) {
        if (id == TimedBonusState.BUTTON_COLLECT) {
            WidgetUtils.setChildText(getRootWidget(), LABEL_COLLECT, value);
            // The text moves to the collect label and the button's own text is cleared.
            WidgetUtils.setChildText(getRootWidget(), TimedBonusState.BUTTON_COLLECT, "");
        }
    }

    @Override
    public void onPropertyUpdated(String name, Object value) {
        final Widget root = getRootWidget();
        if (root == null) return;
        // Only a Boolean value for property_boosted changes anything; other properties and other
        // value types are ignored.
        if ("property_boosted".equals(name) && value instanceof Boolean) {
            final boolean boosted = (Boolean) value;
            // The recolor is handed to ExecutorHelper.executeOnPrimary, and root is captured in a
            // final local for the Runnable.
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    ProgressWidget pvs = (ProgressWidget) WidgetUtils.getChild(root,
                            TimedBonusState.VALUE_SELECTOR_TIME_BONUS);
                    if (pvs != null) {
                        ValuePair<Integer, Integer> colors = boosted ? BOOSTED_COLORS : NORMAL_COLORS;
                        pvs.setColors(colors.first.intValue(), colors.second.intValue());
                    }
                }
            });
        }
    }
}
