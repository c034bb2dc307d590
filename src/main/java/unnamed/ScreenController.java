/*
 * Base for screen controllers that holds a context model, an attached view factory and access to
 * the state machine. The constructor calls abstract initialize before any subclass constructor
 * body runs, so subclass fields are still unset there. getStateMachine goes through the model's
 * ScreenProvider and throws when the model is null.
 */
package unnamed;

import com.rennonex.app.mvc.states.StateMachine;

public abstract class ScreenController<C extends ScreenContext> {
    private final Object lock = new Object();
    protected C model;
    private ComponentViewFactory data;

    public ScreenController(C model) {
        this.model = model;
        initialize();
    }

    public C getModel() {
        return model;
    }

    /** Callers' name for {@link #getModel}. */
    public C getController() {
        return model;
    }

    public abstract int getEvents();
    public abstract void initialize();

    public abstract StateBase createView(int id, C parameters);

    public StateMachine getStateMachine() {
        C model = getModel();
        if (model == null) throw new IllegalArgumentException("StateMachine not found");
        return model.getScreenProvider().getStateMachine();
    }

    public void setData(ComponentViewFactory data) {
        this.data = data;
    }

    public ComponentViewFactory getData() {
        return data;
    }
}
