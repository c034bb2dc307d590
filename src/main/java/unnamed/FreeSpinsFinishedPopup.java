/*
 * Builds the popup shown when free spins end. createView loads a dialog background animation and
 * fits it inside the container. It then stacks a banner, a title, two message texts, a twists
 * label and two buttons at fractions of that fitted rect, and registers default init frames for
 * all of them except the background. The fitted rect stays in a field so onStringProperty can
 * re-center the twists label when its text changes, which it does only once a root widget exists.
 * queueAction plays the background's intro and then its loop, and createView must run first
 * because it sets the animation field.
 */
package unnamed;

import com.ixledor.gta.app.states.StateFreeSpinsFinished;
import com.rennonex.app.widgets.IImageViewWidget;
import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;
import unnamed.CellStyles.TextColor;
import unnamed.CellStyles.TextRole;

public class FreeSpinsFinishedPopup extends ViewBuilderHelper
{
	/**
	 * Banner id is taken from IdGenerator when the class loads, so the banner can sit in the
	 * init-frame list next to the state's own ids.
	 */
	private static final int IMAGE_BANNER = IdGenerator.nextId();
	private RangeAnimation dialog;
	/**
	 * Fitted dialog rect saved by createView; onStringProperty reads it to re-center the twists
	 * label after its text is replaced.
	 */
	private WidgetRect bounds;

	@Override
	public Widget createView(Object params, ControllerFacade controller, StateBase state, AnimationSink animationSink, WidgetRect preferredBorders)
	{
		dialog = AnimationLoader.loadGenericBonusNoBannerAnimation(getStrings());
		WidgetFactory factory = getWidgetFactory();
		ContainerWidget frame = factory.createContainer(params);

		//Dialog background
		bounds = WidgetRect.fitInside(frame.getBounds(), dialog.getWidth(), dialog.getHeight());
		// Every later widget is sized and placed by fractions of the rect fitted to the
		// animation's size, not by the container's bounds.
		LabelWidget dialogBackground = factory.createLabelWidget();
		frame.addWidget(dialogBackground);
		dialogBackground.setBounds(bounds);
		dialogBackground.setId(StateFreeSpinsFinished.ANIM_POPUP_BACKGROUND);
		dialogBackground.setAnimation(dialog);

		//Banner
		IImageViewWidget image = factory.createImageView( "dialog_top_banner" );
		frame.addWidget( image );
		image.setId(IMAGE_BANNER);
		// Ratio of the banner's natural height to width keeps its shape when it is scaled to half
		// the dialog width; e.g. a 400x100 image gives 0.25, so a 600-wide dialog yields a 300x75
		// banner.
		double prop = image.getHeight() / image.getWidth();
		image.setSize(dialogBackground.getWidth() * 0.5, dialogBackground.getWidth() * 0.5 * prop);
		// Each widget is centered with x + width/2 - ownWidth/2; e.g. bounds x 100 and width 600
		// with a 300-wide banner gives x 250.
		image.setPosition(bounds.x + (bounds.width * 0.5) - (image.getWidth() * 0.5), bounds.yAt(0.06));

		//Main Title
		TextTags titleLabel = factory.createTextTags();
		frame.addWidget(titleLabel);
		CellStyles.applyStyle(titleLabel, FontSize.LARGE, FontWeight.BOLD, TextColor.TOP_BANNER_YELLOW);
		titleLabel.setId(StateFreeSpinsFinished.LABEL_TITLE);
		titleLabel.setSize(bounds.width * 0.30, bounds.height * 0.07);
		titleLabel.setPosition(bounds.x + (bounds.width * 0.5) - (titleLabel.getWidth() * 0.5),
		                      bounds.yAt(0.09));
		titleLabel.setMaxLines(1);
		titleLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		titleLabel.setVerticalAlignment(Alignment.ALIGN_TOP);

		// font size adjustment for Portrait screen
		float portraitKoef = 1.0f;
		// In portrait, the XLARGE message fonts and the HUGE twists font shrink to three quarters;
		// the title keeps its style size.
		if (getOrientation() == ScreenOrientation.Portrait){
			portraitKoef = 0.75f;
		}

		//First message part
		TextWidget firstMessageLabel = factory.createText();
		frame.addWidget(firstMessageLabel);
		firstMessageLabel.setFont(CellStyles.weightOf(FontWeight.NORMAL), CellStyles.sizeOf(FontSize.XLARGE) * portraitKoef);
		firstMessageLabel.setColor(CellStyles.roleOf(TextRole.TEXT));
		firstMessageLabel.setId(StateFreeSpinsFinished.LABEL_MESSAGE_1);
		firstMessageLabel.setSize(bounds.width * 0.66, bounds.height * 0.135);
		firstMessageLabel.setPosition(bounds.x + (bounds.width * 0.5) - (firstMessageLabel.getWidth() * 0.5),
		                       bounds.yAt(0.21));
		firstMessageLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		firstMessageLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		//Second Message part
		TextWidget secondMessageLabel = factory.createText();
		frame.addWidget(secondMessageLabel);
		secondMessageLabel.setFont(CellStyles.weightOf(FontWeight.NORMAL), CellStyles.sizeOf(FontSize.XLARGE) * portraitKoef);
		secondMessageLabel.setColor(CellStyles.roleOf(TextRole.TEXT));
		secondMessageLabel.setId(StateFreeSpinsFinished.LABEL_MESSAGE_2);
		secondMessageLabel.setSize(bounds.width * 0.62, bounds.height * 0.135);
		// The second message hangs 1% of dialog height below the first message's bottom, so it
		// depends on the first message being placed above.
		secondMessageLabel.setPosition(bounds.x + (bounds.width * 0.5) - (secondMessageLabel.getWidth() * 0.5),
		                              firstMessageLabel.getBottom() + (bounds.height * 0.01));
		secondMessageLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		secondMessageLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		//Twists Label
		TextTags twistsLabel = factory.createTextTags();
		frame.addWidget(twistsLabel);
		twistsLabel.setFont(CellStyles.weightOf(FontWeight.BOLD), CellStyles.sizeOf(FontSize.HUGE) * portraitKoef);
		twistsLabel.setColor(CellStyles.roleOf(TextRole.TEXT));
		CellStyles.applyColor(twistsLabel, TextColor.MESSAGEBOX_YELLOW);
		twistsLabel.setId(StateFreeSpinsFinished.LABEL_TWISTS);
		twistsLabel.setSize(bounds.width * 0.6, bounds.height * 0.12);
		twistsLabel.setPosition(bounds.x + (bounds.width * 0.5) - (twistsLabel.getWidth() * 0.5),
		                        bounds.yAt(0.535));
		twistsLabel.setMaxLines(1);
		twistsLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		twistsLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		//First option button
		ButtonApi collectButton = factory.createButton();
		frame.addWidget(collectButton);
		CellStyles.applyStyle(collectButton, 11);
		collectButton.setId(StateFreeSpinsFinished.BUTTON_OPTION_1);
		// Only width is set here; the height comes from the style applied above, and the second
		// button copies that height.
		collectButton.setWidth(bounds.width * 0.32);
		collectButton.setPosition(bounds.x + (bounds.width * 0.5) - (collectButton.getWidth() * 0.5),
		                         bounds.yAt(0.705));

		//Second option button
		ButtonApi playButton = factory.createButton();
		frame.addWidget(playButton);
		CellStyles.applyStyle(playButton, ButtonApi.STYLE_TRANSPARENT);
		playButton.setId(StateFreeSpinsFinished.BUTTON_OPTION_2);
		// The second button takes the first button's height and sits 1.5% of dialog height below
		// its bottom.
		playButton.setSize(bounds.width * 0.22, collectButton.getHeight());
		playButton.setPosition(bounds.x + (bounds.width * 0.5) - (playButton.getWidth() * 0.5),
		                       collectButton.getBottom() + (bounds.height * 0.015));

		// The background is left out of the init frames because it is animated through queueAction
		// instead.
		FrameBuilder.addInitFramesDefault(animationSink, new int[] {IMAGE_BANNER,
		                                                 StateFreeSpinsFinished.LABEL_TITLE,
		                                                 StateFreeSpinsFinished.LABEL_MESSAGE_1,
		                                                 StateFreeSpinsFinished.LABEL_MESSAGE_2,
		                                                 StateFreeSpinsFinished.LABEL_TWISTS,
		                                                 StateFreeSpinsFinished.BUTTON_OPTION_1,
		                                                 StateFreeSpinsFinished.BUTTON_OPTION_2}, 0);
		return frame;
	}

