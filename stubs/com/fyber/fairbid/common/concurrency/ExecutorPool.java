// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorPool {
    private static ScheduledExecutorService instance;

    public static synchronized ScheduledExecutorService getInstance() {
        if (instance == null || instance.isShutdown()) {
            instance = Executors.newScheduledThreadPool(2);
        }
        return instance;
    }
}
