/*
 * Chooses the event logger once, when the class loads: the one AnswersLoader creates if that
 * succeeds, otherwise a no-op logger, so getLogger never returns null.
 */
package unnamed;

import android.util.Log;

public class AnswersLoggerProvider {

    private static final String TAG = "AnswersOptionalLogger";
    private static final AnswersEventLogger logger;

    static {
        AnswersEventLogger loaded = null;
        try {
            // A missing class or an IllegalStateException falls back silently; any other Throwable
            // is logged before falling back.
            loaded = AnswersLoader.create();
        } catch (NoClassDefFoundError | IllegalStateException ignored) {

        } catch (Throwable throwable) {
            Log.w(TAG, "Unexpected error creating AnswersKitEventLogger", throwable);
        }
        logger = loaded != null ? loaded : NoOpEventLogger.create();
    }

    public static AnswersEventLogger getLogger() {
        return logger;
    }
}
