package unnamed;

/**
 * Simple interface that receives a pair of string arguments.
 */
public interface PairListener {
    /**
     * Both strings arrive in one call, hash first, then path.
     */
    void handlePair(String hash, String path);
}
