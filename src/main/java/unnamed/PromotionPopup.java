/*
 * Builds a promotion popup on a dimmed layer. It has an initially transparent background image, a
 * close hit area near its top right, and a container holding a title, a message and an action
 * button. The image is loaded from a URL delivered as the "promo_url" property, and the title and
 * message fade in only after a successful load. createView stores two y positions for the action
 * button in fields, and onStringProperty picks one depending on whether the message is empty. All
 * callbacks look widgets up by id under getRootWidget() and return early while it is null.
 */
package unnamed;

import com.rennonex.app.mvc.components.promotion.states.StatePopupPromotions;
import com.rennonex.app.widgets.IImageViewWidget;

import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;
import unnamed.CellStyles.TextColor;

public class PromotionPopup extends ViewBuilderHelper {

	private static final boolean SHOW_BOUNDS = false;

	/**
	 * Ids for the input container and the background image, looked up again in the property
	 * callbacks.
	 */
	private static final int INPUT_ELEMENTS_CONTAINER	= IdGenerator.nextId();
	private static final int IMAGE_POPUP_BACKGROUND		= IdGenerator.nextId();

	/**
	 * Both values are set by createView and read by onStringProperty; they stay 0.0 until
	 * createView has run.
	 */
	private double defaultButtonY;
	private double messageBottomY;

	@Override
	public Widget createView(final Object data, final ControllerFacade controller, final StateBase state, final AnimationSink container, final WidgetRect parentBounds) {
		final WidgetFactory view = getRenderer();
		final ContainerWidget root = view.createContainer(data);

		final Widget	     vF  = view.createContainer(root.getWidth(),root.getHeight());
		root.addChild(vF);
		vF.setBackgroundColor(0xAA000000);
	
		// The height is floored to a whole number and the width is 1.5 times it. For example, a
		// base size of 601 gives floor(540.9) = 540 high and 810 wide.
		final double backgroundY = Math.floor(CellStyles.getBaseSize() * 0.90);
		final DSize backgroundS = new DSize(backgroundY * 1.5,backgroundY);
        final IImageViewWidget background = view.createImage(false);
        root.addChild( background );
        background.setId( IMAGE_POPUP_BACKGROUND );
        background.setSize( backgroundS.width, backgroundS.height );
        background.setContentMode(2);
        // Alpha starts at 0, so the image shows only once fadeIn runs after a successful load.
        background.setAlpha(0f);
        background.hide();
        background.show();

        final IImageViewWidget close = view.createImage( "popup_base_close_button" );

		// The close image is a square 7% of the root height. Its container is 1.5 times larger, so
		// a 720-high root gives a 50.4 image in a 75.6 container.
		close.setSize(root.getHeight() * 0.07, root.getHeight() * 0.07);

        final DSize closeSize = close.getSize();
        final double closeContGrowth = 1.5d;
        final double cbW2 = closeSize.width * closeContGrowth;
        final double cbH2 = closeSize.height * closeContGrowth;

        final ContainerWidget closeCont = view.createContainer(cbW2, cbH2);
        root.addChild(closeCont);
        // The larger container, not the image, carries BUTTON_CLOSE and is made interactive.
        closeCont.setId(StatePopupPromotions.BUTTON_CLOSE);

		// When the background is wider than the root, the close container is aligned to the root's
		// right edge instead of the background's. In both cases its top matches the background's
		// y.
		if(root.getWidth() < background.getWidth()) {
			closeCont.setPosition(root.getRight() - cbW2,background.getY());
		} else {
			closeCont.setPosition(background.getRight() - cbW2,background.getY());
		}
         
        closeCont.addChild( close );
        closeCont.setInteractive( true );
        close.show();
        close.hide();
        
        // The container is 78% of the background width and its height minus half of an 18%
        // padding. For example, a 540 × 810 background gives 631.8 × 491.4.
        final double inputPadding = backgroundS.height * 0.18;
        final ContainerWidget inputElementsContainer = view.createContainer(backgroundS.width * 0.78,backgroundS.height - inputPadding * 0.5);
        root.addChild(inputElementsContainer);
        inputElementsContainer.setId(INPUT_ELEMENTS_CONTAINER);
        // The container's top is raised above the close container's top by 10% of that container's
        // height.
        inputElementsContainer.setY(closeCont.getTop() - (closeCont.getHeight() * 0.10));
        inputElementsContainer.show();

        //
        // Title
        //
        final TextTags title = view.createLabel();
        inputElementsContainer.addChild(title);
        title.setId( StatePopupPromotions.LABEL_TITLE );
        title.setWidth(inputElementsContainer.getWidth() * 0.525);
        title.setHeight(inputElementsContainer.getHeight() * 0.10);

		CellStyles.applyTextStyle(title, FontSize.XLARGE, FontWeight.BOLD, TextColor.DEFAULT);
		title.setShadow(0xFF000000, -1f, -1f,3f);
		// The title spans from 22.5% to 75% of the container width.
		title.setX(inputElementsContainer.getWidth() * 0.225);
		title.setAlignmentMode(Alignment.ALIGN_CENTER_HORIZONTAL);
		title.setMaxLines(32);
		title.fitText();

		final TextTags message = view.createLabel();
		inputElementsContainer.addChild(message);
		message.setId( StatePopupPromotions.LABEL_MESSAGE );
		message.setWidth(inputElementsContainer.getWidth() * 0.86);
		message.setHeight(inputElementsContainer.getHeight() * 0.15);

		CellStyles.applyTextStyle(message, FontSize.LARGE, FontWeight.NORMAL, TextColor.DEFAULT);
		message.setShadow(0xFF000000, -1f, -1f,3f);
		message.show();
		message.setAlignmentMode(Alignment.ALIGN_CENTER_HORIZONTAL);
		message.setMaxLines(32);
		message.setLines(2);
		message.fitText();

		final ButtonApi actionButton = view.createButton();
		inputElementsContainer.addChild(actionButton);
		actionButton.setId(StatePopupPromotions.BUTTON_ACTION);
		CellStyles.applyStyle(actionButton, 11);
		actionButton.setWidth(root.getWidth() * 0.22);
		// The message is placed 74% down the container; a 491.4-high container gives y ≈ 363.6
		// and, with its 15% height of ≈ 73.7, a bottom of ≈ 437.3.
		message.setY(inputElementsContainer.getHeight() - inputElementsContainer.getHeight() * 0.26);

		// Both values are read here, after the message's y is set. defaultButtonY puts the
		// button's bottom at the container's bottom, using the height it has after applyStyle.
		defaultButtonY =  inputElementsContainer.getHeight() - actionButton.getHeight();
		messageBottomY = message.getBottom();

		FrameBuilder.addInitFramesDefault(container, new int[] { StatePopupPromotions.BUTTON_ACTION, StatePopupPromotions.BUTTON_ACTION }, 0);

		return root;
	}

