/*
 * Builds a widget showcase state. addView sets up every widget id through the facade, registers
 * this state as list-selection, index and value listener, and attaches list presenters and four
 * game thumbnail lists as children. onEnter2 starts scheduled callbacks that animate progress
 * bars, alternate a progress style option, rewrite text labels and reverse word lists.
 * onInTransitionComplete loads thumbnails for a fixed id list and then fills the thumbnail lists.
 * Timers are kept in fields so openVideoLimitWarning can cancel them, and addView must run before
 * onEnter2 because onEnter2 fills presenters that addView creates.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.BusyComponentState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AbstractListPresenter;
import unnamed.AppMvcController;
import unnamed.ArrayDataSource;
import unnamed.SoundPlayer;
import unnamed.Cancelable;
import unnamed.CollectionUtils;
import unnamed.ControllerFacade;
import unnamed.ErrorDialogs;
import unnamed.GameThumbnails;
import unnamed.GameListController;
import unnamed.IdGenerator;
import unnamed.IndexListener;
import unnamed.ItemEventListener;
import unnamed.ItemPublisher;
import unnamed.LobbyNavigator;
import unnamed.ListController;
import unnamed.ListUtils;
import unnamed.ObservableSource;
import unnamed.RandomUtil;
import unnamed.Scheduler;
import unnamed.ScreenOrigin;
import unnamed.SelectionCallback;
import unnamed.StateBase;
import unnamed.Function;
import unnamed.ValueConsumer;
import unnamed.ValueListener;
import unnamed.ViewEventListener;
import unnamed.ViewStateContainer;
import unnamed.WheelScreen;

/**
 * addView registers this state as selection listener for LIST_TEST, LIST_TEST_2 and LIST_TEST_3,
 * and as index and value listener on the navigation source, so the three callbacks at the end of
 * the class receive events from those sources.
 */
public class StateWidgetTest extends BusyComponentState<LobbyNavigator,AppMvcController> implements ValueListener, IndexListener, SelectionCallback{

    /**
     * Compile-time switches for the three sections of onEnter2; with one set to false its timer is
     * never scheduled and its field stays null, which the null checks in openVideoLimitWarning
     * allow for.
     */
    private static final boolean UPDATE_PROGRESS_WIDGETS = true;
    private static final boolean UPDATE_LIST_WIDGETS = true;
    private static final boolean UPDATE_TEXT_WIDGETS = true;

    /**
     * Widget ids are taken from IdGenerator.nextId during static initialisation, in declaration
     * order; the view setup, the presenters and the listener callbacks all pick widgets by
     * comparing against these values.
     */
    static final public int VALUESELECTOR_VALUE1 = IdGenerator.nextId();
    static final public int VALUESELECTOR_VALUE2 = IdGenerator.nextId();
    static final public int VALUESELECTOR_VALUE3 = IdGenerator.nextId();
    static final public int VALUESELECTOR_VALUE4 = IdGenerator.nextId();
    static final public int PROGRESSBAR_DEFAULT = IdGenerator.nextId();
    static final public int PROGRESSBAR_DEFAULT_ORANGE = IdGenerator.nextId();
    static final public int PROGRESSBAR_DEFAULT_LEFT = IdGenerator.nextId();
    static final public int PROGRESSBAR_DEFAULT_RIGHT = IdGenerator.nextId();
    public static final int PROGRESSBAR_MASKED = IdGenerator.nextId();
    public static final int PROGRESSBAR_MASKED_OVERLAYED = IdGenerator.nextId();
    public static final int PROGRESSBAR_MASKED_OVERLAYED_DECORATED = IdGenerator.nextId();
    static final public int PROGRESSBAR_MASKED_ORANGE = IdGenerator.nextId();
    static final public int PROGRESSBAR_MASKED_OVERLAYED_ORANGE = IdGenerator.nextId();
    public static final int PROGRESSBAR_MASKED_YELLOW = IdGenerator.nextId();
    public static final int PROGRESSBAR_CUT_LARGE = IdGenerator.nextId();
    public static final int PROGRESSBAR_CUT_SMALL = IdGenerator.nextId();
    public static final int PROGRESSBAR_MASKED_OVERLAYED_DECORATED_ORANGE = IdGenerator.nextId();


