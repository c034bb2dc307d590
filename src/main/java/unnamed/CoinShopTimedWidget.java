/*
 * Lays out a timed coin shop popup inside the rectangle given to play: timer, title, base and
 * total twists amounts with icons, promo and VIP bonus tags, VIP and stamp point rows, side
 * images, a price and a buy button. Labels take ids from StateTimedCoinShop and images take
 * private ids, so later callbacks can find them again through the root widget. play must run
 * first, because it stores the bounds that the later layout steps read. String updates recenter a
 * label beside its icon; boolean updates show or hide icons and, for VIP points and VIP bonus,
 * split the two rows around the center on the primary executor.
 */
package unnamed;

import com.rennonex.app.mvc.components.coin_shop.states.StateTimedCoinShop;
import com.rennonex.app.widgets.IImageViewWidget;
import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;
import unnamed.CellStyles.TextColor;

public class CoinShopTimedWidget extends SmallBadgePopup {
    private final static boolean SHOW_BOUNDS = false;

    // all these are identifiers of widgets, or whatever else
    private static final int IMAGE_BASE = IdGenerator.nextId();
    private static final int IMAGE_TOTAL = IdGenerator.nextId();
    private static final int IMAGE_VIP = IdGenerator.nextId();
    private static final int IMAGE_STAMPS = IdGenerator.nextId();
    private static final int IMAGE_TIMER = IdGenerator.nextId();
    private static final int IMAGE_SHOP_BONUS = IdGenerator.nextId();
    private static final int IMAGE_BONUS_PROMO = IdGenerator.nextId();
    private static final int IMAGE_BONUS_VIP = IdGenerator.nextId();

    // bounds of the widget
    private WidgetRect bounds;

