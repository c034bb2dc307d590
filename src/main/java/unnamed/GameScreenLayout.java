/*
 * Builds and maintains the in-game screen: a game webview, a rotation cover, an optional races
 * sidebar, a user bar, a notification banner, an animation overlay, loading and exiting covers, a
 * level-up panel and a bottom hint, all children of one scene root. createView measures the screen
 * and stores margins and the game-area height in fields, and later relayouts reuse them, so it
 * must run before any property update or orientation change. Children carry integer or key tags,
 * and later code finds them again by those tags rather than by holding references. Property
 * updates show or hide tagged children or relayout the webview, orientation changes redo
 * createView's measurements, and animation and script calls are forwarded to the overlay and the
 * webview.
 */
package unnamed;

import com.ixledor.gta.app.states.game.StateGTAGame;
import com.ixledor.gta.app.states.game.StateGameBase;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.Vector;

import unnamed.AppConfig.FeatureState;
import unnamed.GameInfo.GameTag;
import unnamed.LayoutHelper.LayoutResult;
import unnamed.LobbyNavigator.ComponentKeys;

public class GameScreenLayout extends ViewBuilderHelper implements Animatable, ScriptExecutor {

	public static final double RACES_EXPAND_BUTTON_WIDTH_PERCENTAGE = 0.15;
	/**
	 * Fraction of the scaled sidebar width the game is shifted right by in landscape while the
	 * sidebar is not locked and races are on.
	 */
	public static final double RACES_COLLAPSED_PERCENTAGE = 0.3;
	private static final double RACES_EXPANDED_WIDTH_REL_TO_REFERENCE_SIZE = 0.53;


	private static final boolean SHOW_BOUNDS = false;
	private double margin;
	private double halfMargin;
	/**
	 * Static offsets shared by every instance; createView and onOrientationChanged both place the
	 * banner with them, so the two layouts agree.
	 */
	private static double userBarOffset = CellStyles.getReferenceSize()*0.006; // used to position the notification over the game
	private static double gameHeightScale = 1.2; // used to position the notification over the game
	private static final double OFFSET_FACTOR_USERBAR_GAME = 0.12;
	/**
	 * Top-left corner of the margin-sized box that holds the loading progress and the exiting
	 * spacer, set by createView and reused by addLoadingScreen and addExitingScreen.
	 */
	private double contentOffsetY;
	private double contentOffsetX;
	private double userBarHeight;
	/**
	 * Height of the game-area band minus its user-bar share; the webview and rotation cover start
	 * this far below the top when the user bar shows.
	 */
	private double gameAreaHeight;
	/**
	 * Holds the last userbarVisible value passed to layoutSidebarAndGame, so a races-expanded
	 * update can relayout without changing user-bar visibility.
	 */
	private boolean racesExpanded;
	private GameNotificationBanner notificationPresenter = new GameNotificationBanner(3,4000);
	/**
	 * When true, landscape layout shifts the game by the full scaled sidebar width instead of the
	 * collapsed share plus the cheat-area width.
	 */
	private boolean sidebarLocked;

	/**
	 * Order sets priority: for each candidate folder the jpg splash is listed before the webp one,
	 * and the loading screen uses the first usable entry.
	 */
	private static final String[] imageExtensions = new String[] {
			"jpg","webp"
	};

	/**
	 * Tags used to find these children again through findChild; each call draws a fresh id, so the
	 * values are fixed only once the class has loaded.
	 */
	public static final int CONTAINER_USER_BAR = IdGenerator.nextId();
	public static final int CONTAINER_CHEAT_ELEMENTS = IdGenerator.nextId();
	public static final int BACKGROUND_USERBAR = IdGenerator.nextId();
	public static final int BACKGROUND_SAFEAREA = IdGenerator.nextId();
	public static final int GAME_WEBVIEW = IdGenerator.nextId();
	public static final int ROTATION_SCREEN = IdGenerator.nextId();
	public static final int CONTAINER_LOADING_SCREEN = IdGenerator.nextId();
	public static final int CONTAINER_EXITING_SCREEN = IdGenerator.nextId();
	public static final int LOADING_PROGRESS = IdGenerator.nextId();


