/*
 * Builds an overlay for the action bar that holds the races, seasonal event, challenges and
 * watch-video buttons, then keeps their icons, animations and status labels in step with
 * controller properties. createView lays out a background image, derives leftOffset from it, and
 * hands the ActionBarItem values to layoutButtons. layoutButtons splits the items into a left and
 * a right group, numbers the visible ones with buildIndexMap, and places each one through
 * layoutGroup and dispatchButton into a per-item builder. The builders tag their widgets with
 * fixed ids and register one LoopingAnimation per animation widget in animationsById. Later
 * property callbacks find those widgets by id under the root widget, toggle visibility and alpha,
 * and start periodic replays through startAnimation. onDetach cancels the replay tasks kept in
 * scheduledTasks and stops every registered animation.
 */
package unnamed;

import static unnamed.ActionBarController.LABEL_CAMPAIGN_TIME_LEFT;
import static unnamed.ActionBarController.LABEL_CHALLENGES_PROGRESS;
import static unnamed.ActionBarController.LABEL_CHALLENGES_TIME_LEFT;
import static unnamed.ActionBarController.LABEL_MILESTONES;
import static unnamed.ActionBarController.LABEL_RACES_ACTIVE;
import static unnamed.ActionBarController.LABEL_UNITY_ADS_BONUS;
import static unnamed.ActionBarController.LABEL_UNITY_ADS_COUNTER;
import static unnamed.ActionBarController.LABEL_UNITY_ADS_TIME_LEFT;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.ActionBarController.ActionBarItem;
import unnamed.ActionBarController.VisibilityState;
import unnamed.LobbyNavigator.ComponentKeys;
import unnamed.CellStyles.FontSize;
import unnamed.CellStyles.FontWeight;
import unnamed.CellStyles.TextColor;
import unnamed.CellStyles.TextRole;
import unnamed.DeviceInfo.ScreenAspect;
import unnamed.LayoutHelper.LayoutResult;

public class LeaderboardButtonsPanel extends ViewBuilderHelper {

	private static final boolean SHOW_BOUNDS = false;
	/**
	 * Each id is drawn once from IdGenerator when the class loads, so every instance of the panel
	 * tags its children with the same values. The builders assign these ids, and the property
	 * handlers use them to find the widgets again.
	 */
	private static final int BG_RACES_ACTIVE = IdGenerator.nextId();
	private static final int BUTTON_RACES_STATIC = IdGenerator.nextId();
	private final static int ANIM_RACES = IdGenerator.nextId();
	private static final int BG_CHALLENGES_TIME_LEFT = IdGenerator.nextId();
	private static final int BUTTON_CHALLENGES_STATIC = IdGenerator.nextId();
	private final static int ANIM_CHALLENGES = IdGenerator.nextId();
	private final static int BG_CHALLENGES_MILESTONE = IdGenerator.nextId();
	private static final int BG_UNITY_ADS_BONUS = IdGenerator.nextId();
	private static final int BG_UNITY_ADS_COUNTER = IdGenerator.nextId();
	private static final int BUTTON_UNITY_ADS_STATIC = IdGenerator.nextId();
	private final static int ANIM_UNITY_ADS = IdGenerator.nextId();
	private final static int ANIM_CAMPAIGN_EVENT = IdGenerator.nextId();
	private final static int LOCK_IMAGE = IdGenerator.nextId();

	/**
	 * Filled in createView with every ActionBarItem value in declaration order. layoutButtons
	 * walks this list to split the items into the two groups.
	 */
	private List<ActionBarItem> buttonTypes;
	/**
	 * Holds the Cancelables returned by startAnimation. onDetach cancels and clears them so no
	 * periodic replay outlives the view.
	 */
	private List<Cancelable> scheduledTasks = new ArrayList<Cancelable>();
	/**
	 * Set in createView before any button is built. Each builder derives the outer end of its
	 * horizontal range from it, so changing its formula moves every button.
	 */
	private double leftOffset = 0;
    /**
     * Keyed by animation widget id. Each builder registers one entry, the property handlers look
     * the entry up on first activation, and onDetach stops and clears all entries.
     */
    private Map<Integer,LoopingAnimation> animationsById = new HashMap<Integer, LoopingAnimation>();

    /**
     * Lays out the panel image twice, once with the scale flag and once without. The scaled bounds
     * place the image and the button row; the unscaled bounds' height feeds leftOffset. Example: a
     * rect2 width of 1000, a service offset of 20 and an unscaled height of 80 give leftOffset =
     * 500 - 20 - 80 = 400.
     */
    @Override
	public Widget createView(Object data, ControllerFacade controller, StateBase state, AnimationSink animationSink, WidgetRect bounds) {
		WidgetFactory factory = getWidgetFactory();
		ContainerWidget cont = factory.createContainer(data);

		// Only the sign of this value is used below: a positive scale switches on the scaled
		// layout.
		double scaleId = getContext().createAadService().getScale();

		LayoutResult result = LayoutHelper.layoutContainer(factory, getContext(), cont);
		
		//get horizontal size and lay out for the current scale
		double width = LayoutHelper.measureWidth(result.getImage().getPlaceholderImage(), cont);
		// The last argument is true only when the service reports a positive scale.
		LayoutResult result2 = LayoutHelper.layoutInRect(factory, getContext(), result.getBounds(), cont, width, scaleId>0);
		WidgetRect rect2 = LayoutHelper.toRect(result2.getBounds());
		
		//display image view with the computed bounds
		IImageViewWidget imageView2 = result2.getImage();
		cont.addChild(imageView2);
		imageView2.setBounds(rect2);
		imageView2.setContentMode( 3 );

		// panel size without the scale adjustment
		double sbWidth = LayoutHelper.layoutInRect(factory, getContext(), result.getBounds(), cont, width).getBounds().height;

		double aadOffset = getContext().createAadService().getOffset();
		// Must be computed before layoutButtons runs, because every builder reads leftOffset when
		// positioning its widgets.
		leftOffset = rect2.width/2 - aadOffset - sbWidth;
		// A fresh list is made on each createView call, so repeated calls don't accumulate items.
		buttonTypes = new Vector<ActionBarItem>(Arrays.asList(ActionBarItem.values()));
		layoutButtons(factory, cont, rect2, result2.getBounds().height);
		// Added after the buttons, so the effects container is the last child of cont.
		addTimeBonusEffect(factory, cont);
		
		return cont;
	}


	/**
	 * Adds an empty container the size of the panel and tags it with the TIME_BONUS key. Nothing
	 * is drawn into it here; it only provides a full-size layer that can be found by that id.
	 */
	private void addTimeBonusEffect( WidgetFactory factory, ContainerWidget cont ){
		ContainerWidget effectsContainer = factory.createContainer(cont.getWidth(), cont.getHeight());
		cont.addChild(effectsContainer);
		effectsContainer.setId(ComponentKeys.TIME_BONUS);
	}

