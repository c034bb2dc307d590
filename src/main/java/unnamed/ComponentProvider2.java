package unnamed;

/**
 * Interface for a component that can provide a model.
 */
public interface ComponentProvider2 {

    /**
     * @return the provided model
     */
    TimedBonusModel getModel();
}