	/**
	 * Only "promo_url" with a String value is handled. The widgets are looked up before the task
	 * is queued. After loadImage reports true, the image fades in, and the title and message fade
	 * in only if their text is non-empty. When it reports false, nothing is shown.
	 */
	@Override
	public void onPropertyUpdated(final String key, final Object newValue) {
		super.onPropertyUpdated(key, newValue);

		final Widget background = getRootWidget();
		if (background == null) return;

		if ("promo_url".equals(key) && newValue instanceof String) {
			final IImageViewWidget backgroundImage = (IImageViewWidget) background.getChild(IMAGE_POPUP_BACKGROUND);
			final TextTags title = (TextTags) background.getChild(StatePopupPromotions.LABEL_TITLE);
			final TextTags message = (TextTags) background.getChild(StatePopupPromotions.LABEL_MESSAGE);
			getScreen().getInput().execute(new Runnable() {
				@Override public void run() {
					backgroundImage.loadImage((String) newValue, getScreen().getStateMachine(), new SuccessCallback<Boolean>() {
						@Override public void accept(Boolean flag) {
							if(flag) {
								backgroundImage.fadeIn(0.3f, null);
								if (title != null && !title.getText().isEmpty()) {
									title.setAlpha(0f);
									title.setVisible(true);
									title.fadeIn(0.3f, null);
								}
								if( message != null && !message.getText().isEmpty() ) {
									message.setAlpha( 0f );
									message.setVisible( true );
									message.fadeIn( 0.3f, null );
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * When the message text changes, a null or empty message puts the action button at
	 * defaultButtonY; any other text puts its top at the message's stored bottom. The button is
	 * shown in both cases.
	 */
	@Override
	public void onStringProperty(final ControllerFacade controller, final int id, final String newValue) {
		super.onStringProperty(controller, id, newValue);

		final Widget background = getRootWidget();
		if (background == null) return;

		if (id == StatePopupPromotions.LABEL_MESSAGE) {
			final Widget buttonAction = background.getChild(StatePopupPromotions.BUTTON_ACTION);
			if (buttonAction != null) {
				if (newValue == null || newValue.isEmpty()) {
					buttonAction.setY(defaultButtonY);
					buttonAction.show();
				} else {
					buttonAction.show();
					buttonAction.setY(messageBottomY);
				}
			}
		}
	}

	/**
	 * The BUTTON_ACTION flag switches the message height between 15% of the container, the same as
	 * in createView, and 21%. For example, a 491.4-high container gives ≈ 73.7 or ≈ 103.2.
	 */
	@Override
	public void onBooleanProperty(final ControllerFacade controller, final int id, final boolean newValue) {
		super.onBooleanProperty(controller, id, newValue);

		final Widget background = getRootWidget();
		if (background == null) return;

		if (id == StatePopupPromotions.BUTTON_ACTION) {
			Widget  message = background.getChild(StatePopupPromotions.LABEL_MESSAGE);
			Widget  inputElementsContainer = background.getChild(INPUT_ELEMENTS_CONTAINER);
			if (message != null && inputElementsContainer != null) {
				if (newValue) {
					message.setHeight(inputElementsContainer.getHeight() * 0.15);
				} else {
					message.setHeight(inputElementsContainer.getHeight() * 0.21);
				}
			}
		}
	}

}