	/**
	 * Splits the items by the sign of their slot: negative slots go to the left group, zero and
	 * positive slots to the right. Hidden items stay in the lists with a false flag, so
	 * buildIndexMap can give them -1. Both groups are then laid out with the larger visible count,
	 * so the two sides share the same offsets. For example, one visible item on the left and two
	 * on the right give both sides the two-position offsets, with the lone left button at 0.0.
	 */
	private void layoutButtons( WidgetFactory factory, ContainerWidget cont, WidgetRect rect, double actionBarHeight){
		List<ActionBarItem> leftButtons = new ArrayList<ActionBarController.ActionBarItem>();
		List<Boolean> leftVisibility = new ArrayList<Boolean>();
		List<ActionBarItem> rightButtons = new ArrayList<ActionBarController.ActionBarItem>();
		List<Boolean> rightVisibility = new ArrayList<Boolean>();
		
		int leftSize = 0;
		int rightSize = 0;
		
		// Visibility is read from isEnabled once here; layoutGroup checks isEnabled again on the
		// live item.
		for (ActionBarItem buttonType : buttonTypes) {
			boolean visible = buttonType.isEnabled();
			if( buttonType.getSlot() < 0 ){
				leftButtons.add(buttonType);
				leftVisibility.add(visible);
				if( visible ){
					leftSize++;
				}
			}else{
				rightButtons.add(buttonType);			
				rightVisibility.add(visible);
				if( visible ){
					rightSize++;
				}
			}
		}
		
		Map<ActionBarItem,Integer> leftButtonsSlots = buildIndexMap(leftButtons, leftVisibility);
		Map<ActionBarItem,Integer> rightButtonsSlots = buildIndexMap(rightButtons, rightVisibility);
		int displayedButtons = Math.max(leftSize, rightSize);
		
		// The left flag becomes the sign switch in the builders: true mirrors the offset to the
		// left of the centre.
		layoutGroup(true, displayedButtons, leftButtonsSlots, factory, cont, rect, actionBarHeight);
		layoutGroup(false, displayedButtons, rightButtonsSlots, factory, cont, rect, actionBarHeight);
	}


	/**
	 * Turns each visible item's index into a fractional position dx along the group's range. Three
	 * buttons use 0, 0.5 and 1, two use 0 and 1, and a single button sits at 0.3. buildIndexMap
	 * numbers the visible items from 0, and each group has no more of them than buttonsCount, so
	 * the index fits the offsets list. Every button gets a content height of 0.8 of the bar
	 * height.
	 */
	private void layoutGroup( boolean left, int buttonsCount, Map<ActionBarItem,Integer> buttons, WidgetFactory factory, ContainerWidget cont, WidgetRect rect, double actionBarHeight){
		
		// Nothing is drawn for an empty bar or for more than three buttons per side.
		if( buttonsCount > 3 || buttonsCount <= 0 ){
			return;
		}
		
		// Only the two-button layout on a non-standard screen aspect gets the wide-screen
		// adjustment.
		boolean adjustForWideScreen = buttonsCount == 2 && getContext().getDeviceInfo().getScreenAspect() != ScreenAspect.STANDARD;		
		
		List<Double> offsets;

		if( buttonsCount == 3 ){
			offsets = Arrays.asList( 0.0d, 0.5d, 1.0d );
		}else if( buttonsCount == 2 ){
			offsets = Arrays.asList( 0.0d, 1.0d );
		}else{
			offsets = Arrays.asList( 0.3d );
		}

		for( Map.Entry<ActionBarItem, Integer> entry : buttons.entrySet() ){
			
			// Hidden items carry -1 from buildIndexMap and are skipped.
			if( !entry.getKey().isEnabled() ||  entry.getValue() < 0 ){
				continue;
			}

			dispatchButton( entry.getKey(), factory, cont, rect, actionBarHeight, 0.8, offsets.get(entry.getValue()).doubleValue(), left, adjustForWideScreen);
		}
	}

	/**
	 * Sends an item to its builder. Any other ActionBarItem value falls through the switch and
	 * gets no widgets.
	 */
	private void dispatchButton( ActionBarItem item, WidgetFactory factory, ContainerWidget cont, WidgetRect rect, double actionBarHeight, double contentHeightRatio, double dx, boolean leftSide, boolean adjustForWideScreen ){
		switch( item ){
		case Races:
			buildRacesButton(factory, cont, item, rect, actionBarHeight, contentHeightRatio, dx, leftSide,adjustForWideScreen);
			break;
		case SeasonalEvent:
			buildSeasonalButton(factory, cont, item, rect, actionBarHeight, contentHeightRatio, dx, leftSide,adjustForWideScreen);
			break;
		case Challenges:
			buildChallengesButton(factory, cont, item, rect, actionBarHeight, contentHeightRatio, dx, leftSide,adjustForWideScreen);
			break;
		case WatchVideo:
			buildUnityAdsButton(factory, cont, item, rect, actionBarHeight, contentHeightRatio, dx, leftSide,adjustForWideScreen);
			break;
		}
	}

