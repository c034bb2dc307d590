/*
 * Activity-backed overlay state that hands off to a separate activity and shows a progress view on
 * demand. When its transition completes, it registers for orientation changes and starts the
 * activity for a result. Leaving, through onTransitionOut or setLocked, unregisters it, removes
 * the progress view and this state's view, schedules the activity to finish, then blocks on a
 * shared static lock for up to three seconds. setIgnored lazily builds the progress view and fades
 * it in or out on the UI thread, and animLock guards the view and its animator.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;

import com.ixledor.gta.GameActivity;
import com.ixledor.gta.app.views.ProgressControl;

import resources.R;

public class ProgressOverlayScreen extends ActivityStateView implements OrientationListener, Ignorable {

    /**
     * Intent request code, to be unique within the activity calling the overlay
     */
    public static final int INTERNAL_ACTIVITY_SWITCH = 12434;

    /**
     * Upper bound, in milliseconds, for how long onTransitionOut waits on the shared lock.
     */
    private static final int ACTIVITY_SWITCH_WAIT_TIME = 3000;

    private Handler handler;

    // this is the progress control view
    private ProgressControl progressControl;
    // this is the view that contains the progress control view, set in createProgressControl
    private ViewGroup container;
    private ViewPropertyAnimator fadeAnimator;
    /**
     * Static, so every instance and any caller of getLock share one monitor.
     */
    private static Object lock = new Object();

    public ProgressOverlayScreen(ActivityProvider activityProvider, StateBase parentState) {
        super(activityProvider, parentState, false, GameActivity.class, android.R.id.content);
    }

    /**
     * Lock object on which closeOverlay waits for the activity switch
     *
     * @return the lock Object
     */
    public static Object getLock() {
        return lock;
    }

    private Handler getHandler() {
        if (this.handler == null) {
            // Created on first use and bound to the activity's main looper, so posted work runs on
            // the main thread; it needs a non-null activity the first time.
            this.handler = new Handler(getActivity().getMainLooper());
        }
        return this.handler;
    }

    @Override
    public void onChildAttached(int slot, ControllerFacade child) {
        super.onChildAttached(slot, child);
        // After the default handling, each attached child gets a view builder bound to this state
        // and slot.
        ViewBuilderHelper.attachViewBuilder(child, getState(), slot);
    }

    private DeviceOrientationHandlerBase getActiveScreen() {
        ComponentProvider componentProvider = getState().getNotifier();
        // Only an AppMvcController notifier exposes an orientation handler; any other notifier
        // yields null, and callers then skip listener registration.
        if (componentProvider instanceof AppMvcController) {
            return ((AppMvcController) componentProvider).getOrientationHandler();
        }
        return null;
    }

    /**
     * Open the game in a new activity
     */
    @Override
    public void onTransitionComplete(int slot, boolean remote) {
        DeviceOrientationHandlerBase appOrientable = getActiveScreen();
        if (appOrientable != null) {
            appOrientable.addListener(this);
        }
        Activity activity = getActivity();
        // Starts activityClass with INTERNAL_ACTIVITY_SWITCH as the request code.
        activity.startActivityForResult(new Intent(activity, activityClass), INTERNAL_ACTIVITY_SWITCH);
    }

    @Override
    public void setLocked(boolean locked) {
        // Transitions out whether locked is true or false; only locking also destroys the child
        // views, and that happens after the wait in onTransitionOut.
        this.active = false;
        onTransitionOut();
        if (locked) {
            destroyChildViews();
        }
    }

    @Override
    public void onTransitionOut() {
        DeviceOrientationHandlerBase appOrientable = getActiveScreen();
        if (appOrientable != null) {
            appOrientable.removeListener(this);
        }
        Activity activity = getActivity();
        if (activity != null) {
            if (progressControl != null) {
                // Removal happens under animLock so it cannot interleave with animateVisibility
                // reattaching or animating the same view; container is non-null here because both
                // are set together.
                synchronized (animLock) {
                    container.removeView(progressControl);
                    progressControl = null;
                }
            }
            removeViewFromStates(activity.findViewById(viewId));
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, 100);
            synchronized (getLock()) {
                try {
                    // Blocks the calling thread until another thread notifies the lock or 3000 ms
                    // pass; an interrupt is only printed, and the interrupt status stays cleared.
                    getLock().wait(ACTIVITY_SWITCH_WAIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void applyInsets(Activity activity, View viewToResize, View top, int width, int height) {
        // Resizes the view and then each ancestor in turn, stopping before top. The walk also ends
        // when a parent is not a View, and it does nothing for null views or when the view is top
        // itself.
        if (viewToResize != null && top != null && viewToResize != top) {
            ViewHelper.setSize(viewToResize, width, height);
            ViewParent parent = viewToResize.getParent();
            if (parent instanceof View) {
                applyInsets(activity, ((View) parent), top, width, height);
            }
        }
    }

    @Override
    public void onOrientationChanged(ScreenOrientation orientation) {
        Activity activity = getActivity();
        if (activity != null) {
            View top = activity.findViewById(android.R.id.content);
            if (top != null) {
                int width = ViewHelper.getDisplayWidth(activity);
                int height = ViewHelper.getDisplayHeight(activity);
                // Both containers, along with their ancestors below the content view, are resized
                // to the current display width and height.
                applyInsets(activity, top.findViewById(GameActivity.getStateContainerId()), top, width, height);
                applyInsets(activity, top.findViewById(GameActivity.getGameContainerId()), top, width, height);
            }
        }
    }

    // this is the lock for the fadeAnimator object
    private final Object animLock = new Object();

    @Override
    public void setIgnored(boolean visible) {
        Activity activity = getActivity();
        if (activity != null) {
            // Creation is retried on each call until the progress_control container is found, and
            // after onTransitionOut nulls the control a new one is built here.
            if (progressControl == null) {
                createProgressControl(activity);
            }
            if (container != null) {
                // Posted to the container's queue so the view changes run on its UI thread.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        animateVisibility(visible);
                    }
                });
            }
        }
    }

    /**
     * initializes the progressControl
     *
     * @param activity the activity holding the progress container
     */
    private void createProgressControl(Activity activity) {
        container =(ViewGroup) activity.findViewById(R.id.progress_control);
        if (container != null) {
            // The control is only built when the container exists, so a non-null progressControl
            // always implies a non-null container.
            progressControl = new ProgressControl(container.getContext());
            progressControl.setBackgroundColor(0x40000000);
            progressControl.setClickable(true);
            progressControl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Shows or hides the ProgressControl with a fade animation
     *
     * @param visible should it be visible or should it be hidden
     */
    private synchronized void animateVisibility(boolean visible) {
        // Both the method lock and animLock are held; animLock is reentrant, so the nested blocks
        // below take it again without blocking.
        synchronized (animLock) {
        if (visible) {
            if (progressControl != null) {
                // if the progress control exists, attach it to the container
                if (container != progressControl.getParent()) {
                    // Detaches the control from any other parent before adding it, since a view
                    // can have only one parent.
                    if (progressControl.getParent() != null) {
                        ((ViewGroup) progressControl.getParent()).removeView(progressControl);
                    }
                    container.addView(progressControl);
                }
                synchronized (animLock) {
                    if (fadeAnimator != null) {
                        // Cancelling a pending fade-out also drops its end action, so the
                        // container is not set to GONE after being made visible here.
                        fadeAnimator.cancel();
                    }
                    container.setVisibility(View.VISIBLE);
                    fadeAnimator = progressControl.animate();
                    fadeAnimator
                            .setDuration(300)
                            .alpha(1)
                            .start();
                    progressControl.setClickable(true);
                }
            }
        } else {
            if (progressControl != null) {
                synchronized (animLock) {
                    if (fadeAnimator != null) {
                        fadeAnimator.cancel();
                    }
                    fadeAnimator = progressControl.animate();
                    if (progressControl != null) {
                        progressControl.setClickable(false);
                    }
                    fadeAnimator
                            .setDuration(300)
                            .alpha(0)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs only if the fade-out finishes without being cancelled,
                                    // and then takes the container out of layout.
                                    container.setVisibility(View.GONE);
                                }
                            })
                            .start();
                }
            }
        }
        }
    }

    @Override
    public boolean isEnabled(int engine) {
        // Reports enabled for every engine value.
        return true;
    }
}
