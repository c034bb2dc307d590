/*
 * Ties one fixed screen controller, given at construction, to a view state container, and fetches
 * other controllers by index through the context's screen provider.
 */
package unnamed;

/**
 * View state container that holds a component.
 */
public class ComponentWidget<T extends ScreenController, C extends ScreenContext> extends ViewStateContainer<C> {
    private final T component;

    public ComponentWidget(StateBase parent, int id, T component) {
        super(parent, id);
        this.component = component;
    }

    public ComponentWidget(StateBase parent, int id, T component, ControllerFacade options) {
        super(parent, id, options);
        this.component = component;
    }

    public ComponentWidget(StateBase parent, ControllerFacade options, T component) {
        super(parent, options);
        this.component = component;
    }

    public T getComponent() {
        return component;
    }

    /**
     * The cast is unchecked, so the caller picks S; a wrong choice fails with ClassCastException
     * where the result is used.
     */
    protected <S extends ScreenController> S getChildAt(int index) {
        C c = getContext();
        ScreenContext ctx = c;
        return (S) ctx.getScreenProvider().getController(index);
    }
}