	static final public int LIST_TEST = IdGenerator.nextId();
	static final public int BUTTON_LONGPRESS = IdGenerator.nextId();
	static final public int BUTTON_CLOSE = IdGenerator.nextId();
	static final public int BUTTON_MUSIC_PLAY = IdGenerator.nextId();
	static final public int BUTTON_MUSIC_STOP = IdGenerator.nextId();
    static final public int BUTTON_SOUND = IdGenerator.nextId();
	static final public int LIST_GRID_TEST_SMART = IdGenerator.nextId();
    static final public int LIST_GRID_TEST_SIMPLE = IdGenerator.nextId();
    static final public int LIST_TEST_2 = IdGenerator.nextId();
    static final public int LIST_TEST_3 = IdGenerator.nextId();

    static final public int LABEL_ADV_0 = IdGenerator.nextId();
    static final public int LABEL_ADV_1 = IdGenerator.nextId();
    static final public int LABEL_ADV_2 = IdGenerator.nextId();
    static final public int LABEL_ADV_3 = IdGenerator.nextId();
    static final public int LABEL_ADV_4 = IdGenerator.nextId();
    static final public int LABEL_ADV_5 = IdGenerator.nextId();
    static final public int LABEL_ADV_6 = IdGenerator.nextId();
    static final public int LABEL_ADV_7 = IdGenerator.nextId();
    static final public int LABEL_ADV_8 = IdGenerator.nextId();
    static final public int LABEL_ADV_9 = IdGenerator.nextId();
    static final public int LABEL_ADV_10 = IdGenerator.nextId();
    static final public int LABEL_ADV_11 = IdGenerator.nextId();


    static final public int LABEL_0 = IdGenerator.nextId();
    static final public int LABEL_1 = IdGenerator.nextId();
    static final public int LABEL_2 = IdGenerator.nextId();
    /**
     * Option keys written with putOption: styleSwitchTimer puts the style switch flag on the view,
     * and the other two receive the controllers handed to the thumbnail list callbacks in addView.
     */
    public static final String PROPERTY_PROGRESS_STYLE_SWITCH = "progressStyleSwitch";
    public static final String PROPERTY_START_END_SPACING = "property_start_end_spacing";
    public static final String PROPERTY_THUMB_GRADIENT = "property_thumb_gradient";

	/**
	 * Handles returned by the Scheduler calls in onEnter2, kept so openVideoLimitWarning can
	 * cancel them.
	 */
	private Cancelable progressTimer;
    private Cancelable labelTimer;
    /**
     * Presenters for LIST_GRID_TEST_SMART, LIST_TEST and LIST_TEST_3: created and added as
     * children in addView, filled in onEnter2 and by wordTimer, and set to null in onRemove.
     */
    private AbstractListPresenter<AppMvcController> gridAdapter;
	private AbstractListPresenter<AppMvcController> listAdapter;
    /**
     * Current word order shown in LIST_TEST and LIST_TEST_3; wordTimer replaces it with
     * ListUtils.reversed(words) each period and pushes the result to both lists.
     */
    private List<String> words;
    private Cancelable wordTimer;
    private Cancelable styleSwitchTimer;
    /**
     * Written to the view before it is flipped, so the first style tick writes false, its initial
     * value, the next true, and so on.
     */
    private boolean styleSwitched;
    private AbstractListPresenter<AppMvcController> listAdapter3;
    /**
     * Created in addView with the same navigator, view and flags but different component keys;
     * they receive game ids only when the thumbnail load in onInTransitionComplete calls back.
     */
    private GameListController thumbsVertical;
    private GameListController thumbsHorizontal;
    private GameListController thumbsGrid;
    private GameListController thumbsSingle;

    /**
     * Key under which addView stores the consumer that shows an error dialog quoting the string it
     * receives.
     */
    public static final String PROPERTY_URL_LINK_HANDLER = "url_link_handler";



