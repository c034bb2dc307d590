/*
 * Base for screen components: it holds a weak reference to the screen controller, the root widget,
 * a UiPoster and a queue of cancelable callbacks. onAttach registers with the screen's orientation
 * service; onDetach runs the queued callbacks, unregisters and disposes the root widget. Most
 * short getters forward to getRenderer, getScreen, getStrings or getRootWidget. Most listener
 * callbacks are empty or return fixed values, while onStringProperty and handleTextInput set text
 * on widgets found by id under the root.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class ScreenComponent implements OrientationListener, CallbackSink {
	/**
	 * getScreen returns null both before setScreen and after the screen is collected; getRenderer
	 * and getStrings call get() directly, so they need setScreen first and a live screen.
	 */
	private WeakReference<AppMvcController> screenRef;
	/**
	 * Callbacks added through add2, run by onDetach.
	 */
	private final CallbackQueue listeners = new CallbackQueue();
	private Widget rootWidget;
	/**
	 * Stored by setController and its alias setters and returned by getController; nothing else
	 * here reads it.
	 */
	private UiPoster controller;

	public void setScreen(AppMvcController screen) {
		screenRef = new WeakReference<>(screen);
	}

	/** Callers' names: setHost sets the screen, attachView the root widget. */
	public void setHost(AppMvcController screen) {
		setScreen(screen);
	}

	public void attachView(Widget widget) {
		setRootWidget(widget);
	}

	public Widget getRootWidget() {
		return rootWidget;
	}

	public final void setRootWidget(Widget widget) {
		rootWidget = widget;
	}

	public void onAttach() {
		// Unlike onDetach this has no null check, so setScreen with a live screen must come first.
		getScreen().getOrientationService().addListener(this);
	}

	public void onDetach() {
		// The callbacks run before unregistering and before the root widget is disposed, so they
		// still see live widgets.
		listeners.runAll();
		AppMvcController p_screen = getScreen();
		if (null != p_screen) {
			p_screen.getOrientationService().removeListener(this);
		}

		Widget widget = getRootWidget();
		if (null != widget) {
			widget.dispose();
		}
	}

	protected WidgetFactory getRenderer() {
		return screenRef.get().getWidgetFactory();
	}

	// The names the builders call the factory and the screen by.
	protected WidgetFactory getWidgetFactory() { return getRenderer(); }

	protected WidgetFactory getFactory() { return getRenderer(); }

	protected WidgetFactory getViewFactory() { return getRenderer(); }

	protected AppMvcController getAppController() { return getScreen(); }

	protected AppMvcController getHost() { return getScreen(); }

	protected AppMvcController getApplication() { return getScreen(); }

	protected AppMvcController getApp() { return getScreen(); }

	protected Widget getRootView() { return getRootWidget(); }

	protected StringLookup getLocalizer() { return getStrings(); }

	protected StringLookup getResourceContext() { return getStrings(); }

	protected StringLookup getCanvas() { return getStrings(); }

	protected AppMvcController getGameContext() { return getScreen(); }

	protected AppMvcController getPlatform() { return getScreen(); }

	protected AppMvcController getMvcController() { return getScreen(); }

	protected Widget getView() { return getRootWidget(); }

	protected StringLookup getStringLookup() { return getStrings(); }

	protected StringLookup getErrorContext() { return getStrings(); }

	protected final void setViewBuilder(UiPoster controller) { setController(controller); }

	protected final void setBuilder(UiPoster controller) { setController(controller); }

	protected final void setViewVisibility(UiPoster controller) { setController(controller); }

	protected final void addVisibility(UiPoster controller) { setController(controller); }

	protected void initRoot(Widget widget) { setRootWidget(widget); }

	protected Widget getWidget() { return getRootWidget(); }

	protected Widget getRoot() { return getRootWidget(); }

	@Override
	public void onOrientationChanged(ScreenOrientation newConfig) {
	}

	public void onGameEvent(int context, ViewInfos.ListInfo listInfo, int changeCount) {
	}

	public void onGameEventDetailed(int controllerId, ViewInfos.ListInfo listInfo, int modelId, ListController.Position modelPos) {
	}

	public void onBooleanChanged(ControllerFacade controller, int propertyId,
			boolean queryString) {
	}

	/**
	 * The default queues nothing, never runs the runner and reports false.
	 */
	public boolean queueAction(int modelId, Runnable runner) {
		return false;
	}

	public void onBooleanConfirmed(ControllerFacade controller,
			int message, boolean confirmed) {
	}

	public void onBooleanProperty(ControllerFacade controller, int propertyId, boolean value) {
	}

	public int getDefaultIndex(int listId) {
		return -1;
	}

	public void onIntProperty(ControllerFacade controller, int propertyId, int propertyValue) {
	}

	public void onValueRangeProperty(ControllerFacade controller, int id, int min, int max, int step) {
	}

	/** A bitmap-font label (the bonus amounts' count-up) takes its text here: the view base sets only text views. */
	public void onStringProperty(ControllerFacade controller, int id, String text) {
		// Uses findChildById, where the other lookups here use findWidgetById; a missing root or a
		// widget of another type leaves the text unchanged.
		Widget label = getRootWidget() != null ? getRootWidget().findChildById(id) : null;
		if (label instanceof EditableLabelWidget) {
			((EditableLabelWidget) label).setText(text);
			((EditableLabelWidget) label).refreshText();
		}
	}

	protected StringLookup getStrings() {
		return screenRef.get().getStringLookup();
	}

	protected String translate(String key) {
		return getStrings().lookupInContext(key);
	}

	protected AppMvcController getScreen() {
		// Null when no screen was set or the reference was cleared.
		return null != screenRef ? screenRef.get() : null;
	}

	/**
	 * The property id doubles as the widget id. The result is true only when a TextTags widget
	 * with that id exists; its text is set as tagged text, so markup (bold, images, links) shows.
	 */
	public boolean handleTextInput(ControllerFacade controller, int propertyId, String text) {
		Widget root = getRootWidget();
		if (null == root) {
			return false;
		}
		Widget p_widget = root.findWidgetById(propertyId);
		if (p_widget instanceof TextTags) {
			((TextTags) p_widget).setTaggedText(text);
			return true;
		}
		return false;
	}

	public void dispatchWidgetEvent(final int code, final DataSource ds, final ItemRegistry itemRef) {
		final Widget root = getRootWidget();
		// itemRef is dereferenced at once; a missing item only leaves the view provider null, and
		// the bind is still posted.
		ViewInfos.ListInfo info = itemRef.getItem(code);
		final ViewProvider viewProvider = info != null ? info.viewProvider : null;
		final AppMvcController p_screen = getScreen();
		// Root and screen are read now and captured; if either is missing nothing is posted.
		if (root != null && p_screen != null) {
			// forward the event to the list widget with the given id
			p_screen.getUiThread().post(new Runnable() {
				@Override
				public void run() {
					// The list widget is looked up when the runnable runs on the UI thread; if the
					// id finds no ListWidget the event is dropped.
					Widget widget = root.findWidgetById(code);
					if (widget instanceof ListWidget) {
						((ListWidget) widget).bind(root, p_screen, itemRef, ds, viewProvider);
					}
				}
			});
		}
	}

	protected final void setController(UiPoster controller) {
		this.controller = controller;
	}

	public final UiPoster getController() {
		return controller;
	}

	protected ScreenOrientation getServices() {
		// Dereferences the screen without a check, like onAttach.
		return getScreen().getOrientationService().getOrientation();
	}

	/** Callers' names: the context is the screen's controller, the orientation its orientation service's. */
	protected AppMvcController getContext() {
		return getScreen();
	}

	protected ScreenOrientation getOrientation() {
		return getServices();
	}

	@Override
	public void add2(Cancelable callback) {
		listeners.add2(callback);
	}

	public void onPropertyUpdated(String name, Object value) {
	}
}
