/*
 * Builds a centered 4:3 campaign popup card over a dimmed backdrop. The card holds a background
 * image loaded from a URL property, a close button, a title, a message, an OK button and a small
 * extra text. The card's size comes from the skin sizes of the base popup parts. layoutElements
 * places the text column from that size, and a relayout of the state's layout is scheduled 200 ms
 * later.
 */
package unnamed;

import com.ixledor.gta.app.states.StateCampaignEventPopup;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.widgets.IImageViewWidget;

class CampaignEventPopup extends ViewBuilderHelper {

	private static final boolean SHOW_BOUNDS    = false;

	private static final int    IMAGE_BACK      = IdGenerator.nextId();

	/**
	 * Set in createView before layoutElements runs, which reads it for every rectangle.
	 */
	private DSize contentSize;

	@Override
	public Widget createView(Object layoutData,
	                         ControllerFacade controller,
	                         StateBase state,
	                         AnimationSink sink,
	                         WidgetRect geometry) {
		final WidgetFactory factory = getWidgetFactory();

		final ContainerWidget root = factory.createContainer(layoutData);
		initRoot(root);

		final DSize mainContentSize = factory.getSkinSize( "popup_base_content" );
		final DSize headerSize = factory.getSkinSize( "popup_base_header_default" );
		final double offset = getHost().getDimensions().getLeft();
		// The card's height is the content skin height plus the header skin height, minus the
		// host's left dimension; with 500 + 100 - 30 = 570, the width is 570 * 4 / 3 = 760.
		final double realHeight = (mainContentSize.height + headerSize.height) - offset;
		final double h = realHeight;
		final double w = realHeight * (4d / 3d);
		contentSize = new DSize(w, h);

		//dark background behind the popup
		final Widget wrapper = getWidgetFactory().createContainer(root.getWidth(), root.getHeight());
		root.addChild(wrapper);
		wrapper.setBackgroundColor(0xaa000000);
		wrapper.setOverlay(0.2f, null);

		//now we add the popup structure: first the content into root...
		final ContainerWidget content = getWidgetFactory().createContainer(contentSize.width, contentSize.height, true);
		root.addChild(content);
		// the card stands in the middle of the screen, over the dark background
		content.setAnchor(root.getCenterX(), root.getCenterY(), 35);
		content.layout();
		content.invalidate();
		content.setOverlay(0.2f, null);

		//the image area where the dynamic content will be placed
		final IImageViewWidget background = getWidgetFactory().createImage( false );
		content.addChild(background);
		background.setId(IMAGE_BACK);
		// The background image fills the whole card, so the loaded artwork is the card face.
		background.setSize(contentSize.width, contentSize.height);

		//the close button for the content
		final ButtonApi btnClose = getWidgetFactory().createButton();
		content.addChild(btnClose);
		btnClose.setImages("generic_close_button", "generic_close_button", "generic_close_button_disabled");
		btnClose.setId(StatePopupBase.BUTTON_CLOSE);
		// The close button is centered at 94% of the width and 10% of the height; on a 760 x 570
		// card with a 40 x 40 button it lands at (694.4, 37).
		btnClose.setPosition(w*0.94 - btnClose.getWidth()/2, h*0.1 - btnClose.getHeight()/2);

		//the content items
		//title label
		final TextWidget labelTitle = getWidgetFactory().createText();
		content.addChild(labelTitle);
		labelTitle.setId(StateCampaignEventPopup.LABEL_TITLE);
		labelTitle.setFont("Lobster-Regular", CellStyles.sizeOf(CellStyles.FontSize.XLARGE));
		labelTitle.setStyle(CellStyles.roleOf(CellStyles.TextRole.TEXT));

		//our message text
		final TextWidget labelMessage = getWidgetFactory().createText();
		content.addChild(labelMessage);
		labelMessage.setId(StateCampaignEventPopup.LABEL_MESSAGE);
		CellStyles.apply(labelMessage, CellStyles.FontSize.LARGE, CellStyles.FontWeight.NORMAL);


		//our action button
		final ButtonApi btnOk = getWidgetFactory().createButton();
		content.addChild(btnOk);
		btnOk.setId( StateCampaignEventPopup.BUTTON_OK );
		CellStyles.apply(btnOk, 11);

		//and a small extra text at the bottom
		final TextWidget labelExtraMessage = getWidgetFactory().createText();
		content.addChild(labelExtraMessage);
		labelExtraMessage.setId(StateCampaignEventPopup.LABEL_EXTRA_MESSAGE);
		labelExtraMessage.setFlags(32);
		CellStyles.apply(labelExtraMessage, CellStyles.FontSize.SMALL, CellStyles.FontWeight.NORMAL);

		final StateBase controlledState = state;
		// The relayout is posted 200 ms later with this builder as owner, and runs against the
		// state's layout.
		getHost().getScheduler().postDelayed(this, new Runnable() {
			@Override
			public void run() {
				controlledState.getLayout().relayout();
			}
		}, 200);

		//position the content items
		layoutElements();

		// All four content items get default visible frames in group 0.
		FrameBuilder.addVisibleFramesDefault(sink, new int[]{StateCampaignEventPopup.LABEL_TITLE, StateCampaignEventPopup.LABEL_MESSAGE, StateCampaignEventPopup.BUTTON_OK, StateCampaignEventPopup.LABEL_EXTRA_MESSAGE }, 0);

		return root;
	}

