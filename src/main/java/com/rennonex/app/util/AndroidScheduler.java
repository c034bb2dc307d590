/*
 * Runs work on an Android app's main thread through a Handler bound to the main looper. Immediate
 * work runs inline when the caller is already on the main thread and is posted otherwise. Delayed
 * work is posted with a delay, and the returned Cancelable removes it from the handler's queue.
 */
package com.rennonex.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import unnamed.AbstractScheduler;
import unnamed.Cancelable;
import unnamed.Logging;
import unnamed.ScheduleLog;

/**
 * An android specific scheduler implementation
 */
public class AndroidScheduler extends AbstractScheduler {
    protected Handler handler;

    public AndroidScheduler(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void execute(Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread, so main-thread callers
        // get synchronous execution.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public Cancelable createTask(final Runnable runnable, long delay) {
        try {
            if (ScheduleLog.logger.traceEnabled) {
                Logging.log("[SCHEDULER] requesting delayed execution of: " + runnable);
            }
            // The delay is in milliseconds, measured from this call.
            handler.postDelayed(runnable, delay);
        } catch (Exception invalidState) {
            // In this case, the handler is already dead.
            if (ScheduleLog.logger.traceEnabled) {
                Logging.log("[SCHEDULER] scheduler already cancelled");
            }
        }

        return new Cancelable() {
            @Override
            public void cancel() {
                if (ScheduleLog.logger.traceEnabled) {
                    Logging.log("[SCHEDULER] scheduler cancelled for runnable: " + runnable);
                }

                // removeCallbacks drops every pending post of this same runnable instance, not
                // only the one queued by this call.
                handler.removeCallbacks(runnable);
            }
        };
    }
}
