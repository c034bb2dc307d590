/*
 * Builds a race score popup from widgets laid over an animated background. Most pieces are sized
 * and placed as fractions of the rectangle that the popup animation fits into. createView must run
 * first, because it fills the popup and bounds fields that the update callbacks and queueAction
 * read later. Race type and booster type updates swap image resources on the primary executor.
 * String updates re-measure counters and then re-wrap and re-center their rows, and boolean
 * updates show or hide each badge. Later code finds widgets by the ids held in the static fields.
 */
package unnamed;

import com.ixledor.gta.app.states.StateRacesScore;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.HashMap;

public class RacesScoreLayout extends ViewBuilderHelper {
    /**
     * Ids are drawn from IdGenerator once, when the class loads. The layout finds its own children
     * by these ids, while the labels, value fields and button use ids from StateRacesScore.
     */
    private static final int LEADERBOARD_IMAGE = IdGenerator.nextId();
    private static final int LINEAR_LAYOUT_TWISTS_CONTAINER = IdGenerator.nextId();
    private static final int LINEAR_LAYOUT_BADGETS_CONTAINER = IdGenerator.nextId();
    private static final int LINEAR_LAYOUT_VIP_CONTAINER = IdGenerator.nextId();
    private static final int LINEAR_LAYOUT_FREE_SPINS_CONTAINER = IdGenerator.nextId();
    private static final int LINEAR_LAYOUT_BOOSTER_CONTAINER = IdGenerator.nextId();
    private static final int FINAL_POSITION_IMAGE = IdGenerator.nextId();
    private static final int FINAL_RANK_IMAGE = IdGenerator.nextId();
    private static final int VIP_IMAGE = IdGenerator.nextId();
    private static final int BOOSTER_IMAGE = IdGenerator.nextId();
    private static final int FREE_SPINS_IMAGE = IdGenerator.nextId();
    /**
     * Holds the popup rectangle computed in createView, and stays null until that runs. Later
     * callbacks use it to place rows at the same fractions of its height.
     */
    private WidgetRect bounds;

    private static final double BUTTON_WIDTH = 0.23;
    private static final boolean SHOW_BOUNDS = false;

    /**
     * Holds the background animation loaded in createView and played by queueAction.
     */
    private RangeAnimation popup;

    /**
     * Maps each race type to three image names, in the order applyRaceImages reads them:
     * leaderboard cup, final position background, final rank background.
     */
    private static HashMap<Race.RaceType, String[]> raceTypeImages = new HashMap<Race.RaceType, String[]>() {{
        put(Race.RaceType.Weekly, new String[]{"leaderboard_weekly_cup", "final_position_weekly_bg", "final_rank_weekly_bg"});
        put(Race.RaceType.Daily, new String[]{"leaderboard_daily_cup", "final_position_daily_bg", "final_rank_daily_bg"});
        put(Race.RaceType.Flash, new String[]{"leaderboard_flash_cup", "final_position_flash_bg", "final_rank_flash_bg"});
        put(Race.RaceType.Special, new String[]{"leaderboard_special_cup", "final_position_special_bg", "final_rank_special_bg"});
    }};

