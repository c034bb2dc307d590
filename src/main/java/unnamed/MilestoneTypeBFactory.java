/*
 * Builds the widget tree for one milestone row in a challenges list and keeps it updated from
 * controller events. createView picks an image template and layout from the view type, then adds a
 * title, a description, a progress bar, a rewards block and, for type B rows, a game icon with a
 * badge and an overlay, each tagged with an id. bindView finds the icon and badge by those ids and
 * fills them from a StateChallengesInformation.Milestone on the primary executor.
 * onBooleanProperty and onPropertyUpdated then show, hide and re-lay out those same children.
 */
package unnamed;

import com.ixledor.gta.app.states.StateChallengesInformation;
import com.rennonex.app.widgets.IImageViewWidget;
import unnamed.AnchoredWidget.AnchorPoint;
import unnamed.ButtonStyleWidget.ButtonColor;
import unnamed.ButtonStyleWidget.ButtonShape;
import unnamed.ButtonStyleWidget.ValueDisplay;
import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;
import unnamed.CellStyles.TextRole;

public class MilestoneTypeBFactory extends ItemFactory {

	private boolean typeB;
	/**
	 * Milestone state taken from the view type: 0 is active, 1 is completed, and any other value
	 * is laid out as upcoming.
	 */
	private int milestoneState;
	/**
	 * Alpha applied to the title, description, rewards and icon widgets when the milestone state
	 * is 1 (completed).
	 */
	private float dimmedAlpha = 0.5f;
	private static final boolean SHOW_BOUNDS = false;
	// view types at or above this offset use the type B layout
	static final int VIEWTYPE_OFFSET_MILESTONE_TYPE_B = 10;

	/**
	 * Ids for widgets this class creates itself, so later lookups on the root widget can find them
	 * again.
	 */
	private static final int VERTICAL_LAYOUT_REWARDS = IdGenerator.nextId();
	private static final int HORIZONTAL_LAYOUT_SPEC_REWARDS = IdGenerator.nextId();

	private static final int GAME_BADGE_IMAGE = IdGenerator.nextId();
	private static final int GAME_BADGE_TEXT = IdGenerator.nextId();