    // creating and placing widgets and things
    @Override
    public void play(ContainerWidget parent, ControllerFacade controller, StateBase state, AnimationSink as,
            WidgetRect bounds) {
        // Builds every child in a fixed order, because later widgets size or place themselves from
        // earlier ones: the price from the coins image, the VIP bonus from the promo background,
        // the stamp row from the VIP row.
        WidgetFactory f = getWidgetFactory();

        // Kept in a field because onStringProperty, updateVipLayout and updateBonusLayout compute
        // x positions from it; if they ran before play this would still be null.
        this.bounds = bounds;

        // timer circle
        IImageViewWidget timerCircle = f.createImage("timed_circle");
        parent.addChild(timerCircle);
        timerCircle.setId(IMAGE_TIMER);

        // Height over width of the loaded image keeps its aspect ratio; for a 200x100 image in
        // bounds 400 wide, the circle becomes 100 wide and 50 high.
        double iconScale = (timerCircle.getHeight() / timerCircle.getWidth());
        double width = bounds.width * 0.25;
        timerCircle.setSize(width, iconScale * width);
        timerCircle.setPosition(bounds.getCenterX(), bounds.y, 35);

        // timer label
        TextTags timerLabel = f.createTextTags();
        parent.addChild(timerLabel);
        CellStyles.styleColoredText(timerLabel, FontSize.LARGE, FontWeight.BOLD, TextColor.MESSAGEBOX_YELLOW);
        timerLabel.setId(StateTimedCoinShop.LABEL_TIMER);

        // The height comes from the styled text, so the y on the next line can center the label on
        // the circle: y = circle.y + circle.height/2 - label.height/2.
        timerLabel.setHeight(timerLabel.getTextHeight());
        timerLabel.setY(timerCircle.getY() + timerCircle.getHeight() / 2 - timerLabel.getHeight() / 2);
        // The x is taken from the circle's width alone, not from its x position.
        timerLabel.setX(timerCircle.getWidth() * 0.85);

        // The label is fitted to its current text first; one line with auto shrink then keeps
        // longer timer strings inside that width.
        timerLabel.sizeToFit();
        timerLabel.setMaxLines(1);
        timerLabel.enableAutoShrink();
        timerLabel.setVerticalAlignment(3);
        timerLabel.setHorizontalAlignment(32);

        // title label
        TextTags titleLabel = f.createTextTags();
        parent.addChild(titleLabel);
        CellStyles.styleColoredText(titleLabel, FontSize.HUGE, FontWeight.BOLD, TextColor.MESSAGEBOX_YELLOW);
        titleLabel.setId(StateTimedCoinShop.LABEL_TITLE);

        // The title gets 70% of the popup width and a height of one and a half times the HUGE font
        // size, so one bold line fits vertically.
        titleLabel.setWidth(bounds.width * 0.7);
        // fontsize - title label
        titleLabel.setHeight(CellStyles.getFontSize(FontSize.HUGE) * 1.5);

        titleLabel.setVerticalAlignment(3);
        titleLabel.setHorizontalAlignment(32);
        titleLabel.setPosition(bounds.getCenterX(), bounds.yAt(0.3), 35);

        // label for twists
        TextWidget twistsBaseLabel = f.createText();
        parent.addChild(twistsBaseLabel);
        CellStyles.styleText(twistsBaseLabel, FontSize.XLARGE, FontWeight.BOLD);
        twistsBaseLabel.setId(StateTimedCoinShop.LABEL_TWISTS_BASE);
        // Only the height is set here; onStringProperty measures the text and sets the width and x
        // once a value arrives.
        twistsBaseLabel.setHeight(CellStyles.getFontSize(FontSize.XLARGE) * 1.3);
        twistsBaseLabel.setPosition(bounds.getCenterX(), bounds.yAt(0.46), 35);
        twistsBaseLabel.setTextAlignment(8);

        IImageViewWidget twistIconBase = f.createImage("lobby_icon_balance_twist");
        parent.addChild(twistIconBase);
        // The icon height equals the label height and its width follows the image's width over
        // height ratio; with a 1.3 × 30 = 39 high label and a 2:1 image it is 78x39.
        double ratioBase = (twistIconBase.getWidth() / twistIconBase.getHeight());
        double twistXorY = twistsBaseLabel.getHeight();
        twistIconBase.setSize(ratioBase * twistXorY, twistXorY);
        twistIconBase.setId(IMAGE_BASE);
        // Stays hidden until onBooleanProperty receives LABEL_TWISTS_BASE with true.
        twistIconBase.setVisible(false);

        // bonus background

        IImageViewWidget bonusImage = f.createImage("shop_bonus_bg");
        parent.addChild(bonusImage);
        bonusImage.setId(IMAGE_BONUS_PROMO);
        // The promo tag is 15% of the width and centered alone: for bounds x 0 and width 400 it is
        // 60 wide at x 170; updateBonusLayout moves it left of center when the VIP tag shows.
        bonusImage
                .setBounds(new WidgetRect(bounds.getCenterX() - (bounds.width * 0.15) / 2, bounds.yAt(0.52), bounds.width * 0.15,
                        bounds.height * 0.08));
        bonusImage.setContentMode(2);

        // second bg for VIP bonus
        IImageViewWidget bonusImage2 = f.createImage("shop_vip_bonus_bg");
        parent.addChild(bonusImage2);
        bonusImage2.setId(IMAGE_BONUS_VIP);
        // The VIP tag copies the promo tag's size and starts half a spacing right of center, which
        // is where updateBonusLayout puts it as well.
        bonusImage2.setBounds(new WidgetRect(bounds.getCenterX() + CellStyles.getSpacing() / 2.0, bounds.yAt(0.52), bonusImage.getWidth(),
                bonusImage.getHeight()));
        bonusImage2.setContentMode(2);
        bonusImage2.setVisible(false);

        // bonus text
        TextWidget textBonus = f.createText();
        parent.addChild(textBonus);
        textBonus.setId(StateTimedCoinShop.LABEL_SHOP_BONUS);
        // The text covers the promo background exactly, so moving the background also needs moving
        // this label, as updateBonusLayout does.
        textBonus.setBounds(
                new WidgetRect(bonusImage.getX(), bonusImage.getY(), (bounds.width * 0.15), bonusImage.getHeight()));

        CellStyles.styleText(textBonus, FontSize.NORMAL, FontWeight.BOLD);
        textBonus.setVerticalAlignment(3);
        textBonus.setHorizontalAlignment(32);

        // second bonus text for VIP bonus
        TextTags bonusText2 = f.createTextTags();
        parent.addChild(bonusText2);
        bonusText2.setId(StateTimedCoinShop.LABEL_VIP_BONUS);
        CellStyles.styleText(bonusText2, FontSize.NORMAL, FontWeight.BOLD);
        // This text covers the VIP background and is hidden with it; updateBonusLayout only acts
        // once both are visible.
        bonusText2.setBounds(new WidgetRect(bonusImage2.getX(), bonusImage2.getY(),
                textBonus.getWidth(), bonusImage2.getHeight()));
        bonusText2.setVerticalAlignment(3);
        bonusText2.setHorizontalAlignment(32);
        bonusText2.setMaxLines(1);
        bonusText2.enableAutoShrink();
        bonusText2.setVisible(false);
        // treasure image
        IImageViewWidget treasureButton = f.createImage("levelupinfo_treasure");
        parent.addChild(treasureButton);
        double ratioTreasureBtn = (treasureButton.getWidth() / treasureButton.getHeight());
        // Height is 60% of the popup and width keeps the image ratio; the timed coins image below
        // uses the same size rule at 10% x, so the two frame the popup.
        double treasureXorY = bounds.height * 0.6;
        treasureButton.setSize(ratioTreasureBtn * treasureXorY, treasureXorY);
        treasureButton.setPosition(bounds.xAt(0.90), bounds.yAt(0.525), 35);

        // vip image
        IImageViewWidget imageVip = f.createImage("vip");
        parent.addChild(imageVip);
        // Unlike ratioBase this is height over width, because here the width is fixed to the label
        // height and the height follows from it.
        double ratioVip = (imageVip.getHeight() / imageVip.getWidth());
        double vipXorY = twistsBaseLabel.getHeight();
        imageVip.setSize(vipXorY, vipXorY * ratioVip);
        imageVip.setId(IMAGE_VIP);
        imageVip.setContentMode(1);
        imageVip.setVisible(false);

        // custom text
        TextWidget textVip = f.createText();
        parent.addChild(textVip);
        CellStyles.styleText(textVip, FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        textVip.setId(StateTimedCoinShop.LABEL_VIP_POINTS);
        // The y is set here, the x only after the text arrives in onStringProperty.
        textVip.setHeight(bonusText2.getHeight() * 1.25);
        textVip.setY(bounds.yAt(0.65));
        textVip.setVerticalAlignment(3);
        textVip.setHorizontalAlignment(32);

        // stamp image
        IImageViewWidget stampImage = f.createImage("stamp_icon");
        parent.addChild(stampImage);
        stampImage.setId(IMAGE_STAMPS);
        // The stamp icon copies the VIP icon's size; its starting spot just right of center is
        // replaced as soon as stamp text or the VIP layout is applied.
        stampImage.setSize(imageVip.getWidth(), imageVip.getHeight());
        stampImage.setPosition(bounds.getCenterX() + (bounds.width * 0.02), (textVip.getCenterY() - stampImage.getHeight() / 2));
        stampImage.setContentMode(1);

        // custom text stamps
        TextWidget textStamp = f.createText();
        parent.addChild(textStamp);
        textStamp.setId(StateTimedCoinShop.LABEL_STAMP_POINTS);
        CellStyles.styleText(textStamp, FontSize.NORMAL, FontWeight.BOLD);
        textStamp.setHeight(textStamp.getHeight() * 1.25);
        // The stamp text takes the VIP text's y, width and height, so both rows share one baseline
        // before they are split apart.
        textStamp.setBounds(
                new WidgetRect(stampImage.getX(), textVip.getY(), textVip.getWidth(), textVip.getHeight()));

        textStamp.setHorizontalAlignment(32);
        textStamp.setVerticalAlignment(3);

        // totaltwists
        TextTags twistsTotalLabel = f.createTextTags();
        parent.addChild(twistsTotalLabel);
        CellStyles.styleColoredText(twistsTotalLabel, FontSize.HUGE, FontWeight.BOLD, TextColor.MESSAGEBOX_YELLOW);
        twistsTotalLabel.setId(StateTimedCoinShop.LABEL_TWISTS_TOTAL);
        twistsTotalLabel.setHeight(CellStyles.getFontSize(FontSize.HUGE) * 1.3);
        twistsTotalLabel.setPosition(bounds.getCenterX(), bounds.yAt(0.82), 35);

        IImageViewWidget twistIcon = f.createImage("lobby_icon_balance_twist");
        parent.addChild(twistIcon);
        // Size copied from above component
        twistIcon.setSize(ratioBase * twistXorY, twistXorY);
        twistIcon.setId(IMAGE_TOTAL);
        // Shown only when onBooleanProperty receives LABEL_TWISTS_TOTAL with true.
        twistIcon.setVisible(false);

        // timed coins image
        IImageViewWidget timerImage = f.createImage("timed_coins");
        parent.addChild(timerImage);
        double ratioTimer = (timerImage.getWidth() / timerImage.getHeight());
        double timerXorY = bounds.height * 0.6;
        timerImage.setSize(ratioTimer * timerXorY, timerXorY);
        timerImage.setPosition(bounds.xAt(0.10), bounds.yAt(0.525), 35);

        // price label
        TextWidget twistsPriceLabel = f.createText();
        parent.addChild(twistsPriceLabel);
        CellStyles.styleTextSize(twistsPriceLabel, FontSize.XLARGE);
        twistsPriceLabel.setId(StateTimedCoinShop.LABEL_PRICE);
        twistsPriceLabel.setHeight(CellStyles.getFontSize(FontSize.XLARGE) * 1.3);
        // The price is at most 65% of the coins image width and one line, so it stays over the
        // image it is placed on below.
        twistsPriceLabel.setWidth(timerImage.getWidth() * 0.65);

        twistsPriceLabel.setMaxLines(1);

        twistsPriceLabel.setVerticalAlignment(3);
        twistsPriceLabel.setHorizontalAlignment(32);
        // positioned over the timed coins image
        twistsPriceLabel.setPosition(timerImage.getBounds().xAt(0.48), timerImage.getBounds().yAt(.65), 35);

        // buy button
        ButtonApi buyButton = f.createButton();
        parent.addChild(buyButton);

        CellStyles.styleButton(buyButton, 11);
        buyButton.setId(StateTimedCoinShop.BUTTON_BUY);
        buyButton.setWidth(bounds.width * 0.27);
        // The button's y is the bottom edge of the popup bounds.
        buyButton.setPosition(bounds.getCenterX(), bounds.y + bounds.height, 35);

        // Runs after the button has been added with its id, since the frames refer to the button
        // by that id.
        highlightBuyButton(as);

    }

    private void highlightBuyButton(AnimationSink sink) {
        // Passes the buy button id in a one-element array with 0 as the last argument.
        FrameBuilder.addVisibleFramesDefault(sink, new int[] { StateTimedCoinShop.BUTTON_BUY }, 0);

    }

    @Override
    public void onStringProperty(ControllerFacade controller, int name, String data) {
        // The base class handles the property first, and only then is the label measured to lay it
        // out.
        super.onStringProperty(controller, name, data);
        Widget r = getRootWidget();
        // Without a root widget the view is not built yet, so there is nothing to lay out.
        if (r == null) {
            return;
        }
        if (name == StateTimedCoinShop.LABEL_TWISTS_TOTAL) {
            TextTags label = (TextTags) r.findById(name);

            IImageViewWidget totalImg = (IImageViewWidget) r.findById(IMAGE_TOTAL);

            // The label and icon are centered as one pair: with bounds x 0 and width 400, label
            // 120 and icon 40, the label goes to x 200 - 80 = 120 and the icon to 240 plus half a
            // spacing.
            label.setWidth(label.measure(getWidgetFactory()).width);
            label.setX(bounds.x + bounds.width / 2.0 - (label.getWidth() + totalImg.getWidth()) / 2);
            totalImg.setX(label.getRight() + CellStyles.getSpacing() / 2.0);
            totalImg.setY((label.getY() + label.getHeight() / 2.0) - (totalImg.getHeight() / 2.0));

        } else if (name == StateTimedCoinShop.LABEL_TWISTS_BASE) {
            TextWidget label = (TextWidget) r.findById(name);

            IImageViewWidget baseImg = (IImageViewWidget) r.findById(IMAGE_BASE);

            // Same pair centering as the total amount; text alignment 8 is set again after the
            // width changes.
            label.setWidth(label.measure(getWidgetFactory()).width);

            label.setX(bounds.x + (bounds.width / 2.0 - (label.getWidth() + baseImg.getWidth()) / 2));
            label.setTextAlignment(8);

            baseImg.setX(label.getRight() + CellStyles.getSpacing() / 2.0);
            baseImg.setY((label.getY() + label.getHeight() / 2.0) - (baseImg.getHeight() / 2.0));
        } else if (name == StateTimedCoinShop.LABEL_VIP_POINTS) {
            TextWidget label = (TextWidget) r.findById(name);

            IImageViewWidget vipImg = (IImageViewWidget) r.findById(IMAGE_VIP);

            label.setWidth(label.measure(getWidgetFactory()).width);

            // VIP points are centered alone, with the icon hung to their left and the label then
            // moved to the icon's vertical center; updateVipLayout splits this row from the stamp
            // row, and a later text update centers it again.
            label.setX(bounds.x + bounds.width / 2.0 - label.getWidth() / 2.0);
            if (vipImg != null) {
                vipImg.setX(label.getX() - vipImg.getWidth() - CellStyles.getSpacing() / 2.0);
                vipImg.setY((label.getY() + label.getHeight() / 2.0 - vipImg.getHeight() / 2.0));
                label.setY((vipImg.getCenterY() - label.getHeight() / 2));
            }
        } else if (name == StateTimedCoinShop.LABEL_STAMP_POINTS) {

            TextWidget label = (TextWidget) r.findById(name);

            IImageViewWidget stampImg = (IImageViewWidget) r.findById(IMAGE_STAMPS);

            label.setWidth(label.measure(getWidgetFactory()).width);

            // Stamp points follow the same steps as VIP points, with the stamp icon on the left of
            // the label.
            label.setX(bounds.x + bounds.width / 2.0 - label.getWidth() / 2.0);
            if (stampImg != null) {
                stampImg.setX(label.getX() - stampImg.getWidth() - CellStyles.getSpacing() / 2.0);
                stampImg.setY(label.getY() + label.getHeight() / 2.0 - stampImg.getHeight() / 2.0);
                label.setY(stampImg.getCenterY() - label.getHeight() / 2);

            }

        }
    }

    /**
     * Places the VIP row left of center and the stamp row right of it, each half a spacing from
     * the center line.
     */
    private void updateVipLayout(final Widget r) {
        final TextWidget vipLabel = (TextWidget) r.findById(StateTimedCoinShop.LABEL_VIP_POINTS);
        final IImageViewWidget vipImg = (IImageViewWidget) r.findById(IMAGE_VIP);

        final TextWidget stampsLabel = (TextWidget) r.findById(StateTimedCoinShop.LABEL_STAMP_POINTS);
        final IImageViewWidget stampImg = (IImageViewWidget) r.findById(IMAGE_STAMPS);

        if (vipLabel == null || vipImg == null || stampsLabel == null || stampImg == null) {
            return;
        }
        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted task, so the visibility at run time decides whether
                // the split happens.
                if (!vipLabel.isVisible() || !vipImg.isVisible()) {
                    return;
                }
                // With center 200 and spacing 10, the stamp icon starts at 205 and its label after
                // the icon plus 5; a VIP label 60 wide goes to 135 and a 30 wide VIP icon to 100.
                stampImg.setX(bounds.x + bounds.width / 2.0d + CellStyles.getSpacing() / 2.0);
                stampsLabel.setX(stampImg.getRight() + CellStyles.getSpacing() / 2.0);

                vipLabel.setX(bounds.x + bounds.width / 2.0d - vipLabel.getWidth() - CellStyles.getSpacing() / 2.0);
                vipImg.setX(vipLabel.getX() - vipImg.getWidth() - CellStyles.getSpacing() / 2.0);
            }
        });
    }

    /**
     * Moves the promo tag left of center and the VIP tag right of it, with each text following its
     * background.
     */
    private void updateBonusLayout(final Widget r) {
        TextWidget shopBonusLabel = (TextWidget) r.findById(StateTimedCoinShop.LABEL_SHOP_BONUS);
        final IImageViewWidget shopBonusBg = (IImageViewWidget) r.findById(IMAGE_BONUS_PROMO);

        final TextWidget vipBonusLabel = (TextWidget) r.findById(StateTimedCoinShop.LABEL_VIP_BONUS);
        final IImageViewWidget vipBonusBg = (IImageViewWidget) r.findById(IMAGE_BONUS_VIP);

        if (vipBonusLabel == null || vipBonusBg == null || shopBonusLabel == null || shopBonusBg == null) {
            return;
        }
        // Unlike updateVipLayout, visibility is checked before the task is posted, so a tag hidden
        // later still gets moved when the task runs.
        if (!vipBonusBg.isVisible() || !vipBonusLabel.isVisible()) {
            return;
        }

        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                // With center 200, spacing 10 and a tag 60 wide, the promo tag moves to x 135 and
                // the VIP tag to 205.
                shopBonusBg.setX(bounds.getCenterX() - shopBonusBg.getWidth() - CellStyles.getSpacing() / 2.0);
                shopBonusLabel.setX(shopBonusBg.getX());

                vipBonusBg.setX(bounds.getCenterX() + CellStyles.getSpacing() / 2.0);
                vipBonusLabel.setX(vipBonusBg.getX());
            }
        });
    }

    @Override
    public void onBooleanProperty(ControllerFacade controller, int name, boolean data) {
        super.onBooleanProperty(controller, name, data);
        Widget r = getRootWidget();
        if (r == null) {
            return;
        }

        // The label ids double as keys here: each value shows or hides the image paired with that
        // label, not the label itself.
        if (name == StateTimedCoinShop.LABEL_TWISTS_BASE) {
            IImageViewWidget baseImg = (IImageViewWidget) r.findById(IMAGE_BASE);

            if (baseImg != null) {
                baseImg.setVisible(data);
            }
        } else if (name == StateTimedCoinShop.LABEL_TWISTS_TOTAL) {
            IImageViewWidget totalImg = (IImageViewWidget) r.findById(IMAGE_TOTAL);
            if (totalImg != null) {
                totalImg.setVisible(data);
            }
        } else if (name == StateTimedCoinShop.LABEL_VIP_POINTS) {
            IImageViewWidget vipImg = (IImageViewWidget) r.findById(IMAGE_VIP);
            if (vipImg != null) {
                vipImg.setVisible(data);
            }

            // Called after the icon change, so the posted task sees the new visibility.
            updateVipLayout(r);
        } else if (name == StateTimedCoinShop.LABEL_SHOP_BONUS) {
            IImageViewWidget bonus = (IImageViewWidget) r.findById(IMAGE_BONUS_PROMO);
            if (bonus != null) {
                bonus.setVisible(data);
            }
        } else if (name == StateTimedCoinShop.LABEL_VIP_BONUS) {
            IImageViewWidget bonus = (IImageViewWidget) r.findById(IMAGE_BONUS_VIP);
            if (bonus != null) {
                bonus.setVisible(data);
            }

            // Only the VIP background's visibility changes here; the layout step still needs the
            // VIP bonus text to be visible as well.
            updateBonusLayout(r);
        }

    }

    @Override
    protected boolean isAnimated() {
        // Reports false to the base class for this popup.
        return false;
    }

    @Override
    public void onPropertyUpdated(final String name, final Object value) {
        super.onPropertyUpdated(name, value);
        final Widget r = getRootWidget();
        if (r == null) {
            return;
        }
        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                // Any other property name, or a value that is not a Boolean, is ignored; the timer
                // label is passed the inverse of the flag along with 0.5f.
                if ("property_special_deal_fade_out".equals(name) && value instanceof Boolean) {
                    boolean fadeOut = (Boolean) value;
                    TextTags head = (TextTags) r.findById(StateTimedCoinShop.LABEL_TIMER);
                    if (head != null) {
                        head.fade(0.5f, !fadeOut);
                    }
                }
            }
        });
    }

}