	private void layoutElements() {
		Widget content = getRootWidget();
		// If no root widget is available, nothing is positioned.
		if( content == null ) { return; }
		final TextWidget labelTitle = (TextWidget)content.findById(StateCampaignEventPopup.LABEL_TITLE);
		final TextWidget labelMessage = (TextWidget)content.findById(StateCampaignEventPopup.LABEL_MESSAGE);
		final ButtonApi btnOk = (ButtonApi) content.findById( StateCampaignEventPopup.BUTTON_OK );
		final TextWidget labelExtraMessage = (TextWidget)content.findById(StateCampaignEventPopup.LABEL_EXTRA_MESSAGE);

		// Every item shares the same left inset of two padding units.
		final double offset = CellStyles.paddingUnit()*2;
		// The text column is 52.5% of the card width; on a 760 x 570 card it is 399 wide, with the
		// title at y 85.5 and two LARGE font sizes tall.
		final WidgetRect recTitle = new WidgetRect(offset, contentSize.height*0.15,  contentSize.width*0.525, CellStyles.sizeOf(CellStyles.FontSize.LARGE)*2);
		//calculate message bounds
		final WidgetRect recMessage = new WidgetRect(offset, recTitle.getBottom(), contentSize.width*0.525, contentSize.height*0.45);
		//the button below the message
		final WidgetRect recBtnOk = new WidgetRect(offset, recMessage.getBottom(), 0.7 * (contentSize.width*0.525), btnOk.getHeight());
		//calculate extra text bounds
		final WidgetRect recBtnExtra = new WidgetRect(offset, contentSize.height - (contentSize.height*0.15) - CellStyles.marginUnit()*2, contentSize.width - (offset*1.7), contentSize.height*0.15);

		labelTitle.setBounds(recTitle);
		labelMessage.setBounds(recMessage);
		btnOk.setBounds(recBtnOk);
		labelExtraMessage.setBounds(recBtnExtra);
	}

	@Override
	public void onPropertyUpdated(String key, Object value) {
		super.onPropertyUpdated(key, value);

		if ("property_background_url".equals(key) && value instanceof String) {
			String url = (String) value;
			Widget root = getRootWidget();

			if (root != null) {
				final Widget imageWidged = root.findById(IMAGE_BACK);
				final IImageViewWidget image = (IImageViewWidget) imageWidged;
				// The image loads without a callback, so the background keeps the card size set in
				// createView.
				image.loadImage(url, getHost().getImageLoader(), null);
			}
		}
	}
}