	@Override
	public Widget createView(Object nativeScene, ControllerFacade facade, StateBase cstate, AnimationSink sink, WidgetRect bounds) {
		WidgetFactory factory = getWidgetFactory();
		ContainerWidget sceneRoot = factory.getContainer(nativeScene);
		
		double w = sceneRoot.getWidth(); 
		double h = sceneRoot.getHeight();
		// Worked example for a 1000-wide, 600-high root: margin 80, halfMargin 40, contentOffsetX
		// 880 and contentOffsetY 480, so an 80-wide box ends 40 short of the right and bottom
		// edges.
		margin = w * .08;
		halfMargin = margin * .5;
		contentOffsetX = w- (margin * 1.5);
		contentOffsetY = h- (margin * 1.5);
		StateGameBase state = (StateGameBase) cstate;

		LayoutResult userBarLayout = LayoutHelper.layout(factory, getContext(), sceneRoot);
		IImageViewWidget userbar = userBarLayout.getWidget();
		WidgetRect userBarRect = userBarLayout.getBounds();
		DSize logoAsset = userbar.getPlaceholderImage();
		double logoHeight = LayoutHelper.measure(logoAsset, sceneRoot);

		// Second layout pass sizes the game-area band from the user-bar bounds and the measured
		// logo height.
		LayoutResult gameAreaLayout = LayoutHelper.layout(factory, getContext(), userBarRect, sceneRoot, logoHeight);
		WidgetRect gameAreaBounds = gameAreaLayout.getBounds();
		// Example: a band 200 high gives userBarHeight 24 and gameAreaHeight 176.
		userBarHeight = gameAreaBounds.height * OFFSET_FACTOR_USERBAR_GAME;
		gameAreaHeight = gameAreaBounds.height - userBarHeight;
		//web
		addGameWebview(sceneRoot, state, w, h, gameAreaHeight);

		addRotationScreen(sceneRoot, w, h, gameAreaHeight);
		ProductDetails slotInfo = state.openConsentReminder().getSlotInfo();
		// The slot check needs a payload; without one the races sidebar is never added and the
		// landscape layout later sees no sidebar.
		boolean isSlot = slotInfo.payload != null &&
			slotInfo.payload.hasTag(GameTag.Slots);
		if(getContext().getUserSettings().getRacesState() == FeatureState.ON && isSlot)
			addRacesSidebar(sceneRoot, gameAreaHeight);

		addUserBar(sceneRoot, 0.0, userBarRect.y, w, gameAreaBounds.height, gameAreaLayout);

		// Banner width comes from computeGameWidth; onOrientationChanged sets it again after a
		// rotation.
		notificationPresenter.showNotification(factory, sceneRoot, computeGameWidth());
		// The banner sits at the user bar's x plus a small offset, and at 1.2 times the band
		// height below the user bar's top.
		notificationPresenter.setWidgetBounds(sceneRoot, userBarRect.x + userBarOffset, userBarRect.y + gameAreaBounds.height*gameHeightScale, 17);

		addAnimationOverlay(sceneRoot, w, h);
		addLoadingScreen(sceneRoot, state, w, h);
		addExitingScreen(sceneRoot, w, h);
		addLevelUpBanner(sceneRoot);
		if(getContext().getUserSettings().getChallengesState() == FeatureState.ON)
			ChallengeRewardPopup.addMilestoneRewardIcon(factory, sceneRoot);

		// Without a payload, or for a game tagged portrait, the bottom hint is left out.
		if (slotInfo.payload == null || slotInfo.payload.hasTag(GameTag.OrientationPortrait))
			return sceneRoot;

		addBottomHint(factory, sceneRoot);
		return sceneRoot;
	}

	private void addLevelUpBanner(ContainerWidget sceneRoot) {
		// Width is a fixed multiple of height, so the panel keeps one aspect ratio; a root 1000
		// high gives a panel 400 high and about 694 wide, placed at 10% of each root dimension.
		final double height = sceneRoot.getHeight() * 0.4;
		final double width = height * 1.735357917570499;
		WidgetFactory f = getWidgetFactory();
		ContainerWidget panel = f.createContainer(width, height);
		sceneRoot.addChild(panel);
		panel.setPosition(sceneRoot.getWidth() *0.1, sceneRoot.getHeight() * 0.1);

		panel.setTag(ComponentKeys.LEVEL_UP);
	}

