/*
 * Builds an out-of-credits popup: a dimmed full-size layer, then a background image sized from the
 * base size and scaled down to fit the root, with every other child placed at fractions of that
 * background's width and height. createView adds a close button, title, incentive text, two rows
 * of twists, a row with two percentage badges, a price, a VIP/stamp row and a buy button, then
 * schedules a reset of the state's layout. The three property callbacks look the same widgets up
 * by id under getWidget() to set text, flags or alpha, and lay out the anchored rows again.
 */
package unnamed;

import com.ixledor.gta.app.states.StateOutOfCredits;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.widgets.IImageViewWidget;

import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;
import unnamed.CellStyles.TextColor;

public class OutOfCreditsPopup extends ViewBuilderHelper {

	private static final boolean SHOW_BOUNDS = false;

	/**
	 * Ids for widgets that have no StateOutOfCredits constant. Each is assigned once from
	 * IdGenerator.nextId() at class initialization. It is used both when tagging a widget in
	 * createView and when looking that widget up in the property callbacks.
	 */
	private static final int IMAGE_PROMO_BONUS_BG		= IdGenerator.nextId();
	private static final int IMAGE_VIP_BONUS_BG			= IdGenerator.nextId();
	private static final int IMAGE_VIP_BADGE			= IdGenerator.nextId();
	private static final int IMAGE_STAMP_BADGE			= IdGenerator.nextId();
	private static final int IMAGE_TWISTS_BASE			= IdGenerator.nextId();
	private static final int IMAGE_TWISTS_FINAL			= IdGenerator.nextId();

	/**
	 * The row id and the two badge container ids. onBooleanProperty toggles the containers by
	 * these ids and then lays the row out again.
	 */
	private static final int CONTAINER_PROMO_BUTTONS	= IdGenerator.nextId();
	private static final int PROMO_PERCANTAGE			= IdGenerator.nextId();
	private static final int PROMO_VIP_PERCANTAGE		= IdGenerator.nextId();