	/**
	 * Builds the races button as a stack of widgets that share one horizontal centre. From the
	 * bottom up: a grey item label near the bar bottom, a half-transparent static icon above it, a
	 * hidden animation widget with the icon's bounds, an indicator strip with a hidden status
	 * label, and a button covering the icon and the label. The icon is 0.8 of the bar height with
	 * a 400:250 aspect, so a bar of 100 gives an 80 by 128 icon and a label 134.4 wide and 24
	 * high. rightSide receives the group's left flag; when true, the offset is negated and the
	 * button sits left of the centre.
	 */
	private void buildRacesButton(WidgetFactory factory, ContainerWidget cont, ActionBarItem item, WidgetRect rect, double actionBarHeight, double imageHeight, double dx, boolean rightSide, boolean adjustForWideScreen ) {
		IImageViewWidget staticImage1 =factory.createImage("leaderboard_static_button_icon");
		cont.addChild(staticImage1);
		double imageWidth=400d;
		double imageInitialHeight = 250d;
	
		double finalHeight = imageHeight*actionBarHeight;
				
		//proportional final image width based on final image height
		double finalWidth = finalHeight * (imageWidth/(imageInitialHeight*1d));
		
		// vertical position of the item label
		double bottomMargin = rect.getBottom() - actionBarHeight*0.3;
		
		TextTags staticImage2 = factory.createLabel();
		cont.addChild(staticImage2);
		double labelHeight = 0.3 * finalHeight;
		// The item label is 5% wider than the icon.
		staticImage2.setSize(finalWidth*1.05,labelHeight);
		
		// to align correctly the static button later
		double labelWidth = finalWidth;
		
		double adjustementForButtonRental = 0;
		if( adjustForWideScreen ) {
			// This amount is subtracted from xStart and added to xEnd below.
			adjustementForButtonRental = leftOffset*0.1 ;
		}
		
		// The horizontal range runs from xEnd at dx 0 to xStart at dx 1. Example: leftOffset 400
		// and labelWidth 128 give xStart 355.2 and xEnd 160, so dx 0.5 puts the centre 257.6 from
		// the middle. A wide-screen adjustment of 40 would move the ends to 315.2 and 200.
		double xStart = leftOffset - labelWidth*0.35 - adjustementForButtonRental;
		double xEnd = labelWidth*1.25 + adjustementForButtonRental;
		double controlPointOffsetXpx = xEnd + (xStart-xEnd)*dx;			
		double controlPointOffsetXprc = controlPointOffsetXpx*(rightSide?(-1):(1));
		
		// The label is placed first because the icon and the strip are positioned from this
		// label's y and height.
		staticImage2.setPosition(rect.width/2 + controlPointOffsetXprc, bottomMargin, 51);
		
		
		staticImage2.setFont(CellStyles.style(FontWeight.BOLD),CellStyles.style(FontSize.SMALL));
		staticImage2.setStyle(CellStyles.style(TextRole.TEXT));
		CellStyles.apply(staticImage2,TextColor.GREY);
		staticImage2.setId(item.getLabelId());
		staticImage2.setHorizontalAlignment( 3 );
		staticImage2.setVerticalAlignment( 32 );
		staticImage2.setLines( 1 );
		
		// show empty icon 
		staticImage1.setBounds(new WidgetRect(0,0,finalWidth,finalHeight));
		
		// The icon's left edge is the centre minus half its width, and its vertical anchor is the
		// label's y minus a tenth of the label's height.
		staticImage1.setPosition(rect.width/2+controlPointOffsetXprc-finalWidth/2, staticImage2.getY()-staticImage2.getHeight()*0.1, 49);

		staticImage1.setId(BUTTON_RACES_STATIC);
		// Half alpha, and visible at build time for races. The property handler later shows it
		// only while the races state is inactive.
		staticImage1.setAlpha(0.5f);
		staticImage1.setVisible(true);

		LabelWidget animation = factory.createAnimation();
		cont.addChild(animation);
		animation.setId( ANIM_RACES );
		animation.setVisible(false);
		// The animation widget reuses the icon's bounds until its first activation, when the
		// handler resizes it to the player's aspect.
		animation.setBounds(staticImage1.getBounds());

		// maxLoops 0 means each trigger plays the animation once.
		animationsById.put(animation.getId(), new LoopingAnimation( getCanvas(), "leaderboards_button.json" ,0));

		//Create active indicator
		IImageViewWidget label1 = factory.createImage("action_bar_label_bg");
		label1.setSize(finalWidth*0.7, 0.22*finalHeight);
		label1.setContentMode(2);
		cont.addChild(label1);
		label1.setPosition(rect.width/2+controlPointOffsetXprc, staticImage2.getY()-staticImage2.getHeight()*0.1, 51);
		label1.setId(BG_RACES_ACTIVE);
		
		TextTags label2 = factory.createLabel();
		cont.addChild(label2);
		label2.setSize( labelWidth, labelHeight );
		// Anchored at the strip's bottom so the status text sits on the strip.
		label2.setPosition( rect.width / 2 + controlPointOffsetXprc, label1.getBottom(), 35 );
		label2.setFont(CellStyles.style(FontWeight.BOLD),CellStyles.style(FontSize.XSMALL));
		label2.setStyle(CellStyles.style(TextRole.TEXT));
		CellStyles.apply(label2,TextColor.DEFAULT);
		label2.setId(LABEL_RACES_ACTIVE);
		label2.setHorizontalAlignment( 3 );
		label2.setVerticalAlignment( 32 );
		label2.setLines( 1 );
		label2.setVisible(false);

		ButtonApi button = factory.createButton();
		cont.addChild(button);
		button.setBounds( staticImage1.getBounds() );
		// Stretches the button from the icon's top to the label's bottom, so taps on the label
		// also hit it.
		button.setHeight( staticImage2.getBottom() - staticImage1.getY() );
		button.setId ( item.getButtonId() );
	}

	/**
	 * Uses the same layout as the races button, but with the challenges icon, which starts hidden
	 * along with the item label. It adds a blue strip, a time-left label and a progress label at
	 * the same spot, plus a milestone badge with its own label at the strip's left edge. The two
	 * stacked labels are later passed together to setPairOpacity by the progress/time-left switch
	 * property.
	 */
	private void buildChallengesButton(WidgetFactory factory, ContainerWidget cont, ActionBarItem item, WidgetRect rect, double actionBarHeight, double imageHeight, double dx, boolean rightSide, boolean adjustForWideScreen) {
		IImageViewWidget staticImage1 =factory.createImage("challenges_game_icon");
		cont.addChild(staticImage1);
		double imageWidth= 400d;
		double imageInitialHeight = 250d;
	
		double finalHeight = imageHeight*actionBarHeight;
		
		//proportional final image width based on final image height
		double finalWidth = finalHeight * (imageWidth/(imageInitialHeight*1d));
				
		// vertical position of the item label
		double bottomMargin = rect.getBottom() - actionBarHeight*0.3;
		
		TextTags staticImage2 = factory.createLabel();
		cont.addChild(staticImage2);
		double labelHeight = 0.3 * finalHeight;
		staticImage2.setSize(finalWidth*1.05,labelHeight);
		
		double labelWidth = finalWidth;
		
		double adjustementForButtonRental = 0;
		if( adjustForWideScreen ) {
			adjustementForButtonRental = leftOffset*0.1 ;
		}
		
		double xStart = leftOffset - labelWidth*0.35 - adjustementForButtonRental;
		double xEnd = labelWidth*1.25 + adjustementForButtonRental;
		double controlPointOffsetXpx = xEnd + (xStart-xEnd)*dx;			
		double controlPointOffsetXprc = controlPointOffsetXpx*(rightSide?(-1):(1));
			
		staticImage2.setPosition(rect.width/2 + controlPointOffsetXprc, bottomMargin, 51);

	
		staticImage2.setFont(CellStyles.style(FontWeight.BOLD),CellStyles.style(FontSize.SMALL));
		staticImage2.setStyle(CellStyles.style(TextRole.TEXT));
		CellStyles.apply(staticImage2,TextColor.GREY);
		staticImage2.setId(item.getLabelId());
		staticImage2.setHorizontalAlignment( 3 );
		staticImage2.setVerticalAlignment( 32 );
		staticImage2.setLines( 1 );
		staticImage2.setVisible(false);

		staticImage1.setBounds(new WidgetRect(0,0,finalWidth,finalHeight));

		staticImage1.setPosition(rect.width/2+controlPointOffsetXprc-finalWidth/2, staticImage2.getY()-staticImage2.getHeight()*0.1, 49);
		staticImage1.setId(BUTTON_CHALLENGES_STATIC);
		staticImage1.setAlpha(0.5f);
		staticImage1.setVisible(false);

		LabelWidget animation = factory.createAnimation();
		cont.addChild(animation);
		animation.setId( ANIM_CHALLENGES );
		animation.setVisible(false);
		animation.setBounds(staticImage1.getBounds());
		// maxLoops 1: the finish listener replays once, so each trigger plays the animation twice.
		animationsById.put(animation.getId(), new LoopingAnimation( getCanvas(), "icon_challenges_anim.json",1));
		
		
		// create and hide all bottom labels so it easy to set them later
		IImageViewWidget label1 = factory.createImage("action_bar_label_bg_blue");

		label1.setSize(finalWidth*0.7, 0.22*finalHeight);
		label1.setContentMode(2);
		cont.addChild(label1);
		label1.setPosition(rect.width/2+controlPointOffsetXprc, staticImage2.getY()-staticImage2.getHeight()*0.1, 51);
		label1.setId(BG_CHALLENGES_TIME_LEFT);
		label1.setVisible(false);
		
		TextTags label2 = factory.createLabel();
		cont.addChild(label2);
		label2.setSize( labelWidth, labelHeight );
		label2.setPosition( rect.width / 2 + controlPointOffsetXprc, label1.getBottom(), 35 );
		label2.setFont(CellStyles.style(FontWeight.BOLD),CellStyles.style(FontSize.XSMALL));
		label2.setStyle(CellStyles.style(TextRole.TEXT));
		CellStyles.apply(label2,TextColor.DEFAULT);
		label2.setId(LABEL_CHALLENGES_TIME_LEFT);
		label2.setHorizontalAlignment( 3 );
		label2.setVerticalAlignment( 32 );
		label2.setLines( 1 );		
		
		TextTags label3 = factory.createLabel();
		cont.addChild(label3);
		label3.setSize( labelWidth, labelHeight );
		label3.setPosition( rect.width / 2 + controlPointOffsetXprc, label1.getBottom(), 35 );
		label3.setFont(CellStyles.style(FontWeight.BOLD),CellStyles.style(FontSize.XSMALL));
		label3.setStyle(CellStyles.style(TextRole.TEXT));
		CellStyles.apply(label3,TextColor.DEFAULT);
		label3.setId(LABEL_CHALLENGES_PROGRESS);
		label3.setHorizontalAlignment( 3 );
		label3.setVerticalAlignment( 32 );
		label3.setLines( 1 );			

		IImageViewWidget backgroundImage = factory.createImage("challenge_milestone_game_bg");
		double multiplier=1.5;
		// The milestone badge is a square 1.5 times the strip height; a strip 17.6 high gives a
		// badge 26.4 on each side.
		backgroundImage.setSize(label1.getHeight()*multiplier,label1.getHeight()*multiplier);
		cont.addChild(backgroundImage);
		backgroundImage.setId(BG_CHALLENGES_MILESTONE);
		backgroundImage.setPosition(label1.getLeft(), label1.getBottom(), 35);
		backgroundImage.setVisible(false);

		TextTags label4 = factory.createLabel();
		cont.addChild(label4);		
		label4.setSize( backgroundImage.getWidth(), backgroundImage.getHeight() );
		label4.setPosition( label1.getLeft(), label1.getBottom(), 35 );
		label4.setFont(CellStyles.style(FontWeight.BOLD),CellStyles.style(FontSize.SMALL));
		label4.setStyle(CellStyles.style(TextRole.TEXT));
		CellStyles.apply(label4,TextColor.DEFAULT);
		label4.setId(LABEL_MILESTONES);
		label4.setHorizontalAlignment( 3 );
		label4.setVerticalAlignment( 32 );
		label4.setLines( 1 );			
		// The badge label starts empty and hidden.
		label4.setText( "" );
		label4.setVisible(false);
			

		ButtonApi button = factory.createButton();
		cont.addChild(button);
		button.setBounds( staticImage1.getBounds() );
		button.setHeight( staticImage2.getBottom() - staticImage1.getY() );
		button.setId ( item.getButtonId() );
	}


