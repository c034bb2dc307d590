/*
 * Builds the account upgrade reminder popup: a title, a free-spins panel with an image and a
 * label, a row of three benefit images with labels, and an upgrade button at the bottom. It then
 * queues entrance animations for the panel and the benefit widgets. Label and button IDs come from
 * StateUpgradeAccountReminder; image IDs belong to this class. onStringProperty later sets the
 * free-spins text on the primary executor and widens the button when its text is long.
 */
package unnamed;

import com.ixledor.gta.app.states.StateUpgradeAccountReminder;
import com.rennonex.app.widgets.IImageViewWidget;

public class UpgradeAccountReminderView extends AbstractPopupScreen {

	/**
	 * These IDs tag the animated images and the panel background through setId and are named again
	 * by the AnimationSteps queued at the end of play.
	 */
	private static final int ANIMATED_IMAGE_FREESPINS = IdGenerator.nextId();
	private static final int ANIMATED_BG_FREESPINS = IdGenerator.nextId();
	private static final int ANIMATED_IMAGE_SECURE = IdGenerator.nextId();
	private static final int ANIMATED_IMAGE_MULTIDEVICE = IdGenerator.nextId();
	private static final int ANIMATED_IMAGE_NEWSLETTER = IdGenerator.nextId();

	UpgradeAccountReminderView() {
		super(ViewOptions.builder().withStyle(CellStyles.ColorScheme.GLASS_NO_DIVIDER_BIG).withMode(CellStyles.ColorMode.YELLOW).build());
	}

