/*
 * Builds the VIP advantages popup as three vertical bands: a description header, a main box, and a
 * bottom strip holding a VIP status container and a shop button. The main box holds one tier
 * column per TAB_IDS entry. Each column has a localized title from addTierInfo and a body from
 * addTierInfoBody, whose widgets depend on the column index. A row of checkbox tabs with rank
 * badges sits on the box's top edge. Most labels get only ids here, for their text to arrive from
 * elsewhere. onBooleanProperty later swaps the time tier's bonus widgets on or off.
 */
package unnamed;

import com.ixledor.gta.app.states.StateVIPAdvantages;
import com.rennonex.app.widgets.IImageViewWidget;

public class VipAdvantagesContent extends AbstractPopupScreen {

	private static final boolean SHOW_BOUNDS = false;

	/**
	 * Ids are drawn from IdGenerator when the class loads. They tag containers so that the
	 * animation frames and the child lookups can find them.
	 */
	private static final int CONTAINER_BOTTOM = IdGenerator.nextId();
	private static final int CONTAINER_MAIN_BOX = IdGenerator.nextId();

	/**
	 * One id per tier column. The array length sets how many columns play builds (four) and
	 * spreads the column width.
	 */
	private static final int[] TAB_IDS = new int[] { IdGenerator.nextId(), IdGenerator.nextId(), IdGenerator.nextId(), IdGenerator.nextId() };

	/**
	 * Only the time tier's badge image carries this id, so onBooleanProperty can find it. The
	 * other tiers' badges get id 0.
	 */
	private static final int IMAGE_TIME_BONUS_PERCENTAGE_BG = IdGenerator.nextId();

	/**
	 * Package-private: only code in this package can construct the popup.
	 */
	VipAdvantagesContent() {
		super(ViewOptions.builder()
				.style( CellStyles.ColorScheme.DEFAULT)
				.scaleMode(ScaleMode.ScaledOriginal)
				.mode(CellStyles.ColorMode.DEFAULT)
				.build());
	}

