/*
 * Shows a remotely loaded campaign image over a dimmed backdrop, with a trigger button over the
 * image and a close control. The image URL and the trigger area arrive as properties. The image
 * loads only when the ANIM_LOAD_BACKGROUND_IMAGE action is queued; it is then refitted, and the
 * queued action continues.
 */
package unnamed;

import com.ixledor.gta.app.states.StateCampaignEventOverview;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.widgets.IImageViewWidget;

class CampaignEventOverviewPanel extends ViewBuilderHelper {

	private static final int IMAGE_CAMPAIGN = IdGenerator.nextId();
	private static final int DARK_BACKGROUND = IdGenerator.nextId();

	/**
	 * Set by the "event_overview_image" property and read only when the load action is queued, so
	 * the URL must arrive first.
	 */
	private String eventImageUrl;

	public CampaignEventOverviewPanel() {
		// The dark background gets fade-based visibility handling through its id.
		addVisibility(new FadeViewVisibility(this, DARK_BACKGROUND));
	}

	@Override
	public final Widget createView(Object layoutData,
	                               ControllerFacade controller,
	                               StateBase state,
	                               AnimationSink sink,
	                               WidgetRect geometry) {
		final WidgetFactory factory = getWidgetFactory();

		final ContainerWidget root = factory.createContainer(layoutData);
		final double panelWidth = root.getWidth();
		final double panelHeight = root.getHeight();
		final DimensionProvider dim = getHost().getDimensions();

		//dark background
		final Widget darkBackground = factory.createContainer(panelWidth, panelHeight);
		root.addChild(darkBackground);
		darkBackground.setBackgroundColor(0xaa000000);
		darkBackground.setId(DARK_BACKGROUND);
		darkBackground.setClickable(true);

		//the outlet for the remote image
		final IImageViewWidget campaignImage = factory.createImage(false);
		root.addChild(campaignImage);
		campaignImage.setContentMode(2);
		campaignImage.setBounds(new WidgetRect(0, 0, panelWidth, panelHeight));
		campaignImage.setId(IMAGE_CAMPAIGN);

		//the image will be layouted after the image is loaded and scaled, this is the button to trigger the popup
		final ButtonApi buttonTrigger = factory.createButton();
		root.addChild(buttonTrigger);
		// The trigger starts out covering the whole image and is narrowed later by the
		// clickable-area property.
		buttonTrigger.setBounds(campaignImage.getBounds());
		buttonTrigger.setId(StateCampaignEventOverview.BUTTON_TRIGGER_POPUP);

		final double closeWidth = 0.11 * panelHeight;
		final double closeHeight = panelHeight * 0.09;
		final ContainerWidget close = factory.createContainer(closeWidth, closeHeight);
		root.addChild(close);
		close.setId(StatePopupBase.BUTTON_CLOSE);
		// The close container sits at the panel's right edge, inset by the host's bottom
		// dimension.
		close.setX(panelWidth - closeWidth - dim.getBottom());

		//the close button
		final IImageViewWidget closeImage = factory.createImage("popup_base_close_button");
		close.addChild(closeImage);
		closeImage.setContentMode(2);
		final double closeRatio = closeImage.getWidth() / closeImage.getHeight();
		// The close image is 65% of the container height and keeps its aspect ratio; with a panel
		// height of 600 the container is 54 high, so a 2:1 image becomes 70.2 x 35.1.
		final double h = closeHeight * 0.65;
		final double w = h * closeRatio;
		closeImage.setSize(w, h);
		closeImage.layout();
		closeImage.invalidate();

		return root;
	}

	@Override
	public void onPropertyUpdated(String key, Object value) {
		super.onPropertyUpdated(key, value);

		if ("event_overview_image".equals(key) && value instanceof String) {
			// Only the URL is stored here; loading waits for the queued load action.
			eventImageUrl = (String) value;

		} else if ("event_overview_clickable_area".equals(key) && value instanceof WidgetRect) {
			final Widget root = getRootWidget();
			if (root != null) {

				final Widget imageWidget = root.findById(IMAGE_CAMPAIGN);
				final Widget buttonWidget = root.findById(StateCampaignEventOverview.BUTTON_TRIGGER_POPUP);

				if (buttonWidget instanceof ButtonApi && imageWidget instanceof IImageViewWidget) {

					// The area arrives in percent of the image size; for a 400 x 300 image at (50,
					// 20), an area of (25, 10, 50, 20) becomes x 150, y 50, width 200, height 60.
					DSize size = imageWidget.getBounds().getSize();
					WidgetRect newBounds = new WidgetRect((WidgetRect) value);

					double scaleX = size.width / 100d;
					double scaleY = size.height / 100d;

					newBounds.x *= scaleX;
					newBounds.width *= scaleX;

					newBounds.y *= scaleY;
					newBounds.height *= scaleY;

					newBounds.x += imageWidget.getX();
					newBounds.y += imageWidget.getY();

					buttonWidget.setBounds(newBounds);

					// onLayoutDone is posted to the scheduler, so it runs after this update has
					// returned.
					getHost().getScheduler().post(new Runnable() {
						@Override
						public void run() {
							root.onLayoutDone();
						}
					});

				}
			}
		}
	}

	@Override
	public boolean queueAction(int actionId, final Runnable action) {
		super.queueAction(actionId, action);

		if (actionId == StateCampaignEventOverview.ANIM_LOAD_BACKGROUND_IMAGE) {

			Widget root = getRootWidget();
			if (root != null) {
				final Widget imageWidget = root.findById(IMAGE_CAMPAIGN);
				if (imageWidget instanceof IImageViewWidget) {

					// The size is captured before loading, because a successful load refits the
					// image to this height.
					final DSize sourceSize = imageWidget.getBounds().getSize();
					final IImageViewWidget image = (IImageViewWidget) imageWidget;
					image.loadImage(eventImageUrl, getHost().getImageLoader(), new ValueConsumer<Boolean>() {
						@Override
						public void accept(Boolean success) {

							// On success, the image is fitted to the original height from its
							// loaded size and re-centered on its old center; on failure it keeps
							// its full-panel bounds.
							if (success) {
								DSize sourceRect = image.getPlaceholderImage();
								WidgetRect final_image = WidgetRect.fitHeight(sourceRect, sourceSize.height);
								final_image.alignTo(image.getCenterX(), image.getCenterY(), 35);
								image.setBounds(final_image);
							}

							// The action runs whether or not the load succeeded, so the animation
							// sequence always continues.
							action.run();
						}
					});

				}
			}

			// true is returned for this action id even if the root or image is missing, in which
			// case the action is not run; any other id returns false.
			return true;
		}

		return false;
	}
}
