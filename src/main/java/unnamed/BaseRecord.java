package unnamed;

/**
 * The name some models and callers use for {@link DataModel}: a named record of typed values kept in a state storage.
 */
public class BaseRecord extends DataModel {
    public BaseRecord(String name, StateStorage ioHandler) {
        super(name, ioHandler);
    }
}
