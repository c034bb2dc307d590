/*
 * Wraps a GameSessionTracker built with the given verbosity and counts recorded events.
 */
package unnamed;

public class GameAnalytics {

    private GameSessionTracker tracker;
    int eventCount = 0;
    int sessionCount = 0;

    public GameAnalytics(boolean verbosity) {
        tracker = new GameSessionTracker(verbosity);
    }

    public GameSessionTracker getTracker() {
        return tracker;
    }

    /** The game state's name for getTracker. */
    public GameSessionTracker getState() {
        return getTracker();
    }

    public void recordEvent() {
        eventCount++;
    }
}
