/*
 * Builds the daily bonus confirmation screen from the state's twists count and bonus details. It
 * lays down a full-screen particle layer, a background anchored above the bottom of the given
 * rect, an optional VIP bar and badge, five day cells, a main value label and a collect button.
 * queueAction launches the particles for ANIM_TWISTS, onPropertyUpdated reloads the VIP images on
 * the host's poster, and onDetach drops the particle view.
 */
package unnamed;

import com.ixledor.gta.app.states.StateDailyBonusConfirmation;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.Hashtable;

public class DailyBonusConfirmationScreen extends ViewBuilderHelper {
    /**
     * Sets the number of day cells in the loop and the divisor for each cell's width.
     */
    private static final int NUM_STREAK_DAYS = 5;
    private static final boolean SHOW_BOUNDS = false;
    /**
     * Replaced on every build and cleared in onDetach; queueAction checks it for null.
     */
    private CoinGlowParticles.CoinGlowView twistsAnimation;
    /**
     * These ids let onPropertyUpdated find the VIP images again; they are assigned only when a VIP
     * status exists.
     */
    private static final int IMAGE_VIP_BACKGROUND = IdGenerator.nextId();
    private static final int IMAGE_VIP_BADGE = IdGenerator.nextId();

    @Override
    public Widget createView(Object id, ControllerFacade controller, StateBase stateBase, AnimationSink sink, WidgetRect rect) {
        WidgetFactory factory = getFactory();
        ContainerWidget root = factory.createContainer(id);

        return buildContent(root, stateBase, sink, rect);
    }