	@Override
	public void onDetach() {
		notificationPresenter.clear();

		super.onDetach();
	}

	/**
	 * Places the user-bar image across the full width at the band's height, a container for
	 * user-bar content at the layout bounds, and a black bar filling the strip above y, then
	 * applies the shared panel layout.
	 */
	private ContainerWidget addUserBar(ContainerWidget root, double x, double y, double w, double h, LayoutResult contentLayout) {
		WidgetFactory factory = getWidgetFactory();

		IImageViewWidget userbar = contentLayout.getWidget();
		WidgetRect userBarRect = contentLayout.getBounds();
		root.addWidget(userbar);
		userbar.setTag(BACKGROUND_USERBAR);
		userbar.setBounds(new WidgetRect(x,y,w,h));
		userbar.setContentMode(3);

		ContainerWidget userBarContainer = factory.createContainer(userBarRect.width, userBarRect.height);
		userBarContainer.setTag(CONTAINER_USER_BAR);
		root.addChild(userBarContainer);
		userBarContainer.setPosition(userBarRect.x, userBarRect.y);

		//add navigation stuff
		ContainerWidget barForTheNavigationArea = factory.createContainer(factory.getReferenceWidth(), y);
		root.addChild(barForTheNavigationArea);
		barForTheNavigationArea.setTag(BACKGROUND_SAFEAREA);
		barForTheNavigationArea.setBackgroundColor(0xFF000000);

		// Runs the same positioning that onOrientationChanged uses, so first layout and relayout
		// match.
		layoutBackgroundPanels(userbar, userBarContainer, barForTheNavigationArea, y, contentLayout);

		return userBarContainer;
	}

	/**
	 * Each panel may be missing and is then skipped; this lets onOrientationChanged pass the
	 * results of findChild directly.
	 */
	private void layoutBackgroundPanels(Widget userbar, Widget userBarContainer, Widget barForTheNavigationArea, double y, LayoutResult contentLayout) {
		if (userbar != null) {
			userbar.setY(y);
			userbar.layout();
		}


		if (userBarContainer != null) {
			WidgetRect userBarRect = contentLayout.getBounds();
			userBarContainer.setY(userBarRect.y);
			userBarContainer.setWidth(userBarRect.width);
			userBarContainer.layout();
		}

		if (barForTheNavigationArea != null) {
			// With y at zero or below there is nothing above the user bar, so the bar is hidden
			// rather than drawn with no height.
			barForTheNavigationArea.setVisible(y > 0);
			barForTheNavigationArea.setSize(getWidgetFactory().getReferenceWidth(), y);
		}
	}
	
	/**
	 * Looks up the tagged children and hands them to layoutSidebarAndGame; used by property
	 * updates, which only know the root.
	 */
	private void layoutGameWebview(Widget sceneRoot, boolean userbarVisible, boolean animate) {

		Widget gameWeb = sceneRoot.findChild(GAME_WEBVIEW);
		Widget userbarWidget = sceneRoot.findChild(BACKGROUND_USERBAR);
		Widget userBarContainer = sceneRoot.findChild(CONTAINER_CHEAT_ELEMENTS);
		Widget safeArea = sceneRoot.findChild(BACKGROUND_SAFEAREA);
		Widget sidebar = getRacesSidebar(sceneRoot);
		layoutSidebarAndGame(gameWeb,userBarContainer,userbarWidget, safeArea, sidebar, userbarVisible, animate);
	}

	private void setRacesSidebarExpanded(Widget sceneRoot, boolean expanded) {
		WidgetUtils.setChildFlag(sceneRoot, ComponentKeys.RACES_SIDEBAR, expanded);
	}

