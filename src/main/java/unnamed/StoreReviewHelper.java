/*
 * Maps the SessionStore calls onto store and app actions for a weakly held Activity. clearAll
 * opens the market, contains checks whether a package is installed, remove launches a package, put
 * opens a package's market page, and commit starts the in-app review flow. Every method except
 * commit first checks that the Activity is alive, and otherwise does nothing or returns false. The
 * review runs as two asynchronous steps: requestReviewFlow, then launchReviewFlow inside its
 * completion callback.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.lang.ref.WeakReference;

public class StoreReviewHelper implements SessionStore {

    /**
     * A weak reference lets the Activity be collected once it is finished, even while this helper
     * still exists.
     */
    private final WeakReference<Activity> activityRef;

    StoreReviewHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void clearAll() {
        if (!WeakReferences.isAlive(activityRef)) {
            return;
        }
        MarketLauncher.openMarket(activityRef.get(), false);
    }

    @Override
    public boolean contains(String applicationId) {
        if (!WeakReferences.isAlive(activityRef)) {
            return false;
        }
        PackageManager pm = activityRef.get().getPackageManager();
        if (pm == null) {
            return false;
        }
        try {
            // GET_ACTIVITIES only affects what the returned info contains. The result is
            // discarded, and only whether the lookup throws matters.
            pm.getPackageInfo(applicationId, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void remove(String applicationId) {
        if (!WeakReferences.isAlive(activityRef)) {
            return;
        }
        PackageManager pm = activityRef.get().getPackageManager();
        if (pm == null) {
            return;
        }
        // Returns null when the package isn't installed or has no launcher entry, and then nothing
        // is started.
        Intent intent = pm.getLaunchIntentForPackage(applicationId);
        if (intent == null) {
            return;
        }
        activityRef.get().startActivity(intent);
    }

    @Override
    public void put(String applicationId) {
        if (!WeakReferences.isAlive(activityRef)) {
            return;
        }
        MarketLauncher.openMarketPage(activityRef.get(), applicationId, false);
    }

    @Override
    public void commit() {
        final ReviewManager reviewManager = ReviewManagerFactory.create(activityRef.get());
        Task request = reviewManager.requestReviewFlow();
        // The listener runs when the request finishes, possibly after the Activity is gone, which
        // is why handleReviewInfo reads the reference again.
        request.addOnCompleteListener(task -> handleReviewInfo(reviewManager, task));
    }

    private void handleReviewInfo(ReviewManager reviewManager, Task task) {
        // On failure only a debug line is logged, and there is no fallback to the market page.
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            Task flow = reviewManager.launchReviewFlow(activity, reviewInfo);
            // The completion callback only logs. The flow's result is not inspected.
            flow.addOnCompleteListener(StoreReviewHelper::logReviewFinished);
        } else {
            DebugLog.logDebug("The in-app review flow has a problem");
        }
    }

    private static void logReviewFinished(Task task) {
        DebugLog.logDebug("The in-app review flow has finished");
    }
}
