package unnamed;

/**
 * Interface for a component that can provide a model.
 */
public interface TimedBonusModelSource {

    /**
     * @return the provided model
     */
    TimedBonusModel getModel();
}
