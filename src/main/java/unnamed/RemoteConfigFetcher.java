package unnamed;

/**
 * Config source whose fetch task completes when {@link #fetchRemoteConfig} reports its result.
 */
public abstract class RemoteConfigFetcher implements ConfigSource {
    public static final int TIMEOUT_IN_SECONDS = 5;

    /**
     * The task completes only when fetchRemoteConfig calls back.
     */
    @Override
    public VoidTask createFetchTask(final AppCheats options) {
        return new VoidTask() {
            @Override
            public void process(Object param) {
                fetchRemoteConfig(new ValueConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        // handle both success and failure cases.
                        if (Boolean.TRUE.equals(result)) {
                            onSuccess(null);
                        } else {
                            onFailure(null, "firebase fetching failed");
                        }
                    }
                });
            }
        };
    }

    // Starts the fetch and passes true to fetchCallback when it succeeded.
    protected abstract void fetchRemoteConfig(ValueConsumer<Boolean> fetchCallback);
}