	@Override
	public Widget createView( final Object data, final ControllerFacade controller, final StateBase state, final AnimationSink container, final WidgetRect parentBounds ) {
		final WidgetFactory view = getRenderer();
		final ContainerWidget root = view.createContainer( data );

        initRoot(root);

        final IImageViewWidget background = view.createImage("out_of_credits_bg");
        // The native image size gives the aspect ratio used to derive the popup width below.
        final DSize imageSize = background.getNativeSize();
        
        final double backgroundY = CellStyles.getBaseSize() * 0.90;
        // The width keeps the native aspect ratio. For example, a native 1200x800 image and a base
        // size of 600 give backgroundY 540 and backgroundX 810.
        final double backgroundX= backgroundY * (imageSize.width / imageSize.height);
		final Widget vF = view.createContainer(root.getWidth(),root.getHeight());
		root.addChild(vF);
		vF.setBackgroundColor(0xAA000000);
		vF.fadeIn(0.2f,null);
				
        // Every child created after this point is added to this container, so all positions below
        // are relative to its origin and follow its scale.
        final ContainerWidget backgroundBase = view.createContainer( backgroundX, backgroundY, true);
		root.addChild( backgroundBase );
		backgroundBase.show();
		backgroundBase.hide();
		
		backgroundBase.fadeIn(0.2f,null);
		// Scales the container down uniformly only when it is wider than the root. For example,
		// backgroundX 810 in a 720-wide root gives a scale of 720/810 ≈ 0.889; otherwise the scale
		// stays 1.
		final double scale = backgroundX > root.getWidth() ? root.getWidth()/backgroundX  : 1;
		backgroundBase.setScale(scale, scale);
        backgroundBase.addChild( background );
        // The image takes the full width but only 93% of the height. baseScale then divides the
        // native height by this displayed height, for example 800 / (540 × 0.93 ≈ 502.2) ≈ 1.593.
        background.setSize( backgroundX, backgroundY * 0.93 );
        final double baseScale = imageSize.height / background.getHeight();

        // close
        final double buttonW = view.getImageSize("popup_close_button").height / baseScale;
        final ButtonApi closeButton = view.createButton();
        backgroundBase.addChild( closeButton );
		closeButton.setImages( "popup_close_button", "popup_close_button", "popup_close_button");
        closeButton.setId( StatePopupBase.BUTTON_CLOSE );
        closeButton.setSize(buttonW, buttonW);
        final double c = buttonW / 2d;
        // Subtracting half the side c puts the button's center at 88.8% across and 7.7% down the
        // background.
        closeButton.setPosition( backgroundX * 0.888 - c, backgroundY * 0.077 - c );

        // paddingY, 8% of the height, is reused as the title height, the promo row height and the
        // badge container height.
        final double paddingY = backgroundY * 0.08;
        //
        // COINPACK TITLE
        //
        final TextTags title = view.createLabel();
        backgroundBase.addChild( title );
        title.setText( " " );
		CellStyles.applyTextStyle(title, FontSize.XXLARGE, FontWeight.BOLD, TextColor.MESSAGEBOX_YELLOW);

		title.setId( StateOutOfCredits.LABEL_TITLE );
		title.setSize( backgroundX * 0.73, paddingY );
        // The title starts 9.5% down. The incentive's y is read from title.getBottom(), so moving
        // or resizing the title shifts the incentive too.
        title.setY(backgroundY * 0.095);
        title.show();
        title.setAlignmentMode(Alignment.ALIGN_CENTER_HORIZONTAL);

		//
		// COINPACK INCENTIVE
		//
		final TextWidget incentive = view.createText();
		backgroundBase.addChild( incentive );
		
		CellStyles.applyTextStyle(incentive,FontSize.XLARGE);
		
		incentive.setId( StateOutOfCredits.LABEL_INCENTIVE );
		incentive.setSize( backgroundX * 0.74, backgroundY * 0.16 );
		incentive.setY( title.getBottom() + backgroundY * 0.035 );
		incentive.show();
		incentive.setAlignmentMode(Alignment.ALIGN_CENTER_HORIZONTAL);

		//
		// TWISTS ROW
		//
		final AnchoredWidget twistsContOuter = addTwistsRow( backgroundBase, backgroundX* 0.37, backgroundY * 0.405,
				backgroundX * 0.01, backgroundY * 0.065, StateOutOfCredits.LABEL_TWISTS_BASE, IMAGE_TWISTS_BASE, FontSize.XLARGE, TextColor.HIGHLIGHT	);

		//
		// Promo and vip button
		//
		final AnchoredWidget containerPromoButtons = view.createAnchored(Orientation.HORIZONTAL);
		backgroundBase.addChild(containerPromoButtons);
		containerPromoButtons.setId(CONTAINER_PROMO_BUTTONS);
		containerPromoButtons.setSpacing( backgroundX * 0.01 );
		containerPromoButtons.setAlignment( AnchoredWidget.AnchorPoint.LEFT );
		containerPromoButtons.setHeight( paddingY );
		// The promo row takes the twists row's x but 1.3 times its y, a scaled rather than fixed
		// offset. For example, a twists row at y 218.7 puts the promo row at y ≈ 284.3.
		containerPromoButtons.setPosition( twistsContOuter.getX() , twistsContOuter.getY() * 1.3);
		
		// Each badge container is 17.5% of the width, slightly wider than the 17% image and text
		// placed inside it.
		final double buttonSize = backgroundX * 0.175;
		final ContainerWidget containerPromo = view.createContainer(buttonSize, paddingY);
		containerPromo.setId(PROMO_PERCANTAGE);
		containerPromoButtons.addChild(containerPromo);
		
		final ContainerWidget containerVipPromo = view.createContainer(buttonSize, paddingY);
		containerVipPromo.setId(PROMO_VIP_PERCANTAGE);
		containerPromoButtons.addChild(containerVipPromo);
		
		
		// The badge image and its percentage text are given identical sizes and no position of
		// their own inside the same container.
		final IImageViewWidget promoBonusBg = view.createImage( "shop_bonus_bg" );
		containerPromo.addChild( promoBonusBg );
		promoBonusBg.setSize( backgroundX * 0.17, backgroundY * 0.07 );
		promoBonusBg.setId( IMAGE_PROMO_BONUS_BG );
		promoBonusBg.setContentMode( 2 );

		final TextWidget promoText = view.createText();
		containerPromo.addChild( promoText );
		promoText.setTextStyle(CellStyles.weightStyle(FontWeight.BOLD), CellStyles.sizeStyle(FontSize.LARGE));
	

		promoText.setSize(backgroundX * 0.17, backgroundY * 0.07);
		promoText.setId( StateOutOfCredits.LABEL_PROMO_PERCENTAGE );
		promoText.setAlignmentMode( 3 );
		promoText.setMaxLines(32);

		final IImageViewWidget promoVIPBonusBg = view.createImage( "shop_vip_bonus_bg" );
		containerVipPromo.addChild( promoVIPBonusBg );
		promoVIPBonusBg.setSize( backgroundX * 0.17, backgroundY * 0.07 );
		promoVIPBonusBg.setId( IMAGE_VIP_BONUS_BG );
		promoVIPBonusBg.setContentMode( 2 );

		
		final TextWidget vipPromoText = view.createText();
		containerVipPromo.addChild( vipPromoText );
		vipPromoText.setTextStyle(CellStyles.weightStyle(FontWeight.BOLD),CellStyles.sizeStyle(FontSize.LARGE));
		vipPromoText.setSize(backgroundX * 0.17, backgroundY * 0.07);
		vipPromoText.setId( StateOutOfCredits.LABEL_VIP_PERCENTAGE );
		vipPromoText.setAlignmentMode( 3 );
		vipPromoText.setMaxLines(32);

		// Runs after both containers are filled, so the LEFT-anchored row arranges them with 1% of
		// the width between them.
		containerPromoButtons.updateLayout( true );
		//
		// COINPACK PRICE
		//
		final TextWidget price = view.createText();
		backgroundBase.addChild( price );
		
		CellStyles.applyTextStyle(price, FontSize.XLARGE,FontWeight.BOLD );

		
		price.setId( StateOutOfCredits.LABEL_PRICE );
		// The price uses fixed fractional bounds: x 11.3%, y 57.5%, width 21% and height 15% of
		// the background.
		price.setBounds( new WidgetRect( backgroundX * 0.113, backgroundY * 0.575, backgroundX * 0.21, backgroundY * 0.15 ) );
		price.setAlignmentMode( 3 );
		price.setMaxLines(32);
		//		
		// VIP / STAMP STATUS
		//
		addVipBadge(backgroundBase, view, backgroundX * 0.37, backgroundY * 0.67, backgroundX, backgroundY);

		//
		// AFTER TWISTS ROW
		//
		addTwistsRow( backgroundBase, backgroundX * 0.37, backgroundY * 0.73,
				backgroundX * 0.01, backgroundY * 0.12, StateOutOfCredits.LABEL_TWISTS_FINAL, IMAGE_TWISTS_FINAL, FontSize.HUGE, TextColor.MESSAGEBOX_YELLOW );

		//
		// BUY BUTTON
		//
		final ButtonApi buyButton = view.createButton();
		backgroundBase.addChild( buyButton );
		CellStyles.applyStyle(buyButton,11);

		buyButton.setId( StateOutOfCredits.BUTTON_BUY );
		buyButton.setWidth( backgroundX * 0.27 );
		// The width is set before the position so getWidth returns 27% of the background. The
		// height is whatever the button has after applyStyle. Together these put the button's
		// center at the horizontal middle and 92% down.
		buyButton.setPosition( backgroundX * 0.5 - buyButton.getWidth() / 2d, backgroundY * 0.92 - buyButton.getHeight() / 2d );

		// Reset the state's layout after a short delay
		ExecutorHelper.scheduleDelayed(this,200l, new Runnable() {
			@Override
			public void run() {
				final StateView layout = state != null ? state.getLayout() : null;
				if (layout != null) {
					layout.reset();
				}
			}
		});

		return root;
	}