    public StateWidgetTest(int persistenceId, int strategy, AppMvcController controller, boolean isInDeepLink, LobbyNavigator navigator) {
		super(persistenceId, strategy, controller, isInDeepLink, navigator);
	}

	/**
	 * Sets up every widget through the facade m; the text labels start as empty strings and get
	 * content only when updateLabels runs from onEnter2.
	 */
	@Override
	public void addView(ControllerFacade m) {
		super.addView(m);
		
		m.removePage(VALUESELECTOR_VALUE1);
		m.removePage(VALUESELECTOR_VALUE2);
		m.removePage(VALUESELECTOR_VALUE3);
		m.removePage(VALUESELECTOR_VALUE4);

		m.removePage(PROGRESSBAR_DEFAULT);
		m.removePage(PROGRESSBAR_DEFAULT_ORANGE);
		m.removePage(PROGRESSBAR_DEFAULT_RIGHT);
		m.removePage(PROGRESSBAR_DEFAULT_LEFT);
		m.removePage(PROGRESSBAR_MASKED);
		m.removePage(PROGRESSBAR_MASKED_OVERLAYED);
		m.removePage(PROGRESSBAR_MASKED_OVERLAYED_DECORATED);
		m.removePage(PROGRESSBAR_MASKED_ORANGE);
		m.removePage(PROGRESSBAR_MASKED_YELLOW);
		m.removePage(PROGRESSBAR_CUT_LARGE);
		m.removePage(PROGRESSBAR_CUT_SMALL);
		m.removePage(PROGRESSBAR_MASKED_OVERLAYED_ORANGE);
        m.removePage(PROGRESSBAR_MASKED_OVERLAYED_DECORATED_ORANGE);

		// Button captions; BUTTON_LONGPRESS is recaptioned later by onIndexChanged and
		// onValueChanged.
		m.logMessage(BUTTON_LONGPRESS, "Long press me".toUpperCase(), null);
		m.logMessage(BUTTON_CLOSE, "X", null);
		m.logMessage(BUTTON_MUSIC_PLAY, "play music", null);
		m.logMessage(BUTTON_MUSIC_STOP, "stop music", null);
        m.logMessage(BUTTON_SOUND, "play sound", null);

        m.setItemName(LABEL_ADV_0, "");
        m.setItemName(LABEL_ADV_1, "");
        m.setItemName(LABEL_ADV_2, "");
        m.setItemName(LABEL_ADV_3, "");
        m.setItemName(LABEL_ADV_4, "");
        m.setItemName(LABEL_ADV_5, "");
        m.setItemName(LABEL_ADV_6, "");
        m.setItemName(LABEL_ADV_7, "");
        m.setItemName(LABEL_ADV_8, "");
        m.setItemName(LABEL_ADV_9, "");
        m.setItemName(LABEL_ADV_10, "");
        m.setItemName(LABEL_ADV_11, "");

        m.setLabel(LABEL_0, "");
        m.setLabel(LABEL_1, "");
        m.setLabel(LABEL_2, "");
		m.setFlagWithLabel(LIST_TEST, false, null);
		m.setFlagWithLabel(LIST_TEST_2, false, null);
		m.setFlagWithLabel(LIST_TEST_3, false, null);
		m.setFlagWithLabel(LIST_GRID_TEST_SMART, false, null);
		m.setFlagWithLabel(LIST_GRID_TEST_SIMPLE, false, null);
		ListController t = m.getStore();
		// The list adapters further down are set as the lists' presenters.
		t.setSelectionListener(LIST_TEST, this);
		t.setSelectionListener(LIST_TEST_3, this);
		t.setSelectionListener(LIST_TEST_2, this);
		// Every selector and progress bar id receives setRange(id, 0, 100, 1); the values written
		// in onEnter2, 95 and then 0 to 99, all fall inside 0..100.
		ViewEventListener ranges = m.getSession();
		ranges.setRange(VALUESELECTOR_VALUE1, 0, 100, 1);
		ranges.setRange(VALUESELECTOR_VALUE2, 0, 100, 1);
		ranges.setRange(VALUESELECTOR_VALUE3, 0, 100, 1);
		ranges.setRange(VALUESELECTOR_VALUE4, 0, 100, 1);
		ranges.setRange(PROGRESSBAR_DEFAULT, 0, 100, 1);
		ranges.setRange(PROGRESSBAR_DEFAULT_ORANGE, 0, 100, 1);
		ranges.setRange(PROGRESSBAR_DEFAULT_LEFT, 0, 100, 1);
		ranges.setRange(PROGRESSBAR_DEFAULT_RIGHT, 0, 100, 1);
		ranges.setRange(PROGRESSBAR_MASKED, 0, 100, 1);
		ranges.setRange(PROGRESSBAR_MASKED_ORANGE, 0, 100, 1);
		ranges.setRange(PROGRESSBAR_MASKED_YELLOW, 0, 100, 1);
		ranges.setRange(PROGRESSBAR_CUT_LARGE, 0, 100, 1);
		ranges.setRange(PROGRESSBAR_CUT_SMALL, 0, 100, 1);
		ranges.setRange(PROGRESSBAR_MASKED_OVERLAYED, 0, 100, 1);
		ranges.setRange(PROGRESSBAR_MASKED_OVERLAYED_ORANGE, 0, 100, 1);
		ranges.setRange(PROGRESSBAR_MASKED_OVERLAYED_DECORATED, 0, 100, 1);
        ranges.setRange(PROGRESSBAR_MASKED_OVERLAYED_DECORATED_ORANGE, 0, 100, 1);
		
		// Registering this on the navigation source routes its index and value notifications to
		// onIndexChanged and onValueChanged below.
		ObservableSource navigation = m.getNavigation();
		navigation.addIndexListener(this);
		navigation.addValueListener(this);

		// Each row becomes a TextListItem built from the item cast to String, so only String items
		// may be given to this presenter and to listAdapter3, or the cast throws
		// ClassCastException.
		listAdapter = new AbstractListPresenter<AppMvcController>(LIST_TEST,this) {
			@Override
			public ViewStateContainer<AppMvcController> createPresenter(
					ControllerFacade m, Object item, int position) {
				return new TextListItem(StateWidgetTest.this, m, position, (String) item);
			}
		};
		addChild(listAdapter);
		getViewState().getLists().setPresenter(LIST_TEST, listAdapter);
		
		listAdapter3 = new AbstractListPresenter<AppMvcController>(LIST_TEST_3,this) {
			@Override
			public ViewStateContainer<AppMvcController> createPresenter(
					ControllerFacade m, Object item, int position) {
				return new TextListItem(StateWidgetTest.this, m, position, (String) item);
			}
		};
		addChild(listAdapter3);
		getViewState().getLists().setPresenter(LIST_TEST_3, listAdapter3);
		
		// GridItem ignores the item and keeps only its position, so the strings given to
		// gridAdapter in onEnter2 never reach the cells.
		gridAdapter = new AbstractListPresenter<AppMvcController>(LIST_GRID_TEST_SMART,this) {
			@Override
			public ViewStateContainer<AppMvcController> createPresenter(
					ControllerFacade m, Object item, int position) {
				return new GridItem(StateWidgetTest.this, m, position);
			}
		};
		addChild(gridAdapter);
		getViewState().getLists().setPresenter(LIST_GRID_TEST_SMART, gridAdapter);

        // The consumer calls getApplication() when a value arrives, not when addView runs, so the
        // string lookup used for the dialog is the one current at that moment.
        m.putOption(PROPERTY_URL_LINK_HANDLER, new ValueConsumer<String>() {

            @Override
            public void accept(final String url) {

                ErrorDialogs.showError("Link clicked","Clicked link saying: '" + url + "'", getApplication().getStringLookup());
            }

        });



        // Only the vertical and horizontal lists get a second callback; it stores the controller
        // it receives as an option on the m captured from this addView call.
        thumbsVertical = new GameListController(this, LobbyNavigator.ComponentKeys.GAME_THUMBS_VERTICAL, getNavigator(),getViewState().getView(),ScreenOrigin.Cheat,true,true);
        thumbsVertical.setCallbacks(null,new ValueConsumer<ControllerFacade>() {
            @Override
            public void accept(ControllerFacade controller) {
                m.putOption(PROPERTY_THUMB_GRADIENT, controller);
            }
        },null);
        addChild(thumbsVertical);
        thumbsHorizontal = new GameListController(this, LobbyNavigator.ComponentKeys.GAME_THUMBS_HORIZONTAL, getNavigator(),getViewState().getView(),ScreenOrigin.Cheat,true,true);
        thumbsHorizontal.setCallbacks(null,new ValueConsumer<ControllerFacade>() {
            @Override
            public void accept(ControllerFacade controller) {
                m.putOption(PROPERTY_START_END_SPACING, controller);
            }
        },null);
        addChild(thumbsHorizontal);
        thumbsGrid = new GameListController(this, LobbyNavigator.ComponentKeys.GAME_THUMBS_GRID, getNavigator(),getViewState().getView(),ScreenOrigin.Cheat,true,true);
        addChild(thumbsGrid);
        thumbsSingle = new GameListController(this, LobbyNavigator.ComponentKeys.GAME_THUMBS_SINGLE, getNavigator(),getViewState().getView(),ScreenOrigin.Cheat,true,true);
        addChild(thumbsSingle);



    };
	