	/**
	 * Follows the same pattern with a 300:250 icon, so a bar of 100 gives an 80 by 96 icon. The
	 * item label is 1.3 times the icon width and the strip is 0.9 times. Bonus and time-left
	 * labels are stacked on the strip, and a red counter bubble with a label sits near the
	 * animation widget. Unlike the other builders, the animation widget here is sized and placed
	 * from the icon's centre and bottom instead of copying the icon's bounds.
	 */
	private void buildUnityAdsButton(WidgetFactory factory, ContainerWidget cont, ActionBarItem item, WidgetRect rect, double actionBarHeight, double imageHeight, double dx, boolean rightSide, boolean adjustForWideScreen) {
		IImageViewWidget staticImage1 =factory.createImage("video_icon_inactive");
		cont.addChild(staticImage1);

		double imageWidth=300d;
		double imageInitialHeight = 250d;

		double finalHeight = imageHeight*actionBarHeight;

		//proportional final image width based on final image height
		double finalWidth = finalHeight * (imageWidth/(imageInitialHeight*1d));

		// vertical position of the item label
		double bottomMargin = rect.getBottom() - actionBarHeight*0.3;

		TextTags staticImage2 = factory.createLabel();
		cont.addChild(staticImage2);

		double labelHeight = 0.3 * finalHeight;
		staticImage2.setSize(finalWidth*1.3,labelHeight);
		double labelWidth = finalWidth;

		double adjustementForButtonRental = 0;
		if( adjustForWideScreen ) {
			adjustementForButtonRental = leftOffset*0.1 ;
		}

		double xStart = leftOffset - labelWidth*0.35 - adjustementForButtonRental;
		double xEnd = labelWidth*1.25 + adjustementForButtonRental;
		double controlPointOffsetXpx = xEnd + (xStart-xEnd)*dx;
		double controlPointOffsetXprc = controlPointOffsetXpx*(rightSide?(-1):(1));

		staticImage2.setPosition(rect.width/2 + controlPointOffsetXprc, bottomMargin, 51);

		staticImage2.setFont(CellStyles.style(FontWeight.BOLD),CellStyles.style(FontSize.SMALL));
		staticImage2.setStyle(CellStyles.style(TextRole.TEXT));
		CellStyles.apply(staticImage2,TextColor.GREY);
		staticImage2.setId(item.getLabelId());
		staticImage2.setHorizontalAlignment( 3 );
		staticImage2.setVerticalAlignment( 32 );
		staticImage2.setLines( 1 );

		staticImage1.setBounds(new WidgetRect(0,0,finalWidth,finalHeight));

		staticImage1.setPosition(rect.width/2+controlPointOffsetXprc-finalWidth/2, staticImage2.getY()-staticImage2.getHeight()*0.1, 49);

		staticImage1.setId(BUTTON_UNITY_ADS_STATIC);
		staticImage1.setAlpha(0.5f);
		staticImage1.setVisible(true);

		LabelWidget animation = factory.createAnimation();
		cont.addChild(animation);
		animation.setId( ANIM_UNITY_ADS );
		animation.setVisible(false);
		animation.setSize(staticImage1.getWidth(), staticImage1.getHeight());
		// Anchored by the icon's centre x and by its bottom, raised a tenth of the icon's height.
		// The handler later re-anchors it at 7% once the player's size is known.
		animation.setPosition(staticImage1.getCenterX(),staticImage1.getBottom()-staticImage1.getHeight()*0.1, 35);
		animationsById.put(animation.getId(), new LoopingAnimation( getCanvas(), "video_anim.json", 0));

		// create all bottom labels so it easy to set them later
		IImageViewWidget label1 = factory.createImage("action_bar_label_bg");

		label1.setSize(finalWidth*0.9, 0.22*finalHeight);
		label1.setContentMode(2);
		cont.addChild(label1);
		label1.setPosition(rect.width/2+controlPointOffsetXprc, staticImage2.getY()-staticImage2.getHeight()*0.1, 51);
		label1.setId(BG_UNITY_ADS_BONUS);

		TextTags label2 = factory.createLabel();
		cont.addChild(label2);
		label2.setSize( labelWidth, labelHeight );
		label2.setPosition( rect.width / 2 + controlPointOffsetXprc, label1.getBottom(), 35 );
		label2.setFont(CellStyles.style(FontWeight.BOLD),CellStyles.style(FontSize.XSMALL));
		label2.setStyle(CellStyles.style(TextRole.TEXT));
		CellStyles.apply(label2,TextColor.DEFAULT);
		label2.setId(LABEL_UNITY_ADS_BONUS);
		label2.setHorizontalAlignment( 3 );
		label2.setVerticalAlignment( 32 );
		label2.setLines( 1 );
		label2.setVisible(false);

		TextTags label3 = factory.createLabel();
		cont.addChild(label3);
		label3.setSize( labelWidth, labelHeight );
		label3.setPosition( rect.width / 2 + controlPointOffsetXprc, label1.getBottom(), 35 );
		label3.setFont(CellStyles.style(FontWeight.BOLD),CellStyles.style(FontSize.XSMALL));
		label3.setStyle(CellStyles.style(TextRole.TEXT));
		CellStyles.apply(label3,TextColor.DEFAULT);
		label3.setId(LABEL_UNITY_ADS_TIME_LEFT);
		label3.setHorizontalAlignment( 3 );
		label3.setVerticalAlignment( 32 );
		label3.setLines( 1 );
		label3.setVisible( false );

		IImageViewWidget backgroundImage = factory.createImage("notification_bubble_red");
		double multiplier=1.5;
		//round to integer to prevent different border thickness
		double baseSpriteSize = Math.floor(label1.getHeight() * multiplier);
		backgroundImage.setSize(baseSpriteSize, baseSpriteSize);

		backgroundImage.setContentMode( 3 );
		cont.addChild(backgroundImage);
		backgroundImage.setId(BG_UNITY_ADS_COUNTER);
		// Placed at 80% across and 23% down the animation widget's box, so the bubble overlaps
		// that widget's right side.
		backgroundImage.setPosition(
			animation.getX() + animation.getWidth() * 0.8,
			animation.getY() + animation.getHeight() * 0.23,
			35);
		backgroundImage.setVisible(false);

		TextTags label4 = factory.createLabel();
		cont.addChild(label4);
		label4.setSize( backgroundImage.getWidth(), backgroundImage.getHeight() );
		label4.setPosition( backgroundImage.getCenterX(), backgroundImage.getBottom(), 35 );
		label4.setFont(CellStyles.style(FontWeight.BOLD),CellStyles.style(FontSize.SMALL));
		label4.setStyle(CellStyles.style(TextRole.TEXT));
		CellStyles.apply(label4,TextColor.DEFAULT);
		label4.setId(LABEL_UNITY_ADS_COUNTER);
		label4.setHorizontalAlignment( 3 );
		label4.setVerticalAlignment( 32 );
		label4.setLines( 1 );
		// The text is cleared and then set empty. onStringProperty drives the bubble's visibility
		// separately from the counter text.
		label4.clearText();
		label4.setText( "" );
		label4.setVisible(false);

		ButtonApi button = factory.createButton();
		cont.addChild(button);
		button.setBounds( staticImage1.getBounds() );
		button.setHeight( staticImage2.getBottom() - staticImage1.getY() );
		button.setId ( item.getButtonId() );
	}
	/**
	 * Builds the seasonal button without a static icon. A WidgetRect aligned like the other icons
	 * supplies the bounds that the animation widget and the button share. The item label, strip,
	 * time-left label and lock image all start hidden. With a 364:258 aspect, a bar of 100 gives
	 * an area 80 tall and about 112.9 wide.
	 */
	private void buildSeasonalButton( WidgetFactory factory, ContainerWidget cont, ActionBarItem item, WidgetRect rect, double actionBarHeight, double imageHeight, double dx, boolean rightSide, boolean adjustForWideScreen) {

		double imageWidth=364d;
		double imageInitialHeight = 258d;

		double finalHeight = imageHeight*actionBarHeight;
				
		//proportional final image width based on final image height
		double finalWidth = finalHeight * (imageWidth/(imageInitialHeight*1d));
				
		// vertical position of the item label
		double bottomMargin = rect.getBottom() - actionBarHeight*0.3;
		
		TextTags staticImage2 = factory.createLabel();
		cont.addChild(staticImage2);
		double labelHeight = 0.3 * finalHeight;
		staticImage2.setSize(finalWidth*1.05,labelHeight);
		
		double labelWidth = finalWidth;
		
		double adjustementForButtonRental = 0;
		if( adjustForWideScreen ) {
			adjustementForButtonRental = leftOffset*0.1 ;
		}
		
		double xStart = leftOffset - labelWidth*0.35 - adjustementForButtonRental;
		double xEnd = labelWidth*1.25 + adjustementForButtonRental;
		double controlPointOffsetXpx = xEnd + (xStart-xEnd)*dx;			
		double controlPointOffsetXprc = controlPointOffsetXpx*(rightSide?(-1):(1));
			
		staticImage2.setPosition(rect.width/2 + controlPointOffsetXprc, bottomMargin, 51);

	
		staticImage2.setFont(CellStyles.style(FontWeight.BOLD),CellStyles.style(FontSize.SMALL));
		staticImage2.setStyle(CellStyles.style(TextRole.TEXT));
		CellStyles.apply(staticImage2,TextColor.GREY);
		staticImage2.setId(item.getLabelId());
		staticImage2.setHorizontalAlignment( 3 );
		staticImage2.setVerticalAlignment( 32 );
		staticImage2.setLines( 1 );
		staticImage2.setVisible(false);

		WidgetRect buttonBounds = new WidgetRect(0,0,finalWidth,finalHeight);
		// Makes the same alignment call the other builders make on their static icon, here on a
		// bare rect because no icon widget exists.
		buttonBounds.alignTo(rect.width/2+controlPointOffsetXprc-finalWidth/2, staticImage2.getY()-staticImage2.getHeight()*0.1, 49);

		LabelWidget animation = factory.createAnimation();
		cont.addChild(animation);
		animation.setId( ANIM_CAMPAIGN_EVENT );
		animation.setVisible(false);
		animation.setBounds(buttonBounds);
		// Loaded here and reused when the seasonal property first activates the button.
		animationsById.put(animation.getId(), new LoopingAnimation( getCanvas(), "icon_christmas_anim.json",0));

		IImageViewWidget label1 = factory.createImage("action_bar_label_bg");

		label1.setSize(finalWidth*0.7, finalHeight*0.22);
		label1.setContentMode(2);
		cont.addChild(label1);
		label1.setPosition(rect.width/2+controlPointOffsetXprc, staticImage2.getY()-staticImage2.getHeight()*0.1, 51);
		label1.setVisible(false);

		TextTags label2 = factory.createLabel();
		cont.addChild(label2);
		label2.setSize( labelWidth, labelHeight );
		label2.setPosition( rect.width / 2 + controlPointOffsetXprc, label1.getBottom(), 35 );
		label2.setFont(CellStyles.style(FontWeight.BOLD),CellStyles.style(FontSize.XSMALL));
		label2.setStyle(CellStyles.style(TextRole.TEXT));
		CellStyles.apply(label2,TextColor.DEFAULT);
		label2.setId(LABEL_CAMPAIGN_TIME_LEFT);
		label2.setHorizontalAlignment( 3 );
		label2.setVerticalAlignment( 32 );
		label2.setLines( 1 );
		label2.setVisible(false);

		IImageViewWidget lock = factory.createImage("lock");
		
		// to respect the ratio and size of image we are using
		double lockImageRatio = (lock.getWidth()/lock.getHeight()); 

		double multiplier=2;
		double w= label1.getHeight()*multiplier;
		double h= lockImageRatio*w;		
		// The first argument is the ratio times twice the strip height and the second is twice the
		// strip height, so the lock keeps its ratio. A strip of 17.6 and a ratio of 0.8 give 28.16
		// by 35.2.
		lock.setSize(h,w);
		cont.addChild(lock);
		lock.setId(LOCK_IMAGE);
		lock.setPosition(label1.getLeft(), label1.getBottom(), 51);
		lock.setVisible(false);

		ButtonApi button = factory.createButton();
		cont.addChild(button);
		button.setBounds( buttonBounds );
		// Height runs from the animation widget's top, which carries buttonBounds, to the label's
		// bottom.
		button.setHeight( staticImage2.getBottom() - animation.getY() );
		button.setId ( item.getButtonId() );
	}

