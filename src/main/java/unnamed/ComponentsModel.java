package unnamed;

/**
 * Model that groups the models of all components.
 */
public class ComponentsModel extends DataModel {

    /**
     * Key under which the root DataModel holds this grouping model.
     */
    public static final String MODEL_KEY = "components";

    public ComponentsModel(StateStorage storage) {

        super(MODEL_KEY, storage);
    }
}