	@Override
	public void play(ContainerWidget root, ControllerFacade controller, StateBase stateBase, AnimationSink animationSink, WidgetRect expectedSize) {
		WidgetFactory wf = getFactory();
		// Clipping is turned off, so children may draw outside the root's bounds.
		root.setClipChildren(false);

		createTitleLabel(StateUpgradeAccountReminder.LABEL_TITLE, null);

		IImageViewWidget generalBackground = wf.createImage("generic_light_box_bg");
		root.addChild(generalBackground);
		generalBackground.setId(ANIMATED_BG_FREESPINS);
		generalBackground.setBounds(new WidgetRect(root.getWidth() * 0.14, root.getHeight() * 0.065, root.getWidth() * 0.785, root.getHeight() * 0.21));
		generalBackground.setContentMode(2);

		IImageViewWidget freeSpins = wf.createImage( AdvantageHelper.getFreeSpinInfoImageName());
		root.addChild(freeSpins);
		freeSpins.setId(ANIMATED_IMAGE_FREESPINS);
		freeSpins.setContentMode(1);
		freeSpins.setSize(root.getWidth() * 0.45, root.getHeight() * 0.35);
		freeSpins.alignTo(generalBackground.getX(), generalBackground.getCenterY(), 35);

		TextTags freeSpinsLabel = wf.createTextTags();
		root.addChild(freeSpinsLabel);
		freeSpinsLabel.setId(StateUpgradeAccountReminder.LABEL_BENEFIT_FREESPINS);
		// The label starts at 33% of the width, inside the panel that starts at 14%, and 3% of the
		// height below the panel's top.
		freeSpinsLabel.setBounds(new WidgetRect(root.getWidth() * 0.33, generalBackground.getY() + root.getHeight() * 0.03, root.getWidth() * 0.575, root.getHeight() * 0.15));
		CellStyles.apply(freeSpinsLabel, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
		freeSpinsLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		AdvantageHelper.applyDefaultColors(freeSpinsLabel);

		for (int i = 0; i < 3; i++) {
			// Three columns centered at 18%, 50% and 82% of the width: with a 1000-wide root, x =
			// 180, 500 and 820.
			final double xContent = root.getWidth() * (0.18 + i * 0.32); // where label and image starts

			final double xValue = xContent; // where TEXT starts
			final double yValue = root.getHeight() * (0.50); //TEXT y position

			String imageName = i == 0 ? "account_advantage_secure" :
					i == 1 ? "account_advantage_treasure" :
							"account_advantage_multiple_devices";

			// Index 1 pairs the treasure image with the newsletter bonuses label and
			// ANIMATED_IMAGE_NEWSLETTER; index 2 pairs the multiple-devices image with
			// ANIMATED_IMAGE_MULTIDEVICE.
			int id = i == 0 ? StateUpgradeAccountReminder.LABEL_BENEFIT_SECURE :
					i == 1 ? StateUpgradeAccountReminder.LABEL_BENEFIT_NEWSLETTER_BONUSES :
							StateUpgradeAccountReminder.LABEL_BENEFIT_MULTIPLE_DEVICES;
			int imageId =  i == 0 ? ANIMATED_IMAGE_SECURE :
					i == 1 ? ANIMATED_IMAGE_NEWSLETTER :
							ANIMATED_IMAGE_MULTIDEVICE;
			IImageViewWidget image = wf.createImage(imageName);
			root.addChild(image);
			image.setId(imageId);
			image.setSize(root.getWidth() * 0.28, root.getHeight() * 0.26);
			// Centers the image on (xContent, yValue): in a 1000x1000 root the first image is
			// 280x260 at (40, 370).
			image.setPosition(xContent - image.getWidth() * 0.5, yValue - image.getHeight() * 0.5);

			TextWidget item = wf.createTextWidget();
			root.addChild(item);
			item.setId(id);
			// The label starts 0.14 of the width left of the column center and 0.09 of the height
			// below yValue, so in a 1000x1000 root the first one is 310x265 at (40, 590).
			item.setBounds(new WidgetRect(xValue - root.getWidth() * .14, yValue + root.getHeight() * 0.09, root.getWidth() * .31, root.getHeight() * 0.265));
			CellStyles.apply(item, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
			item.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

		}

		ButtonApi button = wf.createButton();
		root.addChild(button);

		button.setId(StateUpgradeAccountReminder.BUTTON_UPGRADE);
		CellStyles.apply(button, 11);
		// The button's bottom sits at 99.7% of the root height, using the height its style gave
		// it; x 30% and width 40% center it horizontally.
		button.setBounds(new WidgetRect(root.getWidth() * 0.3, root.getHeight() * 0.997 - button.getHeight(), root.getWidth() * 0.4, button.getHeight()));

		// Steps are queued with values 10, 20 and 30: 10 for the free-spins image, 20 for its
		// background and label, and 30 for the three benefit images and labels.
		FrameBuilder.enqueueAll(animationSink, new AnimationStep(ANIMATED_IMAGE_FREESPINS, 10, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE, VisibilityState.INIT),
				new AnimationStep(ANIMATED_BG_FREESPINS, 20, AnimationType.FADE_IN, VisibilityState.INIT),
				new AnimationStep(StateUpgradeAccountReminder.LABEL_BENEFIT_FREESPINS, 20, AnimationType.FADE_IN, VisibilityState.INIT),
				new AnimationStep(ANIMATED_IMAGE_SECURE, 30, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE, VisibilityState.INIT),
				new AnimationStep(ANIMATED_IMAGE_MULTIDEVICE, 30, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE, VisibilityState.INIT),
				new AnimationStep(ANIMATED_IMAGE_NEWSLETTER, 30, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE, VisibilityState.INIT),
				new AnimationStep(StateUpgradeAccountReminder.LABEL_BENEFIT_SECURE, 30, AnimationType.FADE_IN, VisibilityState.INIT),
				new AnimationStep(StateUpgradeAccountReminder.LABEL_BENEFIT_MULTIPLE_DEVICES, 30, AnimationType.FADE_IN, VisibilityState.INIT),
				new AnimationStep(StateUpgradeAccountReminder.LABEL_BENEFIT_NEWSLETTER_BONUSES, 30, AnimationType.FADE_IN, VisibilityState.INIT));
	}

	@Override
	public void onStringProperty(ControllerFacade c, final int prop, String value) {
		Widget rootWidget = getRootWidget();
		// The free-spins text is set through ExecutorHelper.executeOnPrimary, so the widget update
		// runs there and not on the calling thread; finalValue is the copy the Runnable captures.
		if (prop == StateUpgradeAccountReminder.LABEL_BENEFIT_FREESPINS && rootWidget != null) {
			final TextTags member = (TextTags) rootWidget.findChild(StateUpgradeAccountReminder.LABEL_BENEFIT_FREESPINS);
			if (member != null) {
				final String finalValue = value;
				ExecutorHelper.executeOnPrimary(new Runnable() {
					@Override
					public void run() {
						member.setText(finalValue);
					}
				});
			}
		}

		if (prop == StateUpgradeAccountReminder.BUTTON_UPGRADE && rootWidget != null) {
			Widget button = rootWidget.findChild(StateUpgradeAccountReminder.BUTTON_UPGRADE);
			final Widget content = rootWidget.findChild(AbstractPopupScreen.CONTAINER_CONTENT);
			if (button != null && content != null) {
				// Longer text gets a wider button: over 25 characters gives half the content
				// width, otherwise 40%. With 800-wide content that is 400 at x 200, or 320 at x
				// 240.
				double width = value.length() > 25 ? content.getWidth() * 0.5 : content.getWidth() * 0.4;
				button.setWidth(width);
				button.setX(content.getWidth() * 0.5 - width * 0.5);
			}
		}
		// The superclass receives every string property after the local handling, including the
		// two handled above.
		super.onStringProperty(c,prop,value);
	}

}
