package unnamed;

/**
 * Creates view builders for a state and an engine.
 */
public interface ViewBuilderFactory {

    /**
     * A builder is made for each pair of state and engine.
     */
    public ViewBuilderHelper createViewBuilder(StateBase state, int engine);

}
