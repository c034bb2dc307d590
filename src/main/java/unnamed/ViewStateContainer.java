package unnamed;

import java.util.List;

/**
 * The view may be null; the accessors from getNavigator to getViewEventListener dereference it
 * without a check.
 */
public class ViewStateContainer<CONTEXT extends ComponentProvider> extends StateContainer<CONTEXT> implements ViewStateNode {

    /**
     * The view
     */
    protected ControllerFacade view;

    /**
     * Constructor
     *
     * @param context the context of the state
     */
    public ViewStateContainer(StateBase context) {
        super(context);
    }

    /**
     * Creates the controller with a view of type viewType created by the context's layout
     *
     * @param context the context of the state
     * @param viewType the type of the view
     */
    public ViewStateContainer(StateBase context, int viewType) {
        // These constructors call context.getLayout(), so context must not be null here, unlike
        // the one-argument constructor.
        this(context, context.getLayout().putItem(viewType, null));
    }

    /**
     * Creates the controller with a view of type viewType created by the context's layout from the passed view
     *
     * @param context the context of the state
     * @param viewType the type of the view
     * @param data the view passed to the layout
     */
    public ViewStateContainer(StateBase context, int viewType, final ControllerFacade data) {
        this(context, context.getLayout().putItem(viewType, data));
    }

    /**
     * Creates the controller with the passed view
     *
     * @param context the context of the state
     * @param data the view
     */
    public ViewStateContainer(StateBase context, final ControllerFacade data) {
        super(context);
        view = data;
    }

    /**
     * onAttach runs after the view is assigned, so overrides see the new view; the constructors
     * that take a view do not call it.
     */
    public final void setView(ControllerFacade controllerFacade) {
        view = controllerFacade;
        onAttach();
    }

    /**
     * Returns the {@link ObservableSource} of the view.
     *
     * @return {ObservableSource}
     */
    public ObservableSource getNavigator() {
        return view.getNavigation();
    }

    /**
     * Returns the {@link ItemPublisher} of the view.
     *
     * @return {ItemPublisher}
     */
    public ItemPublisher getItemPublisher() {
        return view.getPresenter();
    }

    /**
     * Returns the {@link ItemEventListener} of the view.
     *
     * @return {ItemEventListener}
     */
    public ItemEventListener getItemEventListener() {
        return view.getModel();
    }

    /**
     * Returns the {@link FieldProvider} of the view.
     *
     * @return {FieldProvider}
     */
    public FieldProvider getFieldProvider() {
        return view.getRenderer();
    }

    /**
     * Returns the {@link ListController} of the view.
     *
     * @return {ListController}
     */
    public ListController getListController() {
        return view.getStore();
    }

    /**
     * Returns the {@link FlagSource} of the view.
     *
     * @return {FlagSource}
     */
    public FlagSource getFlagSource() {
        return view.getCache();
    }

    /**
     * Returns the {@link ViewEventListener} of the view.
     *
     * @return {ViewEventListener}
     */
    public ViewEventListener getViewEventListener() {
        return view.getSession();
    }

    /**
     * Returns the view of this state controller.
     *
     * @return the view of this state controller or <code>null</code> if not present.
     */
    @Override
    public ControllerFacade getView() {
        return view;
    }

    /**
     * Enter under its other name: runs {@link #onEnter2}, which passes it on.
     */
    @Override
    public void onEnter(int id, Object data) {
        onEnter2(id, data);
        notifyEnter(id, data);
    }

    /** Callers' names for the view's parts. */
    public ObservableSource getViewContainer() {
        return getNavigator();
    }

    public ObservableSource getViewBase() {
        return getNavigator();
    }

    public ControllerFacade getFacade() {
        return view;
    }

    public ControllerFacade getViewFacade() {
        return view;
    }

    public ViewEventListener getValueSelectors() {
        return getViewEventListener();
    }

    public ObservableSource getLabelView() {
        return getNavigator();
    }

    public ItemEventListener getListener() {
        return getItemEventListener();
    }

    public ItemEventListener getTextItems() {
        return getItemEventListener();
    }

    public FieldProvider getViewRoot() {
        return getFieldProvider();
    }

    public ObservableSource getButtons() {
        return getNavigator();
    }

    public FlagSource getViewLayout() {
        return getFlagSource();
    }

    public ViewEventListener getViewHost() {
        return getViewEventListener();
    }

    public FieldProvider getInputs() {
        return getFieldProvider();
    }

    public FieldProvider getFields() {
        return getFieldProvider();
    }

    public ItemPublisher getPublisher() {
        return getItemPublisher();
    }

    public ItemPublisher getLabels() {
        return getItemPublisher();
    }

    public ItemPublisher getDetails() {
        return getItemPublisher();
    }

    public ControllerFacade getPropertyStore() {
        return view;
    }

    public ControllerFacade getProperties() {
        return view;
    }

    public ItemEventListener getDispatcher() {
        return getItemEventListener();
    }

    public ViewEventListener getValueSelector() {
        return getViewEventListener();
    }

    public ViewEventListener getViewListener() {
        return getViewEventListener();
    }

    public FlagSource getFlags() {
        return getFlagSource();
    }

    /* The screens' names: buttons (navigation), options (the view), styles (value selectors), list renderer, item builder. */

    public ObservableSource getObservable() {
        return getNavigator();
    }

    public ObservableSource getButtonPublisher() {
        return getNavigator();
    }

    public ControllerFacade getOptions() {
        return view;
    }

    public ViewEventListener getStyles() {
        return getViewEventListener();
    }

    public ListController getViewRenderer() {
        return getListController();
    }

    public ItemEventListener getViewBuilder() {
        return getItemEventListener();
    }

    /* The widget test's names: lists, texts, rich texts, progress bars. */

    public ListController getLists() {
        return getListController();
    }

    public ItemPublisher getTexts() {
        return getItemPublisher();
    }

    public ItemEventListener getRichTexts() {
        return getItemEventListener();
    }

    public ViewEventListener getProgressBars() {
        return getViewEventListener();
    }

    /**
     * Forwards the enter event to all child view state containers.
     *
     * @param id the state id
     */
    public void onEnter2(int id, Object data) {
        onActivate(id, data);
        // Only ViewStateContainer children receive onEnter2; plain StateNode children are skipped.
        // The list is the live view from getChildren, not a snapshot.
        List<StateNode> children = getChildren();
        for (StateNode child : children) {
            if (child instanceof StateContainer) {
                ((StateContainer) child).onEnter(id, data);
            }
        }
    }

    /**
     * Forwards the post-create-view event to all child view state containers.
     *
     * @param id the state id
     */
    public void onPostCreateView(int id, Object data) {
        // Same forwarding rule as onEnter2.
        List<StateNode> children = getChildren();
        for (StateNode child : children) {
            if (child instanceof ViewStateContainer) {
                ((ViewStateContainer) child).onPostCreateView(id, data);
            }
        }
    }

    /**
     * Searches the view state container hierarchy for a {@link ViewStateNode} with the specified id.
     */
    public ViewStateContainer findStateNode(int viewId) {
        // Depth-first search: this node's view is checked first, then each child subtree in order,
        // and the first match wins.
        ControllerFacade view = getView();
        if (view != null && view.getCount() == viewId) {
                return this;
        }

        ViewStateContainer vsn = null;
        for (StateNode child : getChildren()) {
            if (child instanceof ViewStateContainer) {
                vsn = ((ViewStateContainer) child).findStateNode(viewId);
                if (vsn != null) {
                    return vsn;
                }
            }
        }
        return null;
    }

    @Override
    public void onAttach() {
        super.onAttach();
    }
}
