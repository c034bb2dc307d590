/*
 * Builds one game thumbnail cell from a bit-packed preset: a thumbnail image sized to the cell, an
 * optional badge image and badge label, a button over the image, and an overlay box for blocked
 * games. createView reads the preset bits into three fields and creates the widgets with fixed
 * ids. bindView later finds those children by id on the primary executor and fills them from a
 * GameListEntry. The overlay's visibility follows the entry's enabled flag and the
 * "propertyEnableGameThumb" property, both through setFrameBlocked.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;
import unnamed.CellStyles.TextRole;
import unnamed.GameInfo.GameTag;
import unnamed.GameListController.GameListEntry;

public class GameThumbnailView extends ItemBase {

	public static final boolean SHOW_BOUNDS = false;
	private static final int IMAGE_THUMBNAIL = IdGenerator.nextId();
	
	/**
	 * These constants are bit positions, not masks, because hasFlag shifts by them:
	 * GAME_ICON_WITH_OVERLAY tests bit 0, and MASK and FIT_HORIZONTAL_LIST both test bit 1.
	 */
	static final int GAME_ICON_WITH_OVERLAY = 0;
	private static final int GAME_BADGE_IMAGE = IdGenerator.nextId();
	private static final int GAME_BADGE_TEXT = IdGenerator.nextId();
	
	static final int FIT_HORIZONTAL_LIST = 1;
	private static final int MASK = 1;
	
	static final int SHOW_JACKPOT_VALUES = 2;
	
	private boolean masked;
	private boolean showHighRollerBadge;
	private boolean showJackpotValues;

	@Override
	public Widget createView(DSize size, int presetID) {
		WidgetFactory factory = getWidgetFactory();

		// The three fields are set here and read again by addBadge and bindView, so createView
		// must run before any binding.
		masked = hasFlag(presetID, MASK);
		showHighRollerBadge = hasFlag(presetID, GAME_ICON_WITH_OVERLAY);
		showJackpotValues = hasFlag(presetID, SHOW_JACKPOT_VALUES);

		IImageViewWidget image = factory.createImage("game_preview_icon_placeholder");
		
		DSize imageSize = image.getPlaceholderImage();
		// When masked, the width is unbounded and only the cell height limits the fit; otherwise
		// only the cell width does. The root box then takes exactly the fitted size.
		double maxWidth = masked ? Double.MAX_VALUE : size.width;
		double maxHeight = masked ? size.height : Double.MAX_VALUE;
		imageSize = WidgetRect.fitAspect(imageSize, new DSize(maxWidth, maxHeight));
		
		ContainerWidget root = factory.createBox(imageSize.width, imageSize.height);
		
		root.addChild(image);
		image.setId(IMAGE_THUMBNAIL);
		image.setSize(imageSize.width, imageSize.height);

		if (showHighRollerBadge) {
			addBadge(factory, root, image, imageSize, "game_preview_icon_highroller_badge");
		}
		
		ButtonApi button = factory.createButton();
		root.addChild(button);
		button.setId(GameThumbItem.BUTTON_THUMBNAIL);
		// The button copies the image bounds, so it covers the thumbnail area only.
		button.setBounds(image.getBounds());

		ContainerWidget frameOverlay = factory.createBox(imageSize.width, imageSize.height);
		root.addChild(frameOverlay);
		frameOverlay.setId(GameThumbItem.FRAME_BLOCKED_GAME_SWITCH);
		frameOverlay.setBackgroundColor(0x90808080);
		frameOverlay.setClickable(true);
		
		return root;
	}

	private void addBadge(WidgetFactory factory, ContainerWidget root, IImageViewWidget image, DSize imageSize, String badgeImage) {
		IImageViewWidget imageOverlay = factory.createImage(badgeImage);
		root.addChild(imageOverlay);
		imageOverlay.setId(GAME_BADGE_IMAGE);
		imageOverlay.setContentMode(1);
		// The badge bounds come from fitWidth on the badge's own placeholder size and the
		// thumbnail width, and the badge is then moved to the thumbnail's top-left corner; it
		// stays hidden until bindView picks an image for it.
		imageOverlay.setBounds(WidgetRect.fitWidth(imageOverlay.getPlaceholderImage(), image.getWidth()));
		imageOverlay.setPosition(image.getX(), image.getY());
		imageOverlay.setVisible(false);
		
		if (showJackpotValues) {
			TextTags labelJPC = factory.createLabel();
			labelJPC.setId(GAME_BADGE_TEXT);
			root.addChild(labelJPC);
			labelJPC.setFont(CellStyles.weightOf(FontWeight.BOLD), CellStyles.sizeOf(FontSize.XXSMALL));
			// The label is 76% of the thumbnail width, for example 152 for a 200-wide thumbnail,
			// and one text line high.
			labelJPC.setSize(imageSize.width * 0.76, labelJPC.getTextHeight());
			labelJPC.setRole(CellStyles.roleOf(TextRole.TEXT));
			labelJPC.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			labelJPC.setFontSize(32);
			labelJPC.setShadow(0xFF202020, 0.0f, 0.0f, 3);
			labelJPC.setVisible(false);
			labelJPC.alignTo(imageOverlay.getRight(), imageOverlay.getY(), 19);
		}
	}

	@Override
	public void bindView(Object root, final Object item, int pos, int id) {
		final Widget rootWidget = getRootWidget();
		if (rootWidget == null)
			return;
		
		if (item instanceof GameListEntry) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					GameListEntry listentry = (GameListEntry)item;
					IImageViewWidget image = (IImageViewWidget)WidgetUtils.getChild(rootWidget, IMAGE_THUMBNAIL);
					IImageViewWidget imageOverlay = (IImageViewWidget)WidgetUtils.getChild(rootWidget, GAME_BADGE_IMAGE);
					TextTags labelJPC = (TextTags)WidgetUtils.getChild(rootWidget, GAME_BADGE_TEXT);
					
					AppMvcController context = getGameContext();
					
					if (image != null && context != null) {
						GameThumbnails.loadJackpotFrameInto(image, context, listentry.game.getDefaultValue());
						// High-roller wins over jackpot for both the badge image and the label
						// text. A jackpot game takes its category's frame, or the generic jackpot
						// badge when it has no category.
						if (showHighRollerBadge && (listentry.game.hasTag(GameTag.HighRoller) || listentry.game.isJackpot())) {
							if (imageOverlay != null) {
								if (listentry.game.hasTag(GameTag.HighRoller)) {
									imageOverlay.loadImage("game_preview_icon_highroller_badge", imageOverlay.getImageSize());
								} else if (listentry.game.isJackpot()) {
									if (listentry.game.getCategory() != null) {
										GameThumbnails.loadJackpotFrameInto(imageOverlay, context, listentry.game.getCategory());
									} else {
										imageOverlay.loadImage("game_preview_icon_jackpot_badge", imageOverlay.getImageSize());
									}
								}
								imageOverlay.setVisible(true);
							}
							if (labelJPC != null) {
								if (listentry.game.hasTag(GameTag.HighRoller)) {
									labelJPC.setText(context.getStrings().translate("loc_filter_highroller").toUpperCase());
								} else if (listentry.game.isJackpot()) {
									// The max bet is truncated to a whole number before
									// formatting, so 2.9 becomes 2.
									long maxBet = (long) listentry.game.getMaxBet();
									labelJPC.setText(context.getBalanceFormatter().format(maxBet, false));
								}
								labelJPC.setVisible(true);
							}
						} else {
							if (imageOverlay != null) {
								imageOverlay.setVisible(false);
							}
							if (labelJPC != null) {
								labelJPC.setVisible(false);
							}
						}
					}

					// This runs even when the image or context is missing, so the blocked overlay
					// always tracks the entry's enabled flag.
					setFrameBlocked(listentry.enabled);
				}
			});
		}
	}
	
	private void setFrameBlocked(final boolean enabled) {
		ExecutorHelper.executeOnPrimary(new Runnable() {
			@Override
			public void run() {
				Widget gameSwitch = WidgetUtils.getChild(getRootWidget(), GameThumbItem.FRAME_BLOCKED_GAME_SWITCH);
				if(gameSwitch != null){
					// The overlay shows only while the game is disabled.
					gameSwitch.setVisible(!enabled);
				}
			}
		});
	}

	@Override
	public void onPropertyUpdated(String propertyName, Object propertyValue){
		super.onPropertyUpdated(propertyName, propertyValue);

		final Widget rootWidget = getRootWidget();
		if(rootWidget == null)
			return;

		// Only Boolean values are accepted; TRUE enables the thumbnail and so hides the overlay.
		if("propertyEnableGameThumb".equals(propertyName) && propertyValue instanceof Boolean) {
			setFrameBlocked(Boolean.TRUE.equals(propertyValue));
		}
	}

	/**
	 * Turns a bit position into a mask, for example position 2 gives 4. The presets built from
	 * these masks are read back by hasFlag.
	 */
	public static int flagBit(int position){
		return 1 << position;
	}
	
	private boolean hasFlag(int presetId, int flag){
		// Shifts the wanted bit down to the lowest place and tests it. For example, preset 5
		// (binary 101) has bits 0 and 2 set but not bit 1.
		return ((presetId >> flag) & 1) > 0;
	}
	
}
