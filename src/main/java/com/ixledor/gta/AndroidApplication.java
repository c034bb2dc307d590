/*
 * Starts up the application process and connects Android lifecycle events to the game controller.
 * onCreate sets up shared services, registers an ActivityTracker for activity callbacks, starts
 * the push connector with this object as message and badge listener, and observes process start
 * and stop. reset builds the controller through createGameCore and then applies the stored badge
 * count and any queued deep-link data. A badge count or push payload that arrives before a
 * controller exists is kept in a field and applied on the next reset.
 */
package com.ixledor.gta;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.multidex.MultiDexApplication;

import com.rennonex.app.mvc.states.StateMachine;

import ie.nordavex.extremepush.api.model.Message;

import io.branch.referral.Branch;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import resources.R;

import unnamed.ScreenOrientation;
import unnamed.DeviceOrientationHandlerBase;
import unnamed.ViewGroupStateView;
import unnamed.ConnectionManager;
import unnamed.PreferenceStore;
import unnamed.FileFactory;
import unnamed.ActivityProvider;
import unnamed.ActivityCallback;
import unnamed.LogFacade;
import unnamed.StateMessage;
import unnamed.BroadcastMessage;
import unnamed.BroadcastSignal;
import unnamed.DefaultDateFormatter;
import unnamed.ExecutorProvider;
import unnamed.StaticDatePicker;
import unnamed.DefaultDatePicker;
import unnamed.ExecutorAdapter;
import unnamed.CollectionUtils;
import unnamed.FilterFactory;
import unnamed.DateUtils;
import unnamed.WeakReferences;
import unnamed.InboxBadgeListener;
import unnamed.MessageResponseListener;
import unnamed.PushConnector;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import unnamed.GameActivityDelegate;
import unnamed.TrackerManager;
import unnamed.AppMvcController;
import unnamed.MvcBootstrap;

public class AndroidApplication extends MultiDexApplication implements ExecutorProvider, InboxBadgeListener, MessageResponseListener, LifecycleObserver {

    /**
     * Null until reset runs. Every reader checks for null, so callbacks that arrive earlier are
     * skipped or deferred.
     */
    private GameActivityDelegate gameCore;
    /**
     * Last badge count from the push connector, kept so reset can apply it to a controller created
     * later.
     */
    private AtomicInteger inboxBadgeCount = new AtomicInteger();
    /**
     * Push payload not yet handed to a controller. It is guarded by lock, replaced rather than
     * merged by each new push, and cleared once delivered.
     */
    private Map<String, String> pendingDeepLinkData;

    private ActivityTracker activityTracker;
    private final Object lock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();

        ConnectionManager.getInstance().setEnabled(true);
        FileFactory.init(this, R.string.current_lang);
        DateUtils.setFormatter(new DefaultDateFormatter());

        // Created before the date picker and createGameCore, which both take this instance.
        // Registering it here lets it see activities from the first one onward.
        this.activityTracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(this.activityTracker);

        // This object is both message and badge listener, so onPushReceived and onBadgeUpdated can
        // run before reset. That is why both of them store their data first.
        new PushConnector.Builder(getResources().getString(R.string.xtremepush_app_key), getResources().getString(R.string.fcm_sender_id))
                .setActivityClass(PermissionsActivity.class)
                .setIcon(getResources().getResourceEntryName(R.drawable.push_icon))
                .setMessageListener(this)
                .setForeground(true)
                .setLocationServices(true)
                .setInboxBadgeListener(this)
                .startWithConfig(this);

        ViewGroupStateView.setupViewIds(R.id.state_container, R.id.template_content, -1);

        StaticDatePicker.setPickerInstance(new DefaultDatePicker(activityTracker));

        Branch.getAutoInstance(this);