	private Widget getRacesSidebar(Widget sceneRoot) {
		return WidgetUtils.getChild(sceneRoot, ComponentKeys.RACES_SIDEBAR);
	}
	/**
	 * Positions the webview under the user bar when it shows. Portrait fills the rest of the
	 * screen; landscape shifts the game right by a sidebar-derived width and fits its height to
	 * the remaining width, animating when asked and the webview already has a width.
	 */
	private void layoutSidebarAndGame(Widget gameWeb, Widget cheatContainer, Widget userbarWidget, Widget safeArea, Widget sidebar, boolean userbarVisible, boolean animate) {
		racesExpanded = userbarVisible;
		if (userbarWidget != null) {
			userbarWidget.setVisible(userbarVisible);
		}

		// User-bar visibility and racesExpanded are updated even when no webview exists, and the
		// method then returns before onLayoutDone.
		if (gameWeb == null)
			return;

		double w = getRootWidget().getWidth();
		double h = getRootWidget().getHeight();
		if (getOrientation() == ScreenOrientation.Portrait) {
			// The game starts below the safe-area bar, plus the band height when the user bar
			// shows; it keeps full width and takes the height left.
			double y = (safeArea != null ? safeArea.getHeight() : 0) + (userbarVisible ? gameAreaHeight : 0);
			gameWeb.setPosition(0,y);
			gameWeb.setSize(w, h - y);
		} else {
			double gameMarginX = CellStyles.getReferenceSize() * 0.01;
			DimensionProvider aadService = getContext().getDimensionProvider();
			double supportedWidth = aadService.getLeft();
			// A positive left inset reserves that width for cheat elements, less a 1%
			// reference-size margin on each side; zero or negative reserves nothing.
			double cheatContainerWidth = supportedWidth > 0 ? supportedWidth - gameMarginX * 2 : 0;
			double safeAreaHeight = safeArea != null ? safeArea.getHeight() : 0;
			// Example: a sidebar 400 wide gives 340; unlocked with races on, the shift is 340 *
			// 0.3 = 102 plus the cheat width, and with races off only the cheat width is left.
			double sidebarWidth = sidebar != null ? sidebar.getWidth() * 0.85 : 0;
			FeatureState racesState = getContext().getUserSettings().getRacesState();
			if (sidebar != null && !sidebarLocked)
				sidebarWidth = sidebarWidth * (racesState == FeatureState.ON ? RACES_COLLAPSED_PERCENTAGE : 0) + cheatContainerWidth;

			w = w - sidebarWidth;
			double gameAreaY = safeAreaHeight + (userbarVisible ? gameAreaHeight : 0);

			// This local is the height left below gameAreaY; the field read just above still holds
			// the band height.
			double gameAreaHeight = h - gameAreaY;

			double gameHeightFition = gameAreaHeight;
			if (gameAreaHeight > w) {
				gameHeightFition = w;
			}
			
			gameAreaY += (gameAreaHeight - gameHeightFition)/2;
			
			float cw = (float)gameWeb.getWidth();
			float ch = (float)gameWeb.getHeight();
			// A webview with zero width has not been laid out, so animating from its current size
			// is skipped and the final bounds are set directly.
			if (cw > 0 && animate) {
				LogFacade.info("ANIM START2: " + System.currentTimeMillis());
				gameWeb.animateX(0.2F, (float)sidebarWidth, null);
				gameWeb.animateTranslationY(0.2F, (float)gameWeb.getY(), (float)gameAreaY, null);
				// The resize event reaches the game only after the size animation finishes,
				// through the completion callback.
				gameWeb.animateSize(0.2F, cw, ch, (float)w, (float)gameHeightFition, new Runnable() {
					@Override
					public void run() {
						notifyGameResized();
					}
				});
			}
			else {
				// Without animation the game is told about the resize at once.
				gameWeb.setSize(w, gameHeightFition);
				gameWeb.setPosition(sidebarWidth, gameAreaY);
				notifyGameResized();
			}

		}
		getRootWidget().onLayoutDone();
	}

	private void notifyGameResized() {
		// Goes through executeScript, so the script runs later on the input scheduler, not during
		// layout.
		executeScript("G.fire('resize-game')");
	}

