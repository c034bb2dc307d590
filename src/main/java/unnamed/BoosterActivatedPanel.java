/*
 * Lays out a booster-activated popup, then fills in its icons and reveal animation as properties
 * arrive. play places the labels, a dark rounded panel with booster and VIP images, and a confirm
 * button, and creates those three images hidden. onPropertyUpdated swaps the icons for a booster
 * type and, on a Boolean value, shows the images and queues frames. play stores the animation
 * sink, so it must run before that Boolean update.
 */
package unnamed;

import com.ixledor.gta.app.states.StateBoosterActivated;
import com.rennonex.app.widgets.IImageViewWidget;

public class BoosterActivatedPanel extends AnimatedPopupBase {
	/**
	 * Ids are generated for the three images this class creates itself, so onPropertyUpdated can
	 * find them again in the root widget; the labels and the button take their ids from
	 * StateBoosterActivated.
	 */
	private static final int DARK_BG = IdGenerator.nextId();
	private static final int BOOSTER_IMAGE = IdGenerator.nextId();
	private static final int VIP_IMAGE = IdGenerator.nextId();
	private static final boolean SHOW_BOUNDS = false;
	private AnimationSink animator;

	@Override
	protected String getHeaderImageKey() {
		return "xpbooster_icon";
	}

	@Override
	protected boolean isAnimated() {
		return false;
	}

