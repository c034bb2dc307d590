package unnamed;

// callback from ContextFetcher
public interface ContextCallback {
    void onContext(ContextNode tree);
    void onError(int errorCode);
}