	/**
	 * Landscape uses 40%, 50% or 60% of the reference width for ultrawide, widescreen and other
	 * aspects; for example, 1000 on widescreen gives 500. Portrait uses 90% of the CellStyles
	 * reference size.
	 */
	private double computeGameWidth() {
		boolean ultrawide = getContext().getDeviceInfo().getScreenAspect() == DeviceInfo.ScreenAspect.ULTRAWIDESCREEN;
		boolean widescreen = getContext().getDeviceInfo().getScreenAspect() == DeviceInfo.ScreenAspect.WIDESCREEN;


		double width;
		if (getOrientation() == ScreenOrientation.Landscape) {
			double coef = ultrawide ? .4 : (widescreen ? .5 : .6);
			width = (getWidgetFactory().getReferenceWidth() * coef);
		}
		else {
			width = (CellStyles.getReferenceSize() * .9);
		}

		return width;
	}
	/**
	 * Builds a full-screen, touch-catching cover from the first candidate splash that is a file
	 * and yields an image widget, with a progress indicator in the bottom-right margin box.
	 * Returns null and adds nothing when no candidate works.
	 */
	private ContainerWidget addLoadingScreen(ContainerWidget sceneRoot, StateGameBase state, double w, double h) {
		WidgetFactory factory = getWidgetFactory();
		final Vector<String> paths = collectSplashPaths(getContext(), state);

		FileAccess fileAccess = getContext().provide();
		for (String path : paths) {
			if (fileAccess.isFile2(path)) {
				IImageViewWidget loading = factory.getImageWidget(path);
				// A path that exists but gives no image widget is skipped and the next candidate
				// is tried.
				if (loading == null)
					continue;

				ContainerWidget container = factory.createContainer(w,h);
				sceneRoot.addChild(container);

				container.setInteractive(true);

				container.addWidget(loading);
				loading.setSize(w, h);
				loading.setContentMode(1);
				container.setTag(CONTAINER_LOADING_SCREEN);

				container.setBackgroundColor(0xFF000000);

				// The progress box is margin by margin at the content offset; the spinner fills it
				// and a half-margin width widget follows it.
				ContainerWidget progressFrame = factory.createContainer(margin,margin);
				container.addChild(progressFrame);
				progressFrame.setPosition(contentOffsetX, contentOffsetY);

				ProgressWidget progress = factory.createProgress();
				progressFrame.addWidget(progress);
				progress.setTag(LOADING_PROGRESS);
				progress.setSize(margin,margin);
				progress.layout();
				progress.show();

				Widget content = factory.createWidthWidget(halfMargin);
				progressFrame.addWidget(content);
				content.layout();
				content.show();

				return container;
			}
		}

		return null;
	}

	/**
	 * The hint is 20% of the root height and starts at the root's bottom edge, just below the
	 * visible area.
	 */
	private void addBottomHint(WidgetFactory factory, ContainerWidget sceneRoot) {
		ContainerWidget container = factory.createContainer(sceneRoot.getWidth(), 0.2 * sceneRoot.getHeight());
		sceneRoot.addChild(container);

		container.setY(sceneRoot.getHeight());
		container.setTag(ComponentKeys.BOTTOM_HINT);
	}

	/**
	 * Builds splash candidates in priority order: a path named after the product kind, then for
	 * each extension three partner-specific locations and a shared default. Returns an empty list
	 * when there are no details or no payload.
	 */
	private static Vector<String> collectSplashPaths(AppMvcController context, StateGameBase state) {
		FileAccess fa = context.provide();
		final Vector<String> paths = new Vector<String>();
		ProductDetails details = state.openConsentReminder().getSlotInfo();
		if (details != null && details.payload != null) {
			// Reached only with non-null details and a non-null payload.
			String basePath = details.payload.getName();
			// The partner folder defaults to "rennonex". The first entry under basePath/com whose
			// last path segment differs from it replaces the default. A null listing keeps the
			// default.
			String guessedPartnerPath = "rennonex";
			String comPath = basePath + "/com";
			  
			if (fa.exists3(comPath)) {
				//paterk = potential partner key
				final String[] paterk = fa.listFiles2(comPath);
				if (paterk != null) {
					for (String k : paterk) {
						// Only the last path segment counts; a listing entry "a/com/b" yields "b".
						final String[] parts = k.split("/");
						final String mightBe = parts[parts.length-1];
						if (!mightBe.equals("rennonex")) {
							guessedPartnerPath = mightBe;
							break;
						}						
					}
				}
			}
			
			// An empty or null kind name adds no candidate; a file of that name must exist to be
			// listed.
			String type = details.kind.name;
			if (type != null && !type.isEmpty()) {
				addIfExists(basePath+"/"+type, paths, fa);
			}
			for (String ext : imageExtensions) {
				addIfExists(basePath+"/com/"+guessedPartnerPath+"/slot/client/"+basePath+"/res/splashscreen"+"."+ext, paths, fa);
				addIfExists(basePath+"/com/"+guessedPartnerPath+"/slot/"+basePath+"/res/splashscreen"+"."+ext, paths, fa);
				addIfExists(basePath+"/com/"+guessedPartnerPath+"/games/"+basePath+"/client/res/splashscreen"+"."+ext, paths, fa);
				// This default is relative to the root rather than basePath, and is repeated per
				// extension so jpg comes before webp.
				addIfExists("com/rennonex/slot/client/default_loadingsplash"+"."+ext, paths, fa);				
			}
			 
		}
		return paths;
	}