	@Override
	public void play(final ContainerWidget root,
	        final ControllerFacade iface,
	        final StateBase viewData,
	        final AnimationSink out,
	        final WidgetRect canvas) {
		final WidgetFactory wf = getContext().getWidgetFactory();
		final StringLookup strings = getContext().getStrings();

		double windowHeight = root.getHeight();
		double windowWidth = root.getWidth();

		//Tab row height
		int titleHeightInt = (int) (0.14 * windowHeight);

		//Part of the tab row that overlaps the box below
		double titleHeight = 0.184 * titleHeightInt * 0.62;

		//The shop button area
		double bottomHeight = root.getHeight() * 0.2;

		// Example with a window 1600 wide and 1000 high, spacing 10: the header takes the top 170,
		// and the main box starts at 180 with height 1000 - 170 - 200 - 25 = 605.
		final double headerY = 0;
		final double headerHeight = windowHeight * 0.17;

		final double mainY = headerY + headerHeight + CellStyles.getSpacing();

		final double mainHeight = windowHeight - headerHeight - bottomHeight - CellStyles.getSpacing() * 2.5;

		final WidgetRect headerArea = new WidgetRect(0, headerY, windowWidth, headerHeight);
		final WidgetRect mainArea = new WidgetRect(0, mainY, windowWidth, mainHeight);
		final WidgetRect bottomArea = new WidgetRect(0, windowHeight - bottomHeight, windowWidth, bottomHeight);

		int tabsHeight = titleHeightInt;
		// The cast applies only to mainArea.width, so a width of 1600 gives 1568.0 rather than a
		// truncated product.
		double tabsWidth = (int) mainArea.width * 0.98;

		//Tabs
		WidgetRect tabsArea = new WidgetRect(0, 0, tabsWidth, tabsHeight);
		// The box starts titleHeight above the tabs' bottom, so the tabs overlap its top edge.
		// With 140-high tabs it starts at 140 - 15.97 = 124.03.
		double textBoxY = tabsArea.getBottom() - titleHeight;
		// Adding back titleHeight makes the box end exactly at the main container's bottom: 124.03
		// + 480.97 = 605.
		double textBoxHeight = mainArea.height - tabsArea.getBottom() + titleHeight;
		WidgetRect textBoxArea = new WidgetRect(0, textBoxY, mainArea.width, textBoxHeight);

		//Text in the box (advantages)
		final double textareaX = textBoxArea.x;
		double defaultPadding = 0.03 * windowHeight;
		double paddingAround = defaultPadding * 1;
		// Tier columns start one padding (3% of the window height) inside the box. They are 7% of
		// the window height shorter than the box, which leaves a margin below them.
		final double textareaY = textBoxArea.y + paddingAround;
		final double textareaWidth = textBoxArea.width;
		final double textareaHeight = textBoxArea.height - windowHeight * 0.07;
		final WidgetRect textAreaAdvantagesRect = new WidgetRect(textareaX, textareaY, textareaWidth, textareaHeight);

		// Gaps between the tier columns are 2.5% of the text area's width, which is 40 for a width
		// of 1600.
		final double padding = textAreaAdvantagesRect.width * 0.025;

		//Title
		createTitleLabel(StateVIPAdvantages.LABEL_TITLE, null);
		//Description
		final TextTags textDescription = wf.createLabel();
		root.addChild(textDescription);
		textDescription.setId(StateVIPAdvantages.LABEL_DESC);
		textDescription.setBounds(headerArea);
		textDescription.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		textDescription.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		textDescription.setColor(0xFFFFFFFF);
		// The size passed to setFont is a fraction of the global font size, and applyTextStyle is
		// applied after it.
		textDescription.setFont(CellStyles.font(CellStyles.FontWeight.NORMAL), (float)(CellStyles.getFontSize() * 0.027000000700354576));
		CellStyles.applyTextStyle(textDescription, CellStyles.FontSize.NORMAL);

		//Main Container
		final ContainerWidget container = wf.createContainer(mainArea.width, mainArea.height);
		root.addChild(container);
		container.setBounds(mainArea);
		container.setId(CONTAINER_MAIN_BOX);

		//Background Box. This is the background of all tiers, contains the tab area, title, and tier descriptions.
		IImageViewWidget containerBackgroundBox = wf.createImage("vip_advantages_box_all_infos");
		container.addChild(containerBackgroundBox);
		containerBackgroundBox.setBounds(textBoxArea);
		// Every image in this file gets scale mode 2 before it is sized or placed.
		containerBackgroundBox.setScaleMode(2);

		//Middle Box. Contains the descriptions of each tier
		ContainerWidget textBox = container;


		// 4 tiers. Time, Video Ads, Daily Bonus, Shop Promotion
		int numBoxes = TAB_IDS.length;
		double boxSpacing = padding;
		// Equal widths with a gap at both edges and between the columns: (1600 - 40 * 5) / 4 =
		// 350, truncated to int.
		int textBoxWidth = (int) ((textareaWidth - boxSpacing * (numBoxes + 1)) * (1.0 / numBoxes));
		for (int i = 0; i < numBoxes; i++) {
			ContainerWidget tierContainer = wf.createContainer(textBoxWidth, textareaHeight);
			textBox.addChild(tierContainer);
			tierContainer.setId(TAB_IDS[i]);
			// Column i starts after i columns and i + 1 gaps, giving x values 40, 430, 820 and
			// 1210. The last column ends at 1560, which leaves a 40 margin on the right.
			double xPos = textareaX + (i * textBoxWidth) + (boxSpacing * (i + 1));
			double yPos = textareaY;
			tierContainer.setPosition(xPos, yPos);

			IImageViewWidget tierContainerBackground = wf.createImage("vip_advantages_box_small_title_area");
			tierContainer.addChild(tierContainerBackground);
			// The column was created at textareaHeight, so its title band (25%) and body below are
			// sized from that height.
			double tierBoxHeight = tierContainer.getHeight();
			tierContainerBackground.setSize(tierContainer.getWidth(), tierContainer.getHeight());
			tierContainerBackground.setScaleMode(2);

			//Configuration of text headers (Title of each tier)
			String textAreaTitle = null;
			// The title chosen depends only on the column index. Every index of 3 or more gets the
			// shop promotion title.
			if (i == 0) {
				textAreaTitle = strings.lookup("loc_vip_advantages_header_time");
			} else if (i == 1) {
				textAreaTitle = strings.lookup("loc_vip_advantages_header_video");
			} else if (i == 2) {
				textAreaTitle = strings.lookup("loc_vip_advantages_header_daily");
			} else {
				textAreaTitle = strings.lookup("loc_vip_advantages_header_shop_promotion");
			}

			double textH = tierBoxHeight * 0.25;
			WidgetRect textRect = new WidgetRect(0, 0, textBoxWidth, textH);
			addTierInfo(wf, tierContainer, textAreaTitle, textRect);

			/**
			 * Configuration of each tier's body
			 */
			double infoContainerWidth = textBoxWidth * 0.94;
			// The body starts 3% of the column height below the title band and is indented 4% of
			// the width. It fills 94% of the width and 93% of the remaining height, leaving a
			// small margin on the right and at the bottom.
			double infoContainerHeight = (tierContainer.getHeight() - textH) * 0.93;
			ContainerWidget infoContainer = wf.createContainer(infoContainerWidth, infoContainerHeight);
			tierContainer.addChild(infoContainer);
			double infoContainerX = textBoxWidth * 0.04;
			double infoContainerY = textH + tierContainer.getHeight() * 0.03;
			infoContainer.setPosition(infoContainerX, infoContainerY);

			//Tier body
			addTierInfoBody(i, wf, infoContainer);
		}

		/**
		 * Configure the tabs accordingly.
		 */
		int tabsSpacing = (int) (textareaWidth * 0.003);
		// The tab count comes from vipLevelButtons, not from TAB_IDS. Each tab is linked to a rank
		// by its position through RankTier.fromIndex.
		int numTabs = StateVIPAdvantages.vipLevelButtons.size();
		// For 4 tabs, a spacing of (int)(1600 * 0.003) = 4 and a width of 1568: floor((1568 - 12)
		// / 4) = 389. Tab i then starts at i * 393.
		int tabWidth = (int) Math.floor((tabsArea.width - (numTabs - 1) * tabsSpacing) / (double) numTabs);
		for (int i = 0; i < StateVIPAdvantages.vipLevelButtons.size(); i++) {
			double xPos = tabsArea.x + (i * tabWidth) + (i * tabsSpacing);
			double yPos = tabsArea.y;

			WidgetRect buttonArea = new WidgetRect(xPos, yPos, tabWidth, tabsArea.height);
			ImageWidget button = wf.createCheckBox();
			textBox.addChild(button);
			// Only the first tab uses a separate active image. Every tab shares one inactive
			// image.
			button.setImages("vip_advantages_tab_inactive", i == 0 ? "vip_advantages_tab_active_first" : "vip_advantages_tab_active", 3);
			button.setBounds(buttonArea);
			button.setId(StateVIPAdvantages.vipLevelButtons.get(i));

			IImageViewWidget tabImage = wf.createImage(VipBadges.getBadgeName(RankTier.fromIndex(i)));
			textBox.addChild(tabImage);
			tabImage.setScaleMode(2);

			// The aspect ratio is read from the image's size before it is resized, and the badge
			// keeps that ratio at 65% of the tab's height.
			double imageAspectRatio = tabImage.getWidth() / tabImage.getHeight();
			double imageBoxHeight = buttonArea.height * 0.65;
			tabImage.setSize(imageAspectRatio * (imageBoxHeight), imageBoxHeight);
			// The badge is placed against the point at the tab's horizontal middle, 45% of the way
			// down its height.
			tabImage.setPosition(buttonArea.x + buttonArea.width * 0.5, buttonArea.y + buttonArea.height * 0.45, 35);
		}


		/**
		 * Configure the bottom container (Shop button)
		 */
		double bottomAreaPaddingTop = root.getHeight() * (0.02);
		ContainerWidget bottomContainer = wf.createContainer(bottomArea.width, bottomArea.height);
		root.addChild(bottomContainer);
		bottomContainer.setBounds(bottomArea);
		// This overrides the y from setBounds and lifts the bottom strip by half of 2% of the
		// height: for a height of 1000 it sits at 1000 - 200 - 10 = 790.
		bottomContainer.setY(root.getHeight() - bottomHeight - bottomAreaPaddingTop / 2);
		bottomContainer.setId(CONTAINER_BOTTOM);

		// The status container takes the left 30% of the width at x 0, so the button is placed to
		// its right.
		double bottomShopView = root.getWidth() * 0.3;
		ContainerWidget bottomShopViewContainer = wf.createContainer(bottomShopView, bottomHeight);
		bottomContainer.addChild(bottomShopViewContainer);
		// The container carries a shop view type as its id, which the animation frames below
		// target.
		bottomShopViewContainer.setId(CoinShopComponent.ShopViewTypes.VIP_INFORMATION);

		ButtonApi button = wf.createButton();
		bottomContainer.addChild(button);
		button.setId(StateVIPAdvantages.BUTTON_SHOP);
		CellStyles.applyButtonStyle(button, 11);
		button.setWidth(root.getWidth() * 0.25);
		// Beside the VIP status box, which it would cover at x 0.
		button.setX(bottomShopView + CellStyles.getSpacing());
		// layout and refresh run after style, width and x are set, so the button is laid out with
		// its final size.
		button.layout();
		button.refresh();

		//Animations
		FrameBuilder.addInitFrames(out, new int[]{CONTAINER_MAIN_BOX}, 2, AnimationType.SCALE_ZERO_TO_ONE);
		// The main box uses a scale animation. The tier columns, status container and shop button
		// each get the default init frames with their own numeric argument.
		FrameBuilder.addInitFramesDefault(out, TAB_IDS, 6);
		FrameBuilder.addInitFramesDefault(out, new int[]{CoinShopComponent.ShopViewTypes.VIP_INFORMATION}, 6);
		FrameBuilder.addInitFramesDefault(out, new int[]{StateVIPAdvantages.BUTTON_SHOP}, 8);
	}