	@Override
	public Widget createView(DSize size, int type) {

		// The view type carries two values, for example type 12 gives typeB true and
		// milestoneState 2, while type 1 gives typeB false and milestoneState 1.
		typeB = (type >= VIEWTYPE_OFFSET_MILESTONE_TYPE_B);
		milestoneState = typeB ? type - VIEWTYPE_OFFSET_MILESTONE_TYPE_B : type;

		WidgetFactory f = getWidgetFactory();
		// For example state 2 with typeB gives "challenges_milestone_upcoming_b", and state 1
		// without typeB gives "challenges_milestone_completed_a".
		String template_name = "challenges_milestone_" + //
				(milestoneState == 0 ? //
						"active" : milestoneState == 1 ? //
								"completed" :
								"upcoming")
				+ (typeB ? "_b" : "_a");

		// milestone itself
		IImageViewWidget templateImage;

		templateImage = f.createImage(template_name);
		DSize templateSize = templateImage.getSize();
		// Scales the template to the row width while keeping its shape: a 1000 by 200 template in
		// a 500 wide row gives an aspect of 2 and an imageHeight of 100.
		double aspect = templateSize.width / size.width;
		double imageHeight = templateSize.height / aspect;

		// The completed_a template height, scaled by the same aspect, is the common unit for the
		// index label, so that label has the same size whichever template is chosen.
		DSize baseTemplate = f.getImageSize("challenges_milestone_completed_a");
		double horizontalUnit = baseTemplate.height / aspect;

		// The row is one line height taller than the scaled image.
		ContainerWidget milestone = f.createContainer(size.width,
				CellStyles.lineHeight() + //
						imageHeight);
		milestone.addChild(templateImage);

		templateImage.setSize(size.width, imageHeight);

		// The index label is only created for active and upcoming milestones, and upcoming ones
		// sit slightly higher (0.21 against 0.24 of the unit).
		if (milestoneState != 1) {
			TextWidget milestoneIndex = f.createLabel();
			milestone.addChild(milestoneIndex);
			milestoneIndex.setId(MilestoneController.LABEL_MILESTONE_INDEX);
			CellStyles.apply(milestoneIndex, FontSize.XLARGE, FontWeight.BOLD);
			double margin = milestoneState == 2 ? 0.21 : 0.24;
			milestoneIndex.setPosition(milestone.getWidth() * 0.017, //
					horizontalUnit * margin);
			milestoneIndex.setSize(
					horizontalUnit * 0.52, horizontalUnit * 0.52);
			milestoneIndex.setLines(3);
			milestoneIndex.setFlags(32);

			milestoneIndex.setAlpha(milestoneState == 1 ? dimmedAlpha : 1);
		}

		TextTags milestoneTitle = f.createTextTags();
		milestone.addChild(milestoneTitle);

		milestoneTitle.setId(MilestoneController.LABEL_TITLE);
		CellStyles.apply(milestoneTitle, FontSize.SMALL, FontWeight.BOLD);

		milestoneTitle.setPosition(milestone.getWidth() * 0.085, //
				(typeB ? CellStyles.lineHeight() * 0.42 :
						CellStyles.lineHeight() * 1.1));
		// Type B titles get about twice the height and a line spacing of 3, leaving room for the
		// game icon that is sized from this height further down.
		double titleTextHeight = typeB ? milestoneTitle.getTextHeight() * 3.35 :
				milestoneTitle.getTextHeight() * 1.7;
		milestoneTitle.setSize(//
				typeB ? milestone.getWidth() * 0.37 :
						milestone.getWidth() * 0.45, //
				titleTextHeight);
		milestoneTitle.setLines(1);
		milestoneTitle.setFlags(32);
		milestoneTitle.setAlpha(milestoneState == 1 ? dimmedAlpha : 1);
		milestoneTitle.setLinkStyle(CellStyles.colorOf(TextRole.LINK), true);
		milestoneTitle.setLineSpacing(
				typeB ? 3 : 1);
		milestoneTitle.setLinePosition(TextWidget.LinePosition.End);

		// event handlers

		ButtonApi milestoneTitleButton = getWidgetFactory().createButton();
		milestone.addChild(milestoneTitleButton);
		milestoneTitleButton.setId(MilestoneController.BUTTON_TITLE);

		// Copies the title bounds, so this must stay after the title's setPosition and setSize
		// calls or the tap area would not cover the title.
		milestoneTitleButton.setBounds(milestoneTitle.getBounds());

		// Also used as the x offset of the type B game icon, so changing it moves that icon too.
		double xPosMilestoneDescription = typeB ? milestone.getWidth() * 0.52 :
				milestone.getWidth() * 0.45;
		// The description is skipped only for completed type B rows. Inside the block, only
		// completed type A rows get the normal weight, and every other row gets italic.
		if (!typeB || milestoneState != 1) {
			TextTags milestoneDescription = f.createTextTags();
			milestone.addChild(milestoneDescription);
			milestoneDescription.setId(MilestoneController.LABEL_DESCRIPTION);
			CellStyles.apply(milestoneDescription, FontSize.SMALL,
					(typeB || milestoneState != 1) ? FontWeight.ITALIC :
							FontWeight.NORMAL);
			milestoneDescription
					.setPosition(
							milestoneTitle.getX(),
							milestoneTitle.getBottom() + CellStyles.lineHeight() * 0.15);
			milestoneDescription.setSize(//
					xPosMilestoneDescription, //
					milestoneDescription.getTextHeight() * 1.2);
			milestoneDescription.setLines(1);
			milestoneDescription.setFlags(32);
			milestoneDescription.setAlpha(milestoneState == 1 ? dimmedAlpha : 1);
			milestoneDescription.setLineSpacing(1);
		}

		// Only active milestones show progress. The bar's y offset is taken from the row width,
		// not its height.
		if (milestoneState == 0) {

			ButtonStyleWidget milestoneProgressBar = f.createProgressBar();
			milestone.addChild(milestoneProgressBar);
			milestoneProgressBar
					.setId(MilestoneController.VALUE_SELECTOR_MILESTONE_PROGRESS);
			milestoneProgressBar.setValueDisplay(ValueDisplay.NONE);

			milestoneProgressBar.setStyle(
					ButtonShape.ROUNDED_BLUE,
					ButtonColor.GREEN);

			milestoneProgressBar.setPosition(milestone.getWidth() * 0.024, //
					milestone.getWidth() * (typeB ? 0.132 : 0.114));

			milestoneProgressBar.setSize(milestone.getWidth() * (typeB ? 0.52 :
					0.44),//
					milestone.getWidth() * 0.025);
			milestoneProgressBar.setEnabled(true);

			TextTags milestoneProgressRatio = f.createTextTags();
			milestone.addChild(milestoneProgressRatio);
			milestoneProgressRatio.setId(MilestoneController.LABEL_MILESTONE_PROGRESS);
			CellStyles.apply(milestoneProgressRatio, FontSize.SMALL);
			milestoneProgressRatio
					.setSize(
							milestone.getWidth() * (typeB ? 0.043 : 0.058),
							milestoneProgressBar.getHeight() + imageHeight * 0.06);
			milestoneProgressRatio.setLines(3);
			milestoneProgressRatio.setFlags(32);
			milestoneProgressRatio.setLineSpacing(1);
			milestoneProgressRatio.setText("");
			// The ratio label is placed just past the bar's right edge, at a gap of 0.3 times the
			// bar height, and centred on the bar vertically. It therefore has to follow the bar's
			// setSize.
			milestoneProgressRatio
					.setPosition(milestoneProgressBar.getRight()
							+ milestoneProgressBar.getHeight() * 0.3,
							milestoneProgressBar.getCenterY(),
							33);
		}

		// rewards

		ContainerWidget milestoneRewards = f.createContainer(
				(typeB ? milestone.getWidth() * 0.245 :
						milestone.getWidth() * 0.295),
				milestone.getWidth() * 0.10);
		milestone.addChild(milestoneRewards);

		// The rewards block is placed by the right side of the row and half way down its image
		// area. For example, a height of 120 with a line height of 20 gives 50, and an active type
		// B row scales this by 0.7 to 35, leaving room for the play button below it.
		milestoneRewards.setPosition(milestone.getWidth() * 0.985, //
				(milestone.getHeight() - CellStyles.lineHeight()) * 0.5 *
						(typeB && milestoneState == 0 ? 0.7 : 1),
				34);

		// Completed milestones show one message in place of the reward labels, inset from the left
		// by half an icon width.
		if (milestoneState == 1) {
			TextTags rewardsGiftedMessage = f.createTextTags();
			rewardsGiftedMessage.setId(MilestoneController.LABEL_COMPLETED);
			milestoneRewards.addChild(rewardsGiftedMessage);
			CellStyles.apply(rewardsGiftedMessage, FontSize.SMALL, FontWeight.NORMAL);
			double brandIconsWidth = CellStyles.iconWidth() * 0.5;
			rewardsGiftedMessage.setSize(milestoneRewards.getWidth() - brandIconsWidth,
					milestoneRewards.getHeight() - CellStyles.lineHeight());
			rewardsGiftedMessage.setX(brandIconsWidth);
			rewardsGiftedMessage.layout();
			rewardsGiftedMessage.setLines(1);
			rewardsGiftedMessage.setFlags(32);
			rewardsGiftedMessage.setLineSpacing(2);
			rewardsGiftedMessage.setAlpha(dimmedAlpha);
		} else {

			// The reward layout is 1.5 times as wide as its container. Its padding is twice the
			// spacing between rows.
			double width = (milestoneRewards.getWidth()) * 1.5;
			double height = (milestoneRewards.getHeight());
			double margin = CellStyles.lineHeight() * 0.25;
			double verticalPadding = margin * 2;
			AnchoredWidget rewardsVerticalBoxLayout = f
					.createLayout(Orientation.VERTICAL);
			milestoneRewards.addChild(rewardsVerticalBoxLayout);
			rewardsVerticalBoxLayout.setId(VERTICAL_LAYOUT_REWARDS);
			rewardsVerticalBoxLayout.setSize(width, height);
			rewardsVerticalBoxLayout.setAnchor(AnchorPoint.CENTER);
			rewardsVerticalBoxLayout.setSpacing(margin);
			rewardsVerticalBoxLayout.setPadding(verticalPadding,
					verticalPadding);

			// Splits the free height into two equal rows. With a line height of 20 and a height of
			// 60, the margin is 5, the padding 10, and yHint is (60 - 5 - 20) / 2 = 17.5.
			double yHint = (height - margin - (verticalPadding * 2)) / 2;

			addRewardLabel(rewardsVerticalBoxLayout,
					MilestoneController.LABEL_TWISTS, width, yHint);

			AnchoredWidget rewardsHorizontalBoxLayout = f
					.createLayout(Orientation.HORIZONTAL);
			rewardsVerticalBoxLayout.addChild(rewardsHorizontalBoxLayout);
			rewardsHorizontalBoxLayout.setId(HORIZONTAL_LAYOUT_SPEC_REWARDS);
			rewardsHorizontalBoxLayout.setSize(width, yHint);
			rewardsHorizontalBoxLayout.setAnchor(AnchorPoint.LEFT);

			// Each of the three bonus labels in the second row gets a third of the layout width.
			double rewardsCompactWidth = width * 0.33;

			addRewardLabel(rewardsHorizontalBoxLayout,
					MilestoneController.LABEL_VIP_POINTS, rewardsCompactWidth, yHint);

			addRewardLabel(rewardsHorizontalBoxLayout,
					MilestoneController.LABEL_FREE_SPINS, rewardsCompactWidth, yHint);

			addRewardLabel(rewardsHorizontalBoxLayout,
					MilestoneController.LABEL_BOOSTER_DURATION, rewardsCompactWidth,
					yHint);
			// The layouts are laid out here once. onBooleanProperty lays them out again when
			// reward labels change.
			rewardsHorizontalBoxLayout.setEnabled(false);

			rewardsVerticalBoxLayout.setEnabled(true);
			rewardsVerticalBoxLayout.layout();
		}

		// Only active type B rows get a play button, placed under the rewards block and made a
		// little wider than it.
		if (typeB && milestoneState == 0) {
			ButtonApi playButton = getWidgetFactory().createButton();
			milestone.addChild(playButton);
			CellStyles.apply(playButton, 9);
			playButton.setWidth(milestoneRewards.getWidth() * 1.17);
			playButton.setId(MilestoneController.BUTTON_PLAY);
			playButton.setPosition(
					milestone.getWidth() * 0.985, //
					milestone.getHeight() * 0.73, 34);
		}

		if (typeB) {

			// The icon box is the 224 by 129 reference size passed through WidgetRect.fitAspect
			// against a fifth of the row width and 85% of the title height.
			DSize milestoneTitleImageSize = new DSize(224, 129);
			DSize titleIconSize = WidgetRect.fitAspect(//
					milestoneTitleImageSize, //
					new DSize(milestone.getWidth() * 0.2,//
							titleTextHeight * 0.85));
			IImageViewWidget smallGameIcon = f
					.createImage("game_preview_icon_placeholder");
			milestone.addChild(smallGameIcon);
			smallGameIcon.setId(MilestoneController.GAME_ICON);
			smallGameIcon.setSize(titleIconSize.width, titleIconSize.height);

			// The icon is placed at the description's x offset from the title start and at the
			// title's vertical centre.
			smallGameIcon.setPosition(milestoneTitle.getX() + xPosMilestoneDescription,
					milestoneTitle.getCenterY(),
					34);

			smallGameIcon.setAlpha(milestoneState == 1 ? dimmedAlpha : 1);

			// Must follow the icon's setSize and setPosition, because the badge reads the icon's
			// size and position.
			addGameBadge(f, milestone, smallGameIcon, titleIconSize,
					"game_preview_icon_jackpot_badge", milestoneState);

			// Overlay with the same bounds as the icon, hidden until a "milestone_grey_out"
			// property turns it on.
			ContainerWidget blockedScreenFrame = f.createContainer(
					titleIconSize.width, titleIconSize.height);
			milestone.addChild(blockedScreenFrame);
			blockedScreenFrame.setId(MilestoneController.FRAME_BLOCKED_GAME_SWITCH);
			blockedScreenFrame.setBackgroundColor(0x90808080);
			blockedScreenFrame.setBounds(smallGameIcon.getBounds());
			blockedScreenFrame.setAlpha(milestoneState == 1 ? dimmedAlpha : 1);
			blockedScreenFrame.setVisible(false);

			// Button over the icon bounds with its own id, kept separate from the title button.
			ButtonApi milestoneGameIconButton = getWidgetFactory().createButton();
			milestone.addChild(milestoneGameIconButton);
			milestoneGameIconButton.setId(MilestoneController.BUTTON_GAME);
			milestoneGameIconButton.setBounds(smallGameIcon.getBounds());
		}

		return milestone;
	}