	/**
	 * Adds path only when FileAccess reports it exists, keeping the list free of missing files.
	 */
	private static void addIfExists(String path, Vector<String> paths, FileAccess fa) {
		if (fa.exists3(path))
			paths.add(path);
	}

	/**
	 * Black touch-catching cover tagged for the exiting property; its only content is a
	 * half-margin spacer in the same margin box the loading screen uses.
	 */
	private ContainerWidget addExitingScreen(ContainerWidget sceneRoot, double w, double h) {
		WidgetFactory factory = getWidgetFactory();

		ContainerWidget container = factory.createContainer(w,h);
		sceneRoot.addChild(container);

		container.setBackgroundColor(0xFF000000);
		container.setTag(CONTAINER_EXITING_SCREEN);

		container.setInteractive(true);

		ContainerWidget content = factory.createContainer(margin,margin);
		container.addChild(content);
		content.setPosition(contentOffsetX, contentOffsetY);

		Widget spacer = factory.createWidthWidget(halfMargin);
		content.addWidget(spacer);
		spacer.layout();
		spacer.show();

		return container;
	}

	/**
	 * Created only for slot games with races on. It is 53% of the reference size wide, starts at
	 * the left inset and gameAreaHeight from the top, and runs to the root bottom.
	 */
	private void addRacesSidebar(ContainerWidget sceneRoot, double gameAreaHeight) {
		WidgetFactory factory = getWidgetFactory();
		double sidebarWidth = CellStyles.getReferenceSize() * RACES_EXPANDED_WIDTH_REL_TO_REFERENCE_SIZE;

		ContainerWidget racesSidebar = factory.createContainer(sidebarWidth, sceneRoot.getHeight() - gameAreaHeight);
		sceneRoot.addChild(racesSidebar);
		racesSidebar.setPosition(getContext().getDimensionProvider().getLeft(), gameAreaHeight);
		racesSidebar.setTag(ComponentKeys.RACES_SIDEBAR);
	}


	/**
	 * Full-size touch-catching overlay tagged so play, update and the property handler can find
	 * it; onOrientationChanged resizes it.
	 */
	private Widget addAnimationOverlay(ContainerWidget sceneRoot, double w, double h) {
		WidgetFactory factory = getWidgetFactory();
		Widget animationOverlay = factory.createAnimation();
		sceneRoot.addWidget(animationOverlay);

		animationOverlay.setInteractive(true);
		animationOverlay.setTag(StateGTAGame.ANIM_GAME_OVERLAY);
		animationOverlay.setSize(w,h);

		return animationOverlay;
	}