	/**
	 * Builds a horizontal, CENTER-anchored row at (x, y) holding a bold label tagged labelId
	 * followed by a square twist icon tagged twistId. It returns the row so a caller can position
	 * other widgets from it.
	 */
	private AnchoredWidget addTwistsRow( final BaseWidget backgroundBase, final double x, final double y, final double centerSpacing, final double rowHeight,
			final int labelId, final int twistId, final FontSize	 fontStyle, final TextColor color) {
		final WidgetFactory view = getRenderer();

		final AnchoredWidget twistsContOuter = view.createAnchored(Orientation.HORIZONTAL);
		backgroundBase.addChild( twistsContOuter );
		twistsContOuter.setSpacing( centerSpacing );
		twistsContOuter.setAlignment( AnchoredWidget.AnchorPoint.CENTER );
		twistsContOuter.setHeight( rowHeight );
		twistsContOuter.setPosition( x, y );

		final TextTags labelBase = view.createLabel();
		twistsContOuter.addChild( labelBase);
		
		labelBase.setText(" ");
		CellStyles.applyTextStyle(labelBase, fontStyle, FontWeight.BOLD, color);
			
		// The label height and the icon's side are both read from the row after setHeight, so all
		// three equal rowHeight.
		labelBase.setHeight( twistsContOuter.getHeight() );
		labelBase.setId( labelId );

		labelBase.setAlignmentMode( 1 );
		labelBase.setMaxLines(32);

		final IImageViewWidget twistsBase = view.createImage( "lobby_icon_balance_twist" );
		twistsContOuter.addChild( twistsBase );
		twistsBase.setSize( twistsContOuter.getHeight(), twistsContOuter.getHeight() );
		twistsBase.setId( twistId );
		// Runs after both children are added, so the row arranges the label and the icon with
		// centerSpacing between them.
		twistsContOuter.updateLayout( true );

		return twistsContOuter;
	}

