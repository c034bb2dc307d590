// Stand-in for the Verizon Media ads SDK (not served): remembers the state it is told of each activity.
package com.verizon.ads;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class ActivityStateManager {
    public enum ActivityState { RESUMED }

    private final Map<Activity, ActivityState> states = new WeakHashMap<>();

    public synchronized void setState(Activity activity, ActivityState state) {
        states.put(activity, state);
    }
}