	/**
	 * Runs the base handling first, then maps three boolean properties onto extra widgets. The
	 * races flag toggles the races strip. The seasonal button id toggles the seasonal animation
	 * and label. The milestones flag toggles both the milestone badge and the blue time-left
	 * strip.
	 */
	@Override
	public void onBooleanProperty(ControllerFacade controller, int propId, boolean val) {
		super.onBooleanProperty(controller, propId, val);

		if ( propId == LABEL_RACES_ACTIVE )
		{
			WidgetUtils.setChildFlag(getRootWidget(), BG_RACES_ACTIVE, val);
		}
		else if ( propId == ActionBarController.ActionBarItem.SeasonalEvent.getButtonId() )
		{
			Widget animation = WidgetUtils.getChild( getRootWidget(), ANIM_CAMPAIGN_EVENT );
			if ( animation != null )
			{
				animation.setVisible(val); 
				// Load Christmas animation on demand
				if (val && animation instanceof LabelWidget)
				{
					LabelWidget labelWidget = (LabelWidget) animation;
					TimelinePlayer player = (TimelinePlayer) labelWidget.getActiveAnimation();
					if (player == null)
					{
						// A new player is loaded only when the widget has none attached, so
						// repeated true values do not reload. This player is separate from the one
						// held in animationsById.
						player = AnimationLoader.loadAnimation(getCanvas(), "icon_christmas_anim.json", true);
						labelWidget.setAnimation(player);
					}
				}
			}
			Widget campaignLabel = WidgetUtils.getChild( getRootWidget(), ActionBarController.ActionBarItem.SeasonalEvent.getLabelId() );
			if ( campaignLabel != null )
			{
				// Alpha is reset to full before the visibility change.
				campaignLabel.setAlpha( 1.0f );
				campaignLabel.setVisible(val); 
			}
		}		
		else if ( propId == LABEL_MILESTONES )
		{
			WidgetUtils.setChildFlag(getRootWidget(), BG_CHALLENGES_MILESTONE, val);
			WidgetUtils.setChildFlag(getRootWidget(), BG_CHALLENGES_TIME_LEFT, val);
		}		
	}	