	/**
	 * Adds a LEFT-anchored row to the given parent, 6% of the background high, holding in order
	 * the VIP icon, the points label, the stamp icon and the stamp label. Each child is 90% of the
	 * row height, and the labels allow at most 3 lines.
	 */
	private void addVipBadge( final BaseWidget vipStatusContOuter, final WidgetFactory view, final double x,
			final double y, final double backgroundX, final double backgroundY ) {
		final AnchoredWidget vipStatusContInnerHor = view.createAnchored(Orientation.HORIZONTAL);
		vipStatusContOuter.addChild( vipStatusContInnerHor );
			
		vipStatusContInnerHor.setSpacing( backgroundX * 0.01 );
		vipStatusContInnerHor.setAlignment( AnchoredWidget.AnchorPoint.LEFT );
		vipStatusContInnerHor.setHeight( backgroundY * 0.06 );

		vipStatusContInnerHor.setPosition( x, y );

		final IImageViewWidget vipIconBase = view.createImage( "vip" );
		vipStatusContInnerHor.addChild( vipIconBase );
		vipIconBase.setSize( vipStatusContInnerHor.getHeight() * 0.9d, vipStatusContInnerHor.getHeight() * 0.9);
		vipIconBase.setId( IMAGE_VIP_BADGE );

		final TextWidget vipIconLabel = view.createText();
		vipStatusContInnerHor.addChild( vipIconLabel );

		vipIconLabel.setTextStyle(CellStyles.weightStyle(FontWeight.BOLD), CellStyles.sizeStyle(FontSize.LARGE));
		vipIconLabel.setHeight( vipStatusContInnerHor.getHeight() * 0.9);
		vipIconLabel.setId( StateOutOfCredits.LABEL_VIP_POINTS );
		vipIconLabel.setAlignmentMode( 1 );
		vipIconLabel.setMaxLines(3);

		final IImageViewWidget vipIconStamp = view.createImage( "stamp_icon" );
		vipStatusContInnerHor.addChild( vipIconStamp );
		// Places the stamp icon 15 units to the right of the points label before it is sized. The
		// row's updateLayout still runs after all four children are added.
		vipIconStamp.alignRightOf( vipIconLabel, 15.0, true );
		vipIconStamp.setSize( vipStatusContInnerHor.getHeight() * 0.9, vipStatusContInnerHor.getHeight() * 0.9);
		vipIconStamp.setId( IMAGE_STAMP_BADGE );

		final TextWidget stampLabel = view.createText();
		vipStatusContInnerHor.addChild( stampLabel );
		
		stampLabel.setTextStyle(CellStyles.weightStyle(FontWeight.BOLD), CellStyles.sizeStyle(FontSize.LARGE));
		stampLabel.setHeight( vipStatusContInnerHor.getHeight() * 0.9 );
		stampLabel.setId( StateOutOfCredits.LABEL_STAMP );
		stampLabel.setAlignmentMode( 1 );
		stampLabel.setMaxLines(3);

		vipStatusContInnerHor.updateLayout( true );
	}
	
