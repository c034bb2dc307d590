/*
 * Builds and updates a races side panel: a trophy header (two text labels in the wide layout), a
 * vertical scrolling column with race info, a padding spacer, a game-list slot and a ranks slot, a
 * page indicator bar at the bottom, and top and bottom shade images over the scroll area.
 * createView derives every size from the root and stores the scroll heights in fields.
 * onPropertyUpdated caches the race type, slot heights and page flags, then posts UI-thread work
 * that reloads images and labels, toggles visibility and resizes the scroll panel. The panel
 * listens to its own scroll view to fade the shades. createView must run before any update path,
 * since it allocates pageAvailable.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class RacesPanelLayout extends ViewBuilderHelper  implements ScrollListener
{
	/**
	 * Shared by the top rule of the indicator bar and by the vertical separators drawn in
	 * addSeparatorLine.
	 */
	private static final int SEPERATOR_LINE_COLOR=0x40ffffff;

	// fixed component identifiers
	private static final int IMAGE_TROPHY = IdGenerator.nextId();
	/**
	 * In the wide layout the upper label takes LABEL_RACE_WIN_TYPE and the lower one
	 * LABEL_RACE_EVENT_TYPE; updateRace looks them up by these ids, so the upper label shows the
	 * event type and the lower one the race type.
	 */
	private static final int LABEL_RACE_EVENT_TYPE = IdGenerator.nextId();
	private static final int LABEL_RACE_WIN_TYPE = IdGenerator.nextId();
	private static final int IMAGE_SCROLL_VIEW_SHADING_TOP = IdGenerator.nextId();
	private static final int IMAGE_SCROLL_VIEW_SHADING_BOTTOM = IdGenerator.nextId();
	private static final int SCROLL_VIEW_MAIN_AREA = IdGenerator.nextId();
	private static final int LINEAR_LAYOUT_MAIN_AREA = IdGenerator.nextId();
	private static final int CONTAINER_GAME_LIST_PADDING = IdGenerator.nextId();
	private static final int CONTAINER_PAGE_INDICATOR_AREA = IdGenerator.nextId();
	private static final int LINEAR_LAYOUT_PAGE_INDICATORS = IdGenerator.nextId();
	// ids for the page indicators
	@SuppressWarnings("serial")
	private static final List<Integer> pageIndicatorIds = new Vector<Integer>()
	{
		{
			// One id per entry of slotIds, drawn once at class load, so every panel instance
			// shares these ids and the page count equals slotIds.size().
			for (int i=0; i<LobbyNavigator.ComponentKeys.slotIds.size(); ++i)
				add(IdGenerator.nextId());
		}
	};
	/**
	 * Reused inside every indicator container; updateTrophyAndIndicators looks it up through each
	 * container's own findById.
	 */
	private static final int IMAGE_PAGE_INDICATOR = IdGenerator.nextId();
	/**
	 * One percent of the screen width, truncated to whole pixels at class load; a width of 1080
	 * gives 10.
	 */
	public static final int HORIZONTAL_PADDING = (int)(0.01*CellStyles.getScreenWidth());

	private final boolean wideLayout;
	private double contentWidth;
	/**
	 * Full scroll height below the header, used while at most one page is available.
	 */
	private double scrollAreaHeight;
	/**
	 * Scroll height minus the indicator bar, used once more than one page is available.
	 */
	private double pagedScrollAreaHeight;
	/**
	 * One flag per indicator id, all true after createView; updatePageAvailability overwrites them
	 * and updateHeights counts the true ones.
	 */
	private boolean[] pageAvailable;
	/**
	 * Latest heights reported through onPropertyUpdated; they start at zero, so the slots are
	 * sized to nothing until a value arrives.
	 */
	private double infoAreaHeight;
	private double ranksListHeight;
	private double gameListHeight;

	/**
	 * False until a race arrives; while false the games and ranks slots stay hidden and both
	 * shades stay transparent.
	 */
	private boolean hasSelectedRace;
	private Race.RaceType raceType = Race.RaceType.Flash;
	/**
	 * Both start true; updateRace recomputes them only for a non-null race, and updateHeights
	 * reads them only together with hasSelectedRace.
	 */
	private boolean noneMatchesCurrent = true;
	private boolean anyMatchesCurrent = true;

	RacesPanelLayout(boolean wideLayout)
	{
		this.wideLayout = wideLayout;
	}

	/**
	 * The header band takes the top 14 percent (2 percent padding plus 12 percent header), the
	 * scroll view fills the rest, and the indicator bar overlaps its bottom 8 percent. With a
	 * 1000-high panel, trophyBottom is 140, scrollAreaHeight 860 and pagedScrollAreaHeight 780.
	 */
	@Override
	public Widget createView(Object data,
		final ControllerFacade controller, StateBase parentState,
		AnimationSink animationSink, WidgetRect constraints)
	{
		// widget root
		WidgetFactory tf = getWidgetFactory();
		ContainerWidget root = tf.createRoot(data);
		double panelWidth = root.getWidth();
		double panelHeight = root.getHeight();

		/*
		 * header
		 */

		contentWidth = panelWidth-2*HORIZONTAL_PADDING;

		// header area
		double paddingTop = 0.02*panelHeight;
		double paddingBottom = 0.01*panelHeight;
		double headerHeight = 0.12*panelHeight;
		double trophyTop = paddingTop;
		double trophyBottom = paddingTop+headerHeight;
		// trophy image
		IImageViewWidget trophyImage = tf.createImage("race_trophy_daily");
		DSize placeholderImageDim = trophyImage.getPlaceholderImage();
		double naturalAspect = placeholderImageDim.width/placeholderImageDim.height;
		double trophyWidth;
		double trophyHeight;
		// The wide layout fits the trophy into the header band at its aspect: with panel height
		// 1000 its height is 140-20-10 = 110 and its width aspect*110. Otherwise it spans
		// contentWidth and its height follows from the aspect, without being limited to the
		// header.
		if (wideLayout)
		{
			trophyHeight = trophyBottom-trophyTop-paddingBottom;
			trophyWidth = naturalAspect*trophyHeight;
		}
		else
		{
			trophyWidth = contentWidth;
			trophyHeight = trophyWidth/naturalAspect;
		}

		root.addChild(trophyImage);
		trophyImage.setContentMode(2);
		trophyImage.setId(IMAGE_TROPHY);
		trophyImage.setPosition(HORIZONTAL_PADDING, trophyTop);
		trophyImage.setSize(trophyWidth, trophyHeight);
		// Only the wide layout has header labels; they are stacked to the right of the trophy,
		// each half the trophy's height, and reach to the panel's right edge.
		if (wideLayout)
		{
			// labels
			TextWidget eventTypeLabel = tf.createLabel();
			root.addChild(eventTypeLabel);
			eventTypeLabel.setId(LABEL_RACE_WIN_TYPE);
			CellStyles.applyFont(eventTypeLabel,
				CellStyles.FontSize.LARGE,
				CellStyles.FontWeight.BOLD);
			eventTypeLabel.setPosition(trophyImage.getRight()+HORIZONTAL_PADDING, trophyImage.getY());
			eventTypeLabel.setSize(panelWidth-eventTypeLabel.getX(), 0.5*trophyImage.getHeight());
			eventTypeLabel.setGravity(Alignment.ALIGN_CENTER_VERTICAL);

			TextWidget winTypeLabel = tf.createLabel();
			root.addChild(winTypeLabel);
			winTypeLabel.setId(LABEL_RACE_EVENT_TYPE);
			CellStyles.applyFont(winTypeLabel,
				CellStyles.FontSize.LARGE,
				CellStyles.FontWeight.ITALIC);
			winTypeLabel.setPosition(eventTypeLabel.getX(), eventTypeLabel.getBottom());
			winTypeLabel.setSize(eventTypeLabel.getWidth(), eventTypeLabel.getHeight());
			winTypeLabel.setGravity(Alignment.ALIGN_CENTER_VERTICAL);
		}

		/*
		 * main scrollable area
		 */
		scrollAreaHeight = panelHeight-trophyBottom;

		// page indicator fixed area
		double pageIndicatorHeight = 0.08*panelHeight;
		// The scroll view starts at full scrollAreaHeight; updateHeights switches to this shorter
		// value once more than one page is available, so the bar no longer overlaps the content.
		pagedScrollAreaHeight = scrollAreaHeight-pageIndicatorHeight;
		ContainerWidget pageIndicatorContainer = tf.createContainer(
			panelWidth, pageIndicatorHeight);
		root.addChild(pageIndicatorContainer);
		pageIndicatorContainer.setId(CONTAINER_PAGE_INDICATOR_AREA);
		// Pinned to the panel bottom; updateHeights hides the whole bar unless more than one page
		// is available.
		pageIndicatorContainer.setY(panelHeight-pageIndicatorHeight);
		// seperator line
		Widget topSeperatorLine = tf.createColorRect(SEPERATOR_LINE_COLOR);
		pageIndicatorContainer.addChild(topSeperatorLine);
		topSeperatorLine.setSize(panelWidth, 1);

		int nPages = pageIndicatorIds.size();
		pageAvailable = new boolean[nPages];
		// Every page counts as available until a propertyPageAvailable update arrives.
		for (int i=0; i<nPages; ++i)
			pageAvailable[i] = true;
		double pageToggleWidth = 0.2*panelWidth;
		// Only the wide layout gets a previous button, separators and per-page indicators; the
		// narrow layout gets just a next button across the whole bar.
		if (wideLayout)
		{
			// page toggle left button and separator line
			addPageButton(tf, pageIndicatorContainer,
				RacesPanel.BUTTON_PREVIOUS_PAGE,
				"arrow_left", pageToggleWidth, pageIndicatorHeight, 0);
			addSeparatorLine(tf, pageIndicatorContainer,
				pageIndicatorHeight, pageToggleWidth+1);

			// page indicators
			AnchoredWidget pageIndicatorArea = tf.createLinearLayout(Orientation.HORIZONTAL);
			pageIndicatorContainer.addChild(pageIndicatorArea);
			pageIndicatorArea.setId(LINEAR_LAYOUT_PAGE_INDICATORS);
			pageIndicatorArea.setSize(panelWidth, pageIndicatorHeight);
			pageIndicatorArea.setAnchor(AnchoredWidget.AnchorPoint.CENTER);
			double scrollScaleFactor = 0.8;
			// Indicators share 80 percent of the width between the two toggles and their two
			// separators; width 500 with toggles of 100 and 4 pages gives 0.8*298/4 = 59.6.
			double indicatorWidth = scrollScaleFactor*
				(panelWidth-2*pageToggleWidth-2)/nPages;
			for (int i=0; i<nPages; ++i)
			{
				ContainerWidget pageIndicator = tf.createContainer(indicatorWidth, pageIndicatorHeight);
				pageIndicatorArea.addChild(pageIndicator);
				pageIndicator.setId(pageIndicatorIds.get(i));

				IImageViewWidget indicatorCircle = tf.createEmptyImage(false);
				pageIndicator.addChild(indicatorCircle);
				indicatorCircle.setId(IMAGE_PAGE_INDICATOR);
				double indicatorSize = Math.floor(0.2*pageIndicatorHeight);
				indicatorCircle.setSize(indicatorSize, indicatorSize);
				indicatorCircle.setContentMode(1);
				indicatorCircle.setY(0.4*pageIndicatorHeight);
				indicatorCircle.centerHorizontally();

				ButtonApi indicatorButton = tf.createButton();
				pageIndicator.addChild(indicatorButton);
				// Index 0 maps to flash, 1 to daily, 2 to weekly and every later index to the
				// special-race button.
				indicatorButton.setId(i==0
					? RacesPanel.BUTTON_FLASH_RACE
					: i==1
						? RacesPanel.BUTTON_DAILY_RACE
						: i==2
							? RacesPanel.BUTTON_WEEKLY_RACE
							: RacesPanel.BUTTON_SPECIAL_RACE);
				indicatorButton.setSize(indicatorWidth, pageIndicatorHeight);
			}

			finishLayout(pageIndicatorArea);
			addSeparatorLine(tf, pageIndicatorContainer,
				pageIndicatorHeight, panelWidth-pageToggleWidth-1);
		}

		// In the wide layout the next button sits in a toggle-width slot at the right edge;
		// otherwise it spans the full bar from x 0.
		addPageButton(tf, pageIndicatorContainer,
			RacesPanel.BUTTON_NEXT_PAGE,
			"arrow_right",
			wideLayout ? pageToggleWidth : panelWidth,
			pageIndicatorHeight,
			wideLayout ? panelWidth-pageToggleWidth : 0);

		// scroll view
		ScrollPanelWidget mainScrollView = tf.createScrollPanel(false);
		root.addChild(mainScrollView);
		mainScrollView.setId(SCROLL_VIEW_MAIN_AREA);
		mainScrollView.setSize(panelWidth, scrollAreaHeight);
		mainScrollView.setY(trophyBottom);
		mainScrollView.setScrollIndicatorVisible(false);
		// Scroll events drive the shade alphas through onScroll; the listener is removed again in
		// onDetach.
		mainScrollView.addScrollListener(this);
		AnchoredWidget mainScrollContainer = tf.createLinearLayout(Orientation.VERTICAL);
		mainScrollView.setContent(mainScrollContainer);
		mainScrollContainer.setAnchor(AnchoredWidget.AnchorPoint.CENTER);
		mainScrollContainer.setId(LINEAR_LAYOUT_MAIN_AREA);
		mainScrollContainer.setSize(mainScrollView.getWidth(), mainScrollView.getHeight());

		// race info
		ContainerWidget infoContainer = tf.createContainer(panelWidth, 0.1*panelHeight);
		mainScrollContainer.addChild(infoContainer);
		// The slot id depends on the layout, and updateHeights picks the id with the same test, so
		// the two choices must stay in step.
		infoContainer.setId(wideLayout
			? LobbyNavigator.ComponentKeys.RACES_SIDEBAR_INFO_EXPANDED
			: LobbyNavigator.ComponentKeys.RACES_SIDEBAR_INFO_COLLAPSED);

		// vertical spacer
		ContainerWidget mainHorizontalSpacer = tf.createContainer(panelWidth, paddingTop);
		mainScrollContainer.addChild(mainHorizontalSpacer);
		mainHorizontalSpacer.setId(CONTAINER_GAME_LIST_PADDING);

		// placeholder for list of games
		int thumbHeight = (int)(CellStyles.getGridPadding()/2.0);
		// Inset by half the grid padding on each side; the 0.1 height is only a start value that
		// updateHeights replaces with gameListHeight.
		ContainerWidget gamesContainer = tf.createContainer(
			(int)(panelWidth-2*thumbHeight), 0.1*panelHeight);
		mainScrollContainer.addChild(gamesContainer);
		gamesContainer.setX(thumbHeight);
		gamesContainer.setId(wideLayout
			? LobbyNavigator.ComponentKeys.GAME_THUMBS_GRID
			: LobbyNavigator.ComponentKeys.GAME_THUMBS_VERTICAL);

		// ranks container
		ContainerWidget ranksContainer = tf.createContainer(panelWidth, 0.1*panelHeight);
		mainScrollContainer.addChild(ranksContainer);
		ranksContainer.setId(LobbyNavigator.ComponentKeys.RACES_RANKS);

		// vertical spacer
		ContainerWidget bottoMainVerticalSpacer = tf.createContainer(
			panelWidth, CellStyles.getPadding());
		mainScrollContainer.addChild(bottoMainVerticalSpacer);

		// top shading
		IImageViewWidget scrollViewTopShade = tf.createImage("filter_blending_layer_top");
		root.addChild(scrollViewTopShade);
		scrollViewTopShade.setId(IMAGE_SCROLL_VIEW_SHADING_TOP);
		scrollViewTopShade.setPosition(0, mainScrollView.getY());
		scrollViewTopShade.setContentMode(2);
		scrollViewTopShade.setWidth(root.getWidth());
		// Both shades start transparent; updateScrollShading sets their alpha after a scroll or a
		// height update.
		scrollViewTopShade.setAlpha(0.0F);
		// bottom shading
		IImageViewWidget scrollViewBottomShade = tf.createImage("filter_blending_layer_bottom");
		root.addChild(scrollViewBottomShade);
		scrollViewBottomShade.setId(IMAGE_SCROLL_VIEW_SHADING_BOTTOM);
		// Aligned to the scroll view's bottom edge; updateHeights moves it again whenever the
		// scroll view height changes.
		scrollViewBottomShade.setPosition(0, mainScrollView.getBottom()-scrollViewBottomShade.getHeight());
		scrollViewBottomShade.setContentMode(2);
		scrollViewBottomShade.setWidth(root.getWidth());
		scrollViewBottomShade.setAlpha(0.0F);

		return root;
	}

	/**
	 * Adds a container at x whose arrow image fills the middle half, inset a quarter of the width
	 * and height, plus a button covering the whole container that carries buttonId.
	 */
	private void addPageButton(WidgetFactory tf, BaseWidget parent,
		int buttonId, String img, double width, double height, double x)
	{
		ContainerWidget buttonContainer = tf.createContainer(width, height);
		parent.addChild(buttonContainer);
		buttonContainer.setX(x);
		IImageViewWidget buttonShader = tf.createImage(img);
		buttonContainer.addChild(buttonShader);
		buttonShader.setPosition(0.25*width, 0.25*height);
		buttonShader.setSize(0.5*width, 0.5*height);
		ButtonApi button = tf.createButton();
		buttonContainer.addChild(button);
		button.setId(buttonId);
		button.setSize(width, height);
	}

	/**
	 * Draws a one-pixel-wide vertical line at x. It starts one pixel down, below the bar's top
	 * line, and ends at the bar's bottom.
	 */
	private void addSeparatorLine(WidgetFactory tf, BaseWidget parent,
		double height, double x)
	{
		Widget sep = tf.createColorRect(SEPERATOR_LINE_COLOR);
		parent.addChild(sep);
		sep.setPosition(x, 1);
		sep.setSize(1, height-1);
	}

	/**
	 * Re-runs the linear layout and then re-centres the row, so hidden indicators leave the
	 * visible ones centred.
	 */
	private void finishLayout(AnchoredWidget aw)
	{
		aw.updateLayout(true);
		aw.centerHorizontally();
	}

	/**
	 * Base handling runs first, then four property names are handled. Fields are written on the
	 * calling thread, while all widget work is posted to the UI thread, where getView is read at
	 * run time and may be null.
	 */
	@Override
	@SuppressWarnings("incomplete-switch")
	public void onPropertyUpdated(String propertyName, Object value)
	{
		super.onPropertyUpdated(propertyName, value);

		if ("propertyTypeAndRace".equals(propertyName) && value instanceof Object[])
		{
			final Object[] params = (Object[])value;
			// The type is stored before posting so the runnable's trophy and indicator update sees
			// it; the race itself travels as params[1].
			raceType = (Race.RaceType)params[0];

			getPlatform().getUiThread().post(new Runnable()
			{
				@Override public void run()
				{
					Widget ui = getView();

					// race type is set __before__ race gets set, so update all
					updateTrophyAndIndicators(ui);
					updateRace((Race)params[1], ui);
					// Heights run last because they depend on the match flags updateRace has just
					// computed.
					updateHeights(ui);
				}
			});
		}
		else if (("propertyInfoAreaHeightChanged".equals(propertyName) ||
			"propertyRanksListHeightChanged".equals(propertyName) ||
			"propertyGameListUpdated".equals(propertyName)) &&
			value instanceof Double)
		{
			final double fvalue = (Double)value;
			boolean doUpdate = false;
			switch(propertyName)
			{
			case "propertyInfoAreaHeightChanged":
				// A post is made only when the cached height actually changes; an identical value
				// leaves the layout untouched.
				doUpdate = infoAreaHeight!=fvalue;
				infoAreaHeight = fvalue;
				break;
			case "propertyRanksListHeightChanged":
				doUpdate = ranksListHeight!=fvalue;
				ranksListHeight = fvalue;
				break;
			case "propertyGameListUpdated":
				doUpdate = gameListHeight!=fvalue;
				gameListHeight = fvalue;
			}

			if (doUpdate)
			{
				getPlatform().getUiThread().post(new Runnable()
				{
					@Override public void run()
					{
						// refresh heights
						updateHeights(getView());
					}
				});
			}
		}
		else if ("propertyPageAvailable".equals(propertyName) &&
			value instanceof boolean[])
		{
			// Availability is applied before heights, so the page count in updateHeights uses the
			// new flags.
			final boolean[] pageFlags = (boolean[])value;
			getPlatform().getUiThread().post(new Runnable()
			{
				@Override public void run()
				{
					updatePageAvailability(pageFlags, getView());
					updateHeights(getView());
				}
			});
		}
	}

	/**
	 * Reloads the trophy as race_trophy_ plus the lowercased type name at its current size. In the
	 * wide layout it then fills the indicator for the current type and empties the rest; a Weekly
	 * type loads race_trophy_weekly and fills indicator 2.
	 */
	private void updateTrophyAndIndicators(Widget ui)
	{
		if (ui==null)
			return;

		IImageViewWidget trophyImage = (IImageViewWidget)ui.findById(IMAGE_TROPHY);
		if (trophyImage!=null)
		{
			// Locale.ROOT keeps the lowercasing independent of the device language.
			String raceTypeName = raceType.name().toLowerCase(Locale.ROOT);
			trophyImage.loadImage("race_trophy_" + raceTypeName,
				new DSize(trophyImage.getWidth(), trophyImage.getHeight()));
		}

		// skip page indicator section if not wide layout
		if (!wideLayout)
			return;

		// update selected page if needed
		for (int i=0; i<pageIndicatorIds.size(); ++i)
		{
			ContainerWidget indicatorContainer = (ContainerWidget)ui.findById(
				pageIndicatorIds.get(i));
			if (indicatorContainer!=null)
			{
				IImageViewWidget indicatorImage = (IImageViewWidget)indicatorContainer.findById(IMAGE_PAGE_INDICATOR);
				if (indicatorImage!=null)
				{
					// Only indices 0 to 3 can be selected; any further indicator always shows as
					// empty.
					boolean selected = ((i==0 && raceType==Race.RaceType.Flash) ||
						(i==1 && raceType==Race.RaceType.Daily) ||
						(i==2 && raceType==Race.RaceType.Weekly) ||
						(i==3 && raceType==Race.RaceType.Special));

					indicatorImage.loadImage(
						selected ? "step_filled" : "step_empty",
						new DSize(indicatorImage.getWidth(), indicatorImage.getHeight()));
				}
			}
		}
	}

	/**
	 * Records whether a race is set and, for a non-null race, compares its game ids with the
	 * current game. A null race leaves the match flags at their old values, which updateHeights
	 * ignores through hasSelectedRace.
	 */
	private void updateRace(Race race, Widget ui)
	{
		hasSelectedRace = (race!=null);
		if (race!=null)
		{
			// check whether the current game is part of the race
			CurrentGameModel game = ((LobbyNavigator)getPlatform().getComponents().get(
				LobbyNavigator.COMPONENT_KEY)).isMuted().getCurrentGameModel();
			// -1 stands for no current game.
			int gameId = (game!=null && game.getGame()!=null)
				? game.getGame().getDefaultValue()
				: -1;
			// Starting from none=true and any=false, each id either clears none or sets any. Ids
			// {3,7} with current game 7 give none=false and any=true; an empty list gives
			// none=true and any=false.
			noneMatchesCurrent = true;
			anyMatchesCurrent = false;
			for (Integer raceGameId : race.gameIds)
			{
				int raceGameIdValue = raceGameId;
				noneMatchesCurrent &= raceGameIdValue!=gameId;
				anyMatchesCurrent |= raceGameIdValue==gameId;
			}
		}

		// Only the wide layout creates the labels updated below.
		if(!wideLayout || ui==null){
			return;
		}

		// get labels
		TextWidget typeString = (TextWidget)ui.findById(LABEL_RACE_EVENT_TYPE);
		TextWidget headerString = (TextWidget)ui.findById(LABEL_RACE_WIN_TYPE);
		if (typeString==null || headerString==null)
			return;

		boolean isActive = (race!=null);

		// set race type header
		typeString.setText(RaceUtils.getLocalizedRaceType(getStringLookup(), raceType).toUpperCase());

		// show/hide win type label
		headerString.setVisible(isActive);
		if (isActive)
			headerString.setText(RaceUtils.getLocalizedEventType(getStringLookup(), race.eventType).toUpperCase());
	}

	/**
	 * Applies the cached slot heights and shows the game list only when a race is selected and
	 * none of its games is current. It shows ranks only when one of them is, then sizes the scroll
	 * view for the page count and rebuilds the column.
	 */
	private void updateHeights(Widget ui)
	{
		if (ui==null)
			return;

		ContainerWidget sidebarCompact = (ContainerWidget)ui.findById(wideLayout
			? LobbyNavigator.ComponentKeys.RACES_SIDEBAR_INFO_EXPANDED
			: LobbyNavigator.ComponentKeys.RACES_SIDEBAR_INFO_COLLAPSED);
		if (sidebarCompact!=null)
		{
			sidebarCompact.setHeight(infoAreaHeight);
			sidebarCompact.refresh();
		}

		ContainerWidget gamesCompact = (ContainerWidget)ui.findById(wideLayout
			? LobbyNavigator.ComponentKeys.GAME_THUMBS_GRID
			: LobbyNavigator.ComponentKeys.GAME_THUMBS_VERTICAL);
		ContainerWidget paddingWidget = (ContainerWidget)ui.findById(CONTAINER_GAME_LIST_PADDING);
		// selected game is not part of selected race
		boolean showGames = noneMatchesCurrent && hasSelectedRace;
		if (gamesCompact!=null && paddingWidget!=null)
		{
			gamesCompact.setHeight(gameListHeight);
			gamesCompact.refresh();
			gamesCompact.setVisible(showGames);
			// extra padding added between info area and game list
			paddingWidget.setVisible(showGames);
		}

		// selected game is part of selected race
		boolean showRanks = anyMatchesCurrent && hasSelectedRace;
		ContainerWidget ranksCompact = (ContainerWidget)ui.findById(LobbyNavigator.ComponentKeys.RACES_RANKS);
		if (ranksCompact!=null)
		{
			ranksCompact.setHeight(ranksListHeight);
			ranksCompact.refresh();
			ranksCompact.setVisible(showRanks);
		}

		// adjust size of ScrollPanelWidget
		ScrollPanelWidget scrollPanel = (ScrollPanelWidget)ui.findById(SCROLL_VIEW_MAIN_AREA);
		AnchoredWidget mainScrollContainer = (AnchoredWidget)ui.findById(
			LINEAR_LAYOUT_MAIN_AREA);
		if (scrollPanel!=null && mainScrollContainer!=null)
		{
			// Flags {true,false,true,true} count 3, so the shorter height is used and the bar is
			// shown.
			int pageCount = 0;
			for (boolean pf : pageAvailable)
				pageCount += pf ? 1 : 0;
			// leave room for the page indicators if more than one page is available
			scrollPanel.setHeight(pageCount>1
				? pagedScrollAreaHeight
				: scrollAreaHeight);
			// update bottom shadow position
			Widget shadeBottom = ui.findById(IMAGE_SCROLL_VIEW_SHADING_BOTTOM);
			if (shadeBottom!=null)
				shadeBottom.setY(scrollPanel.getBottom()-shadeBottom.getHeight());
			Widget pageIndicatorContainer = ui.findById(
				CONTAINER_PAGE_INDICATOR_AREA);
			if (pageIndicatorContainer!=null)
				pageIndicatorContainer.setVisible(pageCount>1);

			// rebuild layout
			mainScrollContainer.updateLayout(true);
			scrollPanel.updateContentSize();
			scrollPanel.refresh();

			updateScrollShading(scrollPanel, mainScrollContainer.getHeight());
		}
	}

	/**
	 * Copies incoming flags into pageAvailable. In the wide layout it also shows or hides the
	 * matching indicators and re-centres the row after each one. Indices past pageAvailable are
	 * ignored, and with no view nothing is copied.
	 */
	private void updatePageAvailability(boolean[] available, Widget ui)
	{
		for (int i=0; i<available.length; ++i)
		{
			if (ui==null || i>=pageAvailable.length)
				continue;

			boolean isAvailable = available[i];
			AnchoredWidget container = (AnchoredWidget)(ui.findById(
				LINEAR_LAYOUT_PAGE_INDICATORS));
			ContainerWidget indicatorContainer = (ContainerWidget)ui.findById(
				pageIndicatorIds.get(i));
			if (container!=null && indicatorContainer!=null)
			{
				indicatorContainer.setVisible(isAvailable);
				finishLayout(container);
			}
			pageAvailable[i] = isAvailable;
		}
	}

	/**
	 * Passes the scroll panel's content height, whereas updateHeights passes the column height.
	 */
	@Override
	public void onScroll(ScrollPanelWidget swidget, double x, double y)
	{
		updateScrollShading(swidget, swidget.getContentHeight());
	}

	/**
	 * Maps the scroll offset to a fraction of the scrollable distance: the top shade reaches full
	 * alpha halfway and the bottom shade starts fading there. Content 1200 in a 780 view gives a
	 * distance of 420; offset 105 is 0.25, so top alpha 0.5 and bottom 2*0.75 = 1.5, clamped to 1.
	 */
	private void updateScrollShading(ScrollPanelWidget swidget, double mainLegnth)
	{
		Widget ui = getView();
		if (ui==null)
			return;

		// change opacity of scroll shaders based on scrolled distance
		Widget shadeTop = ui.findById(IMAGE_SCROLL_VIEW_SHADING_TOP);
		Widget shadeBottom = ui.findById(IMAGE_SCROLL_VIEW_SHADING_BOTTOM);
		if (shadeTop!=null && shadeBottom!=null)
		{
			double scrollDist = mainLegnth-swidget.getHeight();
			// Content no taller than the view gives fraction 0 and a bottom alpha of 0, so neither
			// shade shows.
			float scrollFraction = scrollDist<=0
				? 0
				: (float)(swidget.getScrollOffset()/scrollDist);
			shadeTop.setAlpha(hasSelectedRace
				? MathUtils.clampFloat(2*scrollFraction, 0, 1)
				: 0);
			shadeBottom.setAlpha(hasSelectedRace
				? MathUtils.clampFloat(scrollDist<=0 ? 0 : 2*(1-scrollFraction), 0,1)
				: 0);
		}
		ui.refresh();
	}

	/**
	 * Only the continuous onScroll callback affects shading.
	 */
	@Override
	public void onScrollEnd(ScrollPanelWidget scrollPanel, ScrollListener.ScrollState state)
	{
		// ignore
	}

	/**
	 * Unregisters from the scroll view it joined in createView before the base class detaches.
	 */
	@Override
	public void onDetach()
	{
		Widget ui = getView();
		if (ui!=null)
		{
			Widget mainScrollArea = ui.findById(SCROLL_VIEW_MAIN_AREA);
			if (mainScrollArea instanceof ScrollPanelWidget)
				((ScrollPanelWidget)mainScrollArea).removeScrollListener(this);
		}

		super.onDetach();
	}
}
