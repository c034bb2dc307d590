/*
 * Shows the welcome-bonus popup: a bonus animation fitted into the root, with a chest header,
 * title and text labels, a twist-gain line, an optional VIP-points line, and one button, all
 * inside one content container. createView loads the animation and keeps it and the fitted bounds
 * in fields. queueAction later plays that animation, and the property callbacks re-centre the gain
 * labels next to their icons once the text is known. The VIP widgets exist only when the state's
 * notifier is an AppMvcController with VIP support, and the VIP handlers check for them.
 */
package unnamed;

import com.rennonex.app.mvc.components.coin_shop.states.StatePurchaseSuccess;
import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Welcome bonus popup dialog.
 *
 */
public class WelcomeBonusPopup extends ViewBuilderHelper {
	private static final boolean SHOW_BOUNDS = false;

	private static final int IMAGE_GAIN = IdGenerator.nextId();
	private static final int IMAGE_VIP = IdGenerator.nextId();
	private static final int HEADER_IMAGE = IdGenerator.nextId();

	/**
	 * Loaded in createView; queueAction uses it, so createView must run first.
	 */
	private RangeAnimation animation;
	/**
	 * After createView this holds the fitted size with x and y set to 0, which are coordinates
	 * inside the content container; the later re-centring relies on that.
	 */
	private WidgetRect bounds;

