package unnamed;

/**
 * Common contract for video ad providers. play returns a task that either completes with a
 * ShowResult or fails.
 */
public interface VideoAdProvider {

    public class PlayOptions {
        public String target;
        public String cbid;
        public boolean enabled;

        public PlayOptions(String target, String cbid) {
            this.target = target;
            this.cbid = cbid;
            // enabled always starts out false.
            this.enabled = false;
        }
    }

    enum ShowResult {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    void start();
    ResultTask<ShowResult> play(PlacementType placementType, PlayOptions options);
    void resume();
    void pause();
    /**
     * True for providers whose resume and pause drive ad requests.
     */
    boolean isRequestBased();

    /** start() under the name the startup sequence calls it by, once the settings are in. */
    default void flush() {
        start();
    }

    /** isRequestBased() under the name the bonus flows ask it by. */
    default boolean isEnabled() {
        return isRequestBased();
    }

    /** resume() under the name VipStatusManager calls it by when the app comes to the foreground. */
    default void cancel() {
        resume();
    }

    /** The lobby's names: update (re)starts the provider when the lobby shows, reset pauses it when the app leaves. */
    default void update() {
        start();
    }

    default void reset() {
        pause();
    }
}
