/*
 * Base for view factories: keeps the screen context, an owner object and an optional fallback
 * factory. Every list, state and view request is answered with null, which callers treat as "no
 * view made here". Subclasses override the create methods they serve and reach the fallback
 * through getDefaultComponentViewFactory.
 */
package unnamed;

public class BaseComponentViewFactory<T> implements SessionEvents, ComponentViewFactory, ListViewFactory, StateViewCreator {

    protected final T _viewOwner;
    protected ScreenContext _componentsContext;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private ComponentViewFactory _defaultComponentViewFactory;

    public BaseComponentViewFactory(ScreenContext context, T viewOwner) {
        _componentsContext = context;
        _viewOwner = viewOwner;
    }

    public BaseComponentViewFactory(ScreenContext context, T viewOwner, ComponentViewFactory defaultComponentViewFactory) {
        _componentsContext = context;
        _viewOwner = viewOwner;
        _defaultComponentViewFactory = defaultComponentViewFactory;
    }

    public ScreenContext getComponentContext() {
        return _componentsContext;
    }

    protected ComponentViewFactory getDefaultComponentViewFactory() {
        return _defaultComponentViewFactory;
    }

    @Override
    public ControllerFacade createListView(StateBase requestParams, int requestId, int flags) {
        return null;
    }

    @Override
    public StateView createStateView(StateBase requestParams) {
        return null;
    }

    @Override
    public ControllerFacade createView(StateBase requestParams, int screenId, ControllerFacade screen) {
        return null;
    }
}