	/**
	 * Creates a one-line bold small label under the given parent, with the controller id, width
	 * and height given. Returns the label so the caller can change it further.
	 */
	private TextTags addRewardLabel(BaseWidget parent, int id, double width,
			double heightHint) {
		TextTags label = getWidgetFactory().createTextTags();
		parent.addChild(label);
		label.setId(id);
		CellStyles.apply(label, FontSize.SMALL, FontWeight.BOLD);
		label.setSize(width, heightHint);
		label.setLines(1);
		label.setFlags(32);
		label.setLineSpacing(1);

		return label;
	}

	/**
	 * Adds a badge image and a badge text over the game icon. Both start hidden, and bindView
	 * shows them and fills them in once game data is known.
	 */
	private void addGameBadge(WidgetFactory f, ContainerWidget m,
			IImageViewWidget gif, DSize gifSize, String gifName, int milstate) {
		DSize badge;
		IImageViewWidget smallGameBadge;
		smallGameBadge = f.createImage(gifName);
		m.addChild(smallGameBadge);
		smallGameBadge.setId(GAME_BADGE_IMAGE);
		smallGameBadge.setContentMode(1);
		badge = smallGameBadge.getSize();

		// The badge image is sized from its own image size passed through fitAspect against the
		// icon's current size, then placed at the icon's top-left corner.
		badge = WidgetRect.fitAspect(badge, gif.getSize());
		smallGameBadge.setSize(badge);

		smallGameBadge.setPosition(gif.getX(), gif.getY());
		smallGameBadge.setAlpha(milstate == 1 ? dimmedAlpha : 1);
		smallGameBadge.setVisible(false);

		TextTags smallGameBadgeText = f.createTextTags();
		smallGameBadgeText.setId(GAME_BADGE_TEXT);
		m.addChild(smallGameBadgeText);
		// The text box is 76% of the icon width and 20% of its height, then placed from the
		// badge's centre x and top edge.
		smallGameBadgeText
				.setBounds(new WidgetRect(0, 0, gifSize.width * 0.76,
						gifSize.height * 0.2));
		smallGameBadgeText.setPosition(//
				smallGameBadge.getCenterX(),//
				smallGameBadge.getY(),
				19);
		float fontSize = CellStyles.sizeOf(FontSize.XXXSMALL);
		smallGameBadgeText.setFont(CellStyles.weightOf(FontWeight.LIGHT), fontSize);
		smallGameBadgeText.setTextStyle(CellStyles.colorOf(TextRole.TEXT));
		smallGameBadgeText.setLines(3);
		smallGameBadgeText.setFlags(32);
		smallGameBadgeText.setVisible(false);
	}