    /**
     * Plain texts go to LABEL_0..2 through publish and marked-up rich texts (link, image, bold,
     * highlight tags) to LABEL_ADV_0..11 through dispatch; each carries counter so a refresh is
     * visible, e.g. counter 2 gives "2. simple cutoff text in here".
     */
    private void updateLabels(int counter) {
        ItemPublisher p = getViewState().getTexts();
        p.publish(LABEL_0, counter + ". - TextView: title");
        p.publish(LABEL_1, counter + ". - TextView: Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor" +
                "incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullam" +
                "colaboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit" +
                "esse cillum dolore eu fugiat nulla pariatur.");
        p.publish(LABEL_2, counter + ". simple cutoff text in here");
        ItemEventListener ps = getViewState().getRichTexts();
        ps.dispatch(LABEL_ADV_0, counter + ". Large Title / LARGE TITLE");
        ps.dispatch(LABEL_ADV_1, counter + ". Small Popup Base Title");
        ps.dispatch(LABEL_ADV_2, counter + ". AdvancedTextView: Lorem ipsum dolor sit amet, consectetur adipiscing" +
                "elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, " +
                "quis nostrud exercitation" +
                "ullamco laboris nisi ut aliquip ex ea commodo consequat.");
        ps.dispatch(LABEL_ADV_3, counter + ". Right aligned text with a link <link=#1>#1</link>. This is <link=another link>another link</link>");
        ps.dispatch(LABEL_ADV_4, counter + ". This is a underlined red link <link=underlined link>underlined link</link> followed by a download " +
                "image <image=button_download/>.");
        ps.dispatch(LABEL_ADV_5, counter + ". Light blue <b>booold text, <highlight> bold & highlight</highlight></b> " +
                "and just <highlight>highlighted</highlight> text");
        ps.dispatch(LABEL_ADV_6, "<b>" + counter + ". This</b> is <b>booold text</b> foo bar");
        ps.dispatch(LABEL_ADV_7, counter + ". This is <linkColor>linkColored</linkColor> and an image: <image=coins/>. yo!");
        ps.dispatch(LABEL_ADV_8, counter + ". Centered text with image: <image=coins/> yo!");
        ps.dispatch(LABEL_ADV_9, counter + ". This is an image at the end: <image=button_download/>");
        ps.dispatch(LABEL_ADV_10, counter + ". advanced cutoff text in here");
        ps.dispatch(LABEL_ADV_11, "<image=coins/> image at the beginning " + counter);
    }
	

