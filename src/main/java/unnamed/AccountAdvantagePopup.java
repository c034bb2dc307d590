/*
 * Fills a popup's background container with one of two layouts, chosen from the current screen
 * orientation. Portrait gets a bold full-width test button with an image under it. Landscape gets
 * a centered text line, the same button and a single-line text field, each stacked below the one
 * before. The constructor sets the popup's view options once. play passes the background's width
 * to the chosen layout, so every full-width child matches the container.
 */
package unnamed;

import com.ixledor.gta.app.states.StateOrientationTest;
import com.rennonex.app.widgets.IImageViewWidget;

import unnamed.CellStyles.ColorType;
import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;

public class AccountAdvantagePopup extends AbstractPopupScreen {

	/**
	 * Builds the view options once and hands them to the parent: glass style without a divider,
	 * alpha zero, default color mode and the 3x4 popup scale mode.
	 */
	public AccountAdvantagePopup() {
		
		super(ViewOptions.builder()
							.setStyle(CellStyles.ColorScheme.GLASS_NO_DIVIDER_BIG)
							.setAlpha(0.0f)
							.setMode(CellStyles.ColorMode.DEFAULT)
							.setScaleMode(ScaleMode.Popup_3x4)
							.build());
		
	}
	
	/**
	 * Any orientation other than Landscape falls through to the portrait layout, so a new
	 * orientation value would be laid out as portrait.
	 */
	@Override
	public void play(final ContainerWidget background,final ControllerFacade controller, final StateBase state,final AnimationSink container, WidgetRect popupRect) {

		final WidgetFactory view = getRenderer();
		final double innerWidth = background.getWidth();
		
		if(getOrientation()==ScreenOrientation.Landscape) {
			this.layoutLandscape(background,view,innerWidth);
		} else {
			this.layoutPortrait(background, view, innerWidth);
		}
	}

	/**
	 * The button is created and sized first so the image can be placed with alignBelow against it.
	 */
	private void layoutPortrait(ContainerWidget background, WidgetFactory view, double innerWidth) {
	
		ButtonApi primary = view.createButton();
		background.addChild(primary);
		primary.setId(StateOrientationTest.BUTTON_TEST);
		primary.setTextStyle(CellStyles.weightStyle(FontWeight.BOLD),CellStyles.sizeStyle(FontSize.NORMAL));
		CellStyles.applyStyle(primary, 12);
		primary.setWidth(innerWidth * 1.0);
		
		IImageViewWidget image = view.createImage("account_advantage_freespins");
		background.addChild(image);
		// The image first spans the background's full width and height from the origin, and the
		// alignBelow call after it then moves it under the button.
		image.setBounds(new WidgetRect(0.0,0.0,innerWidth,background.getHeight()));
		image.setContentMode(2);
		
		//position
		image.alignBelow(primary, 0.0, false);
		
	}

	/**
	 * Each widget is placed with alignBelow against the widget created just before it, so
	 * reordering these blocks changes which widget anchors which.
	 */
	private void layoutLandscape(ContainerWidget background, WidgetFactory view, double innerWidth) {
	
		
		TextWidget text = view.createText();
		background.addChild(text);
		// The text band takes a tenth of the background height; for example, a 400-unit tall
		// background gives a 40-unit band.
		text.setBounds(new WidgetRect(0.0,0.0,innerWidth,background.getHeight() * 0.1));
		text.setText("Lorem iPsum");
		text.setAlignmentMode(Alignment.ALIGN_CENTER_HORIZONTAL);
		text.setMaxLines(32);
		text.setTextStyle(CellStyles.weightStyle(FontWeight.NORMAL), CellStyles.sizeStyle(FontSize.NORMAL));
		text.setColor(CellStyles.colorStyle(ColorType.TEXT));
	
			ButtonApi primary = view.createButton();
			background.addChild(primary);
			primary.setId(StateOrientationTest.BUTTON_TEST);
			primary.alignBelow(text, 0.0, true);
			primary.setTextStyle(CellStyles.weightStyle(FontWeight.BOLD),CellStyles.sizeStyle(FontSize.NORMAL));
			
			CellStyles.applyStyle(primary, 12);
			primary.setWidth(innerWidth * 1.0);
			
			TextFieldWidget field = view.createTextField();
			background.addChild(field);
			
			field.setId(StateOrientationTest.INPUTFIELD_TEST);
			
			CellStyles.applyStyle(field);
			field.setReturnKey(TextFieldWidget.ReturnKey.DONE);
			field.setInputType(TextFieldWidget.InputType.TEXT);

			field.setSize(innerWidth, CellStyles.defaultStyle());
			field.alignBelow(primary, 0.0, true);
		
	}

}