	/**
	 * Only the four ids whose labels sit inside anchored rows are handled here; every other id
	 * goes to the parent class alone. If the label is not found, nothing changes.
	 */
	@Override
	public void onStringProperty( final ControllerFacade controller, final int id, final String newValue ) {
		super.onStringProperty( controller, id, newValue );
		
		if( StateOutOfCredits.LABEL_TWISTS_BASE == id || StateOutOfCredits.LABEL_TWISTS_FINAL == id
				|| StateOutOfCredits.LABEL_VIP_POINTS == id || StateOutOfCredits.LABEL_STAMP == id ) {
			final Widget background = getWidget();
			final TextWidget child = (TextWidget) WidgetUtils.getChild( background, id );
			if( child != null ) {
				child.setText( newValue );
				// The label's width is set to the measured width of its new text before the parent
				// row is laid out again, so the following icon is arranged against the new width.
				child.setWidth( child.measure( getRenderer() ).width );
				final Widget parent = child.getParent();
				if( parent instanceof AnchoredWidget ) {
				   ((AnchoredWidget)parent).updateLayout(true);
				}
			}
		}
	}
	
	/**
	 * Maps each state id to the widget whose flag it toggles: promo percentage to its badge
	 * container, VIP percentage to its container, VIP points to the VIP badge image and stamp to
	 * the stamp image. Only the two badge cases lay the promo row out again, and only if it is
	 * found.
	 */
	@Override
	public void onBooleanProperty( final ControllerFacade controller, final int id, final boolean newValue ) {
		super.onBooleanProperty( controller, id, newValue );
		
		final Widget background = getWidget();
		if( StateOutOfCredits.LABEL_PROMO_PERCENTAGE == id ) {
			WidgetUtils.setChildFlag( background, PROMO_PERCANTAGE,  newValue);
			BaseWidget buttonsParent =  (BaseWidget)WidgetUtils.getChild(background,CONTAINER_PROMO_BUTTONS );
			if(buttonsParent!=null) {
				buttonsParent.updateLayout(true);	
			}
		} else if( StateOutOfCredits.LABEL_VIP_PERCENTAGE == id ) {
			WidgetUtils.setChildFlag( background, PROMO_VIP_PERCANTAGE,  newValue);
			BaseWidget buttonsParent =  (BaseWidget)WidgetUtils.getChild(background, CONTAINER_PROMO_BUTTONS );
			 if(buttonsParent!=null) {
				 buttonsParent.updateLayout(true);			 
			 }
		} else if( StateOutOfCredits.LABEL_VIP_POINTS == id ) {
			WidgetUtils.setChildFlag( background, IMAGE_VIP_BADGE,  newValue);
		} else if( StateOutOfCredits.LABEL_STAMP == id ) {
			WidgetUtils.setChildFlag( background, IMAGE_STAMP_BADGE,  newValue);
		}
	}


	/**
	 * Reacts only to the "propertyCoinpackInfoVisible" key with a Boolean value. The Boolean is
	 * captured for a task run through ExecutorHelper.executeOnPrimary.
	 */
	@Override
	public void onPropertyUpdated(final String key, final Object newValue) {
		super.onPropertyUpdated(key, newValue);

		if ("propertyCoinpackInfoVisible".equals(key) && newValue instanceof Boolean) {
			final Boolean coinpackInfoVisible = (Boolean) newValue;

			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					// getWidget() is read again when the task runs and may be null, in which case
					// nothing changes.
					Widget background = getWidget();
					if (background != null) {
						// The twists, VIP and stamp widgets switch between alpha 1 and 0, while
						// the price is switched through its flag instead.
						WidgetUtils.setChildAlpha(background, StateOutOfCredits.LABEL_TWISTS_BASE, coinpackInfoVisible ? 1 : 0);
						WidgetUtils.setChildAlpha(background, IMAGE_TWISTS_BASE, coinpackInfoVisible ? 1 : 0);

						WidgetUtils.setChildFlag(background, StateOutOfCredits.LABEL_PRICE, coinpackInfoVisible.booleanValue());

						WidgetUtils.setChildAlpha(background, StateOutOfCredits.LABEL_VIP_POINTS, coinpackInfoVisible ? 1 : 0);
						WidgetUtils.setChildAlpha(background, IMAGE_VIP_BADGE, coinpackInfoVisible ? 1 : 0);
						WidgetUtils.setChildAlpha(background, IMAGE_STAMP_BADGE, coinpackInfoVisible ? 1 : 0);

						WidgetUtils.setChildAlpha(background, StateOutOfCredits.LABEL_TWISTS_FINAL, coinpackInfoVisible ? 1 : 0);
						WidgetUtils.setChildAlpha(background, IMAGE_TWISTS_FINAL, coinpackInfoVisible ? 1 : 0);
					}
				}
			});
		}
	}

}
