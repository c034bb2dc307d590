/*
 * Builds an expired-booster popup on top of the animated popup base and then fills it in from
 * property updates. play creates the labels, images and buttons and gives each one an id. It keeps
 * the box, icons and buttons hidden and stores the animation sink. onPropertyUpdated then either
 * swaps in the booster icons for a booster type, or, on a Boolean, reveals the box, toggles the
 * buy and shop controls and queues staged entrance frames on the stored sink. play must run before
 * those updates, because they look widgets up by id and use the sink.
 */
package unnamed;

import com.ixledor.gta.app.states.StateBoosterExpired;
import com.rennonex.app.widgets.IImageViewWidget;

public class BoosterExpiredPopup extends AnimatedPopupBase {

	/**
	 * Set by play and read only by the Boolean branch of onPropertyUpdated; it stays null until
	 * play has run.
	 */
	private AnimationSink animator;

	private static final boolean SHOW_BOUNDS = false;

	@Override
	protected String getHeaderImageKey() {
		return "xpbooster_icon";
	}

	@Override
	public void play(final ContainerWidget root, final ControllerFacade controller, StateBase state,
			AnimationSink sink, WidgetRect geometry) {
		// Stored first, so the sink is kept even when play returns early at the missing-root check
		// below.
		animator = sink;

		final TextTags titleLabel = addTitle(StateBoosterExpired.LABEL_TITLE);
		titleLabel.setY(geometry.y + geometry.height*0.16);

		root.setClipChildren(false);
		final Widget bg = getRootWidget();
		// Without a root widget, play stops after adding the title; none of the later widgets
		// exist, so id lookups made later will not find them.
		if (bg == null) {
			return;
		}
		// The header image stays hidden until a booster type arrives and its icon has been
		// replaced.
		final IImageViewWidget background = (IImageViewWidget) bg.findById(HEADER_IMAGE);
		background.setVisible(false);
		final TextTags labelBigPercentage = getWidgetFactory().createLabel();
		root.addChild(labelBigPercentage);
		labelBigPercentage.setId(StateBoosterExpired.LABEL_BIG_PERCENTAGE);
		// The big percentage label takes the header image's full width and 48% of its height, and
		// is aligned at the header's center X and bottom edge, so it sits over the hidden header.
		labelBigPercentage
				.setSize(background.getWidth(), background.getHeight() * 0.48);
		labelBigPercentage.alignTo(background.getCenterX(), background.getBottom(), 51);
		labelBigPercentage.setFlags(32);
		labelBigPercentage.setMaxLines(3);
		CellStyles.apply(labelBigPercentage, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.BOLD);

		// This later call overrides the earlier limit of three lines, so the big percentage is
		// measured as a single line.
		labelBigPercentage.setMaxLines(1);
		labelBigPercentage.measure();
		labelBigPercentage.setShadow(0x50000000, -1, -1, 4);

		final TextTags labelDescription = getWidgetFactory().createLabel();
		root.addChild(labelDescription);
		final double gapHeadlineToPercentage = geometry.height*0.022;
		// The description starts 2.2% of the popup height above the title's bottom; with a
		// geometry height of 1000 and a title bottom of 200, y = 200 - 22 = 178.
		double y = titleLabel.getBottom() - gapHeadlineToPercentage;
		labelDescription.setId(StateBoosterExpired.LABEL_DESCRIPTION);
		labelDescription.setSize(geometry.width * 0.7, geometry.height * 0.08);
		labelDescription.setMaxLines(1);
		labelDescription.setY(y);
		labelDescription.layout();
		CellStyles.apply(labelDescription, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
		labelDescription.setFlags(32);
		// The description is styled after layout and then measured with up to three lines, so its
		// bottom, which places the box, reflects the wrapped text.
		labelDescription.setMaxLines(3);
		labelDescription.measure();

		final IImageViewWidget boxBooster = getWidgetFactory().createImage("dark_bg_rounded");
		root.addChild(boxBooster);
		// The box is 30% of the popup's width and 17% of its height, for example 240 x 170 for an
		// 800 x 1000 popup, placed a 2% gap (20) below the description.
		double boxHeight = geometry.height * 0.17;
		double boxWidth = geometry.width * 0.3;
		final double boxGap = geometry.height * 0.02;
		boxBooster.setId(DARK_BG);
		boxBooster.setContentMode(2);
		boxBooster.setSize(boxWidth, boxHeight);
		boxBooster.layout();
		boxBooster.setY(labelDescription.getBottom() + boxGap);
		boxBooster.setAlpha(0.50f);
		boxBooster.setVisible(false);
		boxBooster.setBackgroundColor(0);

		final IImageViewWidget boosterImage = getWidgetFactory().createImage("xpbooster_icon");
		root.addChild(boosterImage);
		final double boosterImageHeight = boxBooster.getHeight();
		// Keeps the icon's native aspect ratio at the box height; a 200 x 100 icon in a 170-high
		// box becomes 340 wide.
		final double boosterImageWidth = boosterImage.getWidth()/boosterImage.getHeight() * boosterImageHeight;

		boosterImage.setId(BOOSTER_IMAGE);
		boosterImage.setContentMode(2);
		boosterImage.setSize(boosterImageWidth, boosterImageHeight);
		boosterImage.setVisible(false);
		// The icon is aligned to the box's left edge and vertical center.
		boosterImage.alignTo(boxBooster.getX(), boxBooster.getCenterY(), 35);

		final TextTags labelSmallPercentage = getWidgetFactory()
			.createLabel();
		root.addChild(labelSmallPercentage);
		labelSmallPercentage.setId(StateBoosterExpired.LABEL_SMALL_PERCENTAGE);
		labelSmallPercentage
			.setSize(boosterImage.getWidth(), boosterImage.getHeight() * 0.48);
		labelSmallPercentage
			.alignTo(boosterImage.getCenterX(), boosterImage.getBottom(), 51);
		labelSmallPercentage.setFlags(32);
		labelSmallPercentage.setMaxLines(3);
		CellStyles.apply(labelSmallPercentage, CellStyles.FontSize.NORMAL,
			CellStyles.FontWeight.BOLD);
		labelSmallPercentage.setMaxLines(1);
		labelSmallPercentage.setShadow(0x50000000, -1, -1, 3);
		labelSmallPercentage.measure();

		final double boxPadding = geometry.height * 0.01;
		// This is the left inset for the texts inside the box: half the icon width plus five
		// padding units; with icon width 120 and height 1000, 60 + 5 * 10 = 110.
		final double rightReference = boosterImageWidth / 2 + boxPadding*5;

		final TextTags labelBoosterDuration = getWidgetFactory().createLabel();
		root.addChild(labelBoosterDuration);
		labelBoosterDuration.setId(StateBoosterExpired.LABEL_BOOSTER_DURATION);
		// The duration label fills the box's top half to the right of that inset; for a 240 x 170
		// box it is 240 - 110 - 10 = 120 wide and 85 - 10 = 75 high.
		labelBoosterDuration
				.setSize(boxBooster.getWidth()
						- rightReference
						- boxPadding,
						boxBooster.getHeight() / 2 - boxPadding);
		labelBoosterDuration.setPosition(boxBooster.getX()
				+ rightReference,
				boxBooster.getY() + boxPadding);
		CellStyles.apply(labelBoosterDuration, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
		labelBoosterDuration.setMaxLines(1);
		labelBoosterDuration.measure();
		labelBoosterDuration.setFlags(32);

		final IImageViewWidget vipImage = getWidgetFactory().createImage("vip");
		root.addChild(vipImage);
		final double vipHeight = labelBoosterDuration.getHeight();
		// The VIP icon takes the duration label's height, with its width scaled to keep its aspect
		// ratio, and sits directly under that label.
		final double vipWidth = vipImage.getWidth() / vipImage.getHeight() * vipHeight;

		vipImage.setId(VIP_IMAGE);
		vipImage.setContentMode(2);
		vipImage.setSize(vipWidth, vipHeight);
		vipImage.setPosition(boxBooster.getX()
				+ rightReference,
				labelBoosterDuration.getBottom());
		vipImage.setVisible(false);

		final TextTags labelBoosterPoints = getWidgetFactory().createLabel();
		root.addChild(labelBoosterPoints);
		labelBoosterPoints.setId(StateBoosterExpired.LABEL_BOOSTER_POINTS);
		// The points label starts two padding units right of the VIP icon, and its width subtracts
		// the icon and that gap, so it ends at the same right edge as the duration label.
		labelBoosterPoints.setSize(labelBoosterDuration.getWidth() - vipWidth - boxPadding*2, boxBooster.getHeight() / 2 - boxPadding);
		labelBoosterPoints.setPosition(vipImage.getRight() + boxPadding*2, labelBoosterDuration.getBottom());
		CellStyles.apply(labelBoosterPoints, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
		labelBoosterPoints.setMaxLines(1);
		labelBoosterPoints.measure();
		labelBoosterPoints.setFlags(32);

		// Both margins derive from the description's size: 10% of its width horizontally and 1% of
		// its height vertically.
		double marginHorizontal = labelDescription.getWidth() * 0.1;
		double marginVertical = labelDescription.getHeight() * 0.01;
		final TextTags labelBuy = getWidgetFactory().createLabel();
		root.addChild(labelBuy);
		labelBuy.setId(StateBoosterExpired.LABEL_BUY);
		// The buy label is 35% of the popup width minus the margin; with a 560-wide description
		// the margin is 56, so on an 800-wide popup the label is 280 - 56 = 224 wide.
		labelBuy.setSize(geometry.width * 0.35 - marginHorizontal, geometry.height * 0.15);
		labelBuy.setMaxLines(2);
		labelBuy.setPosition(labelDescription.getX() + marginHorizontal,
				boxBooster.getBottom() + boxGap * 0.8);

		CellStyles.apply(labelBuy, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
		labelBuy.setFlags(32);
		labelBuy.measure();

		final ButtonApi buttonBuy = getWidgetFactory().createButton();
		root.addChild(buttonBuy);
		CellStyles.apply(buttonBuy, 8);
		buttonBuy.setWidth(labelBuy.getWidth() - marginHorizontal/2);
		buttonBuy.setId(StateBoosterExpired.BUTTON_BUY);
		// The button is aligned against the description's right edge minus the margin, at the
		// label's vertical center, so the label and button share one row.
		buttonBuy.alignTo(labelDescription.getRight() - marginHorizontal, labelBuy.getCenterY(), 34);
		buttonBuy.setVisible(false);

		final TextTags labelShop = getWidgetFactory().createLabel();
		root.addChild(labelShop);
		labelShop.setId(StateBoosterExpired.LABEL_SHOP);
		labelShop.setSize(labelBuy.getWidth(), labelBuy.getHeight());
		labelShop.setMaxLines(2);
		// The shop row goes directly below the buy label, separated by the vertical margin.
		labelShop.setPosition(labelBuy.getX(), labelBuy.getBottom() + marginVertical);

		CellStyles.apply(labelShop, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
		labelShop.setFlags(32);
		labelShop.measure();

		final ButtonApi buttonShop = getWidgetFactory().createButton();
		root.addChild(buttonShop);
		CellStyles.apply(buttonShop, 9);
		// Copies the buy button's width so the two buttons line up in one column.
		buttonShop.setWidth(buttonBuy.getWidth());
		buttonShop.setId(StateBoosterExpired.BUTTON_SHOP);
		buttonShop.alignTo(labelDescription.getRight() - marginHorizontal, labelShop.getCenterY(), 34);
		buttonShop.setVisible(false);
	}

	/**
	 * Each id is drawn once when the class loads; play assigns them and onPropertyUpdated uses
	 * them to find the same widgets again.
	 */
	private static final int DARK_BG = IdGenerator.nextId();
	private static final int BOOSTER_IMAGE = IdGenerator.nextId();
	private static final int VIP_IMAGE = IdGenerator.nextId();

	@Override
	public void onPropertyUpdated(final String key, final Object value) {
		super.onPropertyUpdated(key, value);

		final Widget root = getRootWidget();
		if (root == null) {
			return;
		}
		// The widget work runs inside a Runnable passed to ExecutorHelper.executeOnPrimary, which
		// captures the final key and value.
		ExecutorHelper.executeOnPrimary(new Runnable() {
			@Override
			public void run() {
				if ("propertyBoosterType".equals(key) && value instanceof Booster.BoosterType) {
					String boosterImageKey;
					// Only Xp maps to the XP icon; every other booster type uses the time icon.
					if (value == Booster.BoosterType.Xp) {
						boosterImageKey = "xpbooster_icon";
					} else {
						boosterImageKey = "timebooster_icon";
					}
					// The booster image and header image are reloaded at their current sizes, so
					// the new icon fills the frames laid out in play.
					final IImageViewWidget boosterImage = (IImageViewWidget) root.findById(BOOSTER_IMAGE);
					boosterImage.loadImage(boosterImageKey,
							new DSize(boosterImage.getWidth(), boosterImage.getHeight())
					);
					final IImageViewWidget headerImage = (IImageViewWidget) root.findById(AnimatedPopupBase.HEADER_IMAGE);
					headerImage.loadImage(boosterImageKey,
							new DSize(headerImage.getWidth(), headerImage.getHeight())
					);
					headerImage.setVisible(true);
				}
				else if ("propertyBoosterType".equals(key) && value instanceof Boolean) {
					final boolean enabled   = (Boolean) value;
					final IImageViewWidget boosterImage = (IImageViewWidget) root.findById(BOOSTER_IMAGE);
					final IImageViewWidget background    = (IImageViewWidget) root.findById(DARK_BG);
					final IImageViewWidget vipImage = (IImageViewWidget) root.findById(VIP_IMAGE);
					final Widget buttonBuy = root.findById(StateBoosterExpired.BUTTON_BUY);
					final Widget buttonShop = root.findById(StateBoosterExpired.BUTTON_SHOP);
					final TextTags labelBuy = (TextTags) root.findById(StateBoosterExpired.LABEL_BUY);
					final TextTags labelShop = (TextTags) root.findById(StateBoosterExpired.LABEL_SHOP);
					boosterImage.setVisible(true);
					background.setVisible(true);
					vipImage.setVisible(true);
					((ButtonApi) buttonBuy).setEnabled(enabled);
					((ButtonApi) buttonShop).setEnabled(enabled);
					buttonBuy.setVisible(enabled);
					buttonShop.setVisible(enabled);
					labelBuy.setVisible(enabled);
					labelShop.setVisible(enabled);

					// Frames are queued in groups numbered 1 to 3: the big percentage and the box
					// scale up from zero, and the other widgets use the default frames.
					FrameBuilder.addInitFrames(animator, new int[] {
							StateBoosterExpired.LABEL_BIG_PERCENTAGE,
							DARK_BG
					}, 1, AnimationType.SCALE_ZERO_TO_ONE);
					FrameBuilder.addInitFramesDefault(animator, new int[] {
							BOOSTER_IMAGE,
							StateBoosterExpired.LABEL_SMALL_PERCENTAGE
					}, 2);
					FrameBuilder.addInitFramesDefault(animator, new int[] {
							VIP_IMAGE
					}, 2);
					FrameBuilder.addInitFramesDefault(animator, new int[] {
							StateBoosterExpired.LABEL_BOOSTER_DURATION
					}, 3);
					FrameBuilder.addInitFramesDefault(animator, new int[] {
							StateBoosterExpired.LABEL_BOOSTER_POINTS
					}, 3);
				}
			}
		});
	}
}
