/*
 * Supplies the parent reporter's level as the signal strength that NetworkUtils reads from the
 * Context stored at construction.
 */
package unnamed;

import android.content.Context;

public class ContextBoundProvider extends ThrottledReporter {
    private final Context context;

    public ContextBoundProvider(UserAttributeTracker reporter, Context context) {
        super(reporter);
        this.context = context;
    }

    @Override
    protected SignalStrength resolveLevel() {
        return NetworkUtils.getSignalStrength(context);
    }
}