	@Override
	public void bindView(final Object source, final Object item, final int x,
			final int y) {
		// The root widget of the row. Type A rows have no GAME_ICON child, so gameIcon is null for
		// them and the runnable does nothing.
		final Widget smallGameIcon = getRootWidget();

		if (smallGameIcon != null) {

			// Children are looked up on the calling thread. Only the updates below run inside the
			// runnable.
			final IImageViewWidget gameIcon = ((IImageViewWidget) (smallGameIcon
					.getChildById(MilestoneController.GAME_ICON)));
			final IImageViewWidget badgeImage = ((IImageViewWidget) smallGameIcon
					.getChildById(GAME_BADGE_IMAGE));
			final TextTags badgeText = ((TextTags) smallGameIcon
					.getChildById(GAME_BADGE_TEXT));

			ExecutorHelper.executeOnPrimary(new Runnable() {

				@Override
				public void run() {
					if (gameIcon != null && item instanceof StateChallengesInformation.Milestone) {

						StateChallengesInformation.Milestone milestone = (StateChallengesInformation.Milestone) item;

						GameThumbnails.loadJackpotFrameInto(gameIcon, getScreen(),
								milestone.game.getDefaultValue());

						// High roller takes precedence over the other cases. A jackpot game with a
						// category shows its category frame and the max bet. A jackpot game
						// without a category shows the jackpot badge with the max bet.
						if (milestone.game.hasTag(GameInfo.GameTag.HighRoller)
								|| milestone.game.isJackpot()) {
							AppMvcController appMvcController = getScreen();
							if (badgeImage != null && badgeText != null
									&& appMvcController != null) {
								if (milestone.game
										.hasTag(GameInfo.GameTag.HighRoller)) {
									badgeImage
											.loadImage(
													"game_preview_icon_highroller_badge",
													badgeImage.getImageSize());

									badgeImage.setVisible(true);

									badgeText
											.setText(getScreen()
													.getTimeline()
													.translate("loc_filter_highroller")
													.toUpperCase());
									badgeText.setVisible(true);

								} else if (milestone.game.getCategory() != null) {
									GameThumbnails.loadJackpotFrameInto(badgeImage,
											getScreen(),
											milestone.game.getCategory());
									badgeImage.setVisible(true);
									// The max bet is cast to long before formatting, so any
									// fraction is dropped, for example 2.9 becomes 2.
									double maxBet = milestone.game.getMaxBet();
									String formatAmount = getScreen()
											.getBalanceFormatter().formatBalance(
													(long) maxBet, false);
									badgeText.setText(formatAmount);
									badgeText.setVisible(true);

								} else if (milestone.game.isJackpot()) {

									double maxBet = milestone.game.getMaxBet();
									String formatAmount = getScreen()
											.getBalanceFormatter().formatBalance(
													(long) maxBet, false);

									badgeImage.loadImage(
											"game_preview_icon_jackpot_badge",
											badgeImage.getImageSize());

									badgeImage.setVisible(true);
									badgeText.setText(formatAmount);
									badgeText.setVisible(true);

								} else {
									badgeImage.setVisible(false);
									badgeText.setVisible(false);
								}
							}
						} else if (badgeImage != null && badgeText != null) {
							badgeImage.setVisible(false);
							badgeText.setVisible(false);
						}
					}
				}
			});
		}
	}

