/*
 * Builds the visual layout of lobby list cells for three kinds of items: game tiles, room-entry
 * slots and a promotion tile. The entry method, render, checks the item's runtime type and passes
 * the widget to one of three builders. Game tiles are built on a single GameIconApi by setting
 * bounds, images, fonts and visibility on layers keyed by integer ids. Room and promotion tiles
 * are built by creating child widgets, adding them to a ContainerWidget and sizing them as
 * fractions of the container's size. Two values are measured once in the constructor and reused
 * for every tile: the room button image size and the badge text size.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class RoomTileRenderer {

    private static final String ROOM_FRAME_BUTTON_IMAGE = "room_frame_button";
    private static final boolean SHOW_BOUNDS = false;

    /**
     * Layer ids for the GameIconApi layers set up below, each taken from IdGenerator.nextId() when
     * the class is initialized; they sit alongside the GameDownloadComponent ids used for the same
     * widget.
     */
    public static final int IMAGE_DOWNLOAD          = IdGenerator.nextId();
    public static final int IMAGE_HIRES_ICON        = IdGenerator.nextId();
    public static final int IMAGE_LORES_ICON        = IdGenerator.nextId();
    public static final int ANIMATION_ICON          = IdGenerator.nextId();
    public static final int ANIMATION_FRAME         = IdGenerator.nextId();
    public static final int IMAGE_FRAME             = IdGenerator.nextId();
    public static final int IMAGE_TAG               = IdGenerator.nextId();
    public static final int LABEL_TAG               = IdGenerator.nextId();
    public static final int IMAGE_PLACEHOLDER           = IdGenerator.nextId();
    public static final int LABEL_PLACEHOLDER_TEXT           = IdGenerator.nextId();
    public static final int ARC_BACKGROUND          = IdGenerator.nextId();
    public static final int LABEL_SIZE_BACKGROUND   = IdGenerator.nextId();
    public static final int IMAGE_BADGE_MAXBET_FEATURE   = IdGenerator.nextId();
    public static final int IMAGE_BADGE_XP_FEATURE   = IdGenerator.nextId();
    public static final int LOD_ITEM_LINKED_JACKPOT_TOP_OVERLAY = IdGenerator.nextId();

    private final WidgetFactory widgetFactory;
    /**
     * Natural size of the room_frame_button image, measured once; renderEnterButton scales it per
     * tile.
     */
    private final DSize buttonSize;
    /**
     * Font size for the feature badge labels: XSMALL when the device class is PHONE, otherwise
     * SMALL.
     */
    private final float textSize;

    public RoomTileRenderer(WidgetFactory widgetFactory, AppMvcController controller) {
        this.widgetFactory = widgetFactory;
        this.buttonSize = widgetFactory.getImageSize(ROOM_FRAME_BUTTON_IMAGE);
        this.textSize = controller.isMuted().getDeviceClass() == DeviceInfo.DeviceClass.PHONE
                ? CellStyles.sizeFor(CellStyles.FontSize.XSMALL) : CellStyles.sizeFor(CellStyles.FontSize.SMALL);
    }

    /**
     * Items of any other type are ignored and the widget is left untouched. Each cast assumes that
     * the widget type matches the item type (a GameIconApi for GameInfo, a ContainerWidget
     * otherwise); a mismatch throws ClassCastException.
     */
    public void render(Widget widget, Object item, GameListUseCases.GameListConfig config) {
        if (item instanceof GameInfo) {
            renderGameTile(widgetFactory, (GameIconApi) widget, (GameInfo) item, config);
        } else if (item instanceof SlotGroup) {
            renderRoomSlot(widgetFactory, (ContainerWidget) widget, (SlotGroup) item);
        } else if (item instanceof NoOpProvider) {
            renderPromoTile(widgetFactory, (ContainerWidget) widget, config);
        }
    }

    /**
     * The room frame fills the container, and everything else is scaled by container height over
     * frame image height. For example, a 200-high cell with a 400-high frame image gives
     * scaleFactor 0.5, so a 300x80 button image becomes 150x40.
     */
    private void renderRoomSlot(WidgetFactory widgetFactory, ContainerWidget container, SlotGroup slotGroup) {
        final double width = container.getWidth();
        final double height = container.getHeight();
        final IImageViewWidget buttonImage = addRoomFrame(widgetFactory, container, width, height);
        // This local holds the frame image's size and shadows the field of the same name;
        // renderEnterButton still reads the field, the button image size.
        final DSize buttonSize = buttonImage.getPlaceholderImage();
        final double scaleFactor = height / buttonSize.height;
        renderEnterButton(widgetFactory, container, width, height, scaleFactor);
        // The icon rectangle is computed before the label because the label's left edge and
        // vertical band come from it.
        final WidgetRect iconRect = layoutRoomIcon(widgetFactory, container, slotGroup, width, scaleFactor);
        renderRoomLabel(widgetFactory, container, width, iconRect);
    }

    /**
     * Each step configures one or more layers of the same icon widget. Placeholder image and
     * placeholder text layers start hidden, and the low-resolution icon's load callback decides
     * whether they show. Market-app configurations skip the New/Top tag and the favourite
     * checkbox.
     */
    private void renderGameTile(WidgetFactory widgetFactory, GameIconApi iconWidget, GameInfo game, GameListUseCases.GameListConfig config) {
        final boolean isHiresMode = game.isBigIcon();
        final double iconWidth = iconWidget.getWidth();
        final double iconHeight = iconWidget.getHeight();
        final DSize iconSize = new DSize(iconWidth, iconHeight);
        final WidgetRect iconRect = new WidgetRect(0, 0, iconWidth, iconHeight);
        renderFrameImage(iconWidget, game, iconWidth, iconHeight);
        // The placeholder is set up, and hidden, before renderLoresIcon installs the load
        // callback; reversing the order could hide it again after the callback had already shown
        // it.
        renderPlaceholderImage(iconWidget, game, iconWidth, iconHeight);
        renderAnimationFrame(iconWidget, iconRect);
        final String linkedJackpot = GameListUseCases.findJackpotName(game.getTags());
        if (linkedJackpot != null) {
            renderLinkedJackpotOverlay(linkedJackpot, iconWidget, iconRect);
        }
        renderJackpotLabel(widgetFactory, iconWidget, game, iconWidth, iconHeight);
        renderLoresIcon(iconWidget, game, iconRect);
        renderHiresIcon(iconWidget, iconRect);
        renderAnimationIcon(iconWidget, iconRect);
        if (!config.isMarketApp()) {
            renderNewTopTag(widgetFactory, iconWidget, iconSize, game, isHiresMode);
        }
        renderFeatureBadges(iconWidget, iconSize, game);
        renderDownloadButton(iconWidget, iconSize, isHiresMode);
        renderDownloadProgress(iconWidget, iconWidth, iconSize, config.getConfig());
        setDownloadButtonBounds(iconWidget, iconWidth, iconHeight);
        if (!config.isMarketApp()) {
            renderFavouriteCheckbox(iconWidget, isHiresMode, iconWidth, iconHeight);
        }
    }

    /**
     * All positions are fractions of the cell size. For a 400x500 cell, the background is shifted
     * 32 right, and the frame is 310.4x462 placed at (78, 17).
     */
    private void renderPromoTile(WidgetFactory widgetFactory, ContainerWidget container, GameListUseCases.GameListConfig config) {
        final double width = container.getWidth();
        final double height = container.getHeight();

        final IImageViewWidget background = widgetFactory.createImage("lobby_promotion_bg_cut");
        container.addChild(background);
        background.setSize(width, height);
        background.setPosition(width * 0.08, 0.0);

        final double frameWidth = width * 0.776;
        final double frameHeight = height * 0.924;
        final ContainerWidget frame = widgetFactory.createContainer(frameWidth, frameHeight);
        container.addChild(frame);

        final double frameX = width * 0.195;
        final double frameY = height * 0.034;

        frame.setPosition(frameX, frameY);
        final double iconWidth = frame.getWidth();
        // The vertical gap between header, bar and body text is 1% of frame height.
        final double borderMargin = frame.getHeight() * 0.01;

        final IImageViewWidget gtaIcon = widgetFactory.createImage("gta_promo_icon");
        frame.addChild(gtaIcon);
        // The height keeps the image's aspect ratio. Both getWidth and getHeight are read while
        // the arguments are evaluated, so before this setSize applies. An image that reports
        // 200x100 with iconWidth 310.4 gets height 155.2.
        gtaIcon.setSize(iconWidth, iconWidth / (gtaIcon.getWidth() / gtaIcon.getHeight()));
        gtaIcon.setTop(frame.getHeight() * 0.015);
        gtaIcon.layout();

        final ButtonApi button = widgetFactory.createButton();
        frame.addChild(button);
        button.setTextKey(GtaPromoComponent.BUTTON_INSTALL_GTA);
        button.setFont(CellStyles.fontFor(CellStyles.FontWeight.BOLD), CellStyles.sizeFor(CellStyles.FontSize.NORMAL));
        CellStyles.applyStyle(button, 12);
        button.setWidth(iconWidth * 0.85);
        button.setTop(frame.getHeight() * 0.03);
        button.layout();

        final TextTags header = widgetFactory.createLabel();
        frame.addChild(header);
        header.setSize(iconWidth * 0.918, frame.getHeight() * 0.088);
        header.layout();
        header.setTextKey(GtaPromoComponent.LABEL_PROMO_HEADER);
        header.setHorizontal(Alignment.ALIGN_CENTER_HORIZONTAL);
        header.setVertical(Alignment.ALIGN_CENTER_VERTICAL);
        header.setFont(CellStyles.fontFor(CellStyles.FontWeight.BOLD), CellStyles.sizeFor(CellStyles.FontSize.NORMAL));
        header.setColor(CellStyles.colorFor(CellStyles.TextRole.TEXT));
        // The header, bar and text are chained through alignBelow, each referring to the widget
        // before it. So each one must be added and sized before the next is aligned to it.
        header.alignBelow(gtaIcon, borderMargin, true);
        header.layout();

        // A thin bar, 11% of frame width by 0.8% of frame height, placed between the header and
        // the body text.
        final ContainerWidget emphasize = widgetFactory.createContainer(iconWidth * 0.11, frame.getHeight() * 0.008);
        frame.addChild(emphasize);
        emphasize.setBackgroundColor(0x80FFFFFF);
        emphasize.alignBelow(header, borderMargin, true);
        emphasize.layout();

        final TextWidget text = widgetFactory.createText();
        frame.addChild(text);
        text.setSize(iconWidth * 0.95, frame.getHeight() * 0.380);
        text.layout();
        text.setTextKey(GtaPromoComponent.LABEL_PROMO_TEXT);
        text.setHorizontal(Alignment.ALIGN_CENTER_HORIZONTAL);
        text.setVertical(Alignment.ALIGN_TOP);
        // Body text size follows the frame height (3.5%) instead of a CellStyles preset, so it
        // scales with the tile.
        text.setFont(CellStyles.fontFor(CellStyles.FontWeight.NORMAL), (float) (frame.getHeight() * 0.035));
        text.setColor(CellStyles.colorFor(CellStyles.TextRole.TEXT));
        // The body text is tied to the bar above and the button below, so its placement depends on
        // the button's position as set earlier in this method.
        text.alignBelow(emphasize, borderMargin, false);
        text.alignAbove(button, borderMargin, false);
    }

    private void renderRoomLabel(WidgetFactory widgetFactory, ContainerWidget container, double width, WidgetRect iconRect) {
        final TextWidget textLabel = widgetFactory.createText();
        container.addChild(textLabel);
        CellStyles.applyStyle(textLabel, CellStyles.FontSize.LARGE, CellStyles.FontWeight.LIGHT);
        textLabel.setTextKey(RoomEnterComponent.LABEL_ROOM);
        // When layoutRoomIcon zeroed the icon width, the label starts at the icon's x instead of
        // past it. With width 500, an icon at x 40 and 60 wide gives left 40+60+12.5=112.5 and
        // label width 387.5; with no icon it gives left 40 and width 460.
        final double labelLeft = iconRect.width > 0 ? iconRect.getRight() + 0.025 * width : iconRect.x;
        textLabel.setBounds(new WidgetRect(labelLeft, iconRect.y, width - labelLeft, iconRect.height));
        textLabel.setHorizontal(Alignment.ALIGN_LEFT);
        textLabel.setVertical(Alignment.ALIGN_CENTER_VERTICAL);
    }

    /**
     * The room_new image is created only to read its size and is never added to the container.
     * Both offsets are fractions of the width, the y offset included. A width of 0 in the result
     * is how a missing or empty room icon is reported to renderRoomLabel.
     */
    private WidgetRect layoutRoomIcon(WidgetFactory widgetFactory, ContainerWidget container, SlotGroup item, double width, double scaleFactor) {
        final DSize iconSize = widgetFactory.createImage("room_new").getPlaceholderImage();
        final WidgetRect iconRect = new WidgetRect(width * 0.08, width * 0.06,
                iconSize.width * scaleFactor, iconSize.height * scaleFactor);
        if (!SHOW_BOUNDS) {
            // A null or empty id skips the lookup, and the width is zeroed in the else branch
            // below.
            if (item.getOriginalId() != null && !item.getOriginalId().isEmpty()) {
                try {
                    final IImageViewWidget imageViewWidget = widgetFactory.createImage(item.getOriginalId());
                    container.addChild(imageViewWidget);
                    imageViewWidget.setBounds(iconRect);
                } catch (NullPointerException | IImageViewWidget.ImageNotFoundException exception) {
                    LogFacade.info("Room icon " + item.getOriginalId() + " does not exist!");
                    iconRect.width = 0;
                }
            } else {
                iconRect.width = 0;
            }
        }
        return iconRect;
    }

    private void renderEnterButton(WidgetFactory widgetFactory, ContainerWidget container, double width, double height, double scaleFactor) {
        final ButtonApi button = widgetFactory.createButton();
        container.addChild(button);
        button.setTextKey(RoomEnterComponent.BUTTON_ENTER);
        button.setImages(ROOM_FRAME_BUTTON_IMAGE, ROOM_FRAME_BUTTON_IMAGE, null);
        // Sized from the field buttonSize, the button image, using the same frame-based scale as
        // the rest of the room slot.
        button.setBounds(new WidgetRect(0, 0, buttonSize.width * scaleFactor, buttonSize.height * scaleFactor));
        button.setAnchor(width / 2, height, 51);
        // Font size is 3% of the global font scale, not a CellStyles size preset.
        button.setFont(CellStyles.fontFor(CellStyles.FontWeight.BOLD), CellStyles.getFontScale() * 0.03);
        button.setTextColor(0xFFFFFFFF);
    }

    private IImageViewWidget addRoomFrame(WidgetFactory widgetFactory, ContainerWidget container, double width, double height) {
        final IImageViewWidget frameImage = widgetFactory.createImage("room_frame");
        container.addChild(frameImage);
        frameImage.setBounds(new WidgetRect(0, 0, width, height));
        return frameImage;
    }

    /**
     * The checkbox is a square whose side is a fraction of the width: 22.2% in hires mode, 25.6%
     * otherwise. The anchor point is cast to int, so with width 200 in lores mode the side is 51.2
     * and the x anchor 28.5 becomes 28.
     */
    private void renderFavouriteCheckbox(GameIconApi iconWidget, boolean isHiresMode, double iconWidth, double iconHeight) {
        final WidgetRect checkboxRect;
        if (isHiresMode) {
            checkboxRect = new WidgetRect(0, 0, iconWidth * 0.222, iconWidth * 0.222);
            checkboxRect.alignTo((int) (iconWidth * 0.144602), (int) (iconHeight * 0.2038), 35);
        } else {
            checkboxRect = new WidgetRect(0, 0, iconWidth * 0.256, iconWidth * 0.256);
            checkboxRect.alignTo((int) (iconWidth * 0.1425), (int) (iconHeight * 0.3353), 35);
        }
        iconWidget.setLayerBounds(GameDownloadComponent.CHECKBOX_FAVOURITE, checkboxRect);
        iconWidget.setToggleImages(GameDownloadComponent.CHECKBOX_FAVOURITE, "icon_fav", "icon_fav_selected");
    }

    /**
     * Sizes follow the checkbox logic. The x anchor 0.144602 matches the hires checkbox, and the y
     * anchor lies 0.1 (hires) or 0.2 (lores) of the height below the checkbox's y anchor.
     */
    private void renderDownloadButton(GameIconApi iconWidget, DSize size, boolean isHiresMode) {
        iconWidget.setLayerImage(IMAGE_DOWNLOAD, "button_download", null);
        if (isHiresMode) {
            WidgetRect downloadRect = new WidgetRect(0, 0, size.width * 0.147, size.width * 0.147);
            downloadRect.alignTo((int) (size.width * 0.144602), (int) (size.height * 0.3038), 35);
            iconWidget.setLayerBounds(IMAGE_DOWNLOAD, downloadRect);
        } else {
            WidgetRect downloadRect = new WidgetRect(0, 0, size.width * 0.158, size.width * 0.158);
            downloadRect.alignTo((int) (size.width * 0.144602), (int) (size.height * 0.5353), 35);
            iconWidget.setLayerBounds(IMAGE_DOWNLOAD, downloadRect);
        }
    }

    /**
     * The range is looked up at the current wall-clock time; when none applies, no badge layer is
     * changed. Badges stack in a column starting at 70% of the width, each 30% of the width
     * square.
     */
    private void renderFeatureBadges(GameIconApi iconWidget, DSize size, GameInfo game) {
        final GameInfo.Range range = game.findRange(System.currentTimeMillis());
        if (range != null) {
            final double badgeSize = size.width * 0.3;
            // With width 200, the badge is 60 and the first badge top is 3.
            double topPadding = badgeSize * 0.05;
            if (range.level > 0) {
                final WidgetRect badge1Rect = new WidgetRect(size.width * 0.7, topPadding, badgeSize, badgeSize);
                iconWidget.setLayerImage(IMAGE_BADGE_MAXBET_FEATURE, "feature_badge_blue", null);
                iconWidget.setLayerBounds(IMAGE_BADGE_MAXBET_FEATURE, badge1Rect);
                iconWidget.setLayerVisible(IMAGE_BADGE_MAXBET_FEATURE, true);
                //Setting bounds to label_featured_maxbet with same calculations as image
                iconWidget.setLayerBounds(GameDownloadComponent.LABEL_FEATURED_MAXBET, badge1Rect);
                iconWidget.setLayerVisible(GameDownloadComponent.LABEL_FEATURED_MAXBET, true);
                iconWidget.setLayerFont(GameDownloadComponent.LABEL_FEATURED_MAXBET, CellStyles.fontFor(CellStyles.FontWeight.BOLD), textSize);
                iconWidget.setLayerColor(GameDownloadComponent.LABEL_FEATURED_MAXBET, 0xFFFFFFFF);
                iconWidget.setLayerMode(GameDownloadComponent.LABEL_FEATURED_MAXBET, 0);
                iconWidget.setLayerAlign(GameDownloadComponent.LABEL_FEATURED_MAXBET, 35);
                iconWidget.setLayerSize(GameDownloadComponent.LABEL_FEATURED_MAXBET, 20.0F);
                // A second badge starts 0.9 badge lower (top 57 in the example), so the two
                // overlap by a tenth of a badge. With level 0, the XP badge takes the top slot at
                // 3 instead.
                topPadding += badgeSize * 0.9;
            } else {
                iconWidget.setLayerVisible(IMAGE_BADGE_MAXBET_FEATURE, false);
            }
            if (range.bonus > 0) {
                final WidgetRect badge2Rect = new WidgetRect(size.width * 0.7, topPadding, badgeSize, badgeSize);
                iconWidget.setLayerImage(IMAGE_BADGE_XP_FEATURE, "feature_badge_green", null);
                iconWidget.setLayerBounds(IMAGE_BADGE_XP_FEATURE, badge2Rect);
                iconWidget.setLayerVisible(IMAGE_BADGE_XP_FEATURE, true);
                //Setting bounds to label_featured_xp with same calculations as image
                iconWidget.setLayerBounds(GameDownloadComponent.LABEL_FEATURED_XP, badge2Rect);
                iconWidget.setLayerVisible(GameDownloadComponent.LABEL_FEATURED_XP, true);
                iconWidget.setLayerFont(GameDownloadComponent.LABEL_FEATURED_XP, CellStyles.fontFor(CellStyles.FontWeight.BOLD), textSize);
                iconWidget.setLayerColor(GameDownloadComponent.LABEL_FEATURED_XP, 0xFFFFFFFF);
                iconWidget.setLayerMode(GameDownloadComponent.LABEL_FEATURED_XP, 0);
                iconWidget.setLayerAlign(GameDownloadComponent.LABEL_FEATURED_XP, 35);
                iconWidget.setLayerSize(GameDownloadComponent.LABEL_FEATURED_XP, 20.0F);
            } else {
                iconWidget.setLayerVisible(IMAGE_BADGE_XP_FEATURE, false);
            }
        }
    }

    /**
     * The BUTTON_DOWNLOAD layer covers the whole tile, unlike the smaller IMAGE_DOWNLOAD image
     * placed in renderDownloadButton.
     */
    private void setDownloadButtonBounds(GameIconApi iconWidget, double iconWidth, double iconHeight) {
        iconWidget.setLayerBounds(GameDownloadComponent.BUTTON_DOWNLOAD, new WidgetRect(0, 0, iconWidth, iconHeight));
    }

    /**
     * Returns with no tag layer changed for jackpot games, for games tagged HighRoller, and for
     * games with neither New nor Top. The container parameter is the tile size and isLarge is the
     * hires flag.
     */
    private void renderNewTopTag(WidgetFactory widgetFactory, GameIconApi iconWidget,
                                 DSize container, GameInfo game, boolean isLarge) {

        if (game.isJackpot()) {
            return;
        }

        final boolean isNew = game.hasTag(GameInfo.GameTag.New);
        final boolean isTop = game.hasTag(GameInfo.GameTag.Top);

        // if we have any of the special tags, do not do anything
        if (game.hasTag(GameInfo.GameTag.HighRoller)) {
            return;
        }
        if (!isNew && !isTop) {
            return;
        }

        // The font is 2.5% of tile height in hires mode and 4.8% otherwise. Padding is derived
        // from it: horizontally 0.9 of the font size on each side, vertically 1.0.
        double fontSize = container.height * (isLarge ? 0.025 : 0.048);
        final double paddingHorz = 0.90 * fontSize;
        final double paddingVert = 1 * fontSize;

        iconWidget.setLayerImage(IMAGE_TAG, "gameicon_new", null);
        iconWidget.setLayerVisible(IMAGE_TAG, true);

        final String tagFont = CellStyles.fontFor(CellStyles.FontWeight.BOLD);
        // A game tagged both Top and New shows the Top text.
        final String locKey = game.hasTag(GameInfo.GameTag.Top) ? "loc_top" : "loc_new";
        final String tag = widgetFactory.localize(locKey).toUpperCase();
        // The tag rectangle is sized from the measured text, so it follows the localized string's
        // length.
        final DSize tagSize = widgetFactory.measureText(tag, tagFont, fontSize);

        iconWidget.setLayerText(LABEL_TAG, tag);
        iconWidget.setLayerFont(LABEL_TAG, tagFont, fontSize);
        iconWidget.setLayerColor(LABEL_TAG, 0xFFFFC59F);
        iconWidget.setLayerAlign(LABEL_TAG, 35);
        iconWidget.setLayerVisible(LABEL_TAG, true);

        // Only hires tiles push the tag down, by 3.8% of tile height; the x is always 0. With
        // height 300 in lores mode, font 14.4 and text measuring 40x14 give a 65.92x42.8 tag at
        // (0, 0).
        final double whiteMarginTop = isLarge ? container.height * 0.038 : 0.0;

        final WidgetRect rect = new WidgetRect(
                container.width * 0.0,
                whiteMarginTop,
                tagSize.width + 2 * paddingHorz,
                tagSize.height + 2 * paddingVert);
        iconWidget.setLayerBounds(IMAGE_TAG, rect);
        // The label takes the image layer's stored bounds, so the text is laid out over the same
        // rectangle as its background.
        iconWidget.setLayerBounds(LABEL_TAG, iconWidget.getLayerBounds(IMAGE_TAG));
    }

    /**
     * The progress group is laid out but every part starts hidden. It has a square arc 25% of the
     * width aligned within the tile, a background slightly larger than the arc, a percent label
     * inside it and a size label above it.
     */
    private void renderDownloadProgress(GameIconApi iconWidget, double iconWidth, DSize container, Platform platform) {
        final DSize baseDownloadSize = new DSize(iconWidth * 0.25, iconWidth * 0.25);
        final int layout = 35;
        final WidgetRect baseDownloadRect = WidgetRect.alignWithin(container, baseDownloadSize, layout);
        iconWidget.setLayerVisible(ARC_BACKGROUND, false);
        // The background grows by 2% of the width on Android and 1% elsewhere; with width 200 on
        // Android that is 4.
        final double inflate = iconWidth * (platform == Platform.android ? 0.02 : 0.01);
        final WidgetRect arcBackgroundRect = baseDownloadRect.inflate(inflate, inflate);
        iconWidget.setLayerBounds(ARC_BACKGROUND, arcBackgroundRect);
        iconWidget.setLayerImage(ARC_BACKGROUND, "download_arc_background", null);

        iconWidget.setLayerVisible(GameDownloadComponent.VALUESELECTOR_DOWNLOAD_PROGRESS, false);
        iconWidget.setLayerBounds(GameDownloadComponent.VALUESELECTOR_DOWNLOAD_PROGRESS, baseDownloadRect);
        iconWidget.setProgressColors(GameDownloadComponent.VALUESELECTOR_DOWNLOAD_PROGRESS, 0xFFF3FFFF, 0xFFF3FFFF);
        iconWidget.setProgressAngles(GameDownloadComponent.VALUESELECTOR_DOWNLOAD_PROGRESS, 180, 180);
        // The progress value starts at 0.25 with both angles at 180 and both colours equal.
        iconWidget.setProgress(GameDownloadComponent.VALUESELECTOR_DOWNLOAD_PROGRESS, 0.25);

        iconWidget.setLayerVisible(GameDownloadComponent.LABEL_DOWNLOAD_PROGRESS, false);
        iconWidget.setLayerFont(GameDownloadComponent.LABEL_DOWNLOAD_PROGRESS, CellStyles.fontFor(CellStyles.FontWeight.BOLD), CellStyles.sizeFor(CellStyles.FontSize.NORMAL));
        iconWidget.setLayerColor(GameDownloadComponent.LABEL_DOWNLOAD_PROGRESS, CellStyles.colorFor(CellStyles.TextRole.TEXT));
        // The percent label is 60% of the arc background in each dimension, aligned inside it with
        // the same code as the arc.
        final DSize percentSize = new DSize(arcBackgroundRect.width * 0.6, arcBackgroundRect.height * 0.6);
        final WidgetRect percentRect = WidgetRect.alignWithinRect(arcBackgroundRect, percentSize, layout);
        iconWidget.setLayerBounds(GameDownloadComponent.LABEL_DOWNLOAD_PROGRESS, percentRect);
        iconWidget.setLayerAlign(GameDownloadComponent.LABEL_DOWNLOAD_PROGRESS, layout);
        iconWidget.setLayerBackground(GameDownloadComponent.LABEL_DOWNLOAD_PROGRESS, 0x78000000);

        final float labelFontSize = CellStyles.sizeFor(CellStyles.FontSize.NORMAL);
        // The size label sits above the arc background: its top is 1.4 font sizes above the arc
        // and it is 1.1 font sizes tall. A font of 20 leaves a 6-unit gap.
        final WidgetRect sizeRect = new WidgetRect(baseDownloadRect.x,
                arcBackgroundRect.y - labelFontSize * 1.4,
                baseDownloadRect.width, labelFontSize * 1.1);
        iconWidget.setLayerVisible(GameDownloadComponent.LABEL_DOWNLOAD_SIZE, false);
        iconWidget.setLayerFont(GameDownloadComponent.LABEL_DOWNLOAD_SIZE, CellStyles.fontFor(CellStyles.FontWeight.BOLD), labelFontSize);
        iconWidget.setLayerColor(GameDownloadComponent.LABEL_DOWNLOAD_SIZE, CellStyles.colorFor(CellStyles.TextRole.TEXT));
        iconWidget.setLayerBounds(GameDownloadComponent.LABEL_DOWNLOAD_SIZE, sizeRect);
        iconWidget.setLayerAlign(GameDownloadComponent.LABEL_DOWNLOAD_SIZE, layout);

        iconWidget.setLayerImage(LABEL_SIZE_BACKGROUND, "dark_rounded_bg", null);
        // This background shares the size label's rectangle.
        iconWidget.setLayerBounds(LABEL_SIZE_BACKGROUND, sizeRect);
    }

    /**
     * The layer covers the icon rectangle but is left hidden here.
     */
    private void renderAnimationIcon(GameIconApi iconWidget, WidgetRect iconRect) {
        iconWidget.setLayerBounds(ANIMATION_ICON, new WidgetRect(iconRect));
        iconWidget.setLayerVisible(ANIMATION_ICON, false);
    }

    private void renderHiresIcon(GameIconApi iconWidget, WidgetRect iconRect) {
        iconWidget.setLayerVisible(IMAGE_HIRES_ICON, false);
        iconWidget.setLayerBounds(IMAGE_HIRES_ICON, new WidgetRect(iconRect));
    }

    /**
     * The placeholder text is prepared, hidden, before the image request. This keeps it from
     * hiding the text again after the callback has already run.
     */
    private void renderLoresIcon(final GameIconApi iconWidget, GameInfo game, WidgetRect iconRect) {
        renderPlaceholderText(iconWidget, game, iconRect);
        try {
            // placeholder image and text are shown only if the icon could not be loaded
            iconWidget.setLayerImage(IMAGE_LORES_ICON, game.getIconPath(true), new ValueConsumer<Boolean>() {
                @Override
                public void accept(Boolean loaded) {
                    iconWidget.setLayerVisible(IMAGE_PLACEHOLDER, !loaded);
                    iconWidget.setLayerVisible(LABEL_PLACEHOLDER_TEXT, !loaded);
                }
            });
            iconWidget.setLayerBounds(IMAGE_LORES_ICON, new WidgetRect(iconRect));
            iconWidget.setLayerVisible(IMAGE_LORES_ICON, true);
        } catch (IImageViewWidget.ImageNotFoundException ignored) {
        }
    }

    /**
     * Only jackpot games get this label. It is a band across the top of the tile, from 5% to 95%
     * of the width, starting 2.25% of the height down and 7% tall. Its font is 5% of the tile
     * height.
     */
    private void renderJackpotLabel(WidgetFactory widgetFactory, final GameIconApi iconWidget, GameInfo game, double iconWidth, double iconHeight) {
        if (game.isJackpot()) {
            final WidgetRect labelRect = new WidgetRect(iconWidth * 0.05, iconHeight * 0.0225, iconWidth * 0.9, iconHeight * 0.07);
            iconWidget.setLayerBounds(GameDownloadComponent.LABEL_JACKPOT, labelRect);
            iconWidget.setLayerFont(GameDownloadComponent.LABEL_JACKPOT, CellStyles.fontFor(CellStyles.FontWeight.BOLD), iconHeight * 0.05);
            iconWidget.setLayerColor(GameDownloadComponent.LABEL_JACKPOT, 0xFFFFFFFF);
            iconWidget.setLayerAlign(GameDownloadComponent.LABEL_JACKPOT, 51);
            // Shadow offsets are 0,0, and the last argument scales with the global font scale.
            iconWidget.setLayerShadow(GameDownloadComponent.LABEL_JACKPOT, 0xFF020202, 0, 0, (float) (CellStyles.getFontScale() * 0.004f));
        }
    }

    private void renderAnimationFrame(GameIconApi iconWidget, WidgetRect iconRect) {
        iconWidget.setLayerBounds(ANIMATION_FRAME, new WidgetRect(iconRect));
        iconWidget.setLayerVisible(ANIMATION_FRAME, false);
    }

    /**
     * All three paths come from the same jackpot name and overlay base name and differ only in the
     * last argument: "thumbnail", null, or "anim/anim.json". The layer receives them together
     * through setLayerImages.
     */
    private void renderLinkedJackpotOverlay(String linkedJackpot, GameIconApi iconWidget, WidgetRect iconRect) {
        final String thumbnailFrameOverlayPath = LinkedJackpotLayout.buildIconPath(linkedJackpot, "icon_frame_overlay_top", "thumbnail");
        final String iconFrameOverlayPath = LinkedJackpotLayout.buildIconPath(linkedJackpot, "icon_frame_overlay_top", null);
        final String animationOverlayTop = LinkedJackpotLayout.buildIconPath(linkedJackpot, "icon_frame_overlay_top", "anim/anim.json");
        iconWidget.setLayerBounds(LOD_ITEM_LINKED_JACKPOT_TOP_OVERLAY, new WidgetRect(iconRect));
        iconWidget.setLayerImages(LOD_ITEM_LINKED_JACKPOT_TOP_OVERLAY, thumbnailFrameOverlayPath, iconFrameOverlayPath, animationOverlayTop);
        iconWidget.setLayerVisible(LOD_ITEM_LINKED_JACKPOT_TOP_OVERLAY, true);
    }

    /**
     * The frame image name is chosen per game by ItemIconHelper and always covers the whole tile.
     */
    private void renderFrameImage(GameIconApi iconWidget, GameInfo game, double iconWidth, double iconHeight) {
        String frameImage = ItemIconHelper.getIconFrameName(game);
        iconWidget.setLayerImage(IMAGE_FRAME, frameImage, null);
        iconWidget.setLayerBounds(IMAGE_FRAME, new WidgetRect(0, 0, iconWidth, iconHeight));
        iconWidget.setLayerVisible(IMAGE_FRAME, true);
    }

    /**
     * Covers the whole tile and stays hidden until the low-resolution icon's load callback reports
     * a failure.
     */
    private void renderPlaceholderImage(GameIconApi iconWidget, GameInfo game, double iconWidth, double iconHeight) {
        final String placeholderImage = ItemIconHelper.getNoThumbIconName(game);
        iconWidget.setLayerImage(IMAGE_PLACEHOLDER, placeholderImage, null);
        iconWidget.setLayerBounds(IMAGE_PLACEHOLDER, new WidgetRect(0, 0, iconWidth, iconHeight));
        iconWidget.setLayerVisible(IMAGE_PLACEHOLDER, false);
    }

    /**
     * The game id is the fallback text, placed in a band from 20% to 80% of the rectangle's width
     * and kept hidden until the icon load callback shows it.
     */
    private void renderPlaceholderText(GameIconApi iconWidget, GameInfo game, WidgetRect rect) {
        iconWidget.setLayerText(LABEL_PLACEHOLDER_TEXT, game.getId());
        iconWidget.setLayerBounds(LABEL_PLACEHOLDER_TEXT, new WidgetRect(rect.width * 0.2, 0, rect.width * 0.6, rect.height));
        iconWidget.setLayerFont(LABEL_PLACEHOLDER_TEXT, CellStyles.fontFor(CellStyles.FontWeight.NORMAL), CellStyles.sizeFor(CellStyles.FontSize.NORMAL));
        iconWidget.setLayerColor(LABEL_PLACEHOLDER_TEXT, CellStyles.colorFor(CellStyles.TextRole.TEXT));
        iconWidget.setLayerVisible(LABEL_PLACEHOLDER_TEXT, false);
        iconWidget.setLayerAlign(LABEL_PLACEHOLDER_TEXT, 35);
    }
}
