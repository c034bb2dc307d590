// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.internal;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The application and the activity in the foreground. */
public class ContextReference {
    /** Told when the foreground activity changes. */
    public interface a_2 {
        void a(ContextReference contextReference, Activity activity);
    }

    private Context app;
    private WeakReference<Activity> foreground = new WeakReference<>(null);
    public final List<a_2> listeners = new CopyOnWriteArrayList<>();

    public Context getApp() {
        return app;
    }

    public Activity getForegroundActivity() {
        return foreground.get();
    }

    public void setActivity(Activity activity) {
        app = activity.getApplicationContext();
        foreground = new WeakReference<>(activity);
        for (a_2 l : listeners) {
            l.a(this, activity);
        }
    }
}
