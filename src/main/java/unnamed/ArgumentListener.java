package unnamed;

/**
 * Hashes may be empty, since varargs allows calls without strings.
 */
public interface ArgumentListener {
    /**
     * @param listener callback to use
     * @param hashes any number of string arguments
     */
    void handleArgs(LoadCallback listener, String... hashes);
}
