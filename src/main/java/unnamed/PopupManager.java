/*
 * Queues in-app messages and shows them one at a time as popups on the active activity. enqueue
 * adds a MessageTask and calls showNextTask, which runs at most one task; further tasks wait while
 * popupPending is set, and a CloseInAppEvent clears that flag and moves to the next task.
 * onActivityResumed records the resumed activity and its popup state, and onActivityActive decides
 * whether a popup that was showing on the same activity class should be restored. popupShowing and
 * ignoreMultiWindow are static and shared by every instance.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.squareup.otto.Subscribe;

import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.api.model.events.CloseInAppEvent;
import ie.nordavex.extremepush.ui.PopupDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class PopupManager {

    /**
     * Class name of the last resumed activity; onActivityActive compares it to tell a return to
     * the same screen from a new one.
     */
    private String activityClassName;
    private boolean popupPending;
    Message pendingMessage;

    WeakReference<Activity> activityRef;
    private PopupDialog currentPopup;
    /**
     * Only createPopup adds to this list, and it replaces the list first, so the list holds at
     * most the latest popup.
     */
    private ArrayList<Pair<WeakReference<Activity>, PopupDialog>> popupsByActivity = new ArrayList<>();

    public static boolean popupShowing;

    public static boolean ignoreMultiWindow;

    /**
     * First in, first out; a task that cannot run yet goes back to the head.
     */
    private LinkedList<PopupTask> taskQueue = new LinkedList<>();

    public void enqueue(Message message) {
        final PopupTask task = new MessageTask(message);
        taskQueue.offer(task);
        showNextTask();
    }

    /**
     * Drops every queued message and clears popupShowing; popupPending is left as it is.
     */
    public void reset() {
        popupShowing = false;
        taskQueue = new LinkedList<>();
    }

    private void showPopup(Activity intendedActivity, Message pendingMessage) {

        createPopup(intendedActivity, pendingMessage, false);

    }

    final void createPopup(Activity intendedActivity, Message pendingMessage, boolean onActivityActive) {
        WeakReference<Activity> activityRef = new WeakReference<>(intendedActivity);
        popupsByActivity = new ArrayList<>();

        final PopupDialog currentPopup = PopupDialog.show(activityRef.get(), pendingMessage, onActivityActive);
        popupsByActivity.add(new Pair<>(new WeakReference<>(intendedActivity), currentPopup));
    }

    /**
     * Removes the tracked pair for oldActivity, then dismisses the popup found at the last resume,
     * if any.
     */
    public void dismissPopup(Activity oldActivity) {
        removePopup(oldActivity);
        if (currentPopup != null) {
            currentPopup.dismiss();
            currentPopup = null;
            PopupDialog.removeFromActivity(oldActivity);
        }
    }

    public void onActivityResumed(Activity resumedActivity) {
        activityClassName = resumedActivity.getClass().getName();
        popupPending = false;
        // Clearing the old reference makes queued tasks wait until onActivityActive stores the new
        // activity.
        if (activityRef != null) activityRef.clear();

        currentPopup = findPopup(resumedActivity);

        if(currentPopup != null) {
            PopupManager.popupShowing = currentPopup.isShowing();
            if (popupShowing) {
                pendingMessage = PopupDialog.currentMessage;
            }
        }
    }

    /**
     * Returns null when no pair matches, including every time oldActivity is null; a pair whose
     * activity was collected never matches.
     */
    private PopupDialog removePopup(Activity oldActivity) {
        Pair<WeakReference<Activity>, PopupDialog> target = null;
        for (Pair<WeakReference<Activity>, PopupDialog> activityPopup : popupsByActivity) {
            Activity activity = activityPopup.first.get();
            if (oldActivity == null) continue;
            LogEventsUtils.logDebug(this.getClass().getSimpleName(),oldActivity.getClass().getName());
            if (oldActivity.equals(activity)) {
                target = activityPopup;
                break;
            }
        }
        if (target == null) {
            return null;
        }

        popupsByActivity.remove(target);
        return target.second;
    }

    /**
     * oldActivity must be non-null because equals is called on it; a collected activity never
     * matches.
     */
    final PopupDialog findPopup(Activity oldActivity) {
        Pair<WeakReference<Activity>, PopupDialog> target = null;
        for (Pair<WeakReference<Activity>, PopupDialog> activityPopup : popupsByActivity) {
            if (oldActivity.equals(activityPopup.first.get())) {
                target = activityPopup;
                break;
            }
        }
        if (target == null) {
            return null;
        }

        return target.second;
    }

    @Subscribe
    public void handleCloseInApp(CloseInAppEvent event) {
        this.popupPending = false;
        showNextTask();
    }

    /**
     * Runs a single queued task per call; when that task shows a popup it sets popupPending, which
     * blocks the rest.
     */
    private void showNextTask() {
        if (popupPending) {
            return;
        }

        final PopupTask task = taskQueue.poll();
        if (task == null) {
            return;
        }
        task.execute();
    }

    public void onActivityActive(Activity activeActivity) {

        this.activityRef = new WeakReference<>(activeActivity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            boolean inMode = activeActivity.isInMultiWindowMode();

            // the multi-window state changed: drop queued popups
            if(ignoreMultiWindow) {

                // PushConnector.started holds the last seen multi-window state; returning here
                // also skips clearing pendingMessage and showing the next task.
                if (PushConnector.started != inMode) {

                    reset();

                    PushConnector.started = inMode;

                    return;
                }
            }
        }

        // For a different activity class, PopupDialog.removeFromActivity is called on it and both
        // flags are cleared so the queue can continue.
        if (!TextUtils.equals(activityClassName, activeActivity.getClass().getName())) {
            PopupDialog.removeFromActivity(activityRef.get());
            popupShowing = false;
            popupPending = false;
        } else {
            // Same class with a popup shown before: if it is still tracked, wait for it to close;
            // otherwise rebuild it from pendingMessage, unless ignoreMultiWindow is set, in which
            // case the flags are just cleared.
            if (popupShowing) {
                popupShowing = false;
                PopupDialog popupDialog = findPopup(activeActivity);
                if (popupDialog != null) {
                    popupPending = true;
                } else {
                    Message pending = pendingMessage;
                    if (pending == null) {
                        // nothing pending, do nothing
                    } else {
                        if (!popupPending) {

                            popupPending = true;

                            if (!ignoreMultiWindow) {
                                createPopup(activeActivity, pending, true);
                            } else {
                                PopupDialog.removeFromActivity(activityRef.get());
                                popupShowing = false;
                                popupPending = false;
                            }
                        }
                    }
                }
            }
        }

        // The saved message is used at most once per activation.
        pendingMessage = null;
        showNextTask();
    }

    class MessageTask extends PopupTask {

        protected Message message;

        public MessageTask(Message message) {
            this.message = message;
        }

        @Override
        public void execute() {
            final Activity targetActivity = activityRef.get();
            // With no activity to show on (none since the last pause, or one closing) the message waits at the
            // head of the queue for the next active one.
            if (targetActivity == null || targetActivity.isFinishing()) {
                taskQueue.addFirst(this);
                return;
            }

            showPopup(targetActivity, message);
            // Set only after a popup is shown, so the queue waits for its CloseInAppEvent.
            popupPending = true;
        }
    }

    /**
     * The private constructor limits subclasses to classes nested in PopupManager; the base
     * execute does nothing.
     */
    abstract class PopupTask {
        private PopupTask() {
        }

        public void execute() {
        }
    }


}