	/**
	 * Builds one column's body from its index: 0 is time, 1 is video ads, 2 is daily bonus, and 3
	 * is shop promotion. All positions are fractions of the body's own size, so the rows stack in
	 * fixed bands: a badge in the top 18%, then rows split at 20% and 60%.
	 */
	private void addTierInfoBody(final int tierIndex, final WidgetFactory factory, final ContainerWidget boxParent) {
		double innerWidth = boxParent.getWidth();
		double innerHeight = boxParent.getHeight();
		StringLookup strings = getStrings();

		// Every tier except video ads gets a bonus badge with a label laid over it.
		if (tierIndex != 1) {
			// Bonus multiplier badge
			final double percetageWidth = boxParent.getWidth() * (0.4);
			{
				final IImageViewWidget image = factory.createImage("shop_vip_bonus_bg");
				boxParent.addChild(image);
				image.setId(tierIndex == 0 ? IMAGE_TIME_BONUS_PERCENTAGE_BG : 0);
				// The time tier's badge sits at the right edge, and the others are centered. For a
				// body 329 wide the badge is 131.6 wide and starts at 197.4 or 98.7.
				image.setPosition(tierIndex == 0 ? innerWidth - percetageWidth : innerWidth * 0.5 - percetageWidth * 0.5, 0);
				image.setSize(percetageWidth, innerHeight * 0.18);
				image.setScaleMode(2);

				final TextWidget tw = factory.createText();
				boxParent.addChild(tw);
				// Index 0 maps to the time label, index 2 to the daily label, and any other index
				// reaching this line (only 3) to the shop label.
				tw.setId(tierIndex == 0 ? StateVIPAdvantages.LABEL_INFO_TIME_BONUS_MULT : tierIndex == 2 ? StateVIPAdvantages.LABEL_INFO_DAILY_BONUS_MULT : StateVIPAdvantages.LABEL_INFO_SHOP_BONUS_MULT);
				// The label copies the image's bounds, so its centered text lies on the badge.
				tw.setBounds(image.getBounds());
				CellStyles.applyTextStyle(tw, CellStyles.FontSize.SMALL, CellStyles.FontWeight.NORMAL);
				tw.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
				tw.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
			}
		}

		//ONLY FOR TIME TIER
		if (tierIndex == 0) {
			final TextWidget baseTime = factory.createText();
			boxParent.addChild(baseTime);
			baseTime.setId(StateVIPAdvantages.LABEL_INFO_TIME_BONUS_TWISTS_BASE);
			baseTime.setSize(innerWidth * 0.55, innerHeight * 0.18);
			baseTime.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
			baseTime.setHorizontalAlignment(Alignment.ALIGN_RIGHT);
			CellStyles.applyTextStyle(baseTime, CellStyles.FontSize.SMALL);
			baseTime.setMaxLines(8);
			// The base time label shares the badge's top band but is right-aligned within 55% of
			// the width, to the left of the right-placed badge.
			baseTime.setText("12345");

			final TextTags timeDesc = factory.createLabel();
			boxParent.addChild(timeDesc);
			timeDesc.setId(StateVIPAdvantages.LABEL_INFO_TIME_BONUS_TWISTS_FULL);
			// The full text fills the band from 20% to 60% of the height, below the badge.
			timeDesc.setY(innerHeight * (0.2));
			timeDesc.setSize(innerWidth, innerHeight * (0.4));
			CellStyles.applyTextStyle(timeDesc, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
			timeDesc.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			timeDesc.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

			final TextTags timeDescFullNone = factory.createLabel();
			boxParent.addChild(timeDescFullNone);
			// This label covers the top 60% of the body and overlaps the base, badge and full
			// widgets. onBooleanProperty turns those widgets off when this one's flag is set.
			timeDescFullNone.setId(StateVIPAdvantages.LABEL_INFO_TIME_BONUS_TWISTS_FULL_NONE);
			timeDescFullNone.setSize(innerWidth, innerHeight * (0.6));
			CellStyles.applyTextStyle(timeDescFullNone, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
			timeDescFullNone.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			timeDescFullNone.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

			final TextTags interval = factory.createLabel();
			boxParent.addChild(interval);
			interval.setId(StateVIPAdvantages.LABEL_INFO_TIME_BONUS_INTERVAL);
			// The interval row fills the lower 40%, under the divider at 60%.
			interval.setY(innerHeight * (0.6));
			interval.setSize(innerWidth, innerHeight * (0.4));
			CellStyles.applyTextStyle(interval, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
			interval.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			interval.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		}

		//ONLY FOR VIDEO TIER
		if (tierIndex == 1) {

			final TextTags videoAdTimes = factory.createLabel();
			boxParent.addChild(videoAdTimes);
			videoAdTimes.setId(StateVIPAdvantages.LABEL_INFO_VIDEO_ADS_STACK);
			// The video tier splits at the same 60% line as the time tier, with the ad count above
			// and the reset interval below.
			videoAdTimes.setSize(innerWidth, innerHeight * (0.6));
			CellStyles.applyTextStyle(videoAdTimes, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
			videoAdTimes.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			videoAdTimes.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

			final TextTags videoAdResetTime = factory.createLabel();
			boxParent.addChild(videoAdResetTime);
			videoAdResetTime.setId(StateVIPAdvantages.LABEL_INFO_VIDEO_ADS_INTERVAL);
			videoAdResetTime.setY(innerHeight * (0.6));
			videoAdResetTime.setSize(innerWidth, innerHeight * (0.4));
			CellStyles.applyTextStyle(videoAdResetTime, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
			videoAdResetTime.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			videoAdResetTime.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		}

		//FOR THE VIDEO AND TIME TIER
		if (tierIndex == 0 || tierIndex == 1) {

			// Semi-transparent horizontal divider line, 1 pixel high
			final Widget dListItemTemplate1 = getFactory().createPanel(0, 0);
			dListItemTemplate1.setBackgroundColor(1090519039);
			boxParent.addChild(dListItemTemplate1);
			// The divider is placed at 60% of the body's height, the boundary between the upper
			// rows and the interval row in both tiers.
			dListItemTemplate1.setY(boxParent.getHeight() * (0.6));
			dListItemTemplate1.setSize(boxParent.getWidth(), 1.0);
		}

		// DAILY AND SHOP BONUS TEXT
		if (tierIndex == 2 || tierIndex == 3) {
			final TextWidget text = factory.createText();
			boxParent.addChild(text);
			// Starts at 20%, under the 18%-high badge, and fills the rest of the body. Its text is
			// a fixed localized string chosen by index, not a value set by id.
			text.setY(innerHeight * (0.2));
			text.setSize(innerWidth, innerHeight * (0.8));
			CellStyles.applyTextStyle(text, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
			text.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			text.setText(strings.lookup(tierIndex == 2 ? "loc_vip_advantages_info_daily" : "loc_vip_advantages_info_shop_promotion"));
		}
	}

	/**
	 * Adds a centered, white title label to the given container at the given bounds and returns
	 * it. play ignores the return value.
	 */
	private TextWidget addTierInfo(WidgetFactory wf, ContainerWidget root, String appText, WidgetRect bounds) {
		TextWidget textWidget = wf.createText();
		root.addChild(textWidget);
		textWidget.setText(appText);
		CellStyles.applyTextStyle(textWidget, CellStyles.FontSize.NORMAL);
		textWidget.setBounds(bounds);
		textWidget.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		textWidget.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		textWidget.setColor(0xFFFFFFFF);
		textWidget.setFont(CellStyles.font(CellStyles.FontWeight.NORMAL), (float)(CellStyles.getFontSize() * 0.027000000700354576));
		return textWidget;
	}

	@Override
	protected LayoutMetrics getContentPadding() {
		// Top and bottom insets are half the global spacing, cut to int. Left and right insets use
		// the global padding.
		int tb = (int) (CellStyles.getSpacing() * 0.5);
		int lr = (int) CellStyles.getPadding();
		return new LayoutMetrics(lr, tb, lr, tb);
	}


	@Override
	public void onBooleanProperty(final ControllerFacade iface, final int id, final boolean enabled) {
		super.onBooleanProperty(iface, id, enabled);

		Widget root = getRootWidget();
		// Only the FULL_NONE flag is handled, and only when a root widget exists. The four
		// time-tier widgets are disabled when the flag is true and enabled when it is false.
		if (id == StateVIPAdvantages.LABEL_INFO_TIME_BONUS_TWISTS_FULL_NONE && root != null) {

			final Widget base = root.getChild(StateVIPAdvantages.LABEL_INFO_TIME_BONUS_TWISTS_BASE);
			final Widget bg = root.getChild(IMAGE_TIME_BONUS_PERCENTAGE_BG);
			final Widget mult = root.getChild(StateVIPAdvantages.LABEL_INFO_TIME_BONUS_MULT);
			final Widget full = root.getChild(StateVIPAdvantages.LABEL_INFO_TIME_BONUS_TWISTS_FULL);
			// If any of the four is missing, nothing is toggled, so they never end up half shown.
			if (base == null || bg == null || mult == null || full == null) {
				return;
			}
			base.setEnabled(!enabled);
			bg.setEnabled(!enabled);
			mult.setEnabled(!enabled);
			full.setEnabled(!enabled);
		}
	}
}
