/*
 * Creates and owns the app's analytics trackers and passes lifecycle calls on to them.
 * setupTrackers builds the Facebook, Adjust and Firebase trackers from the app's API config, once
 * each, and registers them in the inherited listeners list. onResume, onPause and onActivity loop
 * over that list, and releaseTrackers unregisters the three trackers. Nothing is set up while the
 * app reference is gone or the environment is DEV.
 */
package unnamed;

import android.app.Activity;

import com.ixledor.gta.app.models.ApiConfigModel;

public class TrackerManager extends UserAttributeTracker implements ActivityCallback {

    /**
     * These fields let setupTrackers create each tracker only once and let releaseTrackers
     * unregister it. Release doesn't null the fields, so a later setupTrackers call does not
     * create the trackers again.
     */
    private FacebookEventTracker facebookTracker;
    private AdjustTracker adjustTracker;
    private FirebaseTracker firebaseTracker;

    public TrackerManager(AppMvcController app) {
        super(app);
    }

    public void onResume() {
        for (EventTracker tracker : listeners) {
            tracker.flush();
        }
    }

    public void onPause() {
        for (EventTracker tracker : listeners) {
            tracker.startSession();
        }
    }

    /**
     * Activity start. The trackers' sessions follow only resume (flush) and pause (startSession).
     */
    public void onStop() {
    }

    public void releaseTrackers() {
        removeListener(facebookTracker);
        removeListener(adjustTracker);
        removeListener(firebaseTracker);
    }

    @Override
    public void onActivity(Activity activity) {
        for (EventTracker tracker : listeners) {
            // Only trackers that also implement ActivityCallback receive the Activity. Others are
            // skipped.
            if (tracker instanceof ActivityCallback) {
                ((ActivityCallback) tracker).onActivity(activity);
            }
        }
    }

    public void setupTrackers(Activity activity) {
        if (!WeakReferences.isAlive(appRef)) {
            return;
        }
        GameContext app = appRef.get();
        BuildEnvironment environment = app.getEnvironment();

        // DEV builds get no trackers at all, including Firebase.
        if (environment == BuildEnvironment.DEV) {
            return;
        }
        ApiConfigModel config = app.getApiConfig();
        ApiConfigModel.FacebookConfig facebookConfig = config.getFacebookConfig(environment);

        // Facebook and Adjust need a config. Without one they are skipped, and since their fields
        // stay null, a later call tries again.
        if (facebookTracker == null && facebookConfig != null) {
            AppLog.info("TRACKERS: Setting up Facebook tracker");
            facebookTracker = new FacebookEventTracker(activity, app.getNumberFormatter(), facebookConfig, null);
            addListener(facebookTracker);
        }
        ApiConfigModel.AdjustConfig adjustConfig = config.getAdjustConfig();

        if (adjustTracker == null && adjustConfig != null) {
            AppLog.info("TRACKERS: Setting up Adjust tracker");
            adjustTracker = new AdjustTracker(activity, adjustConfig);
            addListener(adjustTracker);
        }
        ApiConfigModel.GoogleAnalyticsConfig analyticsConfig = config.getGoogleAnalyticsConfig(environment);

        // Firebase is created even without an analytics config, in which case it gets a null id.
        if (firebaseTracker == null) {
            AppLog.info("TRACKERS: Setting up Firebase tracker");
            String id = null;

            if (analyticsConfig != null) {
                id = analyticsConfig.id;
            }
            // Firebase receives the application context, while the other two trackers receive the
            // Activity itself.
            firebaseTracker = new FirebaseTracker(activity.getApplicationContext(), id);
            addListener(firebaseTracker);
        }
    }
}
