/*
 * Builds the popup that asks whether to start free spins. createView fits a bonus dialog animation
 * inside the container and lays out a banner, a title, a spin count, a message and yes/no buttons
 * relative to that rect. It registers default init frames for every widget except the background.
 * queueAction plays the background intro when asked for the background id, then its loop, then the
 * caller's completion task if one was given, and it relies on createView having set the animation.
 */
package unnamed;

import com.ixledor.gta.app.states.StateFreeSpinsUserConfirmation;
import com.rennonex.app.widgets.IImageViewWidget;
import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;
import unnamed.CellStyles.TextColor;

public class FreeSpinsUserConfirmationPopup extends ViewBuilderHelper
{
	/**
	 * Banner id is taken from IdGenerator when the class loads so the banner can join the
	 * init-frame list.
	 */
	private static final int IMAGE_BANNER = IdGenerator.nextId();
	/**
	 * The animation is set in createView and played in queueAction.
	 */
	private RangeAnimation dialog;

	@Override
	public Widget createView (Object params, ControllerFacade controller, StateBase state, AnimationSink animationSink, WidgetRect preferredBorders)
	{
		dialog = AnimationLoader.loadGenericBonusAnimation(getStrings());
		WidgetFactory factory = getWidgetFactory();
		ContainerWidget frame = factory.createContainer(params);

		//Dialog background
		WidgetRect bounds;
		// Here the fitted rect stays local, since no other method needs it after layout.
		bounds = WidgetRect.fitInside(frame.getBounds(), dialog.getWidth(), dialog.getHeight());
		LabelWidget dialogBackground = factory.createLabelWidget();
		frame.addWidget(dialogBackground);
		dialogBackground.setBounds(bounds);
		dialogBackground.setId(StateFreeSpinsUserConfirmation.ANIM_POPUP_BACKGROUND);
		dialogBackground.setAnimation(dialog);

		//Banner
		IImageViewWidget image = factory.createImageView( "dialog_top_banner" );
		frame.addWidget( image );
		image.setId(IMAGE_BANNER);
		// Height-to-width ratio keeps the banner's shape when it is scaled to half the dialog
		// width.
		double prop = image.getHeight() / image.getWidth();
		image.setSize(dialogBackground.getWidth() * 0.5, dialogBackground.getWidth() * 0.5 * prop);
		// Vertical offsets in this view are bounds.height times a fraction; e.g. a height of 500
		// puts the banner at y 30.
		image.setPosition(bounds.x + (bounds.width * 0.5) - (image.getWidth() * 0.5), bounds.height * 0.06);

		//Main Title
		TextTags titleLabel = factory.createTextTags();
		frame.addWidget(titleLabel);
		CellStyles.applyStyle(titleLabel, FontSize.LARGE, FontWeight.BOLD, TextColor.TOP_BANNER_YELLOW);
		titleLabel.setId(StateFreeSpinsUserConfirmation.LABEL_TITLE);
		titleLabel.setSize(bounds.width * 0.30, bounds.height * 0.07);
		titleLabel.setPosition(bounds.x + (bounds.width * 0.5) - (titleLabel.getWidth() * 0.5),
		                      bounds.height * 0.09);
		titleLabel.setMaxLines(1);
		titleLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		titleLabel.setVerticalAlignment(Alignment.ALIGN_TOP);

		//Number of spins
		TextTags numSpinsLabel = factory.createTextTags();
		frame.addWidget(numSpinsLabel);
		// The spin count uses the largest style here, bold and yellow, and is limited to one line.
		CellStyles.applyStyle(numSpinsLabel, FontSize.XHUGE, FontWeight.BOLD, TextColor.MESSAGEBOX_YELLOW);
		numSpinsLabel.setId(StateFreeSpinsUserConfirmation.LABEL_NUM_SPINS);
		numSpinsLabel.setSize(bounds.width * 0.32, bounds.height * 0.145);
		numSpinsLabel.setPosition(bounds.x + (bounds.width * 0.5) - (numSpinsLabel.getWidth() * 0.5),
		                        bounds.height * 0.17);
		numSpinsLabel.setMaxLines(1);
		numSpinsLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		numSpinsLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		//Message
		TextWidget messageLabel = factory.createText();
		frame.addWidget(messageLabel);
		CellStyles.applyStyle(messageLabel, FontSize.XLARGE, FontWeight.NORMAL);
		messageLabel.setId(StateFreeSpinsUserConfirmation.LABEL_MESSAGE);
		// The message area spans 40.5% of the dialog height, and its text is centered vertically
		// within it.
		messageLabel.setSize(bounds.width * 0.48, bounds.height * 0.405);
		messageLabel.setPosition(bounds.x + (bounds.width * 0.5) - (messageLabel.getWidth() * 0.5),
		                       bounds.height * 0.29);
		messageLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		messageLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		//Yes Button
		ButtonApi yesButton = factory.createButton();
		frame.addWidget(yesButton);
		CellStyles.applyStyle(yesButton, 11);
		yesButton.setId(StateFreeSpinsUserConfirmation.BUTTON_YES);
		// Only width is set; the height comes from the style, and the No button copies it.
		yesButton.setWidth(bounds.width * 0.32);
		yesButton.setPosition(bounds.x + (bounds.width * 0.5) - (yesButton.getWidth() * 0.5),
		                        bounds.height * 0.705);

		//No Button
		ButtonApi noButton = factory.createButton();
		frame.addWidget(noButton);
		CellStyles.applyStyle(noButton, ButtonApi.STYLE_TRANSPARENT);
		noButton.setId(StateFreeSpinsUserConfirmation.BUTTON_NO);
		// The No button matches the Yes button's height and sits 1.5% of dialog height below its
		// bottom.
		noButton.setSize(bounds.width * 0.22, yesButton.getHeight());
		noButton.setPosition(bounds.x + (bounds.width * 0.5) - (noButton.getWidth() * 0.5),
		                            yesButton.getBottom() + (bounds.height * 0.015));

		// The background is excluded because queueAction animates it.
		FrameBuilder.addInitFramesDefault(animationSink, new int[] {IMAGE_BANNER,
		                                                 StateFreeSpinsUserConfirmation.LABEL_TITLE,
		                                                 StateFreeSpinsUserConfirmation.LABEL_NUM_SPINS,
		                                                 StateFreeSpinsUserConfirmation.LABEL_MESSAGE,
		                                                 StateFreeSpinsUserConfirmation.BUTTON_YES,
		                                                 StateFreeSpinsUserConfirmation.BUTTON_NO}, 0);
		return frame;
	}

	@Override
	public boolean queueAction(int itemId, Runnable completionTask)
	{
		if (itemId == StateFreeSpinsUserConfirmation.ANIM_POPUP_BACKGROUND) {
			dialog.playIntro (new Runnable()
			{
				@Override
				public void run()
				{
					dialog.playLoop();
					// The completion task runs only after the loop has started, and a null task is
					// skipped.
					if (completionTask != null) {
						completionTask.run();
					}
				}
			});
			// Returning true tells the caller the background action was taken over here.
			return true;
		}
		return false;
	}
}