	/**
	 * Each property expects a value type; any other type is ignored, as is an update arriving
	 * before a root widget exists.
	 */
	@Override
	public void onPropertyUpdated(String property, Object value) {
		super.onPropertyUpdated(property, value);

		Widget rVw = getRootWidget();
		if (rVw == null)
			return;

		if (property.equals("loading_screen")) {
			if (value instanceof Boolean) {
				boolean visibility = (boolean) value;
				Widget loaderContainer = rVw.findChild(CONTAINER_LOADING_SCREEN);
				if (loaderContainer != null)
					loaderContainer.setVisible(visibility);
			}
		} else if (property.equals("exiting_screen")) {
			if (value instanceof Boolean) {
				boolean visibility = (boolean) value;
				Widget exiting = rVw.findChild(CONTAINER_EXITING_SCREEN);
				if (exiting != null)
					exiting.setVisible(visibility);
			}
		} else if (property.equals("loading_progress")) {
			if (value instanceof Integer) {
				Widget child = rVw.findChild(LOADING_PROGRESS);
				if (child instanceof ProgressWidget)
					((ProgressWidget)child).setProgress((int) value);
			}
		} else if (property.equals("container_visibility")) {
			if (value instanceof Boolean) {
				// Reuses the tagged children and relayouts without animation, with the boolean as
				// user-bar visibility.
				layoutGameWebview(rVw, (Boolean) value, false);
			}
		} else if (property.equals("property_anim_overlay")) {
			if (value instanceof Boolean) {
				Widget overlay = rVw.findChild(StateGTAGame.ANIM_GAME_OVERLAY);
				if (overlay != null)
					overlay.setVisible((Boolean)value);
			}
		} else if ("property_send_notification".equals(property)){
			if (value instanceof GameNotification) {
				notificationPresenter.show(getWidgetFactory(), (BaseWidget) getRootWidget(), (GameNotification) value);
			}
		} else if ("property_rotation_ongoing".equals(property)) {
			if (value instanceof Boolean) {
				Widget rotationScreen = rVw.findChild(ROTATION_SCREEN);
				if (rotationScreen != null) {
					boolean ongoing = (Boolean)value;
					// The first argument is 0 while rotation is ongoing and 0.2 once it ends; the
					// flag is passed as the second.
					rotationScreen.fade(ongoing ? 0 : 0.2F,ongoing);
				}

			}
		}
		else if ("property_races_expanded".equals(property)) {
			// Expects exactly two entries: the first sets sidebarLocked, the second chooses
			// animation; user-bar visibility stays at racesExpanded.
			if (value instanceof Boolean[]) {
				Boolean[] vals = (Boolean[]) value;
				if (vals.length == 2) {
					sidebarLocked = vals[0];
					layoutGameWebview(rVw, racesExpanded, vals[1]);
				}
			}
		}
	}

	/**
	 * Adds the webview below gameTop with the screen height left under it and starts loading the
	 * game; the state is told once the webview reports ready.
	 */
	private Widget addGameWebview(ContainerWidget sceneRoot, final StateGameBase state, double contentW, double contentH, double gameTop) {
		final Runnable webViewReady = new Runnable() {
			@Override
			public void run() {
				state.onGameLoaded();
			}
		};
		ProductDetails slotInfo = state.openConsentReminder().getSlotInfo();
		final TransitionWidget gameWeb = getWidgetFactory().createGameWebview(slotInfo);

		sceneRoot.addChild(gameWeb);

		gameWeb.setTag(GAME_WEBVIEW);
		gameWeb.setPosition(0,gameTop);
		gameWeb.setSize(contentW, contentH - gameTop);
		gameWeb.setBackgroundColor(0xFF000000);
		// state.onGameLoaded runs when the transition reports the webview ready.
		gameWeb.load(state.openConsentReminder(), webViewReady);

		return gameWeb;
	}


	/**
	 * Black cover matching the webview's first bounds, hidden until a rotation update fades it;
	 * onOrientationChanged copies the webview's new bounds onto it.
	 */
	private void addRotationScreen(ContainerWidget sceneRoot, double contentW, double contentH, double gameTop) {
		WidgetFactory factory = getWidgetFactory();

		ContainerWidget container = factory.createContainer(contentW, contentH-gameTop);
		sceneRoot.addChild(container);

		container.setTag(ROTATION_SCREEN);
		container.setBackgroundColor(0xFF000000);
		container.setY(gameTop);
		container.setVisible(false);
	}

	/**
	 * The four animation methods forward to the tagged overlay when it implements Animatable;
	 * otherwise they do nothing, and getActiveAnimation returns null.
	 */
	@Override
	public void play(Animation animation) {
		Widget animationOverlay = getRootWidget().findChild(StateGTAGame.ANIM_GAME_OVERLAY);
		if (animationOverlay instanceof Animatable)
			((Animatable) animationOverlay).play(animation);
	}

	@Override
	public void play(Animation animation, Runnable cb) {
		Widget animationOverlay = getRootWidget().findChild(StateGTAGame.ANIM_GAME_OVERLAY);
		if (animationOverlay instanceof Animatable)
			((Animatable) animationOverlay).play(animation, cb);
	}

	@Override
	public void update() {
		Widget animationOverlay = getRootWidget().findChild(StateGTAGame.ANIM_GAME_OVERLAY);
		if (animationOverlay instanceof Animatable)
			((Animatable) animationOverlay).update();
	}