	/**
	 * After the base handling, decides sprite visibility from string contents; a null or empty
	 * string counts as no content.
	 */
	@Override
	public void onStringProperty(ControllerFacade controller, int propId, String val) {
		super.onStringProperty(controller, propId, val);

		final Widget root = getRootWidget();

		// Enable/disable Unity ads counter sprite
		if ( propId == LABEL_UNITY_ADS_COUNTER )
		{
			// The red bubble shows only while the counter text is non-empty.
			WidgetUtils.setChildFlag(getRootWidget(), BG_UNITY_ADS_COUNTER, val != null && !val.isEmpty() );
		}

		// Enable/disable races active sprite and label
		else if ( propId == LABEL_RACES_ACTIVE )
		{
			boolean rewardAvailable = (val != null && !val.isEmpty());

			WidgetUtils.setChildFlag(root, BG_RACES_ACTIVE, rewardAvailable );
			WidgetUtils.setChildFlag(root, LABEL_RACES_ACTIVE, rewardAvailable );
		}
		else if ( propId == LABEL_UNITY_ADS_BONUS || propId == LABEL_UNITY_ADS_TIME_LEFT )
		{
			 // Ignores val and reads both labels back from the tree, so the strip depends on the
			 // pair. It shows when at least one label has text and at least one label is visible.
			 // Example: an empty bonus text with a visible time-left label that has text gives
			 // true; both texts set but both labels hidden gives false.
			 if(root != null)
			 {
				 TextWidget unityBonusText = (TextWidget) WidgetUtils.getChild( root, LABEL_UNITY_ADS_BONUS );
				 TextWidget unityTimeLeftText = (TextWidget) WidgetUtils.getChild( root, LABEL_UNITY_ADS_TIME_LEFT );

				 String unityBonusVal = ((unityBonusText != null) ? unityBonusText.getText() : null);
				 String unityTimeLeftVal = ((unityTimeLeftText != null) ? unityTimeLeftText.getText() : null);
				 
				 boolean backgroundAvailable = ((unityBonusVal !=null && !unityBonusVal.isEmpty()) || (unityTimeLeftVal!=null && !unityTimeLeftVal.isEmpty()));
				 boolean labelVisible = ( unityBonusText!=null && unityBonusText.isVisible() ||  unityTimeLeftText!=null && unityTimeLeftText.isVisible() );
				 
				 WidgetUtils.setChildFlag(root, BG_UNITY_ADS_BONUS, backgroundAvailable && labelVisible );
			 }
		}
	}

	/**
	 * Applies a VisibilityState to an item label. Inactive and locked dim it to 0.3, or 0.75 on
	 * iOS; any other state keeps full alpha. Only the hidden state makes it invisible. Does
	 * nothing if the label or the context is null.
	 */
	private void updateButtonState(final Widget label, final VisibilityState value)
	{
		final AppMvcController controller = getContext();
		if ( label != null && controller != null )
		{			
			float alpha = 1.0f;
			
			if (value == ActionBarController.VisibilityState.inactive || value == ActionBarController.VisibilityState.locked)
				alpha = 0.3f;
			
			// dimmed labels use 0.75f on iOS
			if (alpha != 1.0f && controller.getDeviceInfo().getPlatform() == Platform.ios)
				alpha = 0.75f;

			label.setAlpha(alpha);
			label.setVisible(value != VisibilityState.hidden);
		}
	}