        PreferenceStore.init(this);
        // Registered last. From here on, process start and stop reach onEnterForeground and
        // onEnterBackground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void reset() {
        // Builds a new controller on each call, then reapplies the stored badge count and any
        // queued deep link. Either may have arrived while gameCore was null.
        this.gameCore = createGameCore(this, this.activityTracker);
        updateInboxBadge();
        deliverPendingDeepLink();
    }

    @Override
    public AppMvcController createRequest(Vector<String> confFiles) {
        // Returns a new delegate bound to the shared tracker. It is not stored in gameCore and is
        // not set as the tracker's listener here.
        return new GameActivityDelegate(this, this.activityTracker, confFiles);
    }

    @Override
    public Executor getExecutor(AppMvcController controller) {
        // A new adapter is made on each call, wrapping the given controller's input.
        return new ExecutorAdapter(controller.getInput());
    }

    /**
     * MvcBootstrap.start must run before getAppController. The result is cast to
     * GameActivityDelegate, so any other controller type throws ClassCastException. The trackers
     * receive the tracker's started activity, which is null if no tracked activity has started
     * yet. The delegate then becomes the tracker's listener, so later activity changes reach it.
     */
    public static GameActivityDelegate createGameCore(ExecutorProvider provider, ActivityTracker tracker) {
        // Seven paths in a fixed order. The last one has no leading slash, unlike the others.
        Vector<String> config_files = new Vector<>();
        config_files.add("/appconfig.json");
        config_files.add("/apiconfig.json");
        config_files.add("/game_client_config.json");
        config_files.add("/config.json");
        config_files.add("/config_android.json");
        config_files.add("/theme_config.json");
        config_files.add("dynamic_theme/theme_config.json");

        MvcBootstrap.start(provider, config_files);
        GameActivityDelegate delegate = (GameActivityDelegate) MvcBootstrap.getInstance().getAppController();
        Activity activity = tracker.getActivity();
        ((TrackerManager) delegate.getEventTracker()).setupTrackers(activity);
        tracker.setListener(delegate);

        return delegate;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final Activity currentTrackedActivity = this.activityTracker.getCurrentActivity();
        // Uses the most recent activity of any class, so an untracked activity in front stops the
        // change here.
        if (!this.activityTracker.isTrackedActivityVisible()) {
            LogFacade.info(String.format("[GT] AndroidApplication.onConfigurationChanged rejected for activity %s", currentTrackedActivity == null ? "null" : currentTrackedActivity.getClass().getSimpleName()));
            return;
        }

        final AppMvcController appMvcController = getGameCore();
        // Also requires a controller and an activity that is the root of its task.
        if (appMvcController == null || currentTrackedActivity == null || !currentTrackedActivity.isTaskRoot()) {
            return;
        }
        final View view = currentTrackedActivity.findViewById(android.R.id.content);
        if (view == null) {
            return;
        }
        // Every orientation other than portrait, ORIENTATION_UNDEFINED included, maps to
        // Landscape.
        final ScreenOrientation orientation = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? ScreenOrientation.Portrait : ScreenOrientation.Landscape;
        LogFacade.info(String.format("[GT] AndroidApplication.onConfigurationChanged %s", orientation.toString()));

        final DeviceOrientationHandlerBase handler = appMvcController.getOrientationHandler();
        // Posting to the content view runs the handler on that view's UI thread after the messages
        // already queued there.
        view.post(new Runnable() {
            @Override
            public void run() {
                handler.notifyOrientationChanged(orientation);
            }
        });
    }

    public GameActivityDelegate getGameCore() {
        return gameCore;
    }

    /**
     * Dropped silently when there is no controller or no state machine. Each call starts its own
     * thread, so this code does not fix the order in which two events reach the state machine.
     */
    private void dispatchStateEvent(final StateMessage message) {
        final GameActivityDelegate delegate = getGameCore();
        final StateMachine stateMachine = (delegate != null) ? delegate.getStateMachine2() : null;
        if (stateMachine != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stateMachine.dispatchEvent(message);
                }
            }).start();
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        LogFacade.info("LC: app entering foreground");
        // Process ON_START sends the BroadcastSignal singleton, and ON_STOP below sends
        // BroadcastMessage.
        dispatchStateEvent(BroadcastSignal.getInstance());
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        LogFacade.info("LC: app entering background");
        dispatchStateEvent(BroadcastMessage.getInstance());
    }

    private void updateInboxBadge() {
        AppMvcController appController = getGameCore();
        if (appController != null) {
            // The badge count is written as the session tracker's level.
            appController.getSessionTracker().setLevel(inboxBadgeCount.get());
        }
    }

    @Override
    public void onBadgeUpdated(int badge, WeakReference<Context> weakReference) {
        LogFacade.info("[INBOX] - badge updated: " + badge);
        // Stored before the controller is checked, so the value survives until reset when gameCore
        // is still null.
        inboxBadgeCount.set(badge);
        updateInboxBadge();
    }

    private void deliverPendingDeepLink() {
        GameActivityDelegate controller = getGameCore();
        if (controller != null) {
            Map<String, String> data;
            // Copies and clears under the lock, then handles the copy outside it. A payload read
            // here can't also be read by a concurrent call, and a push stored after the clear
            // stays queued.
            synchronized (lock) {
                data = pendingDeepLinkData != null ? new HashMap<>(pendingDeepLinkData) : null;
                pendingDeepLinkData = null;
            }
            if (data != null) {
                DeepLinkHelper.handleDeepLinks(data, controller);
            }
        }
    }

    @Override
    public void onPushReceived(Message message, HashMap<String, String> additionalValues, WeakReference<Context> weakReference) {
        if (message != null) {
            LogFacade.info("[PUSH] - received message with payload: " + message.data);
            synchronized (lock) {
                pendingDeepLinkData = message.data;
            }
            deliverPendingDeepLink();
        }
    }

    /**
     * Holds weak references, so the getters return null once an activity is collected.
     * currentActivity is the last activity of any class that was created, started or resumed.
     * startedActivity is the last one whose class matches one of trackedActivities. Only a change
     * of startedActivity calls the listener.
     */
    static class ActivityTracker implements Application.ActivityLifecycleCallbacks, ActivityProvider {
        private Class[] trackedActivities = new Class[]{
                PermissionsActivity.class,
                MainActivity.class,
                GameActivity.class
        };
        private WeakReference<Activity> currentActivity;
        private WeakReference<Activity> startedActivity;
        private WeakReference<ActivityCallback> listener;

        /**
         * Guards startedActivity and listener. currentActivity is written without it.
         */
        private final Object lock = new Object();

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogFacade.info(String.format("LC: %s created", activity.getClass().getSimpleName()));
            trackActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogFacade.info(String.format("LC: %s started", activity.getClass().getSimpleName()));
            trackActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogFacade.info(String.format("LC: %s resumed", activity.getClass().getSimpleName()));
            trackActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogFacade.info(String.format("LC: %s paused", activity.getClass().getSimpleName()));
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogFacade.info(String.format("LC: %s stopped", activity.getClass().getSimpleName()));
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LogFacade.info(String.format("LC: %s saved", activity.getClass().getSimpleName()));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogFacade.info(String.format("LC: %s destroyed", activity.getClass().getSimpleName()));
        }

        private void trackActivity(Activity activity) {
            // Compares by identity, so repeated created, started and resumed calls for the same
            // activity keep the existing reference.
            if (currentActivity == null || currentActivity.get() != activity) {
                this.currentActivity = new WeakReference<>(activity);
            }

            // currentActivity now refers to the activity passed in, which the parameter keeps
            // alive, so this tests that activity's class.
            if (CollectionUtils.anyMatch(trackedActivities, FilterFactory.equalsFilter(currentActivity.get().getClass()))) {
                synchronized (lock) {
                    // The listener runs while this lock is held, and only when the tracked
                    // activity actually changes.
                    if (startedActivity == null || startedActivity.get() != activity) {
                        LogFacade.info(String.format("LC: %s updated", activity.getClass().getSimpleName()));
                        this.startedActivity = new WeakReference<>(activity);
                        if (WeakReferences.isAlive(listener)) {
                            listener.get().onActivity(activity);
                        }
                    }
                }
            }
        }

        boolean isTrackedActivityVisible() {
            if (WeakReferences.isAlive(currentActivity)) {
                Class currentActivityClass = currentActivity.get().getClass();
                return CollectionUtils.anyMatch(trackedActivities, FilterFactory.equalsFilter(currentActivityClass));
            }
            return false;
        }

        Activity getCurrentActivity() {
            if (WeakReferences.isAlive(currentActivity)) {
                return currentActivity.get();
            }
            return null;
        }

        @Override
        public Activity getActivity() {
            // Shares the lock with trackActivity, so a caller never sees a half-updated
            // startedActivity.
            synchronized (lock) {
                if (WeakReferences.isAlive(startedActivity)) {
                    return startedActivity.get();
                }
                return null;
            }
        }

        void setListener(ActivityCallback listener) {
            // A null listener is ignored, so any existing listener is kept.
            if (listener != null) {
                synchronized (lock) {
                    this.listener = new WeakReference<>(listener);
                }
            }
        }
    }
}
