/*
 * Creates a ControllerFacade from a state, an int and a parent facade.
 */
package unnamed;

public interface SessionEvents {
        ControllerFacade createView(StateBase state, int i, ControllerFacade parent);
}
