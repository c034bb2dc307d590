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
}