	/**
	 * Each recognised property name whose value has the expected type posts its work to the
	 * primary executor, so the widget changes run there and not on the calling thread. Every
	 * runnable rechecks the root widget and does nothing when it is null. Unrecognised names get
	 * only the base handling.
	 */
	@Override
	public void onPropertyUpdated(String propertyName, final Object value)
	{		
		super.onPropertyUpdated(propertyName, value);
	
		//LEADERBOARD BUTTON	
		if ( "property_leaderboards_enabled".equals(propertyName) && value instanceof VisibilityState )
		{
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override public void run()
				{
					final Widget root = getRootWidget();			
					final VisibilityState displayStatus = (VisibilityState) value;

					if ( root != null )
					{
						LabelWidget animation = (LabelWidget) WidgetUtils.getChild( root, ANIM_RACES );
						final Widget staticImage1 = WidgetUtils.getChild( root, BUTTON_RACES_STATIC );
						final Widget label1 = WidgetUtils.getChild( root, ActionBarItem.Races.getLabelId() );
						final Widget label2 = WidgetUtils.getChild( root, BG_RACES_ACTIVE );
						final Widget label3 = WidgetUtils.getChild( root, ActionBarController.LABEL_RACES_ACTIVE );

						// The static icon shows only while inactive; locked hides it along with
						// active and hidden.
						if ( staticImage1 != null )
							staticImage1.setVisible( displayStatus == ActionBarController.VisibilityState.inactive );

						if (animation != null && staticImage1 != null && label1 != null)
						{
							// Visibility is set first, so the check below starts the animation
							// only on an activation that finds no player attached yet.
							animation.setVisible( displayStatus == ActionBarController.VisibilityState.active); 							
							if (animation.isVisible() && animation.getActiveAnimation() == null)
							{
								LoopingAnimation loopAnimation = animationsById.get(animation.getId());
								TimelinePlayer player = loopAnimation != null ? loopAnimation.getAnimation() : null;
								if (player != null)
								{
									// Scales the player to the icon's height, keeping the player's
									// aspect, and centres it on the item label. A 2:1 player over
									// an 80-high icon becomes 160 by 80.
									double player_aspect=(player.getWidth()/player.getHeight());
									double width=player_aspect*staticImage1.getHeight();
									double height=staticImage1.getHeight();
									
									animation.setLocation(label1.getCenterX()-width/2, staticImage1.getY());
									animation.setSize(width, height);
									// Replays every 8000 ms; the task is kept for onDetach.
									scheduledTasks.add( startAnimation(animation, loopAnimation, 8000) );
								}							
							}
						}
						// Called for every state, so the label's alpha and visibility follow the
						// latest value.
						updateButtonState( label1, displayStatus );						
						
						//If leaderboard is not active, hide its tag
						if( label2!=null && label3!=null){
							// Outside the active state, the strip and status label are hidden.
							// When active, they are left to the string and boolean property
							// handlers.
							if( displayStatus != ActionBarController.VisibilityState.active  ){
								label2.setVisible(false);
								label3.setVisible(false);
							}
						}
					}
				}
			});
		}
		//CHALLENGES BUTTON
		else if ( "property_challenges_enabled".equals(propertyName) && value instanceof VisibilityState )
		{
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override public void run()
				{
					final Widget root = getRootWidget();			
					final VisibilityState displayStatus = (VisibilityState) value;

					if ( root != null )
					{
						LabelWidget animation = (LabelWidget) WidgetUtils.getChild( root, ANIM_CHALLENGES );
						final Widget staticImage1 = WidgetUtils.getChild( root, BUTTON_CHALLENGES_STATIC );
						final Widget label1 = WidgetUtils.getChild( root, ActionBarItem.Challenges.getLabelId() );
						final Widget label2 = WidgetUtils.getChild( root, ActionBarController.LABEL_MILESTONES );
						final Widget lable3 = WidgetUtils.getChild( root, BG_CHALLENGES_TIME_LEFT );
						final Widget backgroundImage = WidgetUtils.getChild( root, BG_CHALLENGES_MILESTONE );						
				
						if (animation != null && staticImage1 != null && label1 != null)
						{	
							// Unlike races, the animation is started before its visibility is set,
							// and this check tests the state directly.
							if (animation.getActiveAnimation() == null && displayStatus== ActionBarController.VisibilityState.active) {							

								LoopingAnimation loopAnimation = animationsById.get(animation.getId());
								TimelinePlayer player = loopAnimation != null ? loopAnimation.getAnimation() : null;
								if (player != null)
								{
									double player_aspect=(player.getWidth()/player.getHeight());
									double width=player_aspect*staticImage1.getHeight();
									double height=staticImage1.getHeight();
						
									// The left edge is the label's x plus a quarter of the
									// animation width, not the label's centre as for races.
									animation.setLocation(label1.getX()+0.25*width, staticImage1.getY());
									animation.setSize(width, height);
									// Replays every 11000 ms.
									scheduledTasks.add( startAnimation(animation, loopAnimation, 11000) );
								}							
							}
							
							animation.setVisible( displayStatus == ActionBarController.VisibilityState.active); 		
						}

						if( staticImage1 !=null ){
							staticImage1.setVisible( displayStatus == ActionBarController.VisibilityState.inactive );		
						}
						
						updateButtonState( label1, displayStatus );

						// When not active, the milestone label, blue strip and milestone badge are
						// all hidden; the progress and time-left labels are left as they are.
						if( label2 !=null ){
							if( displayStatus != ActionBarController.VisibilityState.active  ){
								label2.setVisible(false);
							}
						}
							
						if( lable3 !=null ){
							if( displayStatus != ActionBarController.VisibilityState.active  ){
								lable3.setVisible(false);
							}
						}					
							
						if( backgroundImage !=null ){
							if( displayStatus != ActionBarController.VisibilityState.active  ){
								backgroundImage.setVisible(false);
							}
						}						
							
					}	
				}
			});
		}
		//UNITY ADS VIDEO BUTTON
		else if ( "property_unity_ads_enabled".equals(propertyName) && value instanceof VisibilityState )
		{
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override public void run()
				{
					final Widget root = getRootWidget();			
					final VisibilityState displayStatus = (VisibilityState) value;
	
					if ( root != null )
					{
						final Widget staticImage1 = WidgetUtils.getChild( root, BUTTON_UNITY_ADS_STATIC );
						
						// Here the locked state keeps the static icon visible, unlike the races
						// and challenges buttons.
						if ( staticImage1 != null )
							staticImage1.setVisible(displayStatus == VisibilityState.inactive || displayStatus == VisibilityState.locked);
        				
						LabelWidget animation = (LabelWidget) WidgetUtils.getChild( root, ANIM_UNITY_ADS );
						if ( animation != null && staticImage1 != null )
						{
							animation.setVisible( displayStatus == ActionBarController.VisibilityState.active); 																	
							if (animation.isVisible() && animation.getActiveAnimation() == null)
							{
								LoopingAnimation loopAnimation = animationsById.get(animation.getId());
								TimelinePlayer player = loopAnimation != null ? loopAnimation.getAnimation() : null;
								if (player != null)
								{
									// the animation is drawn 1.15 times larger than the static icon
									double height = player.getHeight()/player.getWidth() * staticImage1.getWidth() * 1.15;
									double width = staticImage1.getWidth()*1.15;
									
									animation.setSize(width, height);
									// Anchored by the icon's centre x and by its bottom, raised 7%
									// of the icon's height.
									animation.setPosition( staticImage1.getCenterX(), staticImage1.getBottom()-staticImage1.getHeight()*0.07, 35);								
									
									// Replays every 5500 ms.
									scheduledTasks.add( startAnimation( animation, loopAnimation, 5500) );									
								}							
							}
						}

						// The watch-video item label follows the same dimming rules as the other
						// buttons.
						Widget label1 = WidgetUtils.getChild(root, ActionBarItem.WatchVideo.getLabelId());
						updateButtonState( label1, displayStatus );		
					}
				}
			});	

		}
		//CHALLENGES PROGRESS / TIME LEFT SWITCH
		else if ( "property_leaderboard_switch_animation".equals(propertyName)
				&& value instanceof Boolean )
		{
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override public void run()
				{
					final Widget root = getRootWidget();

					if ( root != null )
					{
						final Widget progress = root.findChild(LABEL_CHALLENGES_PROGRESS);
						final Widget timeLeft = root.findChild( LABEL_CHALLENGES_TIME_LEFT );
						if( progress !=null && timeLeft !=null){
							// Both labels must exist. The Boolean value and 0.4 are passed
							// straight to setPairOpacity.
							WidgetUtils.setPairOpacity( 0.4f, progress, timeLeft, (Boolean) value);
						}
					}
				}
			});
		} 
		//UNITY ADS BONUS / TIME LEFT SWITCH
		else if( "property_unity_ads_switch_animation".equals(propertyName)
				&& value instanceof Boolean )
		{
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override public void run()
				{
					final Widget root = getRootWidget();		
					
					if( root != null)
					{
						final Widget unityBonus = root.findChild( LABEL_UNITY_ADS_BONUS );
						final Widget unityTimeLeft = root.findChild( LABEL_UNITY_ADS_TIME_LEFT );
						if( unityBonus !=null && unityTimeLeft!=null ){
							WidgetUtils.setPairOpacity( 0.4f, unityBonus, unityTimeLeft, (Boolean) value);
						}						
					}
				}
			});	
		}						
		//SEASONAL BUTTON
		else if( "property_seasonal_enabled".equals(propertyName) 
				&& value instanceof VisibilityState )
		{			
			ExecutorHelper.executeOnPrimary( new Runnable() {
				@Override public void run()
				{
					final Widget root = getRootWidget();
					if ( root != null )
					{							
						LabelWidget animation = (LabelWidget) WidgetUtils.getChild( root, ANIM_CAMPAIGN_EVENT );
						if ( animation != null )
						{
							VisibilityState visibility = (VisibilityState) value;

							// Load Christmas animation on demand
							animation.setVisible(visibility == VisibilityState.active );

							// Only attaches the player; no periodic task is scheduled, so
							// startAnimation never replays the seasonal animation.
							if( visibility == VisibilityState.active){
								if( animation.getActiveAnimation() == null ){

									LoopingAnimation loopAnimation = animationsById.get(animation.getId());
									TimelinePlayer player = loopAnimation != null ? loopAnimation.getAnimation() : null;

									if (player != null)
									{
										animation.setAnimation( player );
									}										
								}
							}
						}

						final Widget campaignLabel = WidgetUtils.getChild( root, ActionBarItem.SeasonalEvent.getLabelId() );

						final VisibilityState displayStatus = (VisibilityState) value;
						if ( campaignLabel != null )
						{
							campaignLabel.setAlpha( 1.0f );
							campaignLabel.setVisible(displayStatus == ActionBarController.VisibilityState.active); 
						}
					}
				}
			});
		}		
	}
	
	/**
	 * Attaches the looping player to the widget and plays it at once by calling the callback
	 * directly. It then schedules the same callback every repeatIntervalMillis. The callback
	 * returns true on every run and skips playing while the root widget is null. Callers keep the
	 * returned Cancelable so onDetach can cancel it.
	 */
	private Cancelable startAnimation(final LabelWidget animation, final LoopingAnimation loopAnimation, int repeatIntervalMillis)
	{
		// loopAnimation must be non-null; each caller checks its player before calling.
		animation.setAnimation(loopAnimation.getAnimation());
		Scheduler.RepeatCallback repeatCallback = new Scheduler.RepeatCallback()
		{
			@Override public boolean call()
			{
				if (getRootWidget() != null)
					loopAnimation.play();
				return true;
			}
		};
		repeatCallback.call();
		return Scheduler.schedulePeriodic(getContext().getScheduler(), repeatCallback, new long[]{ repeatIntervalMillis });
	}
		
	/**
	 * Numbers the visible items of a group from 0 in list order and gives hidden ones -1. Each
	 * visible index is the list index minus the count of earlier hidden entries and earlier
	 * visible copies of the same item. Example: [A, B, C] with visibility [true, false, true]
	 * gives A 0, B -1 and C 2 - 1 = 1. Returns null for null lists or lists of different lengths.
	 */
	static Map<ActionBarItem,Integer> buildIndexMap(List<ActionBarItem> values, List<Boolean> visibility){
		
		Map<ActionBarItem,Integer> visibleMap = new HashMap<ActionBarItem, Integer>();
		
		if( values == null || visibility == null || values.size() != visibility.size() ){
			return null;
		}
		
		
		// Declared outside the loop, so matches counted for one item carry over to later items;
		// with the distinct ActionBarItem values used here it stays 0.
		int sameShown = 0;
		for( int i = 0; i < values.size(); i++ ){
			if( !visibility.get(i).booleanValue() ){
				visibleMap.put(values.get(i), -1);
				continue;
			}
			
			int prevSkipped=0;
			for( int j = 0; j < i; j++ ){
				if( !visibility.get(j) ){
					prevSkipped++;
				}
				if( values.get(i) == values.get(j) && visibility.get(j) ){
					sameShown++;
				}
			}
			visibleMap.put(values.get(i), i- prevSkipped - sameShown);			
		}
		
		return visibleMap;
	}
	
	/**
	 * Wraps a timeline player loaded once at construction. Through its finish listener, it replays
	 * the player maxLoops extra times per play call, then plays range 0 to 1 with the flag set.
	 */
	static class LoopingAnimation implements AnimationListener
	{
		private TimelinePlayer animation;
		private int maxLoops;
		private int playCount;

		LoopingAnimation(StringLookup canvas, String animationName, int maxLoops)
		{
			// A null player turns play and stop into no-ops, and the listener is never attached.
			this.animation = AnimationLoader.loadAnimation(canvas, animationName, true);
			this.maxLoops = maxLoops;
		}

		TimelinePlayer getAnimation()
		{
			return animation;
		}

		void play()
		{
			// Resets the count so each scheduled trigger gets the full number of replays. The
			// listener is added before playing so onFinished sees the end of this run.
			playCount = 0;
			if (animation != null)
			{
				animation.addListener(this);
				animation.playRange(0, animation.getLastFrame(), false);
			}
		}

		void stop()
		{
			if (animation != null)
			{
				animation.removeListener(this);
			}
		}

		@Override
		public void onStep(int step)
		{
			// Nothing to do
		}

		@Override
		public void onFinished()
		{
			// Example with maxLoops 1: the first finish raises playCount to 1 and replays. The
			// second finish removes the listener and plays range 0 to 1 with the flag set.
			if (playCount < maxLoops) {
				playCount++;
				animation.playRange(0, animation.getLastFrame(), false);
			}
			else {
				stop();
				animation.playRange(0, 1, true);
			}
		}
	}

	/**
	 * Cancels the scheduled replays before stopping the animations, so no callback calls play on a
	 * stopped player. Then it clears both collections and calls the base detach last.
	 */
	@Override
	public void onDetach() {
		
		for( Cancelable task : scheduledTasks ){
			if( task!=null ){
				task.cancel();
			}
		}
		
		scheduledTasks.clear();
		for (LoopingAnimation anim : animationsById.values())
			anim.stop();
		animationsById.clear();		
		
		super.onDetach();
	}
}
