/*
 * Builds a rounded card with a title, a bonus label, a collect button with a busy spinner over it,
 * a countdown text, two present pictures and an unavailable text, then restyles it when an
 * availability property arrives. createView lays the widgets out from the root size and from each
 * other, so later widgets read positions set by earlier ones. onPropertyUpdated finds the card
 * background, both presents and the bonus label again by the ids set here, and switches them on
 * the primary thread.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;

/**
 * View for the ShopBonus emblem.
 */
public class ShopBonusView extends ViewBuilderHelper {

	private static final boolean SHOW_BOUNDS = false;

	/**
	 * Ids come from IdGenerator for each instance, so each built view tags its own background and
	 * present images; the labels, button and spinner use fixed ids from ShopBonusComponent
	 * instead.
	 */
	private int presentIconId = IdGenerator.nextId();

	private int presentOpenedIconId = IdGenerator.nextId();

	private int boxIconId = IdGenerator.nextId();

	@Override
	public Widget createView(Object data, ControllerFacade controller, StateBase state, AnimationSink anim, WidgetRect bounds) {

		WidgetFactory fb = getWidgetFactory();

		ContainerWidget root = fb.createRoot(data);

		IImageViewWidget pic;

		pic = fb.createImage("white_round_box");
		root.addChild(pic);
		pic.setId(boxIconId);
		pic.setContentMode(2);
		// Fills the whole root; onPropertyUpdated later reloads its image at this same size.
		pic.setSize(root.getWidth(), root.getHeight());

		TextTags titleLabel = fb.createLabel();
		root.addChild(titleLabel);
		titleLabel.setId(ShopBonusComponent.LABEL_TITLE);
		CellStyles.applyStyle(titleLabel, FontSize.NORMAL, FontWeight.BOLD);
		titleLabel.setLineHeight(titleLabel.getTextHeight());
		// Inset by half the horizontal padding on each side: width is the root width minus one
		// full padding, and x is half of it.
		titleLabel.setWidth(root.getWidth() - CellStyles.getPaddingX());
		titleLabel.setX(CellStyles.getPaddingX() * 0.5);
		titleLabel.setY(CellStyles.getPaddingY() * 0.5);
		titleLabel.setGravity(Alignment.ALIGN_CENTER_VERTICAL);
		// fitHeight runs after width and line height are set, so getBottom is final when the bonus
		// label is placed below it.
		titleLabel.fitHeight();

		TextTags bonusLabel = fb.createLabel();
		root.addChild(bonusLabel);
		bonusLabel.setId(ShopBonusComponent.LABEL_BONUS);
		CellStyles.applyStyle(bonusLabel, FontSize.NORMAL, FontWeight.BOLD);
		bonusLabel.setLineHeight(bonusLabel.getTextHeight());
		// Width is 1.5 times the root height, not a share of its width; the collect button takes
		// 90% of it.
		bonusLabel.setWidth(root.getHeight() * 1.5);
		bonusLabel.setX(CellStyles.getPaddingX() * 0.5);
		bonusLabel.setGravity(Alignment.ALIGN_CENTER_VERTICAL);

		ButtonApi button = fb.createButton();
		root.addChild(button);
		button.setId(ShopBonusComponent.BUTTON_COLLECT);
		CellStyles.applyStyle(button, 8);
		button.setWidth(bonusLabel.getWidth() * 0.9);
		button.setX(CellStyles.getPaddingX() * 0.5);
		// Sits on the bottom edge with half the vertical padding below; its height comes from the
		// style applied above, so that style must be set first. The bonus label is then placed
		// halfway between the title bottom and this y, e.g. title bottom 30 and button y 90 put it
		// at 60.
		button.setY(root.getHeight() - button.getHeight() - CellStyles.getPaddingY() * 0.5);

		// bonus label centered between title and collect button
		bonusLabel.setPosition(
				bonusLabel.getX(),
				titleLabel.getBottom() + (button.getY() - titleLabel.getBottom()) / 2.0,
				33);

		Widget spinner = fb.createSpinnerWidget();
		root.addChild(spinner);

		spinner.setSize(button.getHeight(), button.getHeight());
		// A square as tall as the button and centred on it: a button at x 10, 120 wide and 30 high
		// gives a 30 by 30 spinner at x 10 + 60 - 15 = 55, at the button's y.
		spinner.setX(button.getX() + button.getWidth() / 2d - spinner.getWidth() / 2d);
		spinner.setY(button.getY());
		spinner.setId(ShopBonusComponent.LABEL_BUSY);

		// time left label
		TextWidget timeLeft = fb.createText();
		root.addChild(timeLeft);
		timeLeft.setId(ShopBonusComponent.LABEL_TIME_LEFT);
		CellStyles.applyStyle(timeLeft, FontSize.LARGE, FontWeight.BOLD);
		timeLeft.setAlpha(0.7f);
		timeLeft.setLineHeight(CellStyles.measureFontSize(FontSize.LARGE) * 1.2);
		timeLeft.setWidth(root.getHeight() * 1.0);
		timeLeft.setHeight(CellStyles.measureFontSize(FontSize.LARGE) * 1.2);
		timeLeft.setX(CellStyles.getPaddingX() * 0.5);
		// Shares the bottom-left corner with the collect button; its height is fixed at 1.2 times
		// the large font size, not measured.
		timeLeft.setY(root.getHeight() - timeLeft.getHeight() - CellStyles.getPaddingY() * 0.5);

		// present images

		pic = fb.createImage("shop_bonus_present");
		root.addChild(pic);
		pic.setId(presentIconId);
		// The ratio is read before setSize, from the size the image widget has on creation; e.g.
		// 80 by 100 with a root height of 200 gives 140 high and 112 wide, anchored bottom right.
		double ratio = pic.getWidth() / pic.getHeight();
		double height = root.getHeight() * 0.7;
		pic.setSize(ratio * height, height);
		pic.setX(root.getWidth() - pic.getWidth() - CellStyles.getPaddingX() * 0.2);
		pic.setY(root.getHeight() - pic.getHeight());

		pic = fb.createImage("shop_bonus_present_opened");
		root.addChild(pic);
		pic.setId(presentOpenedIconId);
		ratio = pic.getWidth() / pic.getHeight();
		// The opened present is half the root height and raised by half the vertical padding, so
		// the two pictures differ in size and offset.
		height = root.getHeight() * 0.5;
		pic.setSize(ratio * height, height);
		pic.setX(root.getWidth() - pic.getWidth() - CellStyles.getPaddingX() * 0.25);
		pic.setY(root.getHeight() - pic.getHeight() - CellStyles.getPaddingY() * 0.5);

		// unavailable label
		TextWidget label = fb.createText();
		root.addChild(label);
		CellStyles.applyStyle(label, FontSize.NORMAL);
		label.setId(ShopBonusComponent.LABEL_UNAVAILABLE);
		label.setX(CellStyles.getPaddingX() * 0.5);
		// Placed below the title, then sized from its own y down to the root bottom, so alignBelow
		// must run before setSize.
		label.alignBelow(titleLabel, 0, true);
		label.setSize(root.getWidth() * 0.55, root.getHeight() - label.getY());
		label.setGravity(Alignment.ALIGN_CENTER_VERTICAL);
		label.setAlignment(Alignment.ALIGN_LEFT);

		return root;
	}