	@Override
	public void onStringProperty(ControllerFacade controller, int id, String value)
	{
		// The base class handles every property first; only the twists id gets the extra layout
		// step below.
		super.onStringProperty(controller, id, value);
		
		if (id == StateFreeSpinsFinished.LABEL_TWISTS)
		{
			Widget w=getRootWidget();
			if (w!=null)	// Dialog is created?
			{
				// The cast relies on the child with this id being the TextTags created in
				// createView.
				TextTags label=(TextTags) w.getChild(StateFreeSpinsFinished.LABEL_TWISTS);
				// Width shrinks or grows to the measured text, then X is recomputed from the
				// stored bounds to keep the label centered; e.g. text measuring 180 in bounds x
				// 100 and width 600 gives x 310.
				label.setWidth( label.measure(getWidgetFactory()).width );
				double newOriginX=bounds.x+(bounds.width/2.0)-(label.getWidth()/2.0);
				label.setX(newOriginX);
			}
		}
	}

	@Override
	public boolean queueAction(int itemId, Runnable completionTask)
	{
		// Only the background id is claimed and returns true; other ids return false so the caller
		// handles them. The intro's completion starts the looping part.
		if (itemId == StateFreeSpinsFinished.ANIM_POPUP_BACKGROUND) {
			dialog.playIntro (new Runnable()
			{
				@Override
				public void run()
				{
					dialog.playLoop();
				}
			});
			return true;
		}
		return false;
	}
}