	/**
	 * Relies on addView having created listAdapter, listAdapter3 and gridAdapter, since the list
	 * section calls setItems on all three.
	 */
	@Override
	public void onEnter2(int animId,Object data) {
		super.onEnter2(animId, data);
		
		
		
		if (UPDATE_PROGRESS_WIDGETS) {
			ViewEventListener anim = getViewState().getProgressBars();
			// CUT_LARGE shows 95 until the first repeating tick overwrites it with the time-based
			// value.
			anim.setValue(PROGRESSBAR_CUT_LARGE,95);
			progressTimer = Scheduler.scheduleRepeating(getApplication().getInput(),new Runnable() {
				@Override
				public void run() {
					// cycles through 0..99 every 8 seconds
					int value = (int) ( ( System.currentTimeMillis() % 8000 ) / 80 );
					ViewEventListener anim = getViewState().getProgressBars();
					anim.setValue(VALUESELECTOR_VALUE1,value);
					anim.setValue(VALUESELECTOR_VALUE2,value);
					anim.setValue(VALUESELECTOR_VALUE3,value);
					anim.setValue(VALUESELECTOR_VALUE4,value);
					anim.setValue(PROGRESSBAR_DEFAULT,value);
					anim.setValue(PROGRESSBAR_DEFAULT_ORANGE,value);
					anim.setValue(PROGRESSBAR_DEFAULT_LEFT,value);
					anim.setValue(PROGRESSBAR_DEFAULT_RIGHT,value);
					anim.setValue(PROGRESSBAR_MASKED,value);
					anim.setValue(PROGRESSBAR_MASKED_ORANGE,value);
					anim.setValue(PROGRESSBAR_MASKED_YELLOW,value);
					anim.setValue(PROGRESSBAR_CUT_LARGE,value);
					anim.setValue(PROGRESSBAR_CUT_SMALL,value);
					anim.setValue(PROGRESSBAR_MASKED_OVERLAYED,value);
					anim.setValue(PROGRESSBAR_MASKED_OVERLAYED_ORANGE,value);
					anim.setValue(PROGRESSBAR_MASKED_OVERLAYED_DECORATED,value);
                    anim.setValue(PROGRESSBAR_MASKED_OVERLAYED_DECORATED_ORANGE,value);
				}
			},new long[]{500L});
			
			// Writes the current flag and then flips it, so the view gets false, true, false and
			// so on, one value per period; the callback returns true on every call.
			styleSwitchTimer = Scheduler.schedulePeriodic(getApplication().getInput(), new Scheduler.RepeatCallback() {
				@Override
				public boolean call() {
					getViewState().getView().putOption(PROPERTY_PROGRESS_STYLE_SWITCH, styleSwitched);
					styleSwitched = !styleSwitched;
					return true;
				}
			}, new long[]{2000L});
		}

        // An AtomicInteger lets the anonymous Runnable advance a shared counter, since captured
        // locals must be effectively final; the labels show 0 at once, then 1, 2 and so on, one
        // per tick.
        final AtomicInteger counter = new AtomicInteger(0);

        if (UPDATE_TEXT_WIDGETS) {

            updateLabels(counter.get());

            labelTimer = Scheduler.scheduleRepeating(getApplication().getInput(), new Runnable() {
                @Override
                public void run() {
                    updateLabels(counter.incrementAndGet());
                }
            }, new long[]{3000L});
        }
		
		if (UPDATE_LIST_WIDGETS) {
			ListController t = getViewState().getLists();
			
			// Words come from splitting on single spaces; the fixed-size list from Arrays.asList
			// is only read and replaced here, never resized.
			words = Arrays.asList((
					"Lorem ipsum dolor sit amet consetetur sadipscing elitr sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat sed diam" +
					"Lorem ipsum dolor sit amet consetetur sadipscing elitr sed diam nonumy").split(" "));
			// toArray builds a separate array for each call, so the two presenters never share one
			// array.
			listAdapter.setItems(t, words.toArray(new String[0]));
			listAdapter3.setItems(t, words.toArray(new String[0]));

			// Each period the reversed list is pushed to both presenters through the
			// ListController t captured from this call.
			wordTimer = Scheduler.schedulePeriodic(getApplication().getInput(), new Scheduler.RepeatCallback() {
				@Override
				public boolean call() {
					words = ListUtils.reversed(words);
					listAdapter.setItems(t, words.toArray(new String[0]));
					listAdapter3.setItems(t, words.toArray(new String[0]));
					return true;
				}
			},new long[]{5000L});
			
			// LIST_TEST_2 and LIST_GRID_TEST_SIMPLE take their items straight through t, while
			// gridAdapter gets the same six strings through its presenter.
			t.setItems(LIST_TEST_2, new String[] {"foo", "bar", "this", "is", "a", "teszt"});
			t.setItems(LIST_GRID_TEST_SIMPLE, new String[] {"foo", "bar", "this", "is", "a", "teszt"});
			gridAdapter.setItems(t,new String[] {"foo", "bar", "this", "is", "a", "teszt"});
		}
		
		// Plays the click sound once on entry and then unloads the BACKGROUND sound through the
		// platform bridge.
		SoundPlayer c = getApplication().getPlatformBridge();
        c.play(WheelScreen.Sound.CLICK);

        c.unloadSound(StateLobby.BackgroundLayer.BACKGROUND);
	}

