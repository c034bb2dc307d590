package unnamed;

public class MessageBoxService {
    private static VipMessageBoxState factory;

    public static void setFactory(VipMessageBoxState factory) {
        MessageBoxService.factory = factory;
    }

    /**
     * Creates a new builder to create a message box.
     *
     * @return a new builder
     */
    public static MessageBoxBuilder builder() {
        // setFactory must have been called first, otherwise this throws NullPointerException.
        return factory.createBuilder();
    }
}
