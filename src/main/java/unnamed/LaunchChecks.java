package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The launch gates of the launcher and main activities. A launcher started again on top of the app's running task is
 * no new launch: it finishes, and the task comes to the front (MainActivity does the same when it is not the task
 * root). The launch task of one activity runs once.
 */
public final class LaunchChecks {

    private static final Map<Activity, Boolean> launched = Collections.synchronizedMap(new WeakHashMap<Activity, Boolean>());

    private LaunchChecks() {
    }

    public static boolean isAllowed(Activity activity) {
        Intent intent = activity.getIntent();
        if (!activity.isTaskRoot() && intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            activity.finish();
            return false;
        }
        return true;
    }

    public static boolean canLaunch(Activity owner) {
        return !launched.containsKey(owner);
    }

    public static void recordLaunch(Activity owner) {
        launched.put(owner, Boolean.TRUE);
    }
}
