package unnamed;

/** Receives results together with their parameters. */
public interface ResultObserver {
    /**
     * @param results the results
     * @param parameters values belonging to the results
     */
    void handleResults(GameListModel results, TaggedValue[] parameters);

    /** Called when no more results follow. */
    void finish();
}