    /**
     * Builds the race score popup layout.
     * @return The root container of the layout.
     */
    @Override
    public Widget createView(Object toolView, ControllerFacade controller, StateBase state, AnimationSink animationSink, WidgetRect boundRect) {
        popup = AnimationLoader.loadGenericBonusAnimation(getStrings());

        WidgetFactory f = getWidgetFactory();
        ContainerWidget root = f.createRoot(toolView);
        // Scales the animation's size to fit inside the root frame, and every later position is a
        // fraction of this rectangle. For example, a bounds width of 800 makes the race type label
        // 0.68 × 800 = 544 wide.
        bounds = WidgetRect.fitInside(root.getFrame(), popup.getWidth(), popup.getHeight());

        LabelWidget backgroundCutInel = f.createLabelWidget();
        root.addChild(backgroundCutInel);
        backgroundCutInel.setBounds(bounds);
        // The background label carries the ANIM_POPUP id, so queueAction can start its animation
        // when that task is queued.
        backgroundCutInel.setId(StateRacesScore.ANIM_POPUP);
        backgroundCutInel.setAnimation(popup);

        // Starts with the daily cup; applyRaceImages replaces it once a race type arrives and
        // keeps the size set here.
        IImageViewWidget image = f.createImage("leaderboard_daily_cup");
        root.addChild(image);
        image.setId(LEADERBOARD_IMAGE);
        // Keeps the image's aspect ratio while fixing its height at 19% of the root. A 200×100
        // image on a 1000-high root gives ratio 2, height 190 and width 380.
        double ratio = image.getWidth() / image.getHeight();
        double targetHeight = root.getHeight() * 0.19;
        image.setSize(ratio * targetHeight, targetHeight);
        image.placeAt(bounds.x + (bounds.width / 2), bounds.y + (bounds.height * 0.11), 35);

        TextTags raceType = f.createTextTags();
        root.addChild(raceType);
        CellStyles.applyFont(raceType, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        raceType.setId(StateRacesScore.LABEL_RACE_TYPE);
        // Size is set before position because the x centering reads getWidth. With bounds x 100
        // and width 800, x = 100 + 400 − 272 = 228. The y is a fraction of the bounds height
        // alone, without bounds.y.
        raceType.setSize(bounds.width * 0.68, bounds.height * 0.13);
        raceType.setPosition(bounds.x + (bounds.width / 2) - (raceType.getWidth() / 2), bounds.height * 0.17);
        raceType.setMaxLines(1);
        raceType.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        raceType.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        TextTags event = f.createTextTags();
        root.addChild(event);
        event.setSize(bounds.width * 0.68, bounds.height * 0.13);
        CellStyles.applyFont(event, CellStyles.FontSize.XXLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
        event.setId(StateRacesScore.LABEL_EVENT);
        event.setPosition(bounds.x + (bounds.width / 2) - (event.getWidth() / 2), bounds.height * 0.24);
        event.setMaxLines(1);
        event.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        event.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        image = f.createImage("final_position_daily_bg");
        root.addChild(image);
        image.setId(FINAL_POSITION_IMAGE);
        // The position background is 27% of the popup width and is placed left of center, at half
        // the width times 0.9.
        image.setWidth(bounds.width * 0.27);
        image.setHeight(bounds.height * 0.07);
        image.setScaleMode(2);
        image.placeAt(bounds.x + ((bounds.width / 2) * 0.9), bounds.y + (bounds.height * 0.39), 35);

        TextWidget text = f.createText();
        root.addChild(text);
        CellStyles.applyFont(text, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        text.setId(StateRacesScore.LABEL_FINAL_POSITION_TITLE);
        // The title copies the background's size and origin so that it sits on top of it, shifted
        // left by 3% of its x. It is set after placeAt so that getX and getY already hold the
        // placed position.
        text.setSize(image.getWidth(), image.getHeight());
        text.setPosition(image.getX() - (image.getX() * 0.03), image.getY());
        text.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        text.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        image = f.createImage("final_rank_daily_bg");
        root.addChild(image);
        image.setId(FINAL_RANK_IMAGE);
        // The rank background is narrower, and its x adds its own width. With bounds x 100 and
        // width 800 it goes to 100 + 388 + 104 = 592, to the right of the position background.
        image.setWidth(bounds.width * 0.13);
        image.setHeight(bounds.height * 0.07);
        image.setScaleMode(2);
        image.placeAt(bounds.x + ((bounds.width / 2) * 0.97) + image.getWidth(), bounds.y + (bounds.height * 0.39), 35);

        text = f.createText();
        root.addChild(text);
        CellStyles.applyFont(text, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        text.setId(StateRacesScore.LABEL_RANK_TITLE);
        text.setSize(image.getWidth(), image.getHeight());
        text.setPosition(image.getX(), image.getY());
        text.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        text.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        TextWidget message = f.createText();
        root.addChild(message);
        CellStyles.applyFont(message, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        message.setId(StateRacesScore.LABEL_MESSAGE);
        // The message is centered with the same formula as the labels above, at 41% of the popup
        // height.
        message.setWidth(bounds.width * 0.64);
        message.setHeight(bounds.height * 0.115);
        message.setPosition(bounds.x + (bounds.width / 2) - (message.getWidth() / 2), bounds.height * 0.41);
        message.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        message.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        TextWidget priceValue = f.createText();
        root.addChild(priceValue);
        CellStyles.applyFont(priceValue, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        priceValue.setId(StateRacesScore.LABEL_PRICE);
        priceValue.setWidth(bounds.width * 0.61);
        // Height follows the normal font size rather than the popup, so the box is one and a half
        // lines of that font tall.
        priceValue.setHeight(CellStyles.getFontSize(CellStyles.FontSize.NORMAL) * 1.5);
        priceValue.setPosition(bounds.x + (bounds.width / 2) - (priceValue.getWidth() / 2), bounds.height * 0.51);
        priceValue.setMaxLines(1);
        priceValue.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        priceValue.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        // Create linear layout for twists.
        AnchoredWidget anchoredWidget = f.createLinearLayout(Orientation.HORIZONTAL);
        // The twist row starts at 54% of the popup height. onStringProperty lifts it to 50% once
        // any badge counter gets a non-empty value.
        root.addChild(anchoredWidget);
        anchoredWidget.setId(LINEAR_LAYOUT_TWISTS_CONTAINER);
        anchoredWidget.setSpacing(bounds.width * 0.01);
        anchoredWidget.setAlignment(AnchoredWidget.AnchorPoint.CENTER);
        anchoredWidget.setSize(bounds.width * 0.6, bounds.height * 0.105);
        anchoredWidget.setY(bounds.height * 0.54);

        // Balance twist label
        TextTags twistValueLabel = f.createTextTags();
        anchoredWidget.addChild(twistValueLabel);
        // The label takes the row's height; onStringProperty later sets its width from the
        // measured text.
        twistValueLabel.setHeight(anchoredWidget.getHeight());
        CellStyles.applyFont(twistValueLabel, CellStyles.FontSize.XXLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
        twistValueLabel.setId(StateRacesScore.LABEL_VALUE);
        twistValueLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        twistValueLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        // Balance twist icon
        IImageViewWidget twistImage = f.createImage("lobby_icon_balance_twist");
        anchoredWidget.addChild(twistImage);
        twistImage.setSize(anchoredWidget.getHeight() * 0.7, anchoredWidget.getHeight() * 0.7);
        // Wrapping and centering run after both children are added, so the row width comes from
        // the label and icon. onStringProperty repeats this step whenever the label text changes.
        anchoredWidget.setWrapContent(true);
        anchoredWidget.centerInParent();

        // Create linear layout for VIP, Free Spins and Booster.
        anchoredWidget = f.createLinearLayout(Orientation.HORIZONTAL);
        // This row holds three sub-rows (VIP, free spins and booster), each an icon followed by a
        // counter. refreshCounter re-wraps it and re-centers it.
        root.addChild(anchoredWidget);
        anchoredWidget.setId(LINEAR_LAYOUT_BADGETS_CONTAINER);
        anchoredWidget.setSpacing(bounds.width * 0.03);
        anchoredWidget.setSize(bounds.width * 0.6, bounds.height * 0.08);
        // The first centering uses the preset 60% width. refreshCounter later recenters the row
        // with its wrapped width, using the same formula.
        anchoredWidget.setPosition(bounds.x + (bounds.width / 2) - (anchoredWidget.getWidth() / 2), bounds.height * 0.6);

        // VIP LinearLayout
        AnchoredWidget vipLinearLayout = f.createLinearLayout(Orientation.HORIZONTAL);
        vipLinearLayout.setId(LINEAR_LAYOUT_VIP_CONTAINER);
        vipLinearLayout.setSpacing(bounds.width * 0.01);
        // Each sub-row takes the badges row's height, so its square icon and its counter share
        // that height.
        vipLinearLayout.setSize(bounds.width * 0.6, anchoredWidget.getHeight());

        IImageViewWidget badge = f.createImage("vip_leaderboard");
        vipLinearLayout.addChild(badge);
        badge.setId(VIP_IMAGE);
        badge.setSize(vipLinearLayout.getHeight(), vipLinearLayout.getHeight());

        TextWidget badgeValue = f.createText();
        vipLinearLayout.addChild(badgeValue);
        CellStyles.applyFont(badgeValue, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        badgeValue.setId(StateRacesScore.VIP_VALUE);
        badgeValue.setHeight(vipLinearLayout.getHeight());
        badgeValue.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        badgeValue.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        vipLinearLayout.setWrapContent(true);
        // Each sub-row is added to the badges row only after it is built and wrapped, unlike the
        // top-level widgets, which are added first.
        anchoredWidget.addChild(vipLinearLayout);


        // Free Spins LinearLayout
        AnchoredWidget freeSpinsLinearLayout = f.createLinearLayout(Orientation.HORIZONTAL);
        freeSpinsLinearLayout.setId(LINEAR_LAYOUT_FREE_SPINS_CONTAINER);
        freeSpinsLinearLayout.setSpacing(bounds.width * 0.01);
        freeSpinsLinearLayout.setSize(bounds.width * 0.6, anchoredWidget.getHeight());

        badge = f.createImage("free_spins");
        freeSpinsLinearLayout.addChild(badge);
        badge.setId(FREE_SPINS_IMAGE);
        badge.setSize(freeSpinsLinearLayout.getHeight(), freeSpinsLinearLayout.getHeight());

        badgeValue = f.createText();
        freeSpinsLinearLayout.addChild(badgeValue);
        CellStyles.applyFont(badgeValue, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        badgeValue.setId(StateRacesScore.FREE_SPINS_VALUE);
        badgeValue.setHeight(freeSpinsLinearLayout.getHeight());
        badgeValue.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        badgeValue.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        freeSpinsLinearLayout.setWrapContent(true);
        anchoredWidget.addChild(freeSpinsLinearLayout);


        // Booster Linear Layout
        AnchoredWidget boosterLinearLayout = f.createLinearLayout(Orientation.HORIZONTAL);
        boosterLinearLayout.setId(LINEAR_LAYOUT_BOOSTER_CONTAINER);
        boosterLinearLayout.setSpacing(bounds.width * 0.01);
        boosterLinearLayout.setSize(bounds.width * 0.6, anchoredWidget.getHeight());

        // The booster icon sits inside a square container the height of the row, so the percentage
        // label can overlay it. The VIP and free spins icons are direct children of their rows
        // instead.
        ContainerWidget boostedContainer = getWidgetFactory().createContainer(boosterLinearLayout.getHeight(), boosterLinearLayout.getHeight());
        badge = f.createImage("xpbooster_icon");
        boostedContainer.addChild(badge);
        badge.setId(BOOSTER_IMAGE);
        badge.setSize(boosterLinearLayout.getHeight(), boosterLinearLayout.getHeight());

        TextTags percentage = getWidgetFactory().createTextTags();
        boostedContainer.addChild(percentage);
        percentage.setId(StateRacesScore.LABEL_PERCENTAGE);
        // The label spans the container's width and about half its height. It is anchored near the
        // container's bottom right, at 90% of its right edge and 95% of its bottom.
        percentage.setSize(boostedContainer.getWidth(), boostedContainer.getHeight() * 0.48);
        percentage.placeAt(boostedContainer.getRight() * 0.9, boostedContainer.getBottom() * 0.95, 51);
        percentage.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        percentage.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        CellStyles.applyFont(percentage, CellStyles.FontSize.XSMALL, CellStyles.FontWeight.BOLD);
        percentage.setMaxLines(1);
        percentage.enableShadow();
        percentage.setShadow(0x50000000, -1f, -1f, 4f);

        boosterLinearLayout.addChild(boostedContainer);

        badgeValue = f.createText();
        boosterLinearLayout.addChild(badgeValue);
        CellStyles.applyFont(badgeValue, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
        badgeValue.setId(StateRacesScore.BOOSTER_VALUE);
        badgeValue.setHeight(boosterLinearLayout.getHeight());
        badgeValue.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        badgeValue.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        boosterLinearLayout.setWrapContent(true);
        anchoredWidget.addChild(boosterLinearLayout);

        // Wrapping after all three sub-rows are added sizes the badges row to fit them. Its x
        // still comes from the preset width until refreshCounter recenters it.
        anchoredWidget.setWrapContent(true);

        ButtonApi button = f.createButton();
        root.addChild(button);
        CellStyles.applyButtonStyle(button, 11);
        button.setId(StateRacesScore.BUTTON_OK);
        // Button width follows the screen width, not the popup, at 23%. The x centering must
        // follow setWidth because it reads getWidth.
        button.setWidth(f.getScreenWidth() * BUTTON_WIDTH);
        button.setY(bounds.height * 0.75);
        button.setX(bounds.x + (bounds.width / 2) - (button.getWidth() / 2));

        // Registers these ids with the animation sink. The badge sub-rows are not listed
        // separately; they sit inside the listed badges row.
        FrameBuilder.registerAnimatedWidgets(animationSink, new int[]{LEADERBOARD_IMAGE, StateRacesScore.LABEL_RACE_TYPE, StateRacesScore.LABEL_EVENT, StateRacesScore.LABEL_MESSAGE, StateRacesScore.LABEL_FINAL_POSITION_TITLE, StateRacesScore.LABEL_RANK_TITLE, FINAL_POSITION_IMAGE, FINAL_RANK_IMAGE, LINEAR_LAYOUT_TWISTS_CONTAINER, LINEAR_LAYOUT_BADGETS_CONTAINER, StateRacesScore.LABEL_PRICE, StateRacesScore.BUTTON_OK}, 0);

        return root;
    }

    @Override
    public void onPropertyUpdated(String propertyName, Object value) {
        // The base class handles the property first. The rest runs only when a view exists,
        // because both branches look up its children.
        super.onPropertyUpdated(propertyName, value);
        final Widget view = getView();
        if (view == null) {
            return;
        }

        // Only a TimeBonus booster swaps the icon. The property name is compared ignoring case
        // here, but exactly in the race type branch.
        if ("PROPERTY_BOOSTER_TYPE".equalsIgnoreCase(propertyName) && Booster.BoosterType.TimeBonus.equals(value)) {
            // Widget changes are posted to the primary executor. The runnable captures the
            // parameters, which is allowed only because they are effectively final.
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    IImageViewWidget image = (IImageViewWidget) WidgetUtils.getChild(view, BOOSTER_IMAGE);
                    if (image != null) {
                        // Loads the replacement icon at the current image size, so its place in
                        // the layout stays the same.
                        image.loadImage("timebooster_icon", new DSize(image.getWidth(), image.getHeight()));
                    }
                }
            });
        } else if ("PROPERTY_RACE_TYPE".equals(propertyName) && value instanceof Race.RaceType) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    // Looks up the three image names for the race type and swaps them into the
                    // cup, position and rank images.
                    String[] images = raceTypeImages.get(value);
                    applyRaceImages(images);
                }
            });
        }
    }

    @Override
    public void onStringProperty(ControllerFacade controller, int taskId, String value) {
        // The twist label is re-measured, then its row is re-wrapped and re-centered, so the new
        // text stays centered together with its icon.
        if (taskId == StateRacesScore.LABEL_VALUE) {
            TextTags text = (TextTags) WidgetUtils.getChild(getView(), StateRacesScore.LABEL_VALUE);
            if (text != null) {
                text.setWidth(text.measure(getWidgetFactory()).width);
                Widget parent = text.getParent();
                if (parent instanceof AnchoredWidget) {
                    AnchoredWidget anchoredWidget = (AnchoredWidget) parent;
                    anchoredWidget.setWrapContent(true);
                    anchoredWidget.centerInParent();
                }
            }
        } else if (taskId == StateRacesScore.VIP_VALUE || taskId == StateRacesScore.FREE_SPINS_VALUE || taskId
                == StateRacesScore.BOOSTER_VALUE) {
            // A non-empty badge counter lifts the twist row from 54% to 50% of the popup height. A
            // null or empty value leaves the row where it is and does not move it back down.
            if (value != null && !value.isEmpty()) {
                AnchoredWidget anchoredWidget = (AnchoredWidget) WidgetUtils.getChild(getView(),
                        LINEAR_LAYOUT_TWISTS_CONTAINER);
                if (anchoredWidget != null) {
                    anchoredWidget.setY(bounds.height * 0.5);
                }
            }
            // Runs for every badge counter update, empty or not, so the badges row is refitted to
            // the current text.
            refreshCounter(taskId);
        }
    }

    /**
     * Refresh parent anchored widget if the size of the counter value changes its size up or down.
     * @param taskId widget id of the counter
     */
    private void refreshCounter(final int taskId) {
        // taskId also serves as the counter's widget id, because createView sets the
        // StateRacesScore value ids on those text widgets.
        TextWidget text = (TextWidget) WidgetUtils.getChild(getView(), taskId);
        if (text != null) {
            text.setWidth(text.measure(getWidgetFactory()).width);
            Widget parent = text.getParent();
            if (parent instanceof AnchoredWidget) {
                AnchoredWidget anchoredWidget = (AnchoredWidget) parent;
                // The counter's own sub-row is wrapped first and the outer badges row second. That
                // way the outer width includes the sub-row's new width before the outer row is
                // re-centered with the createView formula at 60% height.
                anchoredWidget.setWrapContent(true);
                anchoredWidget = (AnchoredWidget) WidgetUtils.getChild(getView(), LINEAR_LAYOUT_BADGETS_CONTAINER);
                if (anchoredWidget != null) {
                    anchoredWidget.setWrapContent(true);
                    anchoredWidget.setPosition(bounds.x + (bounds.width / 2) - (anchoredWidget.getWidth() / 2), bounds.height * 0.6);
                }
            }
        }
    }

    @Override
    public void onBooleanProperty(ControllerFacade controller, int taskId, boolean value) {
        // Each badge flag shows or hides its icon and its sub-row together; other task ids are
        // ignored.
        if (taskId == StateRacesScore.VIP_VALUE) {
            setIconAndContainerEnabled(VIP_IMAGE, LINEAR_LAYOUT_VIP_CONTAINER, value);
        } else if (taskId == StateRacesScore.FREE_SPINS_VALUE) {
            setIconAndContainerEnabled(FREE_SPINS_IMAGE, LINEAR_LAYOUT_FREE_SPINS_CONTAINER, value);
        } else if (taskId == StateRacesScore.BOOSTER_VALUE) {
            setIconAndContainerEnabled(BOOSTER_IMAGE, LINEAR_LAYOUT_BOOSTER_CONTAINER, value);
        }
    }

    /**
     * Show or hide a badge icon and its associated container.
     * @param iconId icon ID
     * @param containerId container ID
     * @param value True to show, false to hide
     */
    private void setIconAndContainerEnabled(int iconId, int containerId, boolean value) {
        // Each missing child is skipped on its own, so a missing icon does not stop the container
        // from updating.
        IImageViewWidget image = (IImageViewWidget) WidgetUtils.getChild(getView(), iconId);
        if (image != null) {
            image.setVisible(value);
        }
        AnchoredWidget anchoredWidget = (AnchoredWidget) WidgetUtils.getChild(getView(), containerId);
        if (anchoredWidget != null) {
            anchoredWidget.setVisible(value);
        }
    }

    @Override
    public boolean queueAction(int taskId, Runnable completion) {
        // Handles only the popup task: the intro plays, and the loop starts when the intro ends.
        // Returning true marks the task as handled, while false leaves every other task unhandled
        // here.
        if (taskId == StateRacesScore.ANIM_POPUP) {
            popup.playIntro(new Runnable() {
                @Override
                public void run() {
                    popup.playLoop();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Override the main image resources.
     * @param images are the image names to apply.
     */
    private void applyRaceImages(String[] images) {
        // images holds the cup, position and rank names in that order. Each is loaded at the
        // widget's current size, so the placement from createView is kept.
        IImageViewWidget image = (IImageViewWidget) WidgetUtils.getChild(getView(), LEADERBOARD_IMAGE);
        if (image != null) {
            DSize target = new DSize(image.getWidth(), image.getHeight());
            image.loadImage(images[0], target);
        }

        image = (IImageViewWidget) WidgetUtils.getChild(getView(), FINAL_POSITION_IMAGE);
        if (image != null) {
            DSize target = new DSize(image.getWidth(), image.getHeight());
            image.loadImage(images[1], target);
        }

        image = (IImageViewWidget) WidgetUtils.getChild(getView(), FINAL_RANK_IMAGE);
        if (image != null) {
            DSize target = new DSize(image.getWidth(), image.getHeight());
            image.loadImage(images[2], target);
        }
    }
}
