/*
 * Forwards lifecycle events to the application: a start event calls onEnterForeground, a stop
 * event calls onEnterBackground, and any other event is ignored.
 */
package com.ixledor.gta;

/**
 * Generated adapter for {@link AndroidApplication}, that implements {@link androidx.lifecycle.GeneratedAdapter}.
 */
public class AndroidApplication_LifecycleAdapter implements androidx.lifecycle.GeneratedAdapter {
    final AndroidApplication application;

    AndroidApplication_LifecycleAdapter(AndroidApplication application) {
        this.application = application;
    }

    @Override
    public void callMethods(androidx.lifecycle.LifecycleOwner owner, androidx.lifecycle.Lifecycle.Event event, boolean onAnyCalled, androidx.lifecycle.MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // When onAnyCalled is true the method returns at once, so the two handlers run only on the
        // call made for their specific event.
        if (onAnyCalled) {
            return;
        }

        if (event == androidx.lifecycle.Lifecycle.Event.ON_START) {
            // With no logger, every matching event calls through; with a logger, the call runs
            // only if the logger approves this method name with call type 1.
            if (!hasLogger || logger.approveCall("onEnterForeground", 1)) {
                application.onEnterForeground();
            }
        } else if (event == androidx.lifecycle.Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onEnterBackground", 1)) {
                application.onEnterBackground();
            }
        }
    }
}