	/**
	 * The fixed id list has ten entries with repeats; the vertical, horizontal and grid lists get
	 * all of them, repeats included, while the single list gets only 1767. setBusy(true) comes
	 * before the load and setBusy(false) runs in the whenDone callback, so the state stays busy
	 * until the loader calls back; the size check is always true for this list.
	 */
	@Override
	public void onInTransitionComplete(int animId, Object data) {
		super.onInTransitionComplete(animId, data);
		final List<Integer> gameIds = new ArrayList<>();
		gameIds.add(1767);
		gameIds.add(10556);
		gameIds.add(10556);
		gameIds.add(10556);
		gameIds.add(632);
		gameIds.add(356);
		gameIds.add(10730);
		gameIds.add(173);
		gameIds.add(356);
		gameIds.add(2826);
		if (gameIds.size() > 0) {
			setBusy(true);
			// The thumb lists are filled only after the thumbnails for these ids are loaded.
			GameThumbnails.createThumbnailLoader(getApplication(), gameIds).whenDone(new Runnable() {
				@Override
				public void run() {
					setBusy(false);
					thumbsSingle.setGameIds(Collections.singletonList(1767));
					thumbsVertical.setGameIds(gameIds);
					thumbsHorizontal.setGameIds(gameIds);
					thumbsGrid.setGameIds(gameIds);
				}
			}).execute();
		}
	}

