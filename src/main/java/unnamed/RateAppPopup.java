/*
 * Builds a rate-the-app popup over a backdrop: a background image scaled to the root height, an
 * inner content box at fixed fractions of that image, and inside it a title, a close image, a
 * message, a no/yes button row and a ribbon carrying five star images. The full-screen container
 * carries POPUP_CONTAINER, which the constructor hands to a fade visibility so the whole popup
 * fades in and out. Star ids are drawn fresh on each build and passed to FrameBuilder with the
 * animation sink.
 */
package unnamed;

import com.ixledor.gta.app.states.StateRateApp;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.widgets.IImageViewWidget;

public class RateAppPopup extends ViewBuilderHelper
{
	/**
	 * Also sets how many star images are built and how many ids go to the intro frames.
	 */
	public static final int NUM_STARS = 5;

	private static final boolean SHOW_BOUNDS = false;

	// represents the whole popup container, used for fade in/out
	private static final int POPUP_CONTAINER = IdGenerator.nextId();

	public RateAppPopup()
	{
		// the popup container is faded in/out
		setViewVisibility(new FadeViewVisibility(this, POPUP_CONTAINER));
	}

	@Override
	public Widget createView(
		Object data,
		ControllerFacade controller,
		StateBase parent,
		AnimationSink animationSink,
		WidgetRect bounds)
	{
		WidgetFactory tf = getWidgetFactory();
		ContainerWidget root = tf.createRoot(data);
		StringLookup lookup = getStringLookup();

		// solid background for makeshift transparency effect
		addBackdrop(root, tf);

		// Every later child is positioned inside this inner content box, not the full-screen
		// container.
		BaseWidget popupContainer = buildPopupContainer(root, tf);

		double containerWidth = popupContainer.getWidth();
		double containerHeight = popupContainer.getHeight();

		// title
		TextTags textTitle = tf.createTextTags();
		popupContainer.addChild(textTitle);
		textTitle.setText(lookup.lookupInContext("loc_rate_the_app_title"));
		CellStyles.applyFont(
			textTitle,
			CellStyles.FontSize.XLARGE,
			CellStyles.FontWeight.BOLD,
			CellStyles.TextColor.MESSAGEBOX_YELLOW);
		textTitle.setSize(containerWidth, 0.12 * containerHeight);
		textTitle.setGravity(Alignment.ALIGN_CENTER_VERTICAL);
		textTitle.setVerticalGravity(3);

		// close button
		IImageViewWidget close = tf.createImage("yellow_close");
		popupContainer.addChild(close);
		close.setSize(
			0.054 * containerWidth,
			0.10 * containerHeight);
		close.setY(0.02 * containerHeight);
		// Sits flush with the right edge, 2 percent below the top, and carries the shared
		// StatePopupBase close id.
		close.setRightMargin(0);
		close.setId(StatePopupBase.BUTTON_CLOSE);

		// message
		TextTags message = tf.createTextTags();
		CellStyles.applyFont(message, CellStyles.FontSize.NORMAL);
		popupContainer.addChild(message);
		message.setText(lookup.lookupInContext("loc_rate_the_app_message"));
		message.placeBelow(textTitle, CellStyles.getPadding(), true);
		message.setSize(containerWidth, 0.25 * containerHeight);
		message.setVerticalGravity(3);
		message.setGravity(Alignment.ALIGN_CENTER_VERTICAL);

		// buttons for "no" and "yes"
		AnchoredWidget buttonSection = tf.createLinearLayout(Orientation.HORIZONTAL);
		popupContainer.addChild(buttonSection);
		// Spacing of 20 percent plus two buttons of 30 percent fills 80 percent of the width, and
		// the row is centred once laid out.
		buttonSection.setSpacing(0.2 * containerWidth);
		buttonSection.setY(0.77 * containerHeight);
		buttonSection.setHeight(0.241 * containerHeight);
		buttonSection.setAnchor(AnchoredWidget.AnchorPoint.CENTER);

		// "no" button
		ButtonApi buttonNo = tf.createButton();
		buttonSection.addChild(buttonNo);
		CellStyles.applyButtonStyle(buttonNo, 12);
		buttonNo.setWidth(0.3 * containerWidth);
		buttonNo.setId(StateRateApp.BUTTON_NO);

		// "yes" button
		ButtonApi buttonYes = tf.createButton();
		buttonSection.addChild(buttonYes);
		CellStyles.applyButtonStyle(buttonYes, 11);
		buttonYes.setWidth(0.3 * containerWidth);
		buttonYes.setId(StateRateApp.BUTTON_YES);
		
		buttonSection.updateLayout(true);
		buttonSection.centerHorizontally();

		// content area with ribbon and stars
		ContainerWidget contentSection = tf.createContainer(containerWidth * 0.831,
			containerHeight * 0.492);
		popupContainer.addChild(contentSection);
		contentSection.placeBelow(message, CellStyles.getPadding() / 2.0, true);
		contentSection.placeAbove(buttonSection, CellStyles.getPadding(), false);
		contentSection.centerHorizontally();

		IImageViewWidget ribbon = tf.createImage("ribbon_red_yellow");
		contentSection.addChild(ribbon);
		// The ribbon is scaled to fit inside the section while keeping its placeholder's aspect.
		DSize fitSize = WidgetRect.fitAspect(
			ribbon.getPlaceholderImage(),
			contentSection.getSize());
		ribbon.setSize(fitSize.width, fitSize.height);
		ribbon.centerHorizontally();

		// stars
		AnchoredWidget stars = tf.createLinearLayout(Orientation.HORIZONTAL);
		contentSection.addChild(stars);
		// Star sizes follow the ribbon: five stars of 12.8 percent plus four gaps of 2.6 percent
		// span 74.4 percent of its width, with the row set 27.4 percent down from the ribbon's
		// top.
		double starWidth = ribbon.getWidth() * 0.128;
		double starHeight = ribbon.getHeight() * 0.416;
		stars.setHeight(starHeight);
		stars.setY(ribbon.getY() + ribbon.getHeight() * 0.274);
		stars.setSpacing(ribbon.getWidth() * 0.026);
		int[] starIds = new int [NUM_STARS];
		for (int i = 0; i < NUM_STARS; i++)
		{
			IImageViewWidget star = tf.createImage("rateapp_star_rated");
			star.setSize(starWidth, starHeight);
			stars.addChild(star);

			starIds[i] = IdGenerator.nextId();
			star.setId(starIds[i]);
		}
		stars.updateLayout(true);
		stars.alignAt(ribbon.getCenterX(), 0, 3);

		FrameBuilder.addInitFramesDefault(animationSink, starIds, 10);

		return root;
	}

