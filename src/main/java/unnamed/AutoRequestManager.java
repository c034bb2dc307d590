/*
 * Tracks auto-request items for non-banner ads that have been displayed, and fires their close
 * listeners after the foreground activity changes. Events come in through onEvent into
 * handleEvent, which hooks a display listener on the executor. A TRUE display result adds the item
 * to activeRequests and hooks a close listener that removes it again. The activity callback raises
 * rebootPending when the activity's string form differs from the last one seen. The pause-signal
 * callback a consumes that flag and sets the close listener of every listed item to true.
 */
package unnamed;

import android.app.Activity;

import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoRequestManager implements PauseSignal.a_2, EventStream.c, ContextReference.a_2 {

    /**
     * Synchronized because listener callbacks on the executor add and remove items while the pause
     * callback copies the list.
     */
    public final List<AutoRequestEvents.AutoRequestItem> activeRequests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Raised by the activity callback and cleared by the pause callback.
     */
    public final AtomicBoolean rebootPending = new AtomicBoolean(false);
    public final ScheduledExecutorService executor;

    public String lastActivityName;


    public AutoRequestManager(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    public void handleEvent(AutoRequestEvents.AutoRequestEvent autoRequestEvent) {
        // Only type 1 events that are not banners are handled, and the cast below assumes those
        // events are AutoRequestItem instances.
        if (autoRequestEvent.getEventType() == 1 &&
                autoRequestEvent.adType != Constants.AdType.BANNER) {
            final AutoRequestEvents.AutoRequestItem item = (AutoRequestEvents.AutoRequestItem) autoRequestEvent;
            final AdDisplay display = item.adDisplay;
            if (display != null) {
                display.adDisplayedListener.addListener((aBoolean, display_throwable)
                        -> onAdDisplayed(item, display, aBoolean, display_throwable), executor);
            }
        }
    }

    @Override
    public void onEvent(Object event) {
        handleEvent((AutoRequestEvents.AutoRequestEvent) event);
    }

    // Restarts the auto requests of ads still shown once the activity has changed
    @Override
    public void a(PauseSignal pauseSignal) {
        // compareAndSet reads and clears the flag in one step, so one activity change runs this
        // loop at most once.
        if (rebootPending.compareAndSet(true, false)) {
            // Iterates over a copy, so removals that onAdClosed makes while items are being closed
            // don't disturb the loop.
            for (AutoRequestEvents.AutoRequestItem item : new ArrayList<>(activeRequests)) {
                MediationRequest request = item.request.mediationRequest;
                Logger.debug(String.format("Autorequest for placement - %s and ad type - %s seems to be stopped. Let's `reboot` it...", request.getPlacementId(), request.getAdType()));
                item.adDisplay.closeListener.set(true);
            }
        }
    }

    @Override
    public void b(PauseSignal pauseSignal) {
    }

    @Override
    public void a(ContextReference contextReference, Activity activity) {
        if (activity != null) {
            String previous = lastActivityName;
            lastActivityName = (lastActivityName = activity.toString());
            // With previous null, the first activity sets the flag; seeing the same activity again
            // sets it back to false and cancels a pending restart.
            rebootPending.set(!lastActivityName.equals(previous));
        }
    }

    private void onAdDisplayed(AutoRequestEvents.AutoRequestItem autoRequestItem, AdDisplay adDisplay, Boolean aBoolean, Throwable throwable) {
        // A null or false result, for example a failed display, leaves the item untracked.
        if (Boolean.TRUE == aBoolean) {
            activeRequests.add(autoRequestItem);
            adDisplay.closeListener.addListener((flag, temp)
                    -> onAdClosed(autoRequestItem, flag, temp), executor);
        }
    }

    private void onAdClosed(AutoRequestEvents.AutoRequestItem item, Boolean aBoolean, Throwable throwable) {
        // Removal happens whatever flag or throwable the close listener reports.
        activeRequests.remove(item);
    }
}