    /**
     * Grid cell with a label and a button; it listens to its own buttons, and each BUTTON_TEST
     * event replaces the label with a fresh value from RandomUtil.nextIntBelow(1000).
     */
    public static class GridItem extends ViewStateContainer<AppMvcController> implements ValueListener {
        public static final int LABEL_TEST = IdGenerator.nextId();
        public static final int BUTTON_TEST = IdGenerator.nextId();
        private final int index;

        public GridItem(StateBase parent, ControllerFacade m, int index) {
            super(parent, m);
            this.index = index;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            ControllerFacade m = getView();
            m.setLabel(LABEL_TEST, "");
            m.logMessage(BUTTON_TEST, "click me", null);
            getButtons().addListener(this);
        }

        @Override
        public void onValueChanged(int id) {
            if (id == BUTTON_TEST) {
                getTexts().publish(LABEL_TEST, String.valueOf(RandomUtil.nextIntBelow(1000)));
            }
        }
    }
	
	/**
	 * List row whose LABEL_TEXT counts up from its position: the constructor shows
	 * "prefix:position" and post-increments counter, then each 200 ms tick publishes the next
	 * number, e.g. position 3 with "dolor" shows dolor:3, then dolor:4, dolor:5. LABEL_COUNTER
	 * keeps the original position.
	 */
	public static class TextListItem extends ViewStateContainer<AppMvcController> {
		public static final int LABEL_TEXT = IdGenerator.nextId();
		public static final int LABEL_COUNTER = IdGenerator.nextId();

		private int counter;
		private Cancelable refreshTimer;
		private final String prefix;
		
		public TextListItem(StateWidgetTest parent, ControllerFacade m, int item, String postfix) {
			super(parent, m);
			this.counter = item;
			prefix = postfix;
			m.setLabel(LABEL_TEXT, prefix + ":" + counter++);
			m.setLabel(LABEL_COUNTER, String.valueOf(item));
		}