	@Override
	public void play(ContainerWidget root, ControllerFacade controller, StateBase state,
	                 AnimationSink sink, WidgetRect boundsRect) {
		animator = sink;
		double yOffset;
		final double width = boundsRect.width;
		final double height = boundsRect.height;

		final TextTags title = addTitle(StateBoosterActivated.LABEL_TITLE);
		// The title sits 19% of the way down the bounds: with y 100 and height 600 it lands at 100
		// + 114 = 214.
		yOffset = boundsRect.y + 0.19 * boundsRect.height;
		title.setY(yOffset);

		root.setShowBounds(SHOW_BOUNDS);

		final Widget panel = getRootWidget();
		// Without a root widget play stops after placing the title, since every later step sizes
		// against the header image found in it.
		if (panel == null) {
			return;
		}
		final IImageViewWidget headerImage = (IImageViewWidget) panel.findWidgetById(HEADER_IMAGE);
		headerImage.setVisible(false);

		TextTags text = getRenderer().createTextView();
		root.addChild(text);
		text.setId(StateBoosterActivated.LABEL_BIG_PERCENTAGE);
		double height1 = headerImage.getHeight() * 0.48;
		text.setSize(headerImage.getWidth(), height1);
		text.alignTo(headerImage.getCenterX(), headerImage.getBottom(), 51);
		text.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		text.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		CellStyles.applyFontStyle(text, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.BOLD);
		text.setMaxLines(1);
		text.enableAutoSize();
		text.setShadow(0x50000000, -1, -1, 4);

		text = getRenderer().createTextView();
		root.addChild(text);
		// The description starts at the title's bottom, so the title must already be positioned by
		// the setY above when this is read.
		double topMargin = title.getBottom();
		text.setId(StateBoosterActivated.LABEL_DESCRIPTION);
		text.setSize(width * 0.7, 0.15 * height);
		text.setMaxLines(2);
		text.setY(topMargin);
		text.centerHorizontally();
		CellStyles.applyFontStyle(text, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
		text.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		text.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		text.enableAutoSize();

		IImageViewWidget p_image = getRenderer().createImage("dark_bg_rounded");
		root.addChild(p_image);
		yOffset = 0.045 * height;
		p_image.setId(DARK_BG);
		p_image.setScaleMode(2);
		p_image.setSize(0.3 * width, 0.17 * height);
		p_image.centerHorizontally();
		p_image.setY(text.getBottom() + yOffset);
		p_image.setAlpha(0.5f);
		p_image.setBackgroundColor(0);
		p_image.setVisible(false);

		IImageViewWidget boosterImage = getRenderer().createImage("xpbooster_icon");
		root.addChild(boosterImage);
		double padding = 0.01 * height;
		height1 = p_image.getHeight();
		// Width and height are read before setSize, so they give the image's own aspect ratio,
		// scaled to the dark panel's height: a 200 by 100 image on a panel 102 high becomes 204
		// wide.
		double iconWidth = boosterImage.getWidth() / boosterImage.getHeight() * height1;
		boosterImage.setId(BOOSTER_IMAGE);
		boosterImage.setScaleMode(2);
		boosterImage.setSize(iconWidth, height1);
		boosterImage.setVisible(false);
		boosterImage.alignTo(p_image.getX(), p_image.getCenterY(), 35);
		text = getRenderer().createTextView();
		root.addChild(text);
		text.setId(StateBoosterActivated.LABEL_SMALL_PERCENTAGE);
		double height2 = boosterImage.getHeight() * 0.48;
		text.setSize(boosterImage.getWidth(), height2);
		text.alignTo(boosterImage.getCenterX(), boosterImage.getBottom(), 51);
		text.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		text.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		CellStyles.applyFontStyle(text, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
		text.setMaxLines(1);
		text.setShadow(0x50000000, -1, -1, 3);
		text.enableAutoSize();

		text = getRenderer().createTextView();
		root.addChild(text);
		// offsetX leaves room for half the icon plus five paddings: for height 600 the padding is
		// 6, so an icon 204 wide gives 102 + 30 = 132.
		double offsetX = iconWidth / 2 + 5 * padding;
		text.setId(StateBoosterActivated.LABEL_BOOSTER_DURATION);
		// The duration label fills the upper half of the dark panel to the right of offsetX, less
		// one padding on the sides it touches.
		text.setSize(p_image.getWidth() - offsetX - padding, p_image.getHeight() / 2 - padding);
		text.setPosition(p_image.getX() + offsetX, p_image.getY() + padding);
		CellStyles.applyFontStyle(text, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
		text.setMaxLines(1);
		text.enableAutoSize();
		text.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		IImageViewWidget vipImage = getRenderer().createImage("vip");
		root.addChild(vipImage);
		// height1 now holds the duration label's height; the VIP icon copies it and keeps its own
		// aspect ratio, while offsetX stays as computed above.
		height1 = text.getHeight();
		iconWidth = vipImage.getWidth() / vipImage.getHeight() * height1;
		vipImage.setId(VIP_IMAGE);
		vipImage.setScaleMode(2);
		vipImage.setSize(iconWidth, height1);
		vipImage.setPosition(p_image.getX() + offsetX, text.getBottom());
		vipImage.setVisible(false);

		TextTags pointsText = getRenderer().createTextView();
		root.addChild(pointsText);
		pointsText.setId(StateBoosterActivated.LABEL_BOOSTER_POINTS);
		pointsText.setSize(text.getWidth() - height1 - padding, p_image.getHeight() / 2 - padding);
		pointsText.setPosition(vipImage.getRight() + 2 * padding, text.getBottom());
		CellStyles.applyFontStyle(pointsText, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
		pointsText.setMaxLines(1);
		pointsText.enableAutoSize();
		pointsText.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		ButtonApi button = getRenderer().createButton();
		root.addChild(button);
		CellStyles.applyButtonStyle(button, 11);
		button.setWidth(width * 0.358);
		button.setId(StateBoosterActivated.BUTTON_CONFIRM);
		// The confirm button is aligned at the bounds' horizontal centre and at the y that yAt
		// gives for 96.5% of the bounds.
		double y = boundsRect.yAt(0.965);
		button.alignTo(boundsRect.getCenterX(), y, 35);
	}

	@Override
	public void onPropertyUpdated(final String name, final Object value) {
		super.onPropertyUpdated(name, value);
		final Widget panel = getRootWidget();
		if (null == panel) {
			return;
		}
		ExecutorHelper.executeOnPrimary(new Runnable() {
			@Override
			public void run() {
				if ("propertyBoosterType".equals(name) && value instanceof Booster.BoosterType) {
					// Xp selects the XP icon and any other booster type the time icon; both images
					// reload it at their current sizes, and only the header is made visible here.
					final String iconName = (Booster.BoosterType) value == Booster.BoosterType.Xp ? "xpbooster_icon" : "timebooster_icon";
					final IImageViewWidget boosterImage = (IImageViewWidget) panel.findWidgetById(BOOSTER_IMAGE);
					boosterImage.setImage(iconName, new DSize(
							boosterImage.getWidth(), boosterImage.getHeight()));
					final IImageViewWidget headerImage = (IImageViewWidget) panel.findWidgetById(HEADER_IMAGE);
					headerImage.setImage(iconName, new DSize(headerImage.getWidth(), headerImage.getHeight()));
					headerImage.setVisible(true);
				} else {
					// A Boolean under the same property name reveals the dark panel and the
					// booster and VIP images; the Boolean's value is not read, so true and false
					// act alike.
					if ("propertyBoosterType".equals(name) && value instanceof Boolean) {
						final IImageViewWidget boosterImage = (IImageViewWidget) panel.findWidgetById(BOOSTER_IMAGE);
						final IImageViewWidget darkBg = (IImageViewWidget) panel.findWidgetById(DARK_BG);
						final IImageViewWidget vipImage = (IImageViewWidget) panel.findWidgetById(VIP_IMAGE);
						boosterImage.setVisible(true);
						darkBg.setVisible(true);
						vipImage.setVisible(true);
						// Frames are queued in groups numbered 1 to 3: big percentage and dark
						// panel scale up from zero in group 1, booster image, small percentage and
						// VIP image in group 2, duration and points in group 3.
						FrameBuilder.addInitFrames(animator, new int[]{
								StateBoosterActivated.LABEL_BIG_PERCENTAGE,
								DARK_BG}, 1, AnimationType.SCALE_ZERO_TO_ONE);
						FrameBuilder.addInitFramesDefault(animator, new int[]{
								BOOSTER_IMAGE,
								StateBoosterActivated.LABEL_SMALL_PERCENTAGE}, 2);
						FrameBuilder.addInitFramesDefault(animator, new int[]{
								VIP_IMAGE
						}, 2);
						FrameBuilder.addInitFramesDefault(animator, new int[]{
								StateBoosterActivated.LABEL_BOOSTER_DURATION
						}, 3);
						FrameBuilder.addInitFramesDefault(animator, new int[]{
								StateBoosterActivated.LABEL_BOOSTER_POINTS
						}, 3);
					}
				}
			}
		});
	}
}
