package unnamed;

/**
 * Creates the StateView for a given screen holder.
 */
public interface StateViewFactory2 {
	StateView createStateView(StateBase holder);
}