		@Override
		public void onInTransitionComplete(int animId, Object data) {
			super.onInTransitionComplete(animId, data);
			// NOTE if we are inactive, we need to clean up the timer!
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
			
			refreshTimer = Scheduler.schedulePeriodic(getController().getInput(), new Scheduler.RepeatCallback() {
				@Override
				public boolean call() {
					getTexts().publish(LABEL_TEXT, prefix + ":" + counter++);
					return true;
				}
			}, new long[]{200L});
		}

		/**
		 * Stops the row's timer; the null check covers rows whose onInTransitionComplete never
		 * ran.
		 */
		@Override
		public void onLeave(int animId) {
			super.onLeave(animId);
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
		}
	}
	
	/**
	 * Cancels the four state timers; each may be null when its section in onEnter2 was switched
	 * off or onEnter2 has not run. Row timers in TextListItem are stopped by each row's own
	 * onLeave instead.
	 */
	@Override
	public void openVideoLimitWarning(int animId) {
		super.openVideoLimitWarning(animId);
		if (progressTimer != null)
			progressTimer.cancel();
		if (wordTimer != null)
			wordTimer.cancel();
		if (labelTimer != null)
			labelTimer.cancel();
		if (styleSwitchTimer != null)
			styleSwitchTimer.cancel();
	}
	
	/**
	 * Drops the presenter references after the superclass removal; the thumbnail controllers and
	 * the timer fields keep their values.
	 */
	@Override
	public void onRemove(int animId) {
		super.onRemove(animId);
		gridAdapter = null;
		listAdapter = null;
		listAdapter3 = null;
	}

	
	/**
	 * For LIST_GRID_TEST_SIMPLE each of the eight source numbers maps to the first selected index,
	 * so the list becomes eight copies of it, e.g. indizes {2} gives eight "2" entries. indizes
	 * must hold at least one index, or apply throws ArrayIndexOutOfBoundsException. Other ids are
	 * ignored.
	 */
	@Override
	public void onSelectionChanged(int itemId, final int[] indizes) {
		if (itemId == LIST_GRID_TEST_SIMPLE) {
			List<Integer> source = Arrays.asList(1,2,3,4,5,6,7,8);
			List<String> result = CollectionUtils.map(source, new Function<String,Integer>() {
				@Override
				public String apply(Integer value) {
					return String.valueOf(indizes[0]);
				}
			});
			getViewState().getLists().setDataSource(LIST_GRID_TEST_SIMPLE, ArrayDataSource.fromCollection(result));
		}
		
	}

	/**
	 * Index events set the BUTTON_LONGPRESS caption to "LONGPRESS!" and value events in
	 * onValueChanged set "NORMAL CLICK", so the caption shows which of the two arrived last.
	 */
	@Override
	public void onIndexChanged(int item) {
		if (item == BUTTON_LONGPRESS) {
			getViewState().getButtons().publish(BUTTON_LONGPRESS, "LongPress!".toUpperCase());
		}
	}

	/**
	 * Dispatches on the widget id through an if-else chain, so only the first matching branch
	 * runs: the close button calls getSessionInfo, the music buttons start or stop the BACKGROUND
	 * stream, and the sound button sets the volume of CLICK.
	 */
	@Override
	public void onValueChanged(int item) {
		if (item == BUTTON_LONGPRESS) {
			getViewState().getButtons().publish(BUTTON_LONGPRESS, "Normal Click".toUpperCase());
		}
		else if (item == BUTTON_CLOSE) {
            getSessionInfo();
		}
		else if (item == BUTTON_MUSIC_PLAY) {
			getApplication().getPlatformBridge().playStream(StateLobby.BackgroundLayer.BACKGROUND, 1.0, 0.0, false);
		}
		else if (item == BUTTON_MUSIC_STOP) {
			getApplication().getPlatformBridge().stopStream(StateLobby.BackgroundLayer.BACKGROUND);
		}
		else if (item == BUTTON_SOUND) {
			getApplication().getPlatformBridge().setVolume(WheelScreen.Sound.CLICK, 1.0, 0.0d);
		}
	}


}
