/*
 * Resolves view requests by asking, in turn, the factory that each registered screen controller
 * holds as its data, and returns the first non-null result. The controllers are read from the
 * context's screen provider on every call, so controllers added later are consulted without
 * re-creating this object. When no controller answers, list, state and plain views fall back to
 * the default factory, or fail with IllegalArgumentException if none was given. View builders have
 * no fallback.
 */
package unnamed;

public class ChainedComponentViewFactory<T> extends BaseComponentViewFactory<T> implements ViewBuilderFactory {

    public ChainedComponentViewFactory(ScreenContext context, T viewOwner, ComponentViewFactory defaultComponentViewFactory) {
        super(context, viewOwner, defaultComponentViewFactory);
    }

    @Override
    public ControllerFacade createListView(StateBase requestParams, int requestId, int flags) {
        // Iteration follows the order of the controller map's values(), so when two controllers
        // can serve the same request the earlier one wins.
        for (ScreenController controller : getComponentContext().getScreenProvider().getControllers().values()) {
            ComponentViewFactory componentViewFactory = controller.getData();
            if (componentViewFactory != null) {
                ControllerFacade screen = componentViewFactory.createListView(requestParams, requestId, flags);
                if (screen != null) {
                    return screen;
                }
            }
        }

        // Reached only after every controller factory returned null or was absent; the default's
        // own result is passed back as is, even when it is null.
        if (getDefaultComponentViewFactory() == null)
            throw new IllegalArgumentException("listView not found");

        return getDefaultComponentViewFactory().createListView(requestParams, requestId, flags);
    }

    @Override
    public StateView createStateView(StateBase requestParams) {
        for (ScreenController controller : getComponentContext().getScreenProvider().getControllers().values()) {
            ComponentViewFactory componentViewFactory = controller.getData();
            if (componentViewFactory != null) {
                StateView stateView = componentViewFactory.createStateView(requestParams);
                if (stateView != null) {
                    return stateView;
                }
            }
        }

        if (getDefaultComponentViewFactory() == null)
            throw new IllegalArgumentException("stateView not found");

        return getDefaultComponentViewFactory().createStateView(requestParams);
    }

    @Override
    public ControllerFacade createView(StateBase requestParams, int screenId, ControllerFacade screen) {

        // Same search as createListView; the screen argument is forwarded unchanged to each
        // factory.
        for (ScreenController controller : getComponentContext().getScreenProvider().getControllers().values()) {
            ComponentViewFactory componentViewFactory = controller.getData();
            if (componentViewFactory != null) {
                ControllerFacade component = componentViewFactory.createView(requestParams, screenId, screen);
                if (component != null) {
                    return component;
                }
            }
        }
        if (getDefaultComponentViewFactory() == null)
            throw new IllegalArgumentException("view not found");

        return getDefaultComponentViewFactory().createView(requestParams, screenId, screen);
    }

    /**
     * View builders come only from controller factories that make them; null when none does.
     */
    @Override
    public ViewBuilderHelper createViewBuilder(StateBase state, int engine) {
        for (ScreenController controller : getComponentContext().getScreenProvider().getControllers().values()) {
            if (controller.getData() instanceof ViewBuilderFactory) {
                ViewBuilderHelper builder = ((ViewBuilderFactory) controller.getData()).createViewBuilder(state, engine);
                if (builder != null) {
                    return builder;
                }
            }
        }
        return null;
    }
}
