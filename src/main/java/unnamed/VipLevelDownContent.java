/*
 * Builds the VIP level-down popup: a description, two buttons, and an old rank badge with an arrow
 * to the new rank badge. The "property_is_downgrade" option picks between two variants. The
 * downgrade variant adds a notification line above the buttons, and the other variant adds a
 * warning image instead. onPropertyUpdated stores the old and new levels in fields. play uses them
 * when present and otherwise derives both levels from the user's current VIP rank, so property
 * updates must arrive before play to take effect.
 */
package unnamed;

import com.ixledor.gta.app.states.StateVIPLevelDown;
import com.rennonex.app.widgets.IImageViewWidget;

public class VipLevelDownContent extends AbstractPopupScreen {

	private static final int IMAGE_PREV_LEVEL = IdGenerator.nextId();
	private static final int IMAGE_NEW_LEVEL = IdGenerator.nextId();
	private static final int IMAGE_ARROW = IdGenerator.nextId();
	private static final int IMAGE_WARNING = IdGenerator.nextId();

	/**
	 * These stay null until onPropertyUpdated receives a RankTier for the matching property. While
	 * null, play derives the level from the user's rank.
	 */
	private RankTier oldLevel = null;
	private RankTier newLevel = null;
	
	@Override
	public void play(final ContainerWidget container, final ControllerFacade iface, final StateBase viewData, final AnimationSink out, final WidgetRect canvas) {

		final WidgetFactory f = getFactory();
		final StateVIPLevelDown state = (StateVIPLevelDown) viewData;
		final UserProfile userInfo = state.getLobby().getUser();
		
		// A missing user or VIP status falls back to RankTier.NONE, so the badge lookups below
		// always get a rank.
		RankTier rank = RankTier.NONE;
		if (userInfo != null) {
			final VipStatus status = userInfo.getVipStatus();
			if (status != null) {
				rank = status.getRank();
			}
		}
		
		final Object ob = iface.getOption("property_is_downgrade");
		// A missing option means the non-downgrade variant. A non-null value is cast to Boolean.
		final boolean isDowngradeScreen = ob != null ? (Boolean) ob : false;
		
		final double w = container.getWidth();
		final double h = container.getHeight();
		
		final WidgetRect header = new WidgetRect(w * 0.06, 0, w * 0.88, h * 0.25);
		final WidgetRect buttons = new WidgetRect(w * 0.3, h * 0.7, w * 0.4, h * 0.14);

		// The notification band sits directly above the buttons. For h = 600 the buttons start at
		// 420, so the notification covers 336 to 414.
		final WidgetRect notification = new WidgetRect(header.x, buttons.y - h * (0.14), header.width, h * (0.13));
		
		final WidgetRect badgeArea;
		if (isDowngradeScreen) {
			// On the downgrade screen the badge area ends above the notification, and otherwise
			// above the buttons. Both leave a gap of 4% of the height.
			badgeArea = new WidgetRect(w * 0.03, header.getBottom() + h * 0.03, w * 0.94, notification.y - h * 0.04 - header.getBottom());
		} else {
			badgeArea = new WidgetRect(w * 0.03, header.getBottom() + h * 0.03, w * 0.94, buttons.y - h * 0.04 - header.getBottom());
		}
		
		createTitleLabel(StateVIPLevelDown.LABEL_TITLE, null);
		addText(f, container, StateVIPLevelDown.LABEL_DESC, header);
		
		if (isDowngradeScreen) {
			addText(f, container, StateVIPLevelDown.LABEL_DOWNGRADE_NOTIFICATION, notification);
		}
		
		final ButtonApi buttonMoreInfo = f.createButton();
		container.addChild(buttonMoreInfo);
		CellStyles.applyButtonStyle(buttonMoreInfo, 12);
		buttonMoreInfo.setWidth(buttons.width / 1.2);
		// The two buttons are placed mirror-wise around the container's center line, each one
		// padding away from it.
		buttonMoreInfo.setPosition((container.getWidth() / 2) - buttonMoreInfo.getWidth() - CellStyles.getPadding(), buttons.y);
		buttonMoreInfo.setId(StateVIPLevelDown.BUTTON_MORE_INFO);
		
		final ButtonApi button = f.createButton();
		container.addChild(button);
		CellStyles.applyButtonStyle(button, 11);
		button.setWidth(buttons.width / 1.2);
		button.setPosition((container.getWidth() / 2) + CellStyles.getPadding(), buttons.y);
		button.setId(StateVIPLevelDown.BUTTON_PURCHASE);
		
		RankTier tempOld = oldLevel;
		if (tempOld == null) {
			 // Without a stored old level, a downgrade shows the rank above the current one as the
			 // old level. Otherwise the current rank is the old level.
			 tempOld = isDowngradeScreen ? rank.next() : rank;
		}

		final double badgeYPos = badgeArea.y + badgeArea.height * 0.5;
		final double dim = (h * 0.19);

		final IImageViewWidget image1 = f.createImage(VipBadges.getBadgeName(tempOld));
		final DSize size1 = image1.getSize();
		final double imageHeight = dim;
		// The badge height is 19% of the container height (114 for h = 600). The width keeps the
		// image's natural aspect ratio.
		final double imageWidth = size1.width / size1.height * imageHeight;
		container.addChild(image1);
		image1.setId(IMAGE_PREV_LEVEL);
		image1.setBounds(new WidgetRect(badgeArea.x + badgeArea.width * 0.455 - (imageWidth), badgeYPos - (imageHeight * 0.6), imageWidth, imageHeight));

		RankTier tempNew = newLevel;
		if (tempNew != null) {
			// rank is reused here for the new level. Without a stored value, a downgrade shows the
			// current rank and the other variant shows the previous rank.
			rank = tempNew;
		} else {
			rank = isDowngradeScreen ? rank : rank.previous();
		}
		final IImageViewWidget image2 = f.createImage(VipBadges.getBadgeName(rank));
		container.addChild(image2);
		image2.setId(IMAGE_NEW_LEVEL);
		// The new badge starts just right of the area's middle, at 51.5%, and is drawn 1.5 times
		// the old badge's size.
		image2.setBounds(new WidgetRect(badgeArea.x + badgeArea.width * 0.515, badgeYPos - (imageHeight * 0.6), imageWidth * (1.5), imageHeight * (1.5)));
		
		if (!isDowngradeScreen) {
			final IImageViewWidget warningImage = f.createImage("vip_leveldown_warning");
			container.addChild(warningImage);
			warningImage.setId(IMAGE_WARNING);
			warningImage.setBounds(new WidgetRect(badgeArea.x + badgeArea.width * 0.416 - (imageWidth), badgeYPos - (imageHeight * 1.13), imageWidth * 1.1, imageHeight * 1.1));
		}
		
		final IImageViewWidget arrowImage = f.createImage("vip_leveldown_arrow");
		container.addChild(arrowImage);
		arrowImage.setId(IMAGE_ARROW);
		// The arrow spans 26% of the badge area from 37%, so it sits between the two badges.
		arrowImage.setBounds(new WidgetRect(badgeArea.x + badgeArea.width * 0.37, badgeYPos - (imageHeight * 0.9), badgeArea.width * 0.26, imageHeight * 0.75));
		
		FrameBuilder.addInitFramesDefault(out, new int[] { 
				IMAGE_PREV_LEVEL, IMAGE_WARNING, IMAGE_NEW_LEVEL, IMAGE_ARROW,
				StateVIPLevelDown.BUTTON_MORE_INFO, StateVIPLevelDown.BUTTON_PURCHASE }, 0);
	}
	
	/**
	 * Adds a centered text widget with the normal font size and the given id and bounds.
	 */
	private void addText(final WidgetFactory f, final ContainerWidget parent, final int id, final WidgetRect area) {
		final TextWidget text = f.createText();
		parent.addChild(text);
		text.setId(id);
		CellStyles.applyTextStyle(text, CellStyles.FontSize.NORMAL);
		text.setBounds(area);
		text.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		text.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
	}
	
	@Override
	public void onPropertyUpdated(final String propertyId, final Object value) {
		super.onPropertyUpdated(propertyId, value);
		
		// Values that are not RankTier are ignored, so any earlier stored level stays in place.
		if ("property_old_level".equals(propertyId)) {
			if (value instanceof RankTier) {
				oldLevel = (RankTier) value;                     
			}
		}
		
		if ("property_new_level".equals(propertyId)) {
			if (value instanceof RankTier) {
				newLevel = (RankTier) value;
			}
		}
	} 

	
}
