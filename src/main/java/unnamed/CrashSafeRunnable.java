/*
 * Wraps a task so that any Throwable it throws is logged and reported as a fatal error, shuts down
 * the given executor and marks the SDK settings fatal; in a debug app the process then exits after
 * a delay.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.internal.DevLogger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;

import java.util.concurrent.ExecutorService;

public class CrashSafeRunnable<V> implements Runnable {

    public final Runnable task;
    public ExecutorService executor;

    public CrashSafeRunnable(Runnable r, ExecutorService e) {
        this.task = r;
        this.executor = e;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable e) {
            DevLogger.error(e, "FairBid has encountered an error and is shutting down in 5 seconds.");
            Utils.sendFatalError(e);
            executor.shutdown();
            FairBidSdk.settings.markFatal();

            if (Utils.isDebug(MediationManager.getInstance().contextRef.getApp())) {
                // Posted to the main looper so that System.exit runs 5000 ms later, matching the
                // five seconds in the logged message.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 5000);
            }
        }
    }
}