	@Override
	public Animation getActiveAnimation() {
		Widget animationOverlay = getRootWidget().findChild(StateGTAGame.ANIM_GAME_OVERLAY);
		if (animationOverlay instanceof Animatable)
			return ((Animatable) animationOverlay).getActiveAnimation();
		return null;
	}

	/**
	 * Posts the script to the input scheduler and finds the webview only when the job runs, so a
	 * webview missing at that point drops the script.
	 */
	@Override
	public void executeScript(final String script) {
		final Widget root = getRootWidget();

		if (root == null)
			return;
		TaskScheduler input = getContext().getInput();
		Runnable job = new Runnable() {
			@Override
			public void run() {
				TransitionWidget gameWeb = (TransitionWidget)root.findChild(GAME_WEBVIEW);
				if (gameWeb != null)
					gameWeb.executeScript(script);
			}
		};
		input.post(job);
	}

	/**
	 * Redoes createView's two-pass measurement, refreshes the band fields, then repositions the
	 * panels, sidebar flag, webview, rotation cover, overlay and banner for the new orientation.
	 */
	@Override
	public void onOrientationChanged(ScreenOrientation orientation) {
		Widget rootView = getRootWidget();

		if (rootView == null)
			return;

		WidgetFactory factory = getWidgetFactory();

		LayoutResult userBarLayout = LayoutHelper.layout(factory, getContext(), rootView);
		IImageViewWidget userbar = userBarLayout.getWidget();

		WidgetRect userBarRect = userBarLayout.getBounds();

		DSize logoAsset = userbar.getPlaceholderImage();
		double logoHeight = LayoutHelper.measure(logoAsset, rootView);

		LayoutResult reizedLayout = LayoutHelper.layout(factory, getContext(), userBarRect, rootView, logoHeight);
		WidgetRect gameAreaBounds = reizedLayout.getBounds();

		userBarHeight = gameAreaBounds.height * OFFSET_FACTOR_USERBAR_GAME;
		gameAreaHeight = gameAreaBounds.height - userBarHeight;

		Widget gameWeb = rootView.findChild(GAME_WEBVIEW);
		Widget cheatContainer = rootView.findChild(CONTAINER_CHEAT_ELEMENTS);
		Widget userBarContainer = rootView.findChild(CONTAINER_USER_BAR);

		Widget userbarWidget = rootView.findChild(BACKGROUND_USERBAR);
		Widget barForTheNavigationArea = rootView.findChild(BACKGROUND_SAFEAREA);
		layoutBackgroundPanels(userbarWidget,userBarContainer,barForTheNavigationArea, userBarRect.y,reizedLayout);
		// The sidebar flag is set to expanded in landscape and cleared in portrait before the game
		// is relaid out.
		setRacesSidebarExpanded(rootView, orientation == ScreenOrientation.Landscape);
		// Keeps the user bar's current visibility and lays out without animation.
		layoutSidebarAndGame(gameWeb, cheatContainer, userbarWidget, barForTheNavigationArea, getRacesSidebar(rootView), userbarWidget.isVisible(), false);

		Widget rotationScreen = rootView.findChild(ROTATION_SCREEN);
		// The cover follows the webview's new y and size so it hides exactly the game area during
		// rotation.
		if (rotationScreen != null && gameWeb != null) {
			rotationScreen.setY(gameWeb.getY());
			rotationScreen.setSize(gameWeb.getWidth(),gameWeb.getHeight());
		}

		Widget overlay = rootView.findChild(StateGTAGame.ANIM_GAME_OVERLAY);
		if (overlay != null) {
			// In portrait the overlay is root width by root width; in landscape it takes the full
			// root size.
			double base = orientation == ScreenOrientation.Landscape ? rootView.getHeight() : rootView.getWidth();
			overlay.setSize(rootView.getWidth(), base);
			overlay.show();
		}

		// Places the banner as in createView and updates its width for the new orientation.
		GameNotificationBanner notificationPresenter = this.notificationPresenter;
		if (notificationPresenter != null) {
			notificationPresenter.setWidgetBounds(getRootWidget(), userBarRect.x + userBarOffset, userBarRect.y + gameAreaBounds.height*gameHeightScale, 17);
			this.notificationPresenter.setWidgetWidth(getRootWidget(), computeGameWidth());
		}
	}
}
