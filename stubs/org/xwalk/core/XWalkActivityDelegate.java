package org.xwalk.core;

import android.app.Activity;

/**
 * Stand-in for Crosswalk's activity delegate. Android's WebView needs no runtime to be readied, so
 * the first onResume runs the completion task; the cancel task (runtime unavailable) never runs.
 */
public class XWalkActivityDelegate {
    private final Runnable cancelCommand;
    private final Runnable completeCommand;
    private boolean ready;

    public XWalkActivityDelegate(Activity activity, Runnable cancelCommand, Runnable completeCommand) {
        this.cancelCommand = cancelCommand;
        this.completeCommand = completeCommand;
    }

    public void onResume() {
        if (ready) return;
        ready = true;
        completeCommand.run();
    }

    public boolean isXWalkReady() {
        return ready;
    }
}