	/**
	 * Scales the background to the root height at its aspect, so a 1600x900 placeholder on a
	 * 720-high root becomes 1280x720, centred. The content box is 55.7 by 51.9 percent of that
	 * size, offset 22.2 and 44.6 percent from the image's corner, about 713x374 at 284,321.
	 */
	private BaseWidget buildPopupContainer(
		ContainerWidget root,
		WidgetFactory tf)
	{
		// popup container (to provide position context)
		ContainerWidget popupContainer = tf.createContainer(root.getWidth(), root.getHeight());
		root.addChild(popupContainer);
		popupContainer.setId(POPUP_CONTAINER);

		// main popup background image
		IImageViewWidget backgroundImage = tf.createImage("welcome_screen_background_full");
		DSize origSize = backgroundImage.getPlaceholderImage();
		double aspect = origSize.width / origSize.height;
		DSize finalSize = new DSize(aspect * root.getHeight(), root.getHeight());

		backgroundImage.setSize(finalSize.width, finalSize.height);
		popupContainer.addChild(backgroundImage);
		backgroundImage.centerHorizontally();
		backgroundImage.centerVertically();

		// positioned popup for content
		BaseWidget content = tf.createContainer(
			finalSize.width * 0.557,
			finalSize.height * 0.519);
		popupContainer.addChild(content);
		content.setPosition(
			backgroundImage.getX() + finalSize.width * 0.222,
			backgroundImage.getY() + finalSize.height * 0.446);

		return content;
	}

	/**
	 * Added as the first child of root, so the popup container added afterwards lies over it.
	 */
	private void addBackdrop(ContainerWidget root, WidgetFactory tf)
	{
		// solid background for makeshift transparency effect
		Widget solidBackground = tf.createContainer(root.getWidth(), root.getHeight());
		root.addChild(solidBackground);
		solidBackground.setBackgroundColor(0xAA000000);
	}
}