	@Override
	public void onPropertyUpdated(String id, final Object value) {
		super.onPropertyUpdated(id, value);

		final Widget root = getRootWidget();
		// Updates that arrive before a root exists are dropped, not kept for later.
		if (root == null)
			return;

		if ("shopbonus_available".equalsIgnoreCase(id)) {

			if (value instanceof Boolean) {

				ExecutorHelper.executeOnPrimary(new Runnable() {
					@Override
					public void run() {
						// Get all widgets.
						boolean available = (Boolean) value;
						IImageViewWidget box = (IImageViewWidget) root.getChildById(boxIconId);
						IImageViewWidget present = (IImageViewWidget) root.getChildById(presentIconId);
						IImageViewWidget presentOpened = (IImageViewWidget) root.getChildById(presentOpenedIconId);
						// Despite the variable name, this is the bonus label, not the title.
						TextTags title = (TextTags) root.getChildById(ShopBonusComponent.LABEL_BONUS);

						// If any of the four is missing, the whole update is skipped and the
						// previous look stays.
						if (box == null || present == null || presentOpened == null || title == null) {
							return;
						}

						String image =
								available ? "shop_bonus_collectable" : "white_round_box";
						// Loaded at the widget's current size so the card keeps its layout.
						box.loadImage(image, new DSize(box.getWidth(), box.getHeight()));

						present.setVisible(available);
						presentOpened.setVisible(!available);
						if (available) {
							// When available, the closed present is shown, the opened one hidden,
							// and the bonus label gains a shadow and outline; the else branch sets
							// colour -1 with zero sizes for both.
							title.setShadow(-2480106, 0, 0, 10);
							title.setOutline(-6414780, 3);
						} else {
							title.setShadow(-1, 0, 0, 0);
							title.setOutline(-1, 0);
						}
					}
				});
			}
		}
	}
}
