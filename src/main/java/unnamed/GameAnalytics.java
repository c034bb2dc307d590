package unnamed;

public class GameAnalytics {

    private GameStateTracker2 tracker;
    /**
     * The counters are package-visible, and only eventCount is changed here.
     */
    int eventCount = 0;
    int sessionCount = 0;

    public GameAnalytics(boolean verbosity) {
        tracker = new GameStateTracker2(verbosity);
    }

    public GameStateTracker2 getTracker() {
        return tracker;
    }

    /** The game state's name for getTracker. */
    public GameStateTracker2 getState() {
        return getTracker();
    }

    public void recordEvent() {
        eventCount++;
    }
}