    private Widget buildContent(ContainerWidget root, StateBase stateBase, AnimationSink sink, WidgetRect rect) {
        // A new particle view is created for each build, so queueAction always launches the one
        // attached to the current label.
        twistsAnimation = new CoinGlowParticles.CoinGlowView();

        WidgetFactory factory = this.getFactory();
        StateDailyBonusConfirmation state = (StateDailyBonusConfirmation) stateBase;
        int twistsCount = state.getTwistsCount();
        Hashtable<String, Object> bonusDetails = state.getBonusDetails();

        LabelWidget animation = factory.createLabelWidget();
        root.addChild(animation);
        double rootWidth = factory.getScreenWidth();
        double rootHeight = factory.getScreenHeight();
        // The particle layer uses the factory's screen size, not the root's size, and is added
        // first so the other widgets draw over it.
        animation.setBounds(new WidgetRect(0, 0, rootWidth, rootHeight));
        animation.setId(StateDailyBonusConfirmation.ANIM_TWISTS);
        animation.setAnimation(twistsAnimation);
        // The particles head for 50% of the screen width and 60% of its height.
        twistsAnimation.setTarget(0.5 * factory.getScreenWidth(), .6 * factory.getScreenHeight());

        IImageViewWidget bgLandscape = factory.createImage("daily_bonus_confirmation_background");
        root.addChild(bgLandscape);
        DSize backgroundSize = bgLandscape.getSize();
        double backgroundYPadding = 0.20D;
        double x = root.getWidth() / 2.0D - backgroundSize.width / 2.0D;
        // The bottom of the background sits above the rect's bottom by 20% of the background's
        // height. Example: a root 1000 high, a rect bottom of 950 and a background 400 high give y
        // = 1000 - (480 + 50) = 470, with its bottom at 870.
        double y = root.getHeight() - (backgroundSize.height * (1.0D + backgroundYPadding) + (root.getHeight() - rect.getBottom()));
        double width = backgroundSize.width;
        double height = backgroundSize.height;
        WidgetRect bgBounds = new WidgetRect(x, y, width, height);
        bgLandscape.setBounds(bgBounds);

        VipStatus vipStatus = state.getLobby().getTimeline().getVipStatus();
        // The VIP widgets exist only when the timeline has a VIP status; onPropertyUpdated
        // null-checks its lookups for this reason.
        if(vipStatus != null) {
            IImageViewWidget image = factory.createImage(VipBadges.getBarName(vipStatus.getRank()));
            root.addChild(image);
            image.setId(IMAGE_VIP_BACKGROUND);
            double bgWidth = bgBounds.width * 0.38D;
            double bgHeight = bgBounds.height * 0.18D;
            double bgY = bgBounds.y + bgBounds.height * 0.04D;
            // The bar is anchored at x 0, not at the background's x. It is 38% of the background's
            // width and 18% of its height.
            image.setBounds(new WidgetRect(0, bgY, bgWidth, bgHeight));
            image.setContentMode(2);
            image.show();

            IImageViewWidget badge = factory.createImage(VipBadges.getBadgeName(vipStatus.getRank()));
            root.addChild(badge);
            badge.setId(IMAGE_VIP_BADGE);
            // The badge spans 40% to 60% of the background's width and starts 20% of its height
            // above the background's top.
            double badgeX = bgBounds.x + bgBounds.width * 0.4D;
            double badgeY= bgBounds.y - bgBounds.height * 0.2D;
            double badgeWidth = bgBounds.width * 0.2D;
            double badgeHeight = bgBounds.height * 0.3D;
            badge.setBounds(new WidgetRect(badgeX, badgeY, badgeWidth, badgeHeight));

            TextWidget normalVip = this.createBoldLabel(factory, -1, 0.028f, 3);
            root.addChild(normalVip);
            normalVip.setId(StateDailyBonusConfirmation.LABEL_VIP_BONUS_TEXT);
            double normalVipWidth = bgBounds.x;
            double normalVipHeight = bgBounds.y + bgBounds.height * 0.08D;
            double normalVipX = bgBounds.width;
            double normalVipY = bgBounds.height * 0.13D;
            normalVip.setBounds(new WidgetRect(normalVipWidth, normalVipHeight, normalVipX, normalVipY));
            normalVip.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
            normalVip.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        }

        // The day strip has equal margins of 4.375% on each side, because 0.04375 * 2 + 0.9125 =
        // 1. With a background 800 wide, it starts 35 in, is 730 wide, and each of the five cells
        // is 146 wide.
        x = bgBounds.x + bgBounds.width * 0.04375D;
        y = bgBounds.y + bgBounds.height * 0.25D;
        width = bgBounds.width * 0.9125D;
        height = bgBounds.height * 0.32D;
        WidgetRect daysBounds = new WidgetRect(x, y, width, height);
        double widthSlice = daysBounds.width / (double)NUM_STREAK_DAYS;

        // i runs from 1 to 5, matching the bonusDetails keys "1" to "5".
        for(int i = 1; i <= NUM_STREAK_DAYS; ++i) {
            x = daysBounds.x + (double)(i - 1) * widthSlice;
            y = daysBounds.y;
            double heightx = daysBounds.height;
            WidgetRect dayBounds = new WidgetRect(x, y, widthSlice, heightx);
            String image;
            EditableLabelWidget label;
            TextWidget wWidget;
            IImageViewWidget overlay;
            // Days up to twistsCount get an overlay; the day equal to twistsCount is active and
            // earlier days are past. A count of 0 gives no overlays, and a count above 5 marks all
            // five as past.
            if(i <= twistsCount) {
                image = "daily_bonus_confirmation_overlay_day_past";
                if(i == twistsCount) {
                    image = "daily_bonus_confirmation_overlay_day_active";
                }

                overlay = factory.createImage(image);
                root.addChild(overlay);
                overlay.setBounds(dayBounds);
                label = createOrangeLabel(factory, this.getLocalizer(), 0.029f);
                root.addChild(label);
                Object value = bonusDetails!=null ? bonusDetails.get(String.valueOf(i)) : null;
                // A missing or non-numeric entry shows +0%. Numbers are truncated: 12.7 becomes
                // "+12%".
                String bonusValue = "+" + (value instanceof Number ? ((Number) value).intValue() : 0) + "%";
                label.setText(bonusValue);
                x = dayBounds.x;
                y = dayBounds.y + dayBounds.height * 0.5D;
                width = dayBounds.width;
                height = dayBounds.height * 0.5D;
                label.setBounds(new WidgetRect(x, y, width, height));
                label.updateLayout();
            }

            wWidget = createBoldLabel(factory, -1, 0.03f, 3);
            root.addChild(wWidget);
            // The active day shows the "today" string and every other day shows the day string
            // plus its number. The title fills the upper half of the cell and the bonus fills the
            // lower half.
            image = i == twistsCount ? getLocalizer().getString("loc_daily_bonus_confirmation_today") : getLocalizer().getString("loc_daily_bonus_confirmation_day") + " " + i;
            wWidget.setText(image);
            x = dayBounds.x;
            y = dayBounds.y;
            width = dayBounds.width;
            height = dayBounds.height * 0.5D;
            wWidget.setBounds(new WidgetRect(x, y, width, height));
        }

        EditableLabelWidget mainBonus = createOrangeLabel(factory, getLocalizer(), 0.04F);
        root.addChild(mainBonus);
        // The id lets the state set this label's text and lets the frame below target it.
        mainBonus.setId(StateDailyBonusConfirmation.LABEL_TWISTS_VALUE);
        x = bgBounds.x;
        y = bgBounds.y + bgBounds.height * 0.65D;
        width = bgBounds.width;
        height = bgBounds.height * 0.21D;
        mainBonus.setBounds(new WidgetRect(x, y, width, height));
        mainBonus.updateLayout();

        ButtonApi collectButton = factory.createButton();
        root.addChild(collectButton);
        CellStyles.applyStyle(collectButton, 12);
        x = bgBounds.x + bgBounds.width * 0.3D;
        // The button's vertical centre is at 98% of the background's height, so it straddles the
        // background's lower edge. Horizontally it spans 30% to 70%.
        y = bgBounds.y + bgBounds.height * 0.98D - collectButton.getHeight() * 0.5D;
        collectButton.setPosition(x, y);
        collectButton.setWidth(bgBounds.width * 0.4D);
        collectButton.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        collectButton.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        collectButton.setId(StateDailyBonusConfirmation.BUTTON_COLLECT);
        // Registers the main value label in the sink for the SCALE_TWO_TO_ONE animation.
        FrameBuilder.addVisibleFrames(sink, new int[]{StateDailyBonusConfirmation.LABEL_TWISTS_VALUE}, 0, AnimationType.SCALE_TWO_TO_ONE);

        return root;
    }