	@Override
	public Widget createView(Object container, ControllerFacade controller,
							 StateBase state, AnimationSink sink, WidgetRect bounds) {
		WidgetFactory f = getWidgetFactory();

		ContainerWidget root = f.createContainer(container);

		animation = AnimationLoader.loadGenericBonusAnimation(getStrings());
		// The animation's size is fitted into the root's bounds.
		this.bounds = WidgetRect.fitInside(
				root.getBounds(),
				animation.getWidth(),
				animation.getHeight());

		double w = this.bounds.width;
		// False when the state is null or its notifier is not an AppMvcController, so the VIP
		// widgets are skipped.
		boolean isVip = state != null && state.getNotifier() instanceof AppMvcController &&
				((AppMvcController) state.getNotifier()).getUserSettings().isVipSupport();

		ContainerWidget contentContainer = f.createContainer(this.bounds.width, this.bounds.height);
		root.addChild(contentContainer);
		contentContainer.pack();
		contentContainer.clipChildren();
		// The popup fills the root in the animation's aspect, centred.
		contentContainer.setPosition(this.bounds.x, this.bounds.y);

		// Scales down only when the fitted width exceeds the root; a width of 1200 in a root 1000
		// wide gives about 0.833.
		double scale = (this.bounds.width > root.getWidth()) ? root.getWidth() / this.bounds.width : 1;
		contentContainer.setScale(scale, scale);

		// Children are placed relative to the content container, so the origin is reset after the
		// container itself has been positioned.
		this.bounds.y = this.bounds.x = 0;
		LabelWidget anim = f.createAnimation();
		contentContainer.addChild(anim);
		anim.setBounds(this.bounds);
		anim.setId(StatePurchaseSuccess.ANIM_POPUP);
		anim.setAnimation(animation);

		addHeaderImage(f, contentContainer, this.bounds, sink, "welcome_bonus_chest");

		TextTags label = f.createTextTags();
		contentContainer.addChild(label);
		label.setId(StatePurchaseSuccess.LABEL_TITLE);
		CellStyles.applyStyle(label, CellStyles.FontSize.XXLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
		double lw = this.bounds.width * 0.65;
		label.setBounds(new WidgetRect(this.bounds.x + this.bounds.width / 2 - lw / 2, this.bounds.y + this.bounds.height * 0.18, lw, this.bounds.height * 0.115));
		label.setPadding(0, 0, 0, 0);
		label.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		label.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		TextWidget bonusLabel = f.createText();
		contentContainer.addChild(bonusLabel);
		CellStyles.applyStyle(bonusLabel, CellStyles.FontSize.NORMAL);
		bonusLabel.setId(StatePurchaseSuccess.LABEL_SUB_TITLE);
		bonusLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		bonusLabel.setWidth(0.7 * w);
		bonusLabel.setHeight(CellStyles.measureFont(CellStyles.FontSize.NORMAL) * 1.3);
		bonusLabel.setPosition(this.bounds.getCenterX(), this.bounds.yAt(0.35), 19);

		TextWidget popupText = f.createText();
		contentContainer.addChild(popupText);
		popupText.setId(StatePurchaseSuccess.LABEL_TEXT);
		CellStyles.applyStyle(popupText, CellStyles.FontSize.NORMAL);
		popupText.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		popupText.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		popupText.setWidth(0.68 * w);
		popupText.setHeight(CellStyles.measureFont(CellStyles.FontSize.NORMAL) * 1.3);
		popupText.setPosition(this.bounds.getCenterX(), bonusLabel.getBottom(), 19);

		TextTags twistGainLabel = f.createTextTags();
		contentContainer.addChild(twistGainLabel);
		twistGainLabel.setId(StatePurchaseSuccess.LABEL_TWIST_GAIN);
		CellStyles.applyStyle(twistGainLabel, CellStyles.FontSize.XXLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
		twistGainLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		twistGainLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		twistGainLabel.setWidth(0.6 * w);
		twistGainLabel.setHeight(CellStyles.measureFont(CellStyles.FontSize.XXLARGE) * 1.3);
		twistGainLabel.setPosition(this.bounds.getCenterX(), this.bounds.yAt(0.57), 35);

		IImageViewWidget iv = f.createImage("lobby_icon_balance_twist");
		contentContainer.addChild(iv);
		// Keeps the icon's aspect ratio at the label's height; a 64 by 32 image next to a label 50
		// high becomes 100 by 50.
		double r = iv.getWidth() / iv.getHeight();
		iv.setSize(twistGainLabel.getHeight() * r, twistGainLabel.getHeight());
		iv.setId(IMAGE_GAIN);
		// Hidden until a boolean property for the twist gain shows it.
		iv.setVisible(false);

		if (isVip) {
			IImageViewWidget vipImage = f.createImage("vip");
			contentContainer.addChild(vipImage);
			double vipRatio = vipImage.getWidth() / vipImage.getHeight();
			// The VIP icon is 60% of the gain label's height, also keeping its aspect ratio.
			vipImage.setSize(0.6 * twistGainLabel.getHeight() * vipRatio, 0.6 * twistGainLabel.getHeight());
			vipImage.setId(IMAGE_VIP);
			vipImage.setVisible(false);

			TextTags vipPointsGainLabel = f.createTextTags();
			contentContainer.addChild(vipPointsGainLabel);
			vipPointsGainLabel.setId(StatePurchaseSuccess.LABEL_VIP_POINTS_GAIN);
			CellStyles.applyStyle(vipPointsGainLabel, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
			vipPointsGainLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
			vipPointsGainLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
			vipPointsGainLabel.setWidth(0.6 * w);
			vipPointsGainLabel.setHeight(CellStyles.measureFont(CellStyles.FontSize.XLARGE) * 1.3);
			vipPointsGainLabel.setPosition(this.bounds.getCenterX(), twistGainLabel.getBottom(), 19);
		}

		ButtonApi b = f.createButton();
		contentContainer.addChild(b);
		CellStyles.applyStyle(b, 11);
		b.setId(StatePurchaseSuccess.BUTTON_AWESOME);
		b.setPosition(this.bounds.getCenterX(), this.bounds.yAt(0.8), 35);
		b.setWidth((int) (0.3 * w));
		b.pack();

		FrameBuilder.addInitFramesDefault(sink, new int[]{ StatePurchaseSuccess.BUTTON_AWESOME }, 20);

		return root;
	}

	/**
	 * Scales the chest to 40% of the bounds width, keeps its aspect ratio, and centres it near the
	 * top.
	 */
	private void addHeaderImage(WidgetFactory f, ContainerWidget root, WidgetRect bounds, AnimationSink sink, String chestName) {
		IImageViewWidget header = f.createImage(chestName);
		root.addChild(header);
		header.setId(HEADER_IMAGE);
		if (bounds != null) {
			double width = header.getWidth();
			// The height is scaled by the same factor as the width; a 200 by 150 image in bounds
			// 1000 wide becomes 400 by 300.
			header.setSize(bounds.width * 0.4, bounds.width * 0.4 / width * header.getHeight());
			// Reads the new height, so the 300-high example sits at bounds.y plus 96.
			header.setPosition(bounds.getCenterX(), bounds.y +  header.getHeight() * 0.32, 35);
		}
		FrameBuilder.addInitFramesDefault(sink, new int[]{ HEADER_IMAGE }, 0);
	}

	@Override
	public boolean queueAction(int actionId, Runnable callback) {
		// Only the popup animation is handled: the intro plays, then the loop; true reports the
		// action as taken.
		if (actionId == StatePurchaseSuccess.ANIM_POPUP) {
			animation.playIntro(new Runnable() {
				@Override
				public void run() {
					animation.playLoop();
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public void onStringProperty(ControllerFacade controller, int viewId, String value) {
		super.onStringProperty(controller, viewId, value);
		Widget root = getRootWidget();
		if (root == null) return;

		// Resizes the label to its measured text, then centres the label and icon together as one
		// pair across the bounds width.
		if (viewId == StatePurchaseSuccess.LABEL_TWIST_GAIN) {
			TextTags twistGainValueLabel = (TextTags) root.findChild(viewId);
			IImageViewWidget iv = (IImageViewWidget) root.findChild(IMAGE_GAIN);

			twistGainValueLabel.setWidth(twistGainValueLabel.measure(getWidgetFactory()).width);
			// The pair's width excludes the gap; bounds 800 wide, a label 200 wide and an icon 50
			// wide put the label at x 275 and the icon at 475 plus half the padding.
			twistGainValueLabel.setX(bounds.x + bounds.width / 2 - (twistGainValueLabel.getWidth() + iv.getWidth()) / 2);
			iv.setX(twistGainValueLabel.getRight() + CellStyles.getPadding() / 2);
			// Vertically centres the icon on the label.
			iv.setY(twistGainValueLabel.getTop() + twistGainValueLabel.getHeight() / 2 - iv.getHeight() / 2);
		} else if (viewId == StatePurchaseSuccess.LABEL_VIP_POINTS_GAIN) {
			TextTags coinsGainLabel = (TextTags) root.findChild(viewId);
			IImageViewWidget vipImage = (IImageViewWidget) root.findChild(IMAGE_VIP);

			coinsGainLabel.setWidth(coinsGainLabel.measure(getWidgetFactory()).width);
			// The VIP label is centred on its own, and its icon hangs to the left of it.
			coinsGainLabel.setX(bounds.x + bounds.width / 2 - coinsGainLabel.getWidth() / 2);
			// Null when the popup was built without VIP support.
			if (vipImage != null) {
				vipImage.setX(coinsGainLabel.getLeft() - vipImage.getWidth() - CellStyles.getPadding() / 2);
				vipImage.setY(coinsGainLabel.getTop() + coinsGainLabel.getHeight() / 2 - vipImage.getHeight() / 2);
			}
		}
	}

	@Override
	public void onBooleanProperty(ControllerFacade controller, int viewId, boolean value) {
		super.onBooleanProperty(controller, viewId, value);
		Widget root = getRootWidget();
		if (root == null) return;

		// The boolean for each gain label toggles only its icon's visibility.
		if (viewId == StatePurchaseSuccess.LABEL_TWIST_GAIN) {
			IImageViewWidget iv = (IImageViewWidget) root.findChild(IMAGE_GAIN);
			if (iv != null) {
				iv.setVisible(value);
			}
		} else if (viewId == StatePurchaseSuccess.LABEL_VIP_POINTS_GAIN) {
			IImageViewWidget iv = (IImageViewWidget) root.findChild(IMAGE_VIP);
			if (iv != null) {
				iv.setVisible(value);
			}
		}
	}

}
