package unnamed;

/**
 * A component that hands out its models provider (the coin shop gives its shop models).
 */
public interface ModelProviderSource {
    Object getModelProvider();
}