    private TextWidget createBoldLabel(WidgetFactory factory, int color, float size, int alignment) {
        TextWidget createdLabel = factory.createTextWidget();
        createdLabel.setAlignment(alignment);
        createdLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        createdLabel.setTextColor(color);
        // The font size is a fraction of CellStyles.getScale(): 0.03 at a scale of 1000 gives 30.
        createdLabel.setFont(CellStyles.getFontName(CellStyles.FontWeight.BOLD), (float)((double)size * CellStyles.getScale()));
        return createdLabel;
    }

    private EditableLabelWidget createOrangeLabel(WidgetFactory factory, StringLookup lookup, float size) {
        // The label draws with the glyph map built from the orange font spec and the given lookup.
        EditableLabelWidget createdLabel = factory.createEditableLabel(new GlyphMap(lookup, "fontspec_orange.json"));
        createdLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        createdLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        createdLabel.setFontSize((float)((double)size * CellStyles.getScale()));
        return createdLabel;
    }

    @Override
    public boolean queueAction(int actionId, Runnable complete) {
        boolean handled = false;
        if(actionId == StateDailyBonusConfirmation.ANIM_TWISTS) {
            if(twistsAnimation != null) {
                twistsAnimation.launch();
            }

            if(complete != null) {
                complete.run();
            }

            handled = true;
        }

        return handled;
    }

    @Override
    public void onPropertyUpdated(String key, Object value) {
        super.onPropertyUpdated(key, value);
        // Reacts only when the value is a RankTier. The widgets are looked up before posting, and
        // the images are reloaded on the host's poster at their current sizes.
        if("property_vip_badge".equals(key) && value instanceof RankTier) {
            final IImageViewWidget badge = (IImageViewWidget)getRootWidget().findChild(IMAGE_VIP_BADGE);
            final IImageViewWidget background = (IImageViewWidget)getRootWidget().findChild(IMAGE_VIP_BACKGROUND);
            final RankTier tier = (RankTier)value;
            getHost().getPoster().post(new Runnable() {
                @Override
                public void run() {
                    if(badge != null) {
                        badge.loadImage(VipBadges.getBadgeName(tier), new DSize(badge.getWidth(), badge.getHeight()));
                    }

                    if(background != null) {
                        background.loadImage(VipBadges.getBarName(tier), new DSize(background.getWidth(), background.getHeight()));
                    }

                }
            });
        }

    }

    @Override
    public void onDetach() {
        // Clearing the field first means a later queueAction skips the launch instead of using a
        // detached view.
        twistsAnimation = null;
        super.onDetach();
    }
}