	/**
	 * True when any of the three bonus labels has its flag set, checked through
	 * WidgetUtils.isChildFlagSet on the root.
	 */
	private boolean hasBonusRewards() {
		return WidgetUtils.isChildFlagSet(getRootWidget(),
				MilestoneController.LABEL_VIP_POINTS)
				|| WidgetUtils.isChildFlagSet(getRootWidget(),
						MilestoneController.LABEL_FREE_SPINS)
				|| WidgetUtils.isChildFlagSet(getRootWidget(),
						MilestoneController.LABEL_BOOSTER_DURATION);
	}

	@Override
	public void onBooleanProperty(ControllerFacade source, int id, boolean set) {
		super.onBooleanProperty(source, id, set);
		// Only the twists label and the three bonus labels affect the rewards layout. Other ids
		// are handled by the superclass alone.
		boolean isBonus = id == MilestoneController.LABEL_VIP_POINTS ||
				id == MilestoneController.LABEL_FREE_SPINS ||
				id == MilestoneController.LABEL_BOOSTER_DURATION;

		if (id == MilestoneController.LABEL_TWISTS || isBonus) {
			if (isBonus) {
				BaseWidget statsHorizontalLayout = (BaseWidget) WidgetUtils.getChild(
						getRootWidget(), HORIZONTAL_LAYOUT_SPEC_REWARDS);
				if (statsHorizontalLayout != null) {

					// Visibility is worked out again from all three bonus labels, so turning one
					// off keeps the row visible while another is still set.
					statsHorizontalLayout.setVisible(hasBonusRewards());

					statsHorizontalLayout.setEnabled(false);
				}
			}
			// The null checks cover roots built for completed milestones, which have neither
			// layout.
			BaseWidget statsVerticalLayout = (BaseWidget) WidgetUtils.getChild(
					getRootWidget(), VERTICAL_LAYOUT_REWARDS);
			if (statsVerticalLayout != null) {
				statsVerticalLayout.setEnabled(true);
				statsVerticalLayout.layout();
			}
		}
	}

	@Override
	public void onPropertyUpdated(String name, Object value) {
		super.onPropertyUpdated(name, value);
		Widget root = getRootWidget();
		if (root != null) {
			// Only Boolean values of "milestone_grey_out" count. The overlay exists only in type B
			// rows, so for type A rows the lookup finds nothing to toggle.
			if ("milestone_grey_out".equals(name) && value instanceof Boolean) {
				Widget frame = root.getChildById(//
						MilestoneController.FRAME_BLOCKED_GAME_SWITCH);
				if (frame != null) {
					frame.setVisible((Boolean) value);
				}
			}
		}
	}
}
