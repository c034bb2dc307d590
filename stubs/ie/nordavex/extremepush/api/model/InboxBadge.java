package ie.nordavex.extremepush.api.model;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Stand-in for the push SDK's inbox badge event: the activity whose badge views are to be refreshed. */
public class InboxBadge {
    public final WeakReference<Activity> mActivityHolder;

    public InboxBadge(WeakReference<Activity> activityHolder) { mActivityHolder = activityHolder; }
}
