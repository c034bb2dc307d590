package unnamed;

import android.os.Looper;
import android.view.View;

public class UiThreadHelper {

    /**
     * Runs synchronously when already on the main thread. Otherwise the action is queued through
     * the view and runs later.
     */
    public static void runOnUiThread(final View view, final Runnable action) {
        // in case that we're on the UI thread already, we can run the action
        // directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // otherwise, run it on the UI thread.
            view.post(action);
        }
    }

}
